/*
 * Static helpers shared by the screens. It derives a per-device code from the Bluetooth address,
 * the platform property and a name, and folds that code into SettingsStore.spareCounter, which
 * MainMenu compares with the stored serial. It also shows info alerts, plays tones that block for
 * their length, and walks a WAV byte stream using little-endian readers. isValidWav expects the
 * stream positioned at the start of the file.
 */
package pelsaza;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Util {

	static final byte[] riffTag = { 'R', 'I', 'F', 'F' };
	static final byte[] waveTag = { 'W', 'A', 'V', 'E' };
	static final byte[] dataTag = { 'd', 'a', 't', 'a' };
	static String text;

	/**
	 * makeCode returns 18 characters, so characters 0 to 4 and 13 to 17 both lie inside it; only
	 * the low 16 bits of the sum are kept.
	 */
	public static void updateChecksum() {
		String sn = makeCode(SettingsStore.playerName);
		int code = 7777;
		char[] snc = sn.toCharArray();
		for (int i = 0; i < 5; i++) {
			code = code + ((int) snc[i] * 256 + (int) snc[i]) ^ 0xaa55;
		}

		for (int i = 13; i < 18; i++) {
			code = code + ((int) snc[i] * 256 + (int) snc[i]) ^ 0xaa55;
		}

		SettingsStore.spareCounter = code & 0xffff;
	}

	/**
	 * The sleep holds the caller for the tone's length, so consecutive beeps do not overlap.
	 */
	static void beep(int milis) {
		try {
			Manager.playTone(88, milis, 100);
			Thread.sleep(milis);
		} catch (NumberFormatException ex) {
		} catch (MediaException ex) {
		} catch (InterruptedException e) {
		}

	}

	/**
	 * Returns null when the Bluetooth stack cannot be reached.
	 */
	public static String getBluetoothAddress2() {
		LocalDevice localDevice = null;
		String addr = null;
		try {
			localDevice = LocalDevice.getLocalDevice();
			addr = localDevice.getBluetoothAddress();
		} catch (BluetoothStateException e) {
		}
		return addr;
	}

	/**
	 * Each fallback constant stands in when its source is null. Four bytes of h1, lowest first,
	 * become three-digit groups followed by "276". Bytes 1, 2, 3, 4 give "001002003004276", and
	 * the three inserts turn that into "001002-00-300427-6".
	 */
	public static String makeCode(String shooterName) {
		StringBuffer sb = new StringBuffer();
		String blueToothAddr = getBluetoothAddress2();
		int h1 = 7777777;
		if (blueToothAddr != null)
			h1 = blueToothAddr.hashCode();

		h1 = h1 ^ shooterName.hashCode();
		String platform = System.getProperty("microedition.platform");
		int h2 = 1234567;
		if (platform != null)
			h2 = platform.hashCode();

		h1 = h1 & h2;

		for (int i = 0; i < 4; i++) {
			sb.append(padToThree(h1 & 0xff));
			h1 >>= 8;
		}

		sb.append("276");
		sb.insert(6, '-');
		sb.insert(9, '-');
		sb.insert(16, '-');
		return sb.toString();
	}

	/**
	 * Masks to 0..255 and left-pads with zeros, so 7 gives "007" and 300 gives "044".
	 */
	public static String padToThree(int k) {
		StringBuffer sb = new StringBuffer();
		k = k & 0xff;

		if (k < 10) {
			sb.append("00");
		}
		else if (k < 100) {
			sb.append("0");
		}
		sb.append(k);
		return sb.toString();
	}

	/**
	 * Alert.FOREVER keeps the alert up until dismissed, after which the display moves to d.
	 */
	public static void showAlertThen(String message, Displayable d) {
		Alert a = new Alert("Info", message, null, AlertType.INFO);
		a.setTimeout(Alert.FOREVER);
		Display.getDisplay(Sniper.instance).setCurrent(a, d);
	}

	public static void showAlert(String message) {
		Alert a = new Alert("Info", message, null, AlertType.INFO);
		a.setTimeout(Alert.FOREVER); // wait for user interaction
		Display.getDisplay(Sniper.instance).setCurrent(a);
	}

	/**
	 * Reads a signed 16-bit little-endian value, so bytes 0xFE, 0xFF give 65534, returned as -2.
	 */
	static int readShort(byte[] data) {
		int k = (data[1] << 8) & 0xff00 | ((data[0] & 0xff));

		if (k < 32768) {
			return k;
		} else {
			return k - 65536;
		}
	}

	/**
	 * Assembles a 32-bit little-endian value from bytes 0 to 3, least significant first.
	 */
	static int readInt(byte[] data) {
		return (((int) data[3] & 0xff) << 24)
				| (((int) data[2] & 0xff) << 16)
				| (((int) data[1] & 0xff) << 8)
				+ ((int) data[0] & 0xff);
	}

	static void shortBeep() {
		beep(500);
	}

	/**
	 * Blocks about 550 ms in total: 200 ms tone, 50 ms gap, 300 ms tone.
	 */
	static void beepSequence() {
		try {
			beep(200);
			Thread.sleep(50);
			beep(300);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Accepts only a RIFF/WAVE stream whose format chunk is PCM, mono, 16-bit and which contains a
	 * data chunk somewhere after it.
	 */
	static boolean isValidWav(ByteArrayInputStream inp) {
		byte[] dw4 = new byte[4];
		byte[] dw4a = new byte[4];
		byte[] dw24 = new byte[24];

		try {
			inp.read(dw4);
			if (dw4[0] != riffTag[0] || dw4[1] != riffTag[1]
					|| dw4[2] != riffTag[2] || dw4[3] != riffTag[3])
				return false;

			inp.read(dw4); // chunk size
			inp.read(dw4);

			if (dw4[0] != waveTag[0] || dw4[1] != waveTag[1]
					|| dw4[2] != waveTag[2] || dw4[3] != waveTag[3])
				return false;

			inp.read(dw24); // read format chunk

			// Offsets follow the format chunk header: 8 is the audio format (1 for PCM), 10 the
			// channel count, 22 the bits per sample; only the low byte of each is checked.
			if (dw24[8] != 0x01 || dw24[10] != 0x01 || dw24[22] != 0x10)
				return false;
			for (int i = 0; i < 4; i++)
				dw4a[i] = dw24[i + 4];

			// The format chunk's own size minus the 16 bytes already read skips any extension
			// bytes.
			int skip = readInt(dw4a);
			skip = skip - 16;
			inp.skip(skip);

			// Walks chunk headers, skipping each non-data chunk by its size, and returns true at
			// the first "data" tag; running out of bytes ends in false.
			while (inp.available() != 0) {
				inp.read(dw4);
				inp.read(dw4a);
				int size = readInt(dw4a);
				if (dw4[0] != dataTag[0] || dw4[1] != dataTag[1]
						|| dw4[2] != dataTag[2] || dw4[3] != dataTag[3]) {
					inp.skip(size);
					continue;
				} else
					return true;
			}

		}
		catch (IOException e) {
			return false;
		}

		return false;
	}

}
