import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * String pairs kept in memory and stored as one record with id 1.
 */
public final class SaveStore {
	private RecordStore store;
	private Hashtable entries;

	private SaveStore(final String s) throws RecordStoreException {
		this.entries = new Hashtable();
		this.store = RecordStore.openRecordStore(s, true);
	}

	/**
	 * A store that cannot report a count fails. An empty store succeeds with no entries, and only
	 * a count of exactly 1 is parsed.
	 */
	private final boolean load() {
		boolean b = true;
		final byte recordCount;
		if ((recordCount = this.recordCount()) == -1) {
			b = false;
		}
		else if (recordCount == 1) {
			b = this.loadData();
		}
		return b;
	}
	
	public final void put(final String key, final String value) {
		this.entries.put(key, value);
	}
	
	/**
	 * Each entry is a length byte, the key, a length byte, then the value. "lv" to "3" gives
	 * 2,'l','v',1,'3'. Lengths are one byte and counted in chars, so keys and values must be ASCII
	 * and under 128 chars.
	 */
	public final void save() {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final Enumeration keys = this.entries.keys();
		while (keys.hasMoreElements()) {
			final String key = (String)keys.nextElement();
			byteArrayOutputStream.write((byte)key.length());
			byteArrayOutputStream.write(key.getBytes(), 0, key.length());
			final String s = (String)this.entries.get(key);
			byteArrayOutputStream.write((byte)s.length());
			byteArrayOutputStream.write(s.getBytes(), 0, s.length());
		}
		// The first save adds the record and later saves overwrite id 1.
		if (this.recordCount() == 0) {
			this.appendRecord(byteArrayOutputStream.toByteArray());
		}
		else {
			this.overwriteRecord(byteArrayOutputStream.toByteArray());
		}
	}
	
	/**
	 * Each byte becomes one char, so only ASCII round-trips. A truncated record throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final boolean parseData(final byte[] array) {
		int n = 0;
		while (n < array.length) {
			final byte b = array[n++];
			final int n2 = n + b;
			final StringBuffer sb = new StringBuffer();
			while (n < n2) {
				sb.append(new StringBuffer().append("").append((char)array[n++]).toString());
			}
			final byte b2 = array[n++];
			final int n3 = n + b2;
			final StringBuffer sb2 = new StringBuffer();
			while (n < n3) {
				sb2.append(new StringBuffer().append("").append((char)array[n++]).toString());
			}
			this.entries.put(sb.toString(), sb2.toString());
		}
		return true;
	}

	private final byte recordCount() {
		byte b = -1;
		try {
			b = (byte)this.store.getNumRecords();
		}
		catch (RecordStoreNotOpenException ex) {}
		return b;
	}

	public final void close() {
		try {
			this.store.closeRecordStore();
		}
		catch (RecordStoreNotOpenException ex) {}
		catch (RecordStoreException ex2) {}
	}

	private final byte[] readRecord() {
		byte[] record = null;
		try {
			record = this.store.getRecord(1);
		}
		catch (RecordStoreNotOpenException ex) {}
		catch (InvalidRecordIDException ex2) {}
		catch (RecordStoreException ex3) {}
		return record;
	}

	private final void overwriteRecord(final byte[] array) {
		try {
			this.store.setRecord(1, array, 0, array.length);
		}
		catch (RecordStoreNotOpenException ex) {}
		catch (InvalidRecordIDException ex2) {}
		catch (RecordStoreException ex3) {}
	}

	private final void appendRecord(final byte[] array) {
		try {
			this.store.addRecord(array, 0, array.length);
		}
		catch (RecordStoreNotOpenException ex) {}
		catch (RecordStoreException ex2) {}
	}

	private final boolean loadData() {
		final byte[] record;
		if ((record = this.readRecord()) != null) {
			return this.parseData(record);
		}
		return false;
	}
	
	private static final SaveStore tryOpen(final String s) {
		SaveStore store = null;
		try {
			store = new SaveStore(s);
		}
		catch (RecordStoreException ex) {}
		return store;
	}

	public final String get(final String s) {
		return (String)this.entries.get(s);
	}

	/**
	 * Returns null when the store cannot be opened or its data cannot be loaded.
	 */
	public static final SaveStore open(final String s) {
		SaveStore load;
		if ((load = tryOpen(s)) != null && !load.load()) {
			load.close();
			load = null;
		}
		return load;
	}
}
