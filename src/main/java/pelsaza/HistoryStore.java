/*
 * Keeps past result sets in the RMS record store "history" and renders them into LCDUI lists.
 * saveRecord serializes the current SettingsStore values. loadRecords fills a summary list and a
 * parallel list of record ids, ordered by this object's compare. loadRecord reads one record back
 * into SettingsStore.marks and appends its details and marks to a list. Each operation that reads
 * or writes records opens the store itself and closes it in finally, so callers never open it
 * first.
 */
package pelsaza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.List;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Stores each saved result set as one record: a long timestamp, then four UTF strings (shooter,
 * three remarks), then one int per entry of marks.
 */
public class HistoryStore implements RecordComparator {

	final String storeName = "history";
	final String months[] = {
		"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct",
		"Nov", "Dec"
	};
	final String ampm[] = {
		"AM", "PM"
	};
	/**
	 * Read by compare while records are enumerated; loadRecords sets it before enumerating,
	 * choosing shooter-name order when true and timestamp order when false.
	 */
	boolean sortByText;
	/**
	 * Reassigned by each openStore call; a failed open leaves the previous handle here.
	 */
	private RecordStore recordStore;

	public HistoryStore() {
		sortByText = false;
		recordStore = null;
	}

	/**
	 * Formats a one-line summary as zero-padded month/day plus text; Calendar.MONTH counts from 0,
	 * hence the +1, so March 5 with text "Ann" gives "03/05 Ann".
	 */
	void appendEntry(List list, long l, String s) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(l));
		StringBuffer stringbuffer = new StringBuffer();
		int i = calendar.get(Calendar.DAY_OF_MONTH);
		int j = calendar.get(Calendar.MONTH);
		if (j + 1 < 10)
			stringbuffer.append(0);
		stringbuffer.append(j + 1).append("/");
		if (i < 10)
			stringbuffer.append(0);
		stringbuffer.append(i).append(" ");
		stringbuffer.append(s);
		list.append(stringbuffer.toString(), null);
	}

	public void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException recordstorenotopenexception) {
		} catch (RecordStoreException recordstoreexception) {
		}
	}

	/**
	 * Only the leading timestamp and the first UTF string (the shooter) of each record are
	 * decoded; the rest of the bytes are ignored.
	 */
	public int compare(byte abyte0[], byte abyte1[]) {
		ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
		DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
		ByteArrayInputStream bytearrayinputstream1 = new ByteArrayInputStream(abyte1);
		DataInputStream datainputstream1 = new DataInputStream(bytearrayinputstream1);
		try {
			long l = datainputstream.readLong();
			String s = datainputstream.readUTF();
			long l1 = datainputstream1.readLong();
			String s1 = datainputstream1.readUTF();
			if (!sortByText) {
				if (l == l1)
					return 0;
				// Returns 1 (FOLLOWS) when the first record is older, so enumeration lists the
				// newest record first.
				return l <= l1 ? 1 : -1;
			}
			if (s.equals(s1))
				return 0;
			// Shooter names sort in ascending String.compareTo order.
			return s.compareTo(s1) < 0 ? -1 : 1;
		} catch (IOException ioexception) {
			// A record too short to decode counts as EQUIVALENT, so it stays in the enumeration
			// instead of aborting it.
			return 0;
		}
	}

	/**
	 * Removes the whole store and every record in it; any RecordStoreException is swallowed.
	 */
	void deleteStore() {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException recordstoreexception) {
		}
	}

	/**
	 * i is an RMS record id, such as the ones loadRecords puts in its second list, not a list
	 * position.
	 */
	void deleteRecord(int i) {
		try{
				openStore();
				recordStore.deleteRecord(i);
			} catch (RecordStoreException recordstoreexception) {
				System.out.println(recordstoreexception);
				recordstoreexception.printStackTrace();
			} finally {
			closeStore();
		}
	}


	/**
	 * list receives one summary row per record and list1 the matching record id as text at the
	 * same index, so a row chosen in list maps to the id held at that index in list1.
	 */
	public void loadRecords(List list, List list1, boolean flag) {
		RecordEnumeration records = null;
		try {
			openStore();
			sortByText = flag;
			// No filter, this object as comparator, and keepUpdated true so the enumeration tracks
			// store changes while it is walked.
			for (records = recordStore.enumerateRecords(null, this, true); records
					.hasNextElement();) {
				int i = records.nextRecordId();
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
						recordStore.getRecord(i));
				DataInputStream datainputstream = new DataInputStream(
						bytearrayinputstream);
				appendEntry(list, datainputstream.readLong(), datainputstream
						.readUTF());
				list1.append(Integer.toString(i), null);
			}

			return;
		} catch (RecordStoreException recordstoreexception) {
			System.out.println(recordstoreexception);
			recordstoreexception.printStackTrace();
			return;
		} catch (IOException ioexception) {
			System.out.println(ioexception);
			ioexception.printStackTrace();
			return;
		} finally {
			records.destroy();
			closeStore();
		}
	}

	/**
	 * Passing true creates the store on first use, so an empty device still gets a usable, empty
	 * store.
	 */
	public void openStore() {
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException recordstoreexception) {
			System.out.println(recordstoreexception);
			recordstoreexception.printStackTrace();
		}
	}

	/**
	 * Field order here defines the record layout that compare, loadRecords and loadRecord read
	 * back; the whole marks array is written, one int per entry, whatever its -1 and -2 markers.
	 */
	void saveRecord() {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
		//Build the record here
		int ai[] = SettingsStore.marks;
		try {
			dataoutputstream.writeLong(System.currentTimeMillis());
			dataoutputstream.writeUTF(SettingsStore.shooter);
			dataoutputstream.writeUTF(SettingsStore.remarks1);
			dataoutputstream.writeUTF(SettingsStore.remarks2);
			dataoutputstream.writeUTF(SettingsStore.remarks3);
			for (int i = 0; i < ai.length; i++)
				dataoutputstream.writeInt(ai[i]);

		} catch (IOException ioexception) {
			System.out.println(ioexception);
			ioexception.printStackTrace();
		}
		byte abyte0[] = bytearrayoutputstream.toByteArray();
		try {
			openStore();
			// Each call adds a new record with a fresh id; earlier result sets are never
			// overwritten.
			recordStore.addRecord(abyte0, 0, abyte0.length);
		} catch (RecordStoreException recordstoreexception) {
			System.out.println(recordstoreexception);
			recordstoreexception.printStackTrace();
		} finally {
			closeStore();
		}
	}

	/**
	 * Writes a "Date:" heading, then a line such as " 3/5/<year> 12:07 AM" for month index 2, day
	 * 5, hour 0, minute 7; unlike appendEntry, month and day are not zero-padded.
	 */
	void appendDetails(long l, String s, String s1, String s2, String s3, List list) {
		StringBuffer stringbuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(l));
		int i = calendar.get(Calendar.MONTH);
		int j = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.HOUR runs 0 to 11, shown as 12 for the twelve o'clock hour; AM_PM gives 0 or 1
		// to index ampm.
		int k = calendar.get(Calendar.HOUR);
		if (k == 0)
			k = 12;
		int i1 = calendar.get(Calendar.MINUTE);
		int l1 = calendar.get(Calendar.AM_PM);
		int i2 = calendar.get(Calendar.YEAR);

		list.append("Date:", null);
		stringbuffer.append(" ").append(i + 1);
		stringbuffer.append("/").append(j).append("/");
		stringbuffer.append(i2).append(" ");
		stringbuffer.append(k).append(":");
		if (i1 < 10)
			stringbuffer.append("0");
		stringbuffer.append(i1).append(" ");
		stringbuffer.append(ampm[l1]);
		list.append(stringbuffer.toString(), null);
		// The shooter is shown only when it is non-empty and differs from
		// SettingsStore.defaultName, the value stored for a blank name; each remark is skipped the
		// same way when it equals SettingsStore.noneLabel.
		if (!s.equals(SettingsStore.defaultName) && s.length() != 0) {
			list.append("Shooter:", null);
			list.append((new StringBuffer()).append(" ").append(s)
					.toString(), null);
		}
		if (!s1.equals(SettingsStore.noneLabel) && s1.length() != 0)
			list.append((new StringBuffer()).append("Rem1: ").append(s1)
					.toString(), null);
		if (!s2.equals(SettingsStore.noneLabel) && s2.length() != 0)
			list.append((new StringBuffer()).append("Rem2: ").append(s2)
					.toString(), null);
		if (!s3.equals(SettingsStore.noneLabel) && s3.length() != 0)
			list.append((new StringBuffer()).append("Rem3: ").append(s3)
					.toString(), null);
		// Separates the header rows from the marks rows that showDetails appends next.
		list.append("-------", null);
	}

	/**
	 * Overwrites SettingsStore.marks in place with the record's scores. The record must hold
	 * as many ints as the array. Any failure leaves list unchanged.
	 */
	void loadRecord(List list, boolean flag, int i) {
		// The reads below must follow saveRecord's write order exactly, or every later field is
		// misread.
		int ai[] = SettingsStore.marks;
		try {
			openStore();
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					recordStore.getRecord(i));
			DataInputStream datainputstream = new DataInputStream(
					bytearrayinputstream);
			long l = datainputstream.readLong();
			String s = datainputstream.readUTF();
			String s1 = datainputstream.readUTF();
			String s2 = datainputstream.readUTF();
			String s3 = datainputstream.readUTF();
			for (int j = 0; j < ai.length; j++)
				ai[j] = datainputstream.readInt();

			// flag becomes populate's splitView, so HistoryDetails.reloadReversed shows per-shot
			// differences and reloadAll shows raw values.
			showDetails(l, s, s1, s2, s3, ai, flag, list);
		} catch (InvalidRecordIDException invalidrecordidexception) {
		} catch (RecordStoreNotOpenException recordstorenotopenexception) {
		} catch (RecordStoreException recordstoreexception) {
		} catch (IOException ioexception) {
		} finally {
			closeStore();
		}
		return;
	}

	void showDetails(long l, String s, String s1, String s2, String s3,
			int ai[], boolean flag, List list) {
		// Used only for its populate method; passing false for clear leaves list's existing rows
		// intact.
		ResultsDisplay resultsdisplay = new ResultsDisplay(null);
		appendDetails(l, s, s1, s2, s3, list);
		// populate reads SettingsStore.marks itself, which loadRecord has just overwritten, rather
		// than the ai argument.
		resultsdisplay.populate(list, flag, false);
	}
}
