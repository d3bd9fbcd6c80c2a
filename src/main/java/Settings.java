/*
 * Keeps four one-byte settings in a record store: a time level and three on/off flags. Every read
 * and write opens the store, touches one record and closes it again. The public methods catch all
 * failures, so reads fall back to defaults (level 1, flags false) and failed writes are silently
 * dropped. An empty store is seeded on first open, so level 1 and all flags on are in place before
 * the first read.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Settings 
{
    private static final byte INDEX_60_SECS = 3;
    private static final byte INDEX_UNLIMITED = 4;
    private static final int ID_TIME = 1;
    private static final int ID_AUTO_FIRE = 2;
    private static final int ID_SOUND = 3;
    private static final int ID_VIBRATION = 4;
    private static RecordStore store = null;
    /**
     * Bytes stored as values: index 0 means true, 1 false, 2 level 1, 3 level 2 and 4 level 3.
     */
    private static final byte[] RECORD_VALUES = { 
            (byte)'T', (byte)'F', (byte)'3', (byte)'6', (byte)'U' 
            };

    private Settings() 
    {
    }

    /**
     * Reuses an open store if there is one, then seeds it if it holds no records.
     */
    private static void openStore()
            throws RecordStoreException
    {
        if (store == null)
            store = RecordStore.openRecordStore("Settings", true);
        if (store.getNumRecords() == 0) 
        {
            // Record IDs are given in order starting at 1, so this call creates the time record
            // (ID_TIME) with the level-1 byte and the next three create the auto-fire, sound and
            // vibration records set to true.
            store.addRecord(RECORD_VALUES, 2, 1);

            store.addRecord(RECORD_VALUES, 0, 1);

            store.addRecord(RECORD_VALUES, 0, 1);

            store.addRecord(RECORD_VALUES, 0, 1);
        }
    }

    /**
     * Setting the field back to null makes the next openStore open the store afresh.
     */
    private static void closeStore()
            throws RecordStoreException
    {
        if (store != null) 
        {
            store.closeRecordStore();
            store = null;
        }
    }

    /**
     * On any failure to read, vibration reports off, even though a freshly seeded store holds it
     * as on.
     */
    static boolean isVibrationEnabled()
    {
        try 
        {
            return readFlag(ID_VIBRATION);
        } 
        catch (Exception e) 
        {
        }
        return false;
    }

    /**
     * Returns 1, 2 or 3; a read failure gives 1.
     */
    static int getLevel()
    {
        try 
        {
            return readLevel(ID_TIME);
        } 
        catch (Exception e) 
        {
        }
        return 1;
    }

    static boolean isAutoFireEnabled()
    {
        try 
        {
            return readFlag(ID_AUTO_FIRE);
        } 
        catch (Exception e) 
        {
        }
        return false;
    }

    static boolean isSoundEnabled()
    {
        try 
        {
            return readFlag(ID_SOUND);
        } 
        catch (Exception e) 
        {
        }
        return false;
    }

    static void setVibration(boolean enabled)
    {
        try 
        {
            writeFlag(ID_VIBRATION, enabled);
        } 
        catch (Exception e) 
        {
        }
    }

    static void setAutoFire(boolean enabled)
    {
        try 
        {
            writeFlag(ID_AUTO_FIRE, enabled);
        } 
        catch (Exception e) 
        {
        }
    }
    
    static void setSound(boolean enabled)
    {
        try 
        {
            writeFlag(ID_SOUND, enabled);
        } 
        catch (Exception e) 
        {
        }
    }

    static void setLevel(int level)
    {
        try 
        {
            writeLevel(ID_TIME, level);
        } 
        catch (Exception e) 
        {
        }
    }

    /**
     * Only the three flag IDs are accepted; any other ID throws, and the public setters swallow
     * that exception.
     */
    private static void writeFlag(int id, boolean f)
            throws RecordStoreException
    {
        openStore();
        if ((id == ID_VIBRATION) || (id == ID_SOUND) || (id == ID_AUTO_FIRE)) 
        {
          // A flag is one byte: RECORD_VALUES[0] for true, RECORD_VALUES[1] for false.
          if (f)
            store.setRecord(id, RECORD_VALUES, 0, 1);
          else
            store.setRecord(id, RECORD_VALUES, 1, 1);
        } 
        else 
        {
          throw new IllegalArgumentException(new StringBuffer()
                        .append("Settings.set - invalid id: ").append(id).toString());
        }

        closeStore();
    }

    private static void writeLevel(int id, int level)
            throws RecordStoreException
    {
        openStore();
        if (id == ID_TIME) 
        {
          // Level 1 stores RECORD_VALUES[2], level 2 stores RECORD_VALUES[3], and any other
          // number, including 0 or negatives, stores the level-3 byte.
          if (level == 1) 
            store.setRecord(id, RECORD_VALUES, 2, 1);
           else if (level == 2)
            store.setRecord(id, RECORD_VALUES, INDEX_60_SECS, 1);
           else
             store.setRecord(id, RECORD_VALUES, INDEX_UNLIMITED, 1);
        }
        else
        {
            throw new IllegalArgumentException(new StringBuffer()
                        .append("Settings.set - invalid id: ").append(id).toString());
        }

        closeStore();
    }

    private static boolean readFlag(int id)
            throws RecordStoreException
    {
        openStore();
        boolean f = false;
        if ((id == ID_VIBRATION) || (id == ID_SOUND) || (id == ID_AUTO_FIRE)) 
        {
          byte[] rData = store.getRecord(id);
          // Only a one-byte record equal to RECORD_VALUES[0] reads as true. Anything else reads as
          // false.
          if ((rData != null) && (rData.length == 1)) 
            f = rData[0] == RECORD_VALUES[0];
        } 
        else 
        {
          // Closes the store before throwing, so a bad ID does not leave it open.
          closeStore();
          throw new IllegalArgumentException(new StringBuffer()
                        .append("Settings.get - invalid id: ")
                        .append(id).toString());
        }

        closeStore();
        return f;
    }

    private static int readLevel(int id)
            throws RecordStoreException
    {
        openStore();
        int level = 1;
        if (id == ID_TIME) 
        {
          byte[] rData = store.getRecord(id);
          if ((rData != null) && (rData.length == 1)) 
          {
              // RECORD_VALUES[4] reads as 3 and RECORD_VALUES[3] reads as 2. Any other byte, or a
              // record that is not one byte long, gives 1.
              if (rData[0] == RECORD_VALUES[INDEX_UNLIMITED])
                level = 3;
              else if (rData[0] == RECORD_VALUES[INDEX_60_SECS])
                level = 2;
              else
                level = 1;
          }
        } 
        else 
        {
          closeStore();
          throw new IllegalArgumentException(new StringBuffer()
                        .append("Settings.get - invalid id: ").append(id).toString());
        }

        closeStore();
        return level;
    }
}
