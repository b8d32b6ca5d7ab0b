package unnamed;

import javax.microedition.rms.RecordStoreException;

public final class StorageManager {
    private static StorageManager instance;

    public static final StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    public final void addWaypoint(Waypoint waypoint) {
        // TODO: Destinations received by SMS
    }

    /**
     * Server code -208: the server gave the user a number (errorData). It is kept with the
     * settings, and the request sent again carries it.
     */
    public final void update(int retries, String errorData) throws RecordStoreException {
        IndexManager index = IndexManager.getInstance();
        index.setUin(errorData);
        if (!index.flush()) {
            throw new RecordStoreException();
        }
    }
}
