import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The ten best scores kept in the "HighScores" record store, one record per rank: record ID 1 is
 * rank 1, the best. Every call opens the store and closes it again.
 */
class HighScores
{
    private static final int MAX_ENTRIES = 10;
    private static RecordStore store = null;

    private HighScores()
    {
    }

    private static void openStore()
            throws RecordStoreException
    {
        if (store == null)
            store = RecordStore.openRecordStore("HighScores", true);
    }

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
     * The number of ranks held, 0 to 10. A store that cannot be read holds none.
     */
    static int getCount()
    {
        try
        {
            openStore();
            int count = store.getNumRecords();
            closeStore();
            return count;
        }
        catch (Exception e)
        {
        }
        return 0;
    }

    static String getName(int rank)
            throws RecordStoreException, IOException
    {
        openStore();
        DataInputStream in = readEntry(rank);
        closeStore();
        in.readInt();
        return in.readUTF();
    }

    static int getScore(int rank)
            throws RecordStoreException, IOException
    {
        openStore();
        DataInputStream in = readEntry(rank);
        closeStore();
        return in.readInt();
    }

    /**
     * A score must beat this one to enter the table. While fewer than ten are held it is 0.
     */
    static int getLowestScore()
            throws RecordStoreException, IOException
    {
        if (getCount() < MAX_ENTRIES)
            return 0;
        return getScore(MAX_ENTRIES);
    }

    /**
     * Puts the entry below every score that is not lower and moves the lower ones down a rank. The
     * one that falls past rank 10 is dropped.
     */
    static void insertNewHighScore(int score, String name)
            throws RecordStoreException, IOException
    {
        openStore();
        int count = store.getNumRecords();
        int rank = count + 1;
        while ((rank > 1) && (readEntry(rank - 1).readInt() < score))
            rank--;

        if (rank <= MAX_ENTRIES)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(score);
            out.writeUTF(name);
            byte[] entry = bytes.toByteArray();

            if (count < MAX_ENTRIES)
                store.addRecord(entry, 0, entry.length);
            for (int i = Math.min(count + 1, MAX_ENTRIES); i > rank; i--)
            {
                byte[] moved = store.getRecord(i - 1);
                store.setRecord(i, moved, 0, moved.length);
            }
            store.setRecord(rank, entry, 0, entry.length);
        }
        closeStore();
    }

    private static DataInputStream readEntry(int rank)
            throws RecordStoreException
    {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(rank)));
    }
}
