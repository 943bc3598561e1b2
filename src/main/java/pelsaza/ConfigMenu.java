/*
 * Shows the values held in SettingsStore's static fields as a form, lets the user edit them and
 * writes them back. The constructor builds the controls, then fills them from SettingsStore. OK
 * and Back both save the values and return to the screen given at construction. Saving assigns
 * every SettingsStore field first and then persists them through
 * Sniper.instance.settings.saveSettings.
 */
package pelsaza;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ConfigMenu extends Form implements CommandListener {
    TextField fixedDelayField;
    TextField maxRecordField;
    TextField parTimeField;
    TextField repeatPauseField;
    /**
     * The screen that was current when the menu was created; it is shown again after OK or Back.
     */
    Displayable previousScreen;
    ChoiceGroup startModeGroup;
    ChoiceGroup timerModeGroup;
    TextField repeatCountField;


    public ConfigMenu(Displayable previousScreen) {
        super("Configuration Menu");
        this.previousScreen = previousScreen;

        // buildForm must run first, because loadValues writes into the controls it creates; an
        // exception from either is only printed, and the form keeps whatever was built by then.
        try {
            buildForm();
            loadValues();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        int type = c.getCommandType();
        // Other command types are ignored, and the values are saved before the display switches
        // back.
        if(type == Command.BACK || type == Command.OK) {
            // Both OK and Back store the entered values.
            saveValues();

            // Restore old screen.
            Display.getDisplay(Sniper.instance).setCurrent(previousScreen);
        }
    }

    /**
     * Each control mirrors the SettingsStore field of the same name; the maximum record is kept in
     * timeLimit.
     */
    void loadValues() {
        // Each stored mode must be 0, 1 or 2, an index of the choices appended in buildForm, or
        // setSelectedIndex throws.
        startModeGroup.setSelectedIndex(SettingsStore.startMode, true);
        timerModeGroup.setSelectedIndex(SettingsStore.timerMode, true);
        parTimeField.setString(Integer.toString(SettingsStore.parTime));
        repeatPauseField.setString(Integer.toString(SettingsStore.repeatPause));
        repeatCountField.setString(Integer.toString(SettingsStore.repeatCount));
        maxRecordField.setString(Integer.toString(SettingsStore.timeLimit));
        fixedDelayField.setString(Integer.toString(SettingsStore.fixedDelay));
    }

    private void buildForm() throws Exception {
        startModeGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
        timerModeGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
        // All five fields start as unconstrained 15-character fields and are narrowed below to
        // NUMERIC; all of them except the maximum record are then capped at 5 characters.
        parTimeField = new TextField("", "", 15, TextField.ANY);
        repeatPauseField = new TextField("", "", 15, TextField.ANY);
        repeatCountField = new TextField("", "", 15, TextField.ANY);
        maxRecordField = new TextField("", "", 15, TextField.ANY);
        fixedDelayField = new TextField("", "", 15, TextField.ANY);
        fixedDelayField.setLabel("Fixed Delay");
        fixedDelayField.setConstraints(TextField.NUMERIC);
        fixedDelayField.setMaxSize(5);
        fixedDelayField.setPreferredSize(131, 39);
        maxRecordField.setLabel("Maximum Record (secs)");
        maxRecordField.setConstraints(TextField.NUMERIC);
        repeatCountField.setLabel("Repeat Count");
        repeatCountField.setConstraints(TextField.NUMERIC);
        repeatCountField.setMaxSize(5);
        repeatPauseField.setLabel("Repeat Pause (secs)");
        repeatPauseField.setConstraints(TextField.NUMERIC);
        repeatPauseField.setMaxSize(5);
        parTimeField.setLabel("Par Time (secs)");
        parTimeField.setConstraints(TextField.NUMERIC);
        parTimeField.setMaxSize(5);
        timerModeGroup.setLabel("Timer Mode");
        startModeGroup.setLabel("Start Mode");

        setCommandListener(this);
        addCommand(new Command("BACK", Command.BACK, 1));
        addCommand(new Command("OK", Command.OK, 1));

        append(startModeGroup);
        append(timerModeGroup);
        append(parTimeField);
        append(repeatPauseField);
        append(repeatCountField);
        append(fixedDelayField);
        append(maxRecordField);

        // The append order sets the stored startMode: 0 Instant, 1 Fixed Delay, 2 Random, which is
        // how SniperCanvas.computeDelay reads it.
        startModeGroup.append("Instant", null);
        startModeGroup.append("Fixed Delay", null);
        startModeGroup.append("Random", null);

        // The indexes are 0 Comstock, 1 Par Time, 2 Comstock Relay; SniperCanvas branches on
        // timerMode being 1 or 2.
        timerModeGroup.append("Comstock", null);
        timerModeGroup.append("Par Time", null);
        timerModeGroup.append("Comstock Relay", null);
    }

    /**
     * Each text field is parsed as an int. Par time and repeat pause fall back to 1, and the
     * maximum record to 10, when the field is empty or 0; for example, clearing Maximum Record
     * stores a 10-second limit.
     */
    void saveValues() {
        SettingsStore.startMode = startModeGroup.getSelectedIndex();
        SettingsStore.timerMode = timerModeGroup.getSelectedIndex();

        // An empty field reads as zero, so it gets the same fallback as a zero.
        int i = parTimeField.size() == 0 ? 0 : Integer.parseInt(parTimeField.getString());
        if(i == 0) i = 1;
        SettingsStore.parTime = i;

        i = repeatPauseField.size() == 0 ? 0 : Integer.parseInt(repeatPauseField.getString());
        if(i == 0) i = 1;
        SettingsStore.repeatPause = i;

        // Repeat count keeps 0, which SniperCanvas treats as a single run with no repeats.
        int j = repeatCountField.size() == 0 ? 0 : Integer.parseInt(repeatCountField.getString());
        SettingsStore.repeatCount = j;

        j = maxRecordField.size() == 0 ? 0 : Integer.parseInt(maxRecordField.getString());

        if(j == 0) j = 10;

        SettingsStore.timeLimit = j;

        // Here only an empty field falls back to the default; a typed 0 is stored and gives no
        // start delay.
        if(fixedDelayField.size() == 0)
            SettingsStore.fixedDelay = SettingsStore.defaultFixedDelay;
        else
            SettingsStore.fixedDelay = Integer.parseInt(fixedDelayField.getString());

        // Persisted once all SettingsStore fields are assigned.
        Sniper.instance.settings.saveSettings();
    }
}
