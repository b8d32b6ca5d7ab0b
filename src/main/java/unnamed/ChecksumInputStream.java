/*
 * Wraps another stream and feeds each byte it hands out into a Digest, so the digest covers
 * exactly the data the caller has consumed. Mark is reported unsupported because a reset would
 * deliver the same bytes again and they would be digested twice.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ChecksumInputStream extends InputStream {
    public InputStream source;
    public Digest digest;

    public ChecksumInputStream(InputStream stream) {
        this.source = stream;
        this.digest = new Digest();
    }

    public final int read() throws IOException {
        int b = source.read();
        // End of stream passes -1 through without touching the digest; otherwise the value
        // returned comes from digest.update.
        if (b == -1) {
            return -1;
        }
        return digest.update((byte)b);
    }

    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count = source.read(buffer, offset, length);
        // Only bytes actually read are digested; a result of -1 or 0 passes through unchanged.
        if (count > 0) {
            digest.update(buffer, offset, count);
        }
        return count;
    }

    public final boolean markSupported() {
        return false;
    }

    public final void close() throws IOException {
        source.close();
    }

    public final int available() throws IOException {
        return source.available();
    }
}
