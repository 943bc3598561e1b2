/*
 * Keeps the timer settings in static fields shared by the whole program and moves them to and from
 * one record in the config record store. loadSettings first resets every field to its default,
 * then overlays whatever the first stored record holds. saveSettings serializes the current fields
 * and either overwrites that record or adds it when the store is empty. Both open the store, do
 * their work and close it in finally, so no store handle stays open between calls. Creating an
 * instance reloads the fields, replacing any unsaved values.
 */
package pelsaza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Holds the timer settings as static fields and persists them as a single record in the "config"
 * record store.
 */
public class SettingsStore {
	static final int maxEntries = 100;
	/**
	 * Name passed to openRecordStore; the same store serves both reading and writing.
	 */
	final String storeName = "config";
	private RecordStore store = null;
	static final String noneLabel = "None";
	static final String defaultPin = "0000";
	static final String defaultName = "NoName";
	static final int defaultThreshold = 1500;
	/**
	 * Not final, unlike the constants around it, so other code may change it at run time.
	 */
	static int blinkTicks = 4;
	static final int maxScore = 80000;
	
	public SettingsStore() {
	    this.loadSettings();
	}
	
	public void closeStore() {
		try {
			// Close errors are ignored, so closing a store that is already closed is not treated
			// as a failure.
			if (store != null) store.closeRecordStore();
		}
		catch (RecordStoreNotOpenException ex) {
		}
		catch (RecordStoreException ex) {
		}
	}
	
	public void loadSettings()
	{
		int entryID;
		RecordEnumeration enumReclist = null;
		
		try {
			/* default values */
			startMode = 0;
			timerMode = 0;
			parTime = 1;
			repeatPause = 1;
			repeatCount = 0;
			threshold = defaultThreshold;
			timeLimit = 60;
			shooter = defaultName;
			remarks1 = noneLabel;
			remarks2 = noneLabel;
			remarks3 = noneLabel;
			pin = defaultPin;
			playerName = defaultName;
			fixedDelay = defaultFixedDelay;
			
			this.openStore();
			// A store that cannot be opened leaves the defaults above in place.
			if (store == null) return;
			
			// Only the first record returned is read; saveSettings only ever rewrites that first
			// record or adds one when none exists, so one record is the normal case.
			enumReclist = store.enumerateRecords(null, null, true);
			if (enumReclist.hasNextElement()) {
					entryID = enumReclist.nextRecordId();
					ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(entryID));
					DataInputStream dis = new DataInputStream(bais);
					
					// Field order must match saveSettings exactly: eight ints, then six UTF
					// strings. Each read is guarded by available(), so a shorter record, for
					// example one holding only the eight ints, loads those and leaves the strings
					// at their defaults.
					if (dis.available() != 0) startMode = dis.readInt();
					if (dis.available() != 0) timerMode = dis.readInt();
					if (dis.available() != 0) parTime = dis.readInt();
					if (dis.available() != 0) repeatPause = dis.readInt();
					if (dis.available() != 0) repeatCount = dis.readInt();
					if (dis.available() != 0) fixedDelay = dis.readInt();
					if (dis.available() != 0) threshold = dis.readInt();
					if (dis.available() != 0) timeLimit = dis.readInt();
					if (dis.available() != 0) shooter = dis.readUTF();
					if (dis.available() != 0) remarks1 = dis.readUTF();
					if (dis.available() != 0) remarks2 = dis.readUTF();
					if (dis.available() != 0) remarks3 = dis.readUTF();
					if (dis.available() != 0) pin = dis.readUTF();
					if (dis.available() != 0) playerName = dis.readUTF();
			}			
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();			
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();					
		} finally {
			this.closeStore();
			if (enumReclist != null) enumReclist.destroy();
		}
	}
	
	public void openStore() {
		try {
			/* open existing store, otherwise create a new one */
			store = RecordStore.openRecordStore(storeName,true);
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();			
		}
	}
	
	public void reset() {
	}
	
	public void saveSettings()
	{
		int entryID;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		RecordEnumeration enumReclist = null;

		// Writes into memory first; the record store is touched only after the byte array is
		// built.
		try {			
			dos.writeInt(startMode);
			dos.writeInt(timerMode);
			dos.writeInt(parTime);
			dos.writeInt(repeatPause);
			dos.writeInt(repeatCount);
			dos.writeInt(fixedDelay);
			dos.writeInt(threshold);
			dos.writeInt(timeLimit);
			// writeUTF prefixes each string with a two-byte length, which is how readUTF in
			// loadSettings finds where each string ends.
			dos.writeUTF(shooter);
			dos.writeUTF(remarks1);
			dos.writeUTF(remarks2);
			dos.writeUTF(remarks3);
			dos.writeUTF(pin);
			dos.writeUTF(playerName);				
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
		
		byte[] strArray = baos.toByteArray();
		
		try {
			this.openStore();
			if (store == null) return;

			enumReclist = store.enumerateRecords(null, null, true);
			// Rewrites the existing record in place; with no record yet, addRecord creates the
			// first one.
			if (enumReclist.hasNextElement()) {
				entryID = enumReclist.nextRecordId();
				store.setRecord(entryID, strArray, 0, strArray.length);
			} else {
				store.addRecord(strArray, 0, strArray.length);
			}
			
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();			
		} finally {			
			this.closeStore();			
			if (enumReclist != null) enumReclist.destroy();
		}		
	}
		
	/* variables */
	static int spareCounter;
	static int threshold;
	static int fixedDelay;
	/**
	 * Sized maxLength + 1, that is 101 slots; maxLength is a compile-time constant, so its later
	 * declaration still gives the right size here.
	 */
	static int[] marks = new int[SettingsStore.maxLength + 1];
	static String remarks3;
	static int startMode;
	static int timerMode;
	static int timeLimit;
	static int repeatCount;
	static String shooter;	
	static int parTime;
	static int repeatPause;
	static String pin;
	static String remarks1;
	static String remarks2;
	static String playerName;
	
	static final int maxLength = 100;	
	static final int defaultDelay = 400;
	static final int foreverTimeout = -2;
	static final int minusOne = -1;
	static final int defaultFixedDelay = 3;
	static final int flagOn = 1;
	static final int flagOff = 0;
	static final int modeTwo = 2;
	static final int modeAlt = 2;
	static final int zeroValue = 0;
	static final int oneValue = 1;
}
