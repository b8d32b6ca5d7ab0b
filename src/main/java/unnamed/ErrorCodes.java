package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The server session: its address, retry counting, and the error code helpers. A code holds its
 * category in the upper 16 bits and a detail in the lower ones.
 */
public final class ErrorCodes {
    /** The encoding the replies are read in. */
    public static String replyEncoding = "UTF-8";
    /** Tries of one request before it fails. */
    private static final int TRIES = 3;
    public String baseUrl;
    public int busyCount;
    private int failures;

    public ErrorCodes(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static final int compose(int category, int detail) {
        return category | (detail & 0xFFFF);
    }

    /**
     * " (category:detail)", e.g. " (8:-209)".
     */
    public static final String describe(int code) {
        return new StringBuffer().append(" (").append(code >>> 16).append(':').append((short) code).append(')').toString();
    }

    /**
     * How often the request being made was sent before; the request carries it.
     */
    public final int getRetries() {
        return failures;
    }

    /**
     * True while the failures in a row stay below the tries; the count starts over when not.
     */
    public final synchronized boolean shouldRetry(String url, int code) {
        if (++failures < TRIES) {
            return true;
        }
        failures = 0;
        return false;
    }

    public final synchronized void requestSucceeded(String url) {
        failures = 0;
        busyCount = 0;
    }

    public final HttpConnection openConnection(String url) throws IOException {
        return (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
    }

    public final void prepare(HttpConnection connection, boolean xml) throws IOException {
        connection.setRequestProperty("Accept", xml ? "text/xml" : "*/*");
        connection.setRequestProperty("Cache-Control", "no-store");
    }

    public final InputStream openInputStream(HttpConnection connection) throws IOException {
        return connection.openInputStream();
    }
}
