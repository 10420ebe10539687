/*
 * Keeps string settings in an in-memory Hashtable, filled from a named RMS record store at
 * construction and written back only when save is called. Each record holds one key and its value
 * as two writeUTF strings. Saving first deletes every record and then adds one per entry, so the
 * store matches the table. The store is opened and closed around each load and save, and errors
 * are logged, not thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore
{
    private RecordStore recordStore;
    private String storeName;
    private Hashtable values;

    public SettingsStore(String storeName)
    {
        this.storeName = storeName;
        this.values = new Hashtable();
        try
        {
            // The true flag creates the store if it is missing, so a first run loads an empty
            // table.
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            if (recordStore != null)
            {
                this.loadRecords(values);
                this.recordStore.closeRecordStore();
            }
        }
        catch (RecordStoreException ex)
        {
            Logger.log("Error in initilization storage " + storeName + ": " + ex.getMessage());
        }
    }

    public final void save()
    {
        try
        {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            if (recordStore != null)
            {
                this.saveRecords(values);
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            }
        }
        catch (Exception ex)
        {
            Logger.log("Error in saving options: " + ex.getMessage());
        }
    }

    public final boolean hasKey(String key)
    {
        return this.values.containsKey(key);
    }

    public final void put(String key, String value)
    {
        this.values.put(key, value);
    }

    /**
     * A missing key reads as an empty string, so only hasKey can tell an absent key from an empty
     * value.
     */
    public final String getString(String key)
    {
        String toret;
        if (this.values.containsKey(key))
        {
            toret = (String) this.values.get(key);
        }
        else
        {
            toret = "";
        }
        return toret;
    }

    public final void putInt(String key, int value)
    {
        this.values.put(key, String.valueOf(value));
    }

    /**
     * A missing key or non-numeric text reads as 0: parseInt throws on a null or malformed string,
     * and any exception here falls back to 0.
     */
    public final int getInt(String key)
    {
        int toret;
        String i = (String) this.values.get(key);
        try
        {
            toret = Integer.parseInt(i);
        }
        catch (Exception ignored)
        {
            toret = 0;
        }

        return toret;
    }

    /**
     * Shows the store name and the in-memory table, which may hold changes not yet saved.
     */
    public final String toString()
    {
        return this.storeName + ": " + this.values.toString();
    }

    private void loadRecords(Hashtable items)
    {
        if (this.recordStore == null)
        {
            return;
        }

        try
        {
            RecordEnumeration enumeration = this.recordStore.enumerateRecords(null, null, false);
            try
            {
                // The table is cleared only when records exist, so an empty store keeps any
                // entries already in memory.
                if (recordStore.getNumRecords() > 0)
                {
                    //there are records stored
                    items.clear();
                }
                while (enumeration.hasNextElement())
                {
                    int nextrec = enumeration.nextRecordId();
                    ByteArrayInputStream to = new ByteArrayInputStream(recordStore.getRecord(nextrec));
                    DataInputStream dis = new DataInputStream(to);
                    // Reads key then value, the order saveRecords writes them; a record in another
                    // layout throws, which stops loading and leaves the rest unread.
                    items.put(dis.readUTF(), dis.readUTF());
                }
            }
            finally
            {
                if (enumeration != null)
                {
                    // The enumeration is destroyed on every path to free its resources.
                    enumeration.destroy();
                }
            }
        }
        catch (Exception e)
        {
            Logger.log("Cannot load items from storage: " + e.getMessage());
        }
    }

    private void saveRecords(Hashtable items)
    {
        if (this.recordStore == null)
        {
            return;
        }

        try
        {
            //clear all records to update every var
            this.clearRecords();
            Enumeration keys = items.keys();
            while (keys.hasMoreElements())
            {
                ByteArrayOutputStream to = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(to);
                String key = (String) keys.nextElement();
                // Values are written through toString; put and putInt store only Strings, so this
                // is the stored text itself.
                String value = items.get(key).toString();
                dos.writeUTF(key);
                dos.writeUTF(value);
                byte[] b = to.toByteArray();
                // addRecord gives out new record ids, so ids change from one save to the next.
                this.recordStore.addRecord(b, 0, b.length);
            }
        }
        catch (Exception e)
        {
            Logger.log("Cannot store item list: " + e.getMessage());
        }
    }

    private void clearRecords()
    {
        if (this.recordStore == null)
        {
            return;
        }

        try
        {
            // The enumeration does not track changes, so deleting records while walking it does
            // not disturb the walk.
            RecordEnumeration enumeration = this.recordStore.enumerateRecords(null, null, false);
            try
            {
                int nextrec = 0;
                while (enumeration.hasNextElement())
                {
                    nextrec = enumeration.nextRecordId();
                    this.recordStore.deleteRecord(nextrec);
                }
                //delete a record left over after the loop
                if (this.recordStore.getNumRecords() == 1)
                {
                    enumeration.reset();
                    nextrec = enumeration.nextRecordId();
                    this.recordStore.deleteRecord(nextrec);
                }
            }
            finally
            {
                if (enumeration != null)
                {
                    enumeration.destroy();
                }

            }
        }
        catch (Exception e)
        {
            Logger.log("Cannot clear record store: " + e.getMessage());
        }
    }
}
