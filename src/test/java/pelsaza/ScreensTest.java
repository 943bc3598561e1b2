/*
 * Walks through each Main Menu screen of the emulated Sniper as a user would, using Phone's
 * helpers, which fire a screen's commands at its own listener and then wait for the display to
 * settle. The tests check what each screen shows from SettingsStore and the history store. They
 * also check that its commands store values, move between screens or quit. Quitting and calling
 * start() again shows that values survive in the record store. Tests put back the shared settings
 * and system properties they change, because later tests read them.
 */
package pelsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pelsaza.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.Test;

public class ScreensTest {
    @Test
    public void startScreenOkOpensTheMainMenuAndExitQuits() throws Exception {
        start();
        // An earlier test may have left Sniper on another screen; quitting and starting again
        // brings back the start screen, where OK opens the menu.
        if (!(current() instanceof MainMenuCanvas)) {
            fire(mainMenu(), "EXIT");
            start();
        }
        fire(current(), "OK");
        assertEquals(Arrays.asList("Timer", "Configuration", "Calibration", "History", "Registration", "Help",
                "About..."), rows((List) current()));
        fire(current(), "EXIT");
        // The assertion shows EXIT leaves Sniper.instance null, so the next start() launches it
        // again.
        assertTrue(Sniper.instance == null);
    }

    @Test
    public void withoutAudioCaptureOkShowsTheAlertWhoseOkQuits() throws Exception {
        fire(mainMenu(), "EXIT");
        // Set before the relaunch, so the new instance sees no capture support when OK is pressed
        // on its start screen; the finally block restores true for the tests after.
        System.setProperty("supports.audio.capture", "false");
        try {
            start();
            fire(current(), "OK");
            Alert alert = (Alert) current();
            assertTrue(alert.getString().contains("doesn't support Java audio capture"));
            fire(alert, "OK");
            assertTrue(Sniper.instance == null);
        } finally {
            System.setProperty("supports.audio.capture", "true");
        }
    }

    @Test
    public void configurationShowsAndKeepsTheSevenValuesWithTheirFallbacks() throws Exception {
        start();
        // Set in memory only, to show that the form fills fixedDelayField from the current value.
        SettingsStore.fixedDelay = 4;
        ConfigMenu config = (ConfigMenu) open("Configuration");
        assertEquals(SettingsStore.startMode, config.startModeGroup.getSelectedIndex());
        assertEquals(SettingsStore.timerMode, config.timerModeGroup.getSelectedIndex());
        // The five text fields show par time, repeat pause, repeat count, fixed delay and, in
        // maxRecordField, timeLimit.
        assertEquals(Arrays.asList("" + SettingsStore.parTime, "" + SettingsStore.repeatPause,
                "" + SettingsStore.repeatCount, "4", "" + SettingsStore.timeLimit),
                Arrays.asList(config.parTimeField.getString(), config.repeatPauseField.getString(),
                        config.repeatCountField.getString(), config.fixedDelayField.getString(),
                        config.maxRecordField.getString()));
        config.startModeGroup.setSelectedIndex(2, true);
        config.timerModeGroup.setSelectedIndex(1, true);
        config.parTimeField.setString("0");
        config.repeatPauseField.setString("0");
        config.repeatCountField.setString("2");
        config.maxRecordField.setString("0");
        config.fixedDelayField.setString("");
        fire(config, "OK");
        assertTrue(current() instanceof MainMenu);
        fire(current(), "EXIT");
        // Quitting and starting again reloads the stored settings, so these values were written on
        // OK: the zeros typed for par time and repeat pause come back as 1, the 0 time limit as 10
        // and the empty fixed delay as 3.
        start();
        assertEquals("2 1 1 1 2 10 3", SettingsStore.startMode + " " + SettingsStore.timerMode + " " + SettingsStore.parTime
                + " " + SettingsStore.repeatPause + " " + SettingsStore.repeatCount + " " + SettingsStore.timeLimit
                + " " + SettingsStore.fixedDelay);
        // Empty fields read as zero.
        config = (ConfigMenu) open("Configuration");
        config.timerModeGroup.setSelectedIndex(0, true);
        config.parTimeField.setString("");
        config.repeatPauseField.setString("");
        config.repeatCountField.setString("");
        config.maxRecordField.setString("");
        // BACK stores too: the empty par time and pause again become 1, the repeat count stays 0
        // and the time limit becomes 10.
        fire(config, "BACK");
        assertTrue(current() instanceof MainMenu);
        assertEquals("0 1 1 0 10", SettingsStore.timerMode + " " + SettingsStore.parTime + " "
                + SettingsStore.repeatPause + " " + SettingsStore.repeatCount + " " + SettingsStore.timeLimit);
    }

    @Test
    public void calibrationShowsTheAmbientLevelAndStoresTheClampedSetting() throws Exception {
        start();
        SettingsStore.threshold = 2000;
        final CalibrationForm form = (CalibrationForm) open("Calibration");
        assertEquals("2000", form.settingField.getString());
        fire(form, "Get Ambient Level");
        // While a measurement runs, its command is taken off the form, and it comes back once the
        // level is shown; the wait below looks for that.
        assertTrue(command(form, "Get Ambient Level") == null);
        waitFor("the ambient level", new Check() {
            public boolean ok() throws Exception {
                return command(form, "Get Ambient Level") != null;
            }
        });
        // The loudest 100 ms holds one 30 ms burst of 20000 over quiet noise.
        int level = Integer.parseInt(form.ambientItem.getText());
        // At 8000 Hz, 100 ms is 800 samples and a burst is 240 of them, and 240 × 20000 / 800 is
        // 6000, the lower bound; the upper bound leaves room for the quiet noise.
        assertTrue("level " + level, level >= 6000 && level <= 6150);
        waitFor("the microphone released", new Check() {
            public boolean ok() {
                return form.player.getState() == Player.CLOSED;
            }
        });
        // Without the microphone the level commands come back.
        System.setProperty("capture.file", captureFile.getPath() + ".missing");
        try {
            fire(form, "Get Shot Level");
            assertTrue(command(form, "Get Shot Level") != null);
        } finally {
            System.setProperty("capture.file", captureFile.getPath());
        }
        form.settingField.setString("1000");
        fire(form, "BACK");
        // 1000 is below the 1500 floor, so BACK stores 1500.
        assertEquals(1500, SettingsStore.threshold);
        assertTrue(current() instanceof MainMenu);
    }

