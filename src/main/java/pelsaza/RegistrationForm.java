/*
 * Lets the user enter a name and a numeric serial number and request a phone ID derived from the
 * name and the device. OK writes both to SettingsStore, where a blank name becomes "NoName" and a
 * blank serial "0000", saves settings and returns to the previous screen; BACK returns without
 * saving. buildForm turns those two placeholder values back into empty fields, so an untouched
 * form round-trips unchanged.
 */
package pelsaza;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class RegistrationForm extends Form implements CommandListener {

	Displayable previous;
	StringItem phoneIdItem;
	TextField  nameField;
	TextField  serialField;

	public RegistrationForm(Displayable displayable) {
		super("Registration");
		previous = displayable;
		try {
			buildForm();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		int cmdType = command.getCommandType();
		
		// Type 2 is Command.BACK and 4 is Command.OK in MIDP; GET ID is type 8, Command.ITEM, and
		// falls through to the label check.
		if (cmdType == 2)
			Display.getDisplay(Sniper.instance).setCurrent(previous);
		else if (cmdType == 4) {
			SettingsStore.pin = serialField.size() == 0?"0000":serialField.getString();
			SettingsStore.playerName = nameField.size() == 0?"NoName":nameField.getString();
			Sniper.instance.settings.saveSettings();
			Display.getDisplay(Sniper.instance).setCurrent(previous);
		}
		else {
			String label = command.getLabel();
			if (label.equals("GET ID")) {
				if (nameField.size() == 0) {
					Util.showAlert("Name can not be empty. Please try again.");
				}
				else {
					//Phone ID from the name and the Bluetooth address
					String name = nameField.getString();
					// Shows the same code that Util.updateChecksum folds into
					// SettingsStore.spareCounter; an empty name is refused before reaching it.
					String code = Util.makeCode(name);
					
					phoneIdItem.setText(code);					

				}
			}			
		}
	}
   
   private void buildForm() throws Exception
   {
	   nameField = new TextField("", "", 20, TextField.ANY);
	   serialField = new TextField("", "", 20, TextField.ANY);
	   phoneIdItem = new StringItem("", "");

	   phoneIdItem.setLabel("Phone ID");
	   phoneIdItem.setText("<none>");
	   serialField.setLabel("Serial Number");
	   serialField.setConstraints(TextField.NUMERIC);	
	   nameField.setLabel("Name");
	   nameField.setMaxSize(20);
	   setCommandListener(this);
	   addCommand(new Command("OK", 4, 1));
	   addCommand(new Command("GET ID", 8, 2));
	   addCommand(new Command("BACK", 2, 1));
	   append(nameField);
	   append(serialField);
	   append(phoneIdItem);
	   nameField.setString(SettingsStore.playerName);
	   serialField.setString(SettingsStore.pin);
	   if (SettingsStore.playerName.equals("NoName"))
		   nameField.setString("");
	   if (SettingsStore.pin.equals("0000"))
		   serialField.setString("");
   }
   
}
