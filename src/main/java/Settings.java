import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The user's settings, kept in the record store from one start to the next.
 */
public class Settings
{
    static final String STORE = "Settings";

    /**
     * 1: the arrow keys scroll the map; 2: showing one object picks the most detailed level
     * where it fits; 4: the selection blinks.
     */
    int flags = 2;
    /**
     * Tiles the canvas keeps: up to 12 tiles of 100 pixels can be on the default screen at once,
     * and blinking wants them all to stay cached.
     */
    int cacheSize = 16;

    static Settings load() throws IOException, RecordStoreException {
        Settings settings = new Settings();
        // true creates the store if it is missing, so a first start gets the defaults.
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        try {
            // Only record 1 is used. The first addRecord in a new store gets id 1.
            if (store.getNumRecords() > 0) {
                // Two big-endian ints, flags then cacheSize, 8 bytes in all. The order must match
                // save.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                settings.flags = in.readInt();
                settings.cacheSize = in.readInt();
            }
        } finally {
            // Closing in finally keeps a failed read from leaving the store open.
            store.closeRecordStore();
        }
        return settings;
    }

    void save() throws IOException, RecordStoreException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(flags);
        out.writeInt(cacheSize);
        byte[] data = buf.toByteArray();
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        try {
            // Overwrites record 1 once it exists; otherwise addRecord creates it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }
}
