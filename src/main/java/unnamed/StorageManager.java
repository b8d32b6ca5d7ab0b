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

    public final void update(int retries, String errorData) throws RecordStoreException {
        // TODO: Server requests: the request screen, sign-in at start, search, results, item details
    }
}
