/*
 * Runs the timer screen, SniperCanvas, through whole takes of the capture WAV that Phone writes,
 * and checks the results list, the marks in SettingsStore and where each command leads. The
 * capture has four loud bursts 0.3 s apart. Phone.timer sets the timer and start modes and waits
 * for READY. Phone.take fires START, waits for the start beep, lets the take run, then fires STOP.
 * The tests use timer mode 0 for Comstock, 1 for par time and 2 for relay.
 */
package pelsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pelsaza.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimerTest {
    /** A start reloads the stored settings, so the tests set theirs once Sniper runs. */
    @Before
    public void start() throws Exception {
        Phone.start();
    }

    /** Stops the last timer, so that it shows nothing over the next test's screens. */
    @After
    public void stopTimer() throws Exception {
        // Some tests rewrite the capture or point capture.file at a missing path, so each test
        // ends by restoring the four-shot take and the property.
        capture(2.0, SHOTS);
        if (Sniper.instance != null && Sniper.instance.mainMenu.timerScreen != null)
            Sniper.instance.mainMenu.timerScreen.stopTimer();
    }

    static List comstockTake() throws Exception {
        // 1500 ms from the start beep covers all four bursts, the last at 1.2 s and 30 ms long.
        take(timer(0, 0), 1500);
        waitForScreen(ResultsDisplay.class);
        return (List) current();
    }

    @Test
    public void comstockListsTheFirstThreeShotsInDemoModeAndReleasesTheTakesMicrophone() throws Exception {
        SniperCanvas timer = timer(0, 0);
        // The take's player is read here, before the timer moves on, so the test can check
        // afterwards that it was closed.
        Player microphone = timer.player;
        take(timer, 1500);
        waitForScreen(ResultsDisplay.class);
        // Four bursts are recorded, but only three rows are listed.
        assertEquals(Arrays.asList("001: 0.300", "002: 0.600", "003: 0.900", "End of list"),
                rows((List) current()));
        assertEquals(Player.CLOSED, microphone.getState());
    }

    @Test
    public void splitViewShowsEachShotMinusTheOneBefore() throws Exception {
        List results = comstockTake();
        fire(results, "SPLIT VIEW");
        assertEquals(Arrays.asList("001: 0.300", "002: 0.300", "003: 0.300", "End of list"), rows(results));
        fire(results, "RUN VIEW");
        assertEquals(Arrays.asList("001: 0.300", "002: 0.600", "003: 0.900", "End of list"), rows(results));
    }

    @Test
    public void parTimeEndsEachTakeAndRunsTheRepeats() throws Exception {
        // Only one burst, so each par lists the same single shot.
        capture(2.0, new double[] { 0.3 });
        SettingsStore.parTime = 1;
        SettingsStore.repeatPause = 1;
        SettingsStore.repeatCount = 1;
        SniperCanvas timer = timer(1, 0);
        // A repeat count of 1 makes two pars, shown as 1/2 in the ready text.
        assertEquals("R E A D Y 1/2", timer.statusText);
        // No STOP is fired: the 1 s par time ends each take, and the repeat follows on its own.
        fire(timer, "START");
        waitForScreen(ResultsDisplay.class);
        assertEquals(Arrays.asList("Start of Par(1)", "001: 0.300", "", "Start of Par(2)", "001: 0.300",
                "End of list"), rows((List) current()));
    }

    @Test
    public void relayStartGoesOnFromTheLastShotAndRestartClears() throws Exception {
        SniperCanvas timer = timer(2, 0);
        take(timer, 1500);
        // After STOP, relay goes back to READY instead of opening the results.
        waitForStep(timer, 2);
        assertEquals("R E A D Y", timer.statusText);
        take(timer, 1500);
        waitForStep(timer, 2);
        fire(timer, "VIEW RESULTS");
        assertEquals(Arrays.asList("001: 0.300", "002: 0.600", "003: 0.900", "End of list"),
                rows((List) current()));
        // The second take's shots at 0.3 to 1.2 s go on from the last mark, 24, so they are stored
        // as 30, 36, 42 and 48.
        assertMarks(new int[] { 6, 12, 18, 24, 30, 36, 42, 48, -2 });
        fire(current(), "BACK");
        fire(timer, "RESTART");
        waitForStep(timer, 6);
        Thread.sleep(1500);
        fire(timer, "STOP");
        waitForStep(timer, 2);
        // RESTART dropped both earlier takes: only the new take's four marks remain.
        assertMarks(new int[] { 6, 12, 18, 24, -2 });
    }

    static void assertMarks(int[] marks) {
        int[] start = new int[marks.length];
        // Only the first marks.length slots are compared; slots after the -2 are not checked.
        System.arraycopy(SettingsStore.marks, 0, start, 0, marks.length);
        assertEquals(Arrays.toString(marks), Arrays.toString(start));
    }

    @Test
    public void startModesWaitInstantFixedOrRandom() throws Exception {
        SettingsStore.fixedDelay = 1;
        SniperCanvas timer = timer(0, 1);
        // A fixed delay of 1 in start mode 1 gives 10, and step 5 is reached no sooner than 900 ms
        // after START.
        assertEquals(10, timer.computeDelay());
        long start = System.currentTimeMillis();
        fire(timer, "START");
        waitForStep(timer, 5);
        assertTrue(System.currentTimeMillis() - start >= 900);
        fire(timer, "STOP");
        SettingsStore.startMode = 0;
        assertEquals(0, timer.computeDelay());
        SettingsStore.startMode = 2;
        for (int i = 0; i < 20; i++) {
            int delay = timer.computeDelay();
            // Random start mode gives a multiple of 10 from 20 to 50; twenty draws check that
            // range.
            assertTrue(delay >= 20 && delay <= 50 && delay % 10 == 0);
            Thread.sleep(1);
        }
    }

    @Test
    public void saveStoresShooterAndRemarksInHistory() throws Exception {
        List results = comstockTake();
        fire(results, "SAVE");
        SaveResultsForm form = (SaveResultsForm) current();
        form.shooterField.setString("Saver");
        form.remarks1Field.setString("bay 2");
        form.remarks2Field.setString("");
        form.remarks3Field.setString("");
        fire(form, "OK");
        assertEquals("Saving done.", ((MessageCanvas) current()).text);
        List history = (List) open("History");
        // The default date order puts the record just saved first.
        assertTrue(rows(history).toString(), rows(history).get(0).toString().matches("\\d\\d/\\d\\d Saver"));
        fire(history, "VIEW DETAILS");
        assertTrue(rows((List) current()).contains("Rem1: bay 2"));
    }

    @Test
    public void backFromAnUnsavedRunAsksToDiscard() throws Exception {
        List results = comstockTake();
        fire(results, "BACK");
        SniperCanvas timer = (SniperCanvas) current();
        fire(timer, "BACK");
        MessageCanvas prompt = (MessageCanvas) current();
        assertEquals("Discard results?", prompt.text);
        fire(prompt, "NO");
        assertTrue(current() == timer);
        fire(timer, "BACK");
        // Read before YES, which leaves the timer, so the player can be checked as closed
        // afterwards.
        Player microphone = timer.player;
        fire(current(), "YES");
        assertTrue(current() instanceof MainMenu);
        assertEquals(Player.CLOSED, microphone.getState());
    }

    @Test
    public void sendSmsShowsResultsSentAndSmsSenderReachesTheSmsCentre() throws Exception {
        ByteArrayOutputStream outbox = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(outbox, true));
        try {
            List results = comstockTake();
            fire(results, "SEND SMS");
            fire(current(), "OK");
            SmsForm form = (SmsForm) current();
            form.phoneField.setString("5551234");
            fire(form, "OK");
            assertEquals("Results sent.", ((MessageCanvas) current()).text);
            // The pause lets any sending started by OK print before the outbox is read.
            Thread.sleep(300);
            // Demo mode: the registration check sends nothing.
            assertFalse(outbox.toString().contains("SMS to"));
            new SmsSender("5551234", "Sniper Results\n001: 1.000\n").run();
        } finally {
            System.setOut(stdout);
        }
        assertTrue(outbox.toString(), outbox.toString().contains("SMS to sms://5551234\nSniper Results\n001: 1.000\n"));
    }

    @Test
    public void withoutTheCaptureDeviceTheTimerShowsTheAudioErrorAndQuits() throws Exception {
        System.setProperty("capture.file", captureFile.getPath() + ".missing");
        open("Timer");
        waitForScreen(Alert.class);
        Alert alert = (Alert) current();
        assertTrue(alert.getString().contains("doesn't support the Java audio interface"));
        fire(alert, "QUIT");
        assertTrue(Sniper.instance == null);
    }

    @Test
    public void marksFromTheHundredthOnReplaceSlot99() throws Exception {
        SniperCanvas timer = timer(0, 0);
        timer.stopTimer();
        double[] shots = new double[105];
        for (int i = 0; i < shots.length; i++)
            shots[i] = 0.1 * (i + 1);
        timer.resetCaptureState();
        // A fresh buffer holding the whole WAV is analysed directly, without recording.
        timer.recordBuffer = new ByteArrayOutputStream();
        timer.recordBuffer.write(wav(11.0, shots));
        timer.analyzeRecording();
        // Shot k at 0.1·k s is 2·k steps of 50 ms, so slot 98 holds the 99th shot, 198. The 100th
        // to 105th shots all land in slot 99, which ends with the 105th, 210, while slot 100 keeps
        // the -2.
        assertEquals(2 * 99, SettingsStore.marks[98]);
        assertEquals(2 * 105, SettingsStore.marks[99]);
        assertEquals(-2, SettingsStore.marks[100]);
    }
}
