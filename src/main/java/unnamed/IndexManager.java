package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * What the application keeps in the phone's record stores: the settings, session id, uin and
 * index name in "settings", and the favourite places in "places", one record each.
 */
public final class IndexManager {
    private static IndexManager instance;
    public final ErrorCodes network;
    private Settings settings = new Settings();
    private int sessionId;
    private String uin = "";
    public String currentIndex = "";
    private final Vector records = new Vector();
    /** Places of the server the user removed (state 1, still stored) that no sync has reported. */
    private final Vector removed = new Vector();
    private EntryList entryList;
    private Persister persister;
    /** GpsManager's state records: the provider, the chosen receiver, the last fix. */
    private static final int[] GPS_RECORDS = { 47, 44, 45 };

    private IndexManager(ErrorCodes network) {
        this.network = network;
    }

    public static final IndexManager create(ErrorCodes network) {
        instance = new IndexManager(network);
        return instance;
    }

    public static final IndexManager get() {
        return instance;
    }

    public static final IndexManager getInstance() {
        return instance;
    }

    public final void setUin(String uin) {
        this.uin = uin == null ? "" : uin;
    }

    public final String getUin() {
        return uin;
    }

    public final void load() throws IOException, RecordStoreException {
        byte[] stored = read("settings");
        if (stored != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(stored));
            settings.language = in.readUTF();
            settings.delayPreset = in.readInt();
            settings.delayMask = in.readInt();
            sessionId = in.readInt();
            String storedUin = in.readUTF();
            if (uin.length() == 0) {
                uin = storedUin;
            }
            currentIndex = in.readUTF();
        }
        byte[] gps = read("gps");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(gps == null ? new byte[0] : gps));
        while (in.available() > 0) {
            int type = in.readByte();
            byte[] b = new byte[in.readShort()];
            in.readFully(b);
            Persister.get().gpsManager.readState(type, new DataInputStream(new ByteArrayInputStream(b)));
        }
        RecordStore rs = RecordStore.openRecordStore("places", true);
        try {
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                Record r = readRecord(rs.getRecord(id));
                r.slot = id;
                (r.state == 1 ? removed : records).addElement(r);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Settings that could not be used are set back to their defaults.
     */
    public final void verify() {
        if (settings.language == null || settings.language.length() == 0 || settings.delayPreset < 0
                || settings.delayPreset > 2) {
            settings = new Settings();
        }
    }

    public final Settings getSettings() {
        return settings;
    }

    public final int getSessionId() {
        return sessionId;
    }

    public final boolean isEmpty() {
        return records.isEmpty();
    }

    public final Record[] getRecords() {
        Record[] out = new Record[records.size()];
        records.copyInto(out);
        return out;
    }

    public final EntryList getEntryList() {
        if (entryList == null) {
            entryList = EntryList.create(10);
        }
        return entryList;
    }

    /**
     * The context whose settings and session the next flush writes.
     */
    public final void attach(Persister persister) {
        this.persister = persister;
    }

    /**
     * Stops telling the list's screen of changes.
     */
    public final void close() {
        if (entryList != null) {
            entryList.listener = null;
        }
    }

    /**
     * Writes the settings and session; false when the store refused.
     */
    public final boolean flush() {
        if (persister != null) {
            settings = persister.config;
            settings.delayPreset = persister.delayPreset;
            settings.delayMask = persister.delayMask;
            sessionId = persister.sessionId;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(settings.language);
            out.writeInt(settings.delayPreset);
            out.writeInt(settings.delayMask);
            out.writeInt(sessionId);
            out.writeUTF(uin);
            out.writeUTF(currentIndex);
            put("settings", 1, bytes.toByteArray());
            // GpsManager's state records, each as type, length and bytes; empty ones are left out
            if (persister != null) {
                bytes.reset();
                for (int i = 0; i < GPS_RECORDS.length; i++) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    persister.gpsManager.writeState(GPS_RECORDS[i], new DataOutputStream(b));
                    if (b.size() > 0) {
                        out.writeByte(GPS_RECORDS[i]);
                        out.writeShort(b.size());
                        out.write(b.toByteArray());
                    }
                }
                put("gps", 1, bytes.toByteArray());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes every record of the list again: at the end, when a sync did not finish.
     */
    public final boolean flush(EntryList list) {
        try {
            for (int i = 0; i < list.contents.size(); i++) {
                Record r = (Record) list.contents.elementAt(i);
                put("places", r.slot, writeRecord(r));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores a new place; its record id, or -1 when the store refused.
     */
    public final int insert(Record r) {
        try {
            return add("places", writeRecord(r));
        } catch (Exception e) {
            return -1;
        }
    }

    /** Adds a record to the store; its record id. */
    public static final int add(String store, byte[] data) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.addRecord(data, 0, data.length);
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * A place the user removed: one of the server stays stored as removed until a sync reports it,
     * any other is deleted. Its state: removed.
     */
    public final int remove(Record r) {
        if (r.state == 2) {
            r.state = 1;
            try {
                put("places", r.slot, writeRecord(r));
                removed.addElement(r);
            } catch (Exception e) {
                // the store refused: the server keeps the place
            }
        } else {
            delete(r.slot);
        }
        return 1;
    }

    /**
     * A place the server no longer holds: deleted. Its state: removed.
     */
    public final int markRemoved(Record r) {
        removed.removeElement(r);
        delete(r.slot);
        return 1;
    }

    /**
     * Hands the removed places that the server still holds to a sync.
     */
    public final boolean collectRemoved(Sink output) {
        for (int i = 0; i < removed.size(); i++) {
            output.accept(removed.elementAt(i));
        }
        return true;
    }

    /** Record 1 of the store, or null while it has none. */
    public static final byte[] read(String store) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        } finally {
            rs.closeRecordStore();
        }
    }

    private static void delete(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore("places", true);
            try {
                rs.deleteRecord(id);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // not stored
        }
    }

    public static final void put(String store, int id, byte[] data) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            if (rs.getNextRecordID() > id) {
                rs.setRecord(id, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    private static byte[] writeRecord(Record r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(r.origin);
        out.writeInt(r.id);
        out.writeUTF(r.title);
        out.writeUTF(r.subtitle == null ? "" : r.subtitle);
        out.writeInt(r.x);
        out.writeInt(r.y);
        out.writeInt(r.state);
        int n = r.rows == null ? 0 : r.rows.length;
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 3; j++) {
                out.writeUTF(r.rows[i][j]);
            }
        }
        return bytes.toByteArray();
    }

    private static Record readRecord(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        byte origin = in.readByte();
        int id = in.readInt();
        String title = in.readUTF();
        String subtitle = in.readUTF();
        int x = in.readInt();
        int y = in.readInt();
        int state = in.readInt();
        String[][] rows = new String[in.readInt()][3];
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < 3; j++) {
                rows[i][j] = in.readUTF();
            }
        }
        Record r = new Record(origin, id, title, subtitle, x, y, rows);
        r.state = state;
        return r;
    }
}
