package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the destinations received by SMS in record store "waypoints", one record each: kind,
 * sender, lat, lon, the count of texts and the texts.
 */
public final class StorageManager {
    private static StorageManager instance;
    /** The destination received last. */
    public Waypoint last;

    public static final StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    public final void addWaypoint(Waypoint waypoint) {
        last = waypoint;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(waypoint.kind);
            out.writeUTF(waypoint.address);
            out.writeInt(waypoint.lat);
            out.writeInt(waypoint.lon);
            out.writeByte(waypoint.texts.length);
            for (int i = 0; i < waypoint.texts.length; i++) {
                out.writeUTF(waypoint.texts[i]);
            }
            IndexManager.add("waypoints", bytes.toByteArray());
        } catch (Exception e) {
            // not kept; it is still shown
        }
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
