package pelsaza;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs Sniper in MicroEmulator inside the test JVM, once per run, and acts on its screens as a
 * user would: the current screen, its commands through its listener, list rows.
 */
class Phone {
    /** Loud bursts at 0.3, 0.6, 0.9 and 1.2 s: the shots 0.300 to 1.200 the timer must list. */
    static final double[] SHOTS = { 0.3, 0.6, 0.9, 1.2 };
    static File captureFile;

    static synchronized void start() throws Exception {
        if (captureFile == null) {
            captureFile = File.createTempFile("shots", ".wav");
            captureFile.deleteOnExit();
            capture(2.0, SHOTS);
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "pelsaza.Sniper" });
        } else if (Sniper.instance == null) {
            // Started again, as from the phone's launcher after a quit.
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor("Sniper", new Check() {
            public boolean ok() {
                return Sniper.instance != null && current() != null;
            }
        });
        settle();
    }

    /** Makes the microphone's input a take of this length with shots at these seconds. */
    static void capture(double seconds, double[] shots) throws IOException {
        FileOutputStream out = new FileOutputStream(captureFile);
        out.write(wav(seconds, shots));
        out.close();
        System.setProperty("capture.file", captureFile.getPath());
    }

    /** Starts Sniper if needed and goes to the Main Menu: OK on the start screen, else back. */
    static MainMenu mainMenu() throws Exception {
        start();
        if (current() instanceof MainMenuCanvas)
            fire(current(), "OK");
        else
            Display.getDisplay(Sniper.instance).setCurrent(Sniper.instance.mainMenu);
        settle();
        return Sniper.instance.mainMenu;
    }

    /** Selects a Main Menu entry by its text. */
    static Displayable open(String entry) throws Exception {
        MainMenu menu = mainMenu();
        select(menu, entry);
        fire(menu, List.SELECT_COMMAND);
        return current();
    }

    static Displayable current() {
        return Display.getDisplay(Sniper.instance).getCurrent();
    }

    static void select(List list, String row) {
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(row)) {
                list.setSelectedIndex(i, true);
                return;
            }
        throw new AssertionError("no row " + row + " in " + rows(list));
    }

    static Vector rows(List list) {
        Vector rows = new Vector();
        for (int i = 0; i < list.size(); i++)
            rows.addElement(list.getString(i));
        return rows;
    }

    /** The command with this label that the screen shows, or null. */
    static Command command(Displayable screen, String label) throws Exception {
        Vector commands = (Vector) call(screen, "getCommands");
        for (int i = 0; i < commands.size(); i++)
            if (((Command) commands.elementAt(i)).getLabel().equals(label))
                return (Command) commands.elementAt(i);
        return null;
    }

    static void fire(Displayable screen, String label) throws Exception {
        Command command = command(screen, label);
        if (command == null)
            throw new AssertionError("no command " + label + " on " + screen);
        fire(screen, command);
    }

    static void fire(Displayable screen, Command command) throws Exception {
        ((CommandListener) call(screen, "getCommandListener")).commandAction(command, screen);
        settle();
    }

    /** Waits until the display has shown what it was asked to: its events run in order. */
    static void settle() throws Exception {
        if (Sniper.instance == null)
            return;
        final CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(Sniper.instance).callSerially(new Runnable() {
            public void run() {
                shown.countDown();
            }
        });
        shown.await(5, TimeUnit.SECONDS);
    }

    private static Object call(Displayable screen, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(screen);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    static void waitForStep(final SniperCanvas timer, final int step) throws Exception {
        waitFor("timer step " + step, new Check() {
            public boolean ok() {
                return timer.step == step;
            }
        });
    }

    static void waitForScreen(final Class type) throws Exception {
        waitFor(type.getName(), new Check() {
            public boolean ok() {
                return type.isInstance(current());
            }
        });
    }

    /** Opens the Timer in this timer mode and start mode, and waits for READY. */
    static SniperCanvas timer(int timerMode, int startMode) throws Exception {
        SettingsStore.timerMode = timerMode;
        SettingsStore.startMode = startMode;
        SettingsStore.threshold = 1500;
        SettingsStore.timeLimit = 60;
        SniperCanvas timer = (SniperCanvas) open("Timer");
        waitForStep(timer, 2);
        return timer;
    }

    /** START, a take of this many milliseconds from the start beep, then STOP. */
    static void take(SniperCanvas timer, long millis) throws Exception {
        fire(timer, "START");
        waitForStep(timer, 6);
        Thread.sleep(millis);
        fire(timer, "STOP");
    }

    /**
     * A 16-bit mono 8000 Hz WAV: quiet noise with a loud 30 ms burst at each of the given
     * seconds.
     */
    static byte[] wav(double seconds, double[] bursts) throws IOException {
        Random random = new Random(1);
        short[] samples = new short[(int) (seconds * 8000)];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (short) (random.nextInt(401) - 200);
        for (int b = 0; b < bursts.length; b++)
            for (int i = (int) Math.round(bursts[b] * 8000), n = 0; n < 240; i++, n++)
                samples[i] = (short) (random.nextBoolean() ? 20000 : -20000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        le(out, 36 + samples.length * 2, 4);
        out.write("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 16000, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write("data".getBytes());
        le(out, samples.length * 2, 4);
        for (int i = 0; i < samples.length; i++)
            le(out, samples[i], 2);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write(value >> (8 * i));
    }
}