    @Test
    public void historyListsSortsShowsDeletesAndClears() throws Exception {
        start();
        Sniper.instance.history.deleteStore();
        System.arraycopy(new int[] { 6, 12, 30, -2 }, 0, SettingsStore.marks, 0, 4);
        SettingsStore.remarks1 = "bay 1";
        SettingsStore.shooter = "Amy";
        Sniper.instance.history.saveRecord();
        // The pause gives the two records different save times, so the date order is fixed, with
        // Zed's newer record first.
        Thread.sleep(5);
        SettingsStore.shooter = "Zed";
        Sniper.instance.history.saveRecord();

        HistoryList history = (HistoryList) open("History");
        // Each row is two two-digit date fields and the shooter's name.
        assertTrue(rows(history).toString().matches("\\[\\d\\d/\\d\\d Zed, \\d\\d/\\d\\d Amy\\]"));
        fire(history, "SORT BY NAME");
        assertTrue(rows(history).toString().matches("\\[\\d\\d/\\d\\d Amy, \\d\\d/\\d\\d Zed\\]"));
        fire(history, "SORT BY DATE");
        assertTrue(rows(history).toString().matches("\\[\\d\\d/\\d\\d Zed, \\d\\d/\\d\\d Amy\\]"));

        // After the date sort, row 1 is Amy's older record.
        history.setSelectedIndex(1, true);
        fire(history, "VIEW DETAILS");
        List details = (List) current();
        String date = details.getString(1);
        assertTrue(date, date.matches(" \\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d\\d [AP]M"));
        // Marks 6, 12 and 30 count 50 ms steps, so they read 0.300, 0.600 and 1.500 below the six
        // header rows.
        assertEquals(Arrays.asList("Date:", date, "Shooter:", " Amy", "Rem1: bay 1", "-------", "001: 0.300",
                "002: 0.600", "003: 1.500", "End of list"), rows(details));
        fire(details, "SPLIT VIEW");
        // Rows 6 to 9 come after the header; in split view the third shot is 30 − 12 = 18 steps,
        // 0.900.
        assertEquals(Arrays.asList("001: 0.300", "002: 0.300", "003: 0.900", "End of list"),
                rows(details).subList(6, 10));
        fire(details, "RUN VIEW");
        // Row 8 is the third shot again, back at its running time.
        assertEquals("003: 1.500", details.getString(8));

        fire(details, "SEND SMS");
        SmsForm sms = (SmsForm) current();
        sms.phoneField.setString("5551234");
        fire(sms, "OK");
        assertEquals("Results sent.", ((MessageCanvas) current()).text);
        fire(current(), "OK");

        history.setSelectedIndex(0, true);
        // Row 0 is Zed's newer record, so only Amy's is left.
        fire(history, "DELETE");
        assertTrue(rows(history).toString().matches("\\[\\d\\d/\\d\\d Amy\\]"));
        fire(history, "DELETE ALL");
        assertEquals("History cleared.", ((MessageCanvas) current()).text);
        // Reopening History reads the emptied store, so the list has no rows.
        assertEquals(0, ((List) open("History")).size());
    }

    @Test
    public void registrationShowsThePhoneIdAndStoresNameAndSerial() throws Exception {
        start();
        RegistrationForm form = (RegistrationForm) open("Registration");
        form.nameField.setString("");
        fire(form, "GET ID");
        assertEquals("Name can not be empty. Please try again.", ((Alert) current()).getString());
        form.nameField.setString("Ann");
        fire(form, "GET ID");
        // The ID shown is Util.makeCode of the typed name.
        assertEquals(Util.makeCode("Ann"), form.phoneIdItem.getText());
        form.serialField.setString("1234");
        fire(form, "OK");
        assertTrue(current() instanceof MainMenu);
        SettingsStore.pin = "0000";
        SettingsStore.playerName = "NoName";
        // The fields are blanked in memory and then loaded from the store, which shows that OK
        // wrote the serial and the name.
        Sniper.instance.settings.loadSettings();
        assertEquals("1234 Ann", SettingsStore.pin + " " + SettingsStore.playerName);
        // No key is made: the serial check still turns this serial down.
        assertTrue(open("Registration") instanceof RegistrationForm);
        SettingsStore.pin = "0000";
        SettingsStore.playerName = "NoName";
        // Writes the defaults back to the store for the tests that follow.
        Sniper.instance.settings.saveSettings();
    }

    @Test
    public void helpShowsTheHelpTextAndBackReturns() throws Exception {
        TextBox help = (TextBox) open("Help");
        assertTrue(help.getString().contains("COMSTOCK RELAY mode the timer waits"));
        fire(help, "Back");
        assertTrue(current() instanceof MainMenu);
    }

    @Test
    public void aboutShowsIconAndVersionAndBackReturns() throws Exception {
        Form about = (Form) open("About...");
        assertNotNull(((ImageItem) about.get(0)).getImage());
        assertTrue(((StringItem) about.get(1)).getText().contains("Version 2.10"));
        fire(about, "BACK");
        assertTrue(current() instanceof MainMenu);
    }
}
