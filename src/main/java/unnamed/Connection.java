package unnamed;

import javax.microedition.io.Connector;

/**
 * The application's use of the network. connect asks for it once, opening (without sending) a
 * connection to the server address, which is where the phone asks the user and may refuse with a
 * SecurityException.
 */
public final class Connection {
    private static Connection instance;
    private boolean connected;
    private boolean stopped;

    public static final synchronized Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    public final void connect() {
        stopped = false;
        try {
            Connector.open(Persister.get().errorCodes.baseUrl + "/xmlfile").close();
            connected = true;
        } catch (java.io.IOException e) {
            connected = false;
        }
    }

    public final void disconnect() {
        connected = false;
    }

    /** The application was paused. */
    public final void stop() {
        stopped = true;
    }

    public final void close(boolean exiting) {
        connected = false;
        stopped = exiting;
    }

    public final boolean isActive() {
        return connected && !stopped;
    }

    public final void reset() {
        connected = false;
        stopped = false;
    }
}
