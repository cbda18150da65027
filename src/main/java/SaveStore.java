/*
 * Keeps string settings in a Hashtable and mirrors them in one record of a MIDP RecordStore. open
 * creates or opens the named store and fills the table from record 1 when the store holds exactly
 * one record; it returns null if opening or loading fails. put and get touch only the in-memory
 * table. save serialises the whole table, adding a record when the store is empty and overwriting
 * record 1 otherwise. Each entry is written as a length byte and the key's characters, then a
 * length byte and the value's characters.
 */
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore {
	private RecordStore store;
	private Hashtable entries;

	private SaveStore(final String name) throws RecordStoreException {
		this.entries = new Hashtable();
		this.store = RecordStore.openRecordStore(name, true);
	}

	private final boolean load() {
		boolean b = true;
		final byte recordCount;
		// -1 means the store could not be counted; a count of 0, or of more than 1, leaves the
		// table empty and still reports success.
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
	
	public final void save() {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final Enumeration keys = this.entries.keys();
		while (keys.hasMoreElements()) {
			final String key = (String)keys.nextElement();
			// Each length goes out as a single byte. Example: key "lv" with value "3" becomes 2,
			// 'l', 'v', 1, '3'.
			byteArrayOutputStream.write(key.length());
			byteArrayOutputStream.write(key.getBytes(), 0, key.length());
			final String value = (String)this.entries.get(key);
			byteArrayOutputStream.write(value.length());
			byteArrayOutputStream.write(value.getBytes(), 0, value.length());
		}
		if (this.recordCount() == 0) {
			this.appendRecord(byteArrayOutputStream.toByteArray());
		}
		else {
			this.overwriteRecord(byteArrayOutputStream.toByteArray());
		}
	}
	
	private final boolean parseData(final byte[] array) {
		int pos = 0;
		while (pos < array.length) {
			// Lengths are read back one byte each, and each data byte becomes one char, mirroring
			// save.
			final byte keyLength = array[pos++];
			final int keyEnd = pos + keyLength;
			final StringBuffer key = new StringBuffer();
			while (pos < keyEnd) {
				key.append((char)array[pos++]);
			}
			final byte valueLength = array[pos++];
			final int valueEnd = pos + valueLength;
			final StringBuffer value = new StringBuffer();
			while (pos < valueEnd) {
				value.append((char)array[pos++]);
			}
			this.entries.put(key.toString(), value.toString());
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
			// Only record 1 is read, the same record overwriteRecord writes.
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
	
	private static final SaveStore tryOpen(final String name) {
		SaveStore store = null;
		try {
			store = new SaveStore(name);
		}
		catch (RecordStoreException ex) {}
		return store;
	}

	public final String get(final String key) {
		return (String)this.entries.get(key);
	}

	public static final SaveStore open(final String name) {
		SaveStore store;
		// A store that opens but fails to load is closed before null is returned, so callers see
		// one failure value.
		if ((store = tryOpen(name)) != null && !store.load()) {
			store.close();
			store = null;
		}
		return store;
	}
}
