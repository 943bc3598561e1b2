/*
 * Checks single rules of Sniper while it runs in the emulator: the results layout built from the
 * shared SettingsStore.marks array, the calibration clamp, a history record's byte layout, which
 * WAV headers Util.isValidWav accepts, the phone ID's shape and an SMS with no text. Most tests
 * write SettingsStore fields directly and call the app's methods, after Phone.start has launched
 * Sniper once.
 */
package pelsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pelsaza.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {
    @Before
    public void start() throws Exception {
        Phone.start();
    }

    @Test
    public void resultsSplitEachParFromItsStartAndDemoStopsAfterThreeShots() throws Exception {
        // Marks count 50 ms steps, -1 opens a par and -2 ends the list: in the first par, 6 and 12
        // split to 0.300 and 0.300, and the second par's 10 is timed from that par's own start,
        // giving 0.500.
        System.arraycopy(new int[] { -1, 6, 12, -1, 10, -2 }, 0, SettingsStore.marks, 0, 6);
        ResultsDisplay results = new ResultsDisplay(null);
        results.populate(results, true, true);
        assertEquals(Arrays.asList("Start of Par(1)", "001: 0.300", "002: 0.300", "", "Start of Par(2)",
                "001: 0.500", "End of list"), rows(results));
        System.arraycopy(new int[] { 6, 12, 18, 24, -2 }, 0, SettingsStore.marks, 0, 5);
        // With the first flag false the rows run from the start, so 6, 12 and 18 read 0.300, 0.600
        // and 0.900, and the fourth mark, 24, is not listed.
        results.populate(results, false, true);
        assertEquals(Arrays.asList("001: 0.300", "002: 0.600", "003: 0.900", "End of list"), rows(results));
    }

    @Test
    public void calibrationClampsTheSettingTo1500Through65535() throws Exception {
        // An empty field gets the default.
        String[] typed = { "70000", "3000", "" };
        // 70000 is cut to the 65535 ceiling and 3000 passes unchanged.
        int[] stored = { 65535, 3000, 1500 };
        for (int i = 0; i < typed.length; i++) {
            CalibrationForm form = (CalibrationForm) open("Calibration");
            form.settingField.setString(typed[i]);
            fire(form, "BACK");
            assertEquals(stored[i], SettingsStore.threshold);
        }
        SettingsStore.threshold = 1500;
    }

    @Test
    public void historyRecordHoldsTimeShooterRemarksAndEveryMark() throws Exception {
        HistoryStore history = Sniper.instance.history;
        history.deleteStore();
        SettingsStore.shooter = "Amy";
        SettingsStore.remarks1 = "r1";
        SettingsStore.remarks2 = "r2";
        SettingsStore.remarks3 = "r3";
        System.arraycopy(new int[] { 6, 12, -2 }, 0, SettingsStore.marks, 0, 3);
        long before = System.currentTimeMillis();
        history.saveRecord();
        RecordStore store = RecordStore.openRecordStore("history", false);
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        // The record is read back as the save time in milliseconds, the shooter and three remarks
        // as UTF strings, one int for each slot of marks, and nothing after.
        assertTrue(in.readLong() >= before);
        assertEquals("Amy r1 r2 r3", in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " " + in.readUTF());
        for (int i = 0; i < SettingsStore.marks.length; i++)
            assertEquals(SettingsStore.marks[i], in.readInt());
        assertEquals(0, in.available());
        // Equal times and equal names keep their order.
        history.sortByText = false;
        assertEquals(0, history.compare(record, record));
        history.sortByText = true;
        assertEquals(0, history.compare(record, record));
        history.deleteStore();
    }

    @Test
    public void isValidWavTakesOnlyMono16BitPcmAndStopsAtTheData() throws Exception {
        byte[] good = wav(0.01, new double[0]);
        // A LIST chunk before the data is skipped.
        byte[] listed = new byte[good.length + 12];
        System.arraycopy(good, 0, listed, 0, 36);
        System.arraycopy("LIST".getBytes(), 0, listed, 36, 4);
        // Sets the low byte of the LIST chunk's little-endian size to 4, so the 12 inserted bytes
        // are an 8-byte chunk header and a 4-byte body, placed ahead of the data chunk.
        listed[40] = 4;
        System.arraycopy(good, 36, listed, 48, good.length - 36);
        ByteArrayInputStream in = new ByteArrayInputStream(listed);
        assertTrue(Util.isValidWav(in));
        // wav(0.01) holds 80 samples, 160 bytes after a 44-byte header; 160 bytes left unread
        // means the check stops at the first sample.
        assertEquals(good.length - 44, in.available());

        // Each pair is an offset and the byte written there: the format tag at 20, the channel
        // count at 22, the bits per sample at 34, and the RIFF, WAVE and data tags at 0, 8 and 36.
        int[][] faults = { { 20, 3 }, { 22, 2 }, { 34, 8 }, { 0, 'X' }, { 8, 'X' }, { 36, 'X' } };
        for (int i = 0; i < faults.length; i++) {
            byte[] bad = (byte[]) good.clone();
            bad[faults[i][0]] = (byte) faults[i][1];
            assertFalse("fault " + i, Util.isValidWav(new ByteArrayInputStream(bad)));
        }
    }

    @Test
    public void phoneIdHasItsShapeAndStaysTheSameForAName() {
        String code = Util.makeCode("Ann");
        assertTrue(code, code.matches("\\d{6}-\\d{2}-\\d{4}27-6"));
        assertEquals(code, Util.makeCode("Ann"));
    }

    @Test
    public void smsSenderSendsNothingForAnEmptyMessage() {
        ByteArrayOutputStream outbox = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(outbox, true));
        try {
            new SmsSender("5551234", "").run();
        } finally {
            System.setOut(stdout);
        }
        assertEquals("", outbox.toString());
    }
}
