/*
 * Persists scores in the RMS store "WarMonsterScores" as fixed-size records, told apart by their
 * length and a leading type byte. An overall record is 5 bytes (type 1, one int), and a level
 * record is 13 bytes (type 2, key, kill, time). openStore must run first; saveScore writes the
 * overall record and then looks up the matching level record, which saveLevel writes. Ints are
 * stored big-endian.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class ScoreStore
{

	private RecordStore store = null;
	private int recordId = 0;
	private byte[] scoreRecord = new byte[1 + 4];
	private int levelRecordId = 0;
	private byte[] levelRecord = new byte[1 + 4 + 4 + 4];
	private static final int OVERALL_RECORD = 1;
	private static final int ALL_LEVEL_RECORD = 2;
	

	public ScoreStore()
	{
		scoreRecord[0] = OVERALL_RECORD;
		writeInt(scoreRecord, 1, 0);
		levelRecord[0] = ALL_LEVEL_RECORD;
		writeInt(levelRecord, 1, 0);
	}

	/**
	 * Returns -1 when the store is not open, so callers can tell that apart from an empty store.
	 */
	public final int getRecordCount()
	{
		try
		{
			return store.getNumRecords();
		}
		catch (RecordStoreNotOpenException e)
		{
			return -1;
		}
	}

	/**
	 * Returns false if opening fails. Otherwise it skips records whose size or type byte differ
	 * and keeps the first overall record id, or 0 when there is none, so that saveScore adds one.
	 */
	public final boolean openStore()
	{
		try
		{
			store = RecordStore.openRecordStore("WarMonsterScores", true);
		}
		catch (RecordStoreException e)
		{
		}

		if (store == null)
		{
			return false;
		}

		try
		{
			recordId = 0;
			RecordEnumeration enumer = store.enumerateRecords(null, null, false);
			while (enumer.hasNextElement())
			{
				int id = enumer.nextRecordId();
				if (store.getRecordSize(id) != scoreRecord.length)
				{
					continue;
				}
				if (store.getRecord(id, this.scoreRecord, 0) != scoreRecord.length)
				{
					continue;
				}
				if (scoreRecord[0] == OVERALL_RECORD)
				{
					recordId = id;
					break;
				}
			}
			return true;
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public final void closeStore()
	{
		try
		{
			store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			// Already closed when destroyApp runs a second time.
		}
	}

	/**
	 * Writes score into both buffers before the null check, then adds or replaces the overall
	 * record; the score then serves as the key for findLevelRecord.
	 */
	public final boolean saveScore(int score)
	{
		writeInt(scoreRecord, 1, score);
		writeInt(levelRecord, 1, score);
		if (store == null)
		{
			return false;
		}
		try
		{
			if (recordId == 0)
			{
				recordId = store.addRecord(scoreRecord, 0, scoreRecord.length);
			}
			else
			{
				store.setRecord(recordId, scoreRecord, 0, scoreRecord.length);
			}
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
			return false;
		}
		findLevelRecord(score);
		return true;
	}

	/**
	 * The scan reuses the levelRecord buffer, so on a match it holds that record's stored kill and
	 * time.
	 */
	public final boolean findLevelRecord(int level)
	{
		try
		{
			levelRecordId = 0;
			RecordEnumeration enumer = store.enumerateRecords(null, null, false);
			while (enumer.hasNextElement())
			{
				int id = enumer.nextRecordId();
				if (store.getRecordSize(id) != levelRecord.length)
				{
					continue;
				}
				if (store.getRecord(id, this.levelRecord, 0) != levelRecord.length)
				{
					continue;
				}
				if (levelRecord[0] == ALL_LEVEL_RECORD)
				{
					if (readInt(levelRecord, 1) == level)
					{
						levelRecordId = id;
						return true;
					}
				}
			}
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
			return false;
		}
		// With no match, it prepares a fresh record for this key with zero kill and time, and
		// levelRecordId 0 makes saveLevel add it.
		levelRecord[0] = ALL_LEVEL_RECORD;
		writeInt(levelRecord, 1, level);
		writeInt(levelRecord, 5, 0);
		writeInt(levelRecord, 5 + 4, 0);
		return true;
	}

	private final int readInt(byte[] b, int i)
	{
		return ((b[i + 0] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | ((b[i + 3] & 0xff) << 0);
	}

	/**
	 * Splits the value big-endian, so 300 becomes 0, 0, 1, 44, and readInt reassembles it.
	 */
	private final void writeInt(byte[] b, int i, int v)
	{
		b[i + 0] = (byte) ((v >> 24) & 0xff);
		b[i + 1] = (byte) ((v >> 16) & 0xff);
		b[i + 2] = (byte) ((v >> 8) & 0xff);
		b[i + 3] = (byte) ((v >> 0) & 0xff);
	}

	/**
	 * Writes under the key set by the latest findLevelRecord and needs an open store.
	 */
	public final boolean saveLevel(int kill, int time)
	{
		writeInt(levelRecord, 5, kill);
		writeInt(levelRecord, 5 + 4, time);
		try
		{
			if (levelRecordId == 0)
			{
				levelRecordId = store.addRecord(levelRecord, 0, levelRecord.length);
			}
			else
			{
				store.setRecord(levelRecordId, levelRecord, 0, levelRecord.length);
			}
			return true;
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
			return false;
		}
	}
        
        public final int getLevelScore() {
            return readInt(levelRecord, 1+4);
        }
        
        public final int getLevelTime() {
            return readInt(levelRecord, 1+4+4);
        }
}
