/*
 * Shows the top-level list of seven entries and switches the display to a newly built screen for
 * the one selected, handing itself to each screen as the one to return to. Building the menu also
 * recomputes SettingsStore.spareCounter through Util.updateChecksum, so the Registration entry can
 * compare it with the stored serial number from the first selection on. EXIT shuts the application
 * down through Sniper.
 */
package pelsaza;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

	AboutForm aboutScreen;
	CalibrationForm calibrationScreen;
	ConfigMenu configScreen;
	HistoryList historyScreen;
	HelpScreen helpScreen;
	RegistrationForm registrationScreen;
	SniperCanvas timerScreen;

	public MainMenu() {
		super("Main Menu", List.IMPLICIT);
		try {
			buildMenu();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Handles both the SELECT screen command added in buildMenu and the implicit List's
	 * SELECT_COMMAND fired by choosing a row.
	 */
	public void commandAction(Command command, Displayable displayable) {
		int cmdType = command.getCommandType();
		String commandLabel = command.getLabel();
		if (cmdType == Command.EXIT)
			Sniper.shutdown();

		else if (commandLabel == "SELECT" || command == List.SELECT_COMMAND) {
			// Case numbers are row positions and must stay in step with the append order in
			// buildMenu; each case builds a new screen, so screens start fresh every time.
			switch (getSelectedIndex()) {
			case 0:
				timerScreen = null;
				timerScreen = new SniperCanvas(this);
				Display.getDisplay(Sniper.instance).setCurrent(timerScreen);
				break;

			case 1:
				configScreen = null;
				configScreen = new ConfigMenu(this);
				Display.getDisplay(Sniper.instance).setCurrent(configScreen);
				break;

			case 2:
				calibrationScreen = null;
				calibrationScreen = new CalibrationForm(this);
				Display.getDisplay(Sniper.instance).setCurrent(
						calibrationScreen);
				break;

			case 3:
				historyScreen = null;
				historyScreen = new HistoryList(this);
				Display.getDisplay(Sniper.instance).setCurrent(historyScreen);
				break;

			case 4:
				registrationScreen = null;
				// A matching serial shows the alert instead of the form; a blank serial is stored
				// as "0000", which parses to 0.
				if (SettingsStore.spareCounter == Integer
						.parseInt(SettingsStore.pin)) {
					Util.showAlert((new StringBuffer()).append("Registered to ")
							.append(SettingsStore.playerName).toString());
					break;
				}

				registrationScreen = new RegistrationForm(this);
				Display.getDisplay(Sniper.instance).setCurrent(
						registrationScreen);
				break;

			case 5:
				helpScreen = null;
				helpScreen = new HelpScreen(this);
				Display.getDisplay(Sniper.instance).setCurrent(helpScreen);
				break;

			case 6:
				aboutScreen = null;
				aboutScreen = new AboutForm(this);
				Display.getDisplay(Sniper.instance).setCurrent(aboutScreen);
				break;
			}
		}
	}

	private void buildMenu() throws Exception {
		setCommandListener(this);
		addCommand(new Command("SELECT", Command.SCREEN, 1));
		addCommand(new Command("EXIT", Command.EXIT, 1));
		append("Timer", null);
		append("Configuration", null);
		append("Calibration", null);
		append("History", null);
		append("Registration", null);
		append("Help", null);
		append("About...", null);

		Util.updateChecksum();
	}
}
