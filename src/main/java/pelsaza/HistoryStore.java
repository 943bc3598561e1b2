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
	boolean sortByText;
	private RecordStore recordStore;

	public HistoryStore() {
		sortByText = false;
		recordStore = null;
	}

	/**
	 * Formats "MM/DD text"; for example, 5 March becomes "03/05 Joe". Calendar months are
	 * zero-based, hence month + 1.
	 */
	void appendEntry(List list, long time, String shooter) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		StringBuffer sb = new StringBuffer();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		if (month + 1 < 10)
			sb.append(0);
		sb.append(month + 1).append("/");
		if (day < 10)
			sb.append(0);
		sb.append(day).append(" ");
		sb.append(shooter);
		list.append(sb.toString(), null);
	}

	public void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException ex) {
		} catch (RecordStoreException ex) {
		}
	}

	/**
	 * Newest timestamp first by default; with sortByText, shooter name ascending. Unreadable
	 * records compare as equal.
	 */
	public int compare(byte record1[], byte record2[]) {
		DataInputStream in1 = new DataInputStream(new ByteArrayInputStream(record1));
		DataInputStream in2 = new DataInputStream(new ByteArrayInputStream(record2));
		try {
			long time1 = in1.readLong();
			String shooter1 = in1.readUTF();
			long time2 = in2.readLong();
			String shooter2 = in2.readUTF();
			if (!sortByText) {
				if (time1 == time2)
					return 0;
				return time1 <= time2 ? 1 : -1;
			}
			if (shooter1.equals(shooter2))
				return 0;
			return shooter1.compareTo(shooter2) < 0 ? -1 : 1;
		} catch (IOException ex) {
			return 0;
		}
	}

	void deleteStore() {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException ex) {
		}
	}

	/**
	 * Each operation opens and closes the store on its own.
	 */
	void deleteRecord(int recordId) {
		try{
				openStore();
				recordStore.deleteRecord(recordId);
			} catch (RecordStoreException ex) {
				System.out.println(ex);
				ex.printStackTrace();
			} finally {
			closeStore();
		}
	}


	/**
	 * Fills list with display rows and recordIds with the record ID at the same index, so a
	 * selected index gives the ID to load.
	 */
	public void loadRecords(List list, List recordIds, boolean byShooter) {
		RecordEnumeration records = null;
		try {
			openStore();
			sortByText = byShooter;
			for (records = recordStore.enumerateRecords(null, this, true); records
					.hasNextElement();) {
				int recordId = records.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(
						recordStore.getRecord(recordId)));
				appendEntry(list, in.readLong(), in
						.readUTF());
				recordIds.append(Integer.toString(recordId), null);
			}

			return;
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
			return;
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
			return;
		} finally {
			records.destroy();
			closeStore();
		}
	}

	public void openStore() {
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}

	void saveRecord() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		//Build the record here
		int marks[] = SettingsStore.marks;
		try {
			out.writeLong(System.currentTimeMillis());
			out.writeUTF(SettingsStore.shooter);
			out.writeUTF(SettingsStore.remarks1);
			out.writeUTF(SettingsStore.remarks2);
			out.writeUTF(SettingsStore.remarks3);
			for (int i = 0; i < marks.length; i++)
				out.writeInt(marks[i]);

		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
		byte record[] = bytes.toByteArray();
		try {
			openStore();
			recordStore.addRecord(record, 0, record.length);
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		} finally {
			closeStore();
		}
	}

	void appendDetails(long time, String shooter, String remarks1, String remarks2,
			String remarks3, List list) {
		StringBuffer sb = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.HOUR runs 0 to 11, shown as 12 for the twelve o'clock hour; AM_PM gives 0 or 1
		// to index ampm.
		int hour = calendar.get(Calendar.HOUR);
		if (hour == 0)
			hour = 12;
		int minute = calendar.get(Calendar.MINUTE);
		int amPm = calendar.get(Calendar.AM_PM);
		int year = calendar.get(Calendar.YEAR);

		list.append("Date:", null);
		sb.append(" ").append(month + 1);
		sb.append("/").append(day).append("/");
		sb.append(year).append(" ");
		sb.append(hour).append(":");
		if (minute < 10)
			sb.append("0");
		sb.append(minute).append(" ");
		sb.append(ampm[amPm]);
		list.append(sb.toString(), null);
		// Placeholder and empty values are not shown.
		if (!shooter.equals(SettingsStore.defaultName) && shooter.length() != 0) {
			list.append("Shooter:", null);
			list.append((new StringBuffer()).append(" ").append(shooter)
					.toString(), null);
		}
		if (!remarks1.equals(SettingsStore.noneLabel) && remarks1.length() != 0)
			list.append((new StringBuffer()).append("Rem1: ").append(remarks1)
					.toString(), null);
		if (!remarks2.equals(SettingsStore.noneLabel) && remarks2.length() != 0)
			list.append((new StringBuffer()).append("Rem2: ").append(remarks2)
					.toString(), null);
		if (!remarks3.equals(SettingsStore.noneLabel) && remarks3.length() != 0)
			list.append((new StringBuffer()).append("Rem3: ").append(remarks3)
					.toString(), null);
		list.append("-------", null);
	}

	/**
	 * Overwrites SettingsStore.marks in place with the record's scores. The record must hold
	 * as many ints as the array. Any failure leaves list unchanged.
	 */
	void loadRecord(List list, boolean splitView, int recordId) {
		int marks[] = SettingsStore.marks;
		try {
			openStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					recordStore.getRecord(recordId)));
			long time = in.readLong();
			String shooter = in.readUTF();
			String remarks1 = in.readUTF();
			String remarks2 = in.readUTF();
			String remarks3 = in.readUTF();
			for (int j = 0; j < marks.length; j++)
				marks[j] = in.readInt();

			showDetails(time, shooter, remarks1, remarks2, remarks3, marks, splitView, list);
		} catch (InvalidRecordIDException ex) {
		} catch (RecordStoreNotOpenException ex) {
		} catch (RecordStoreException ex) {
		} catch (IOException ex) {
		} finally {
			closeStore();
		}
		return;
	}

	void showDetails(long time, String shooter, String remarks1, String remarks2, String remarks3,
			int marks[], boolean splitView, List list) {
		// Used only for its populate method; passing false for clear leaves list's existing rows
		// intact.
		ResultsDisplay resultsDisplay = new ResultsDisplay(null);
		appendDetails(time, shooter, remarks1, remarks2, remarks3, list);
		resultsDisplay.populate(list, splitView, false);
	}
}
