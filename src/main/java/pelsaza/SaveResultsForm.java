/*
 * Edits the shooter name and three remark lines that go with a result set; saveFields stores them
 * in SettingsStore, persists the settings and appends a history record. Commands go to the
 * listener supplied by the caller, which decides when saveFields runs. SettingsStore keeps
 * defaultName for a blank shooter and noneLabel for blank remarks; buildForm shows those
 * placeholders as empty fields and saveFields restores them, so blank entries survive the round
 * trip.
 */
package pelsaza;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SaveResultsForm extends Form {

	Alert alert;
	CommandListener listener;
	TextField remarks1Field;
	TextField remarks2Field;
	TextField remarks3Field;
	TextField shooterField;

	public SaveResultsForm(CommandListener listener) {
		super("Save Results");
		this.listener = listener;
		try {
			buildForm();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
   
   private void buildForm() throws Exception
   {
   		setCommandListener(listener);

   		shooterField = new TextField("", "", 15, TextField.ANY);
   		remarks1Field = new TextField("", "", 15, TextField.ANY);
   		remarks1Field.setLabel("Remarks1");
   		// Each field here is created with a 15-character limit and then raised to 30 with
   		// setMaxSize.
   		remarks1Field.setMaxSize(30);
   		remarks2Field = new TextField("", "", 15, TextField.ANY);
   		remarks2Field.setLabel("Remarks2");
   		remarks2Field.setMaxSize(30);
   		remarks3Field = new TextField("", "", 15, TextField.ANY);
   		remarks3Field.setLabel("Remarks3");
   		remarks3Field.setMaxSize(30);
   		
   		shooterField.setLabel("Shooter");
   		shooterField.setConstraints(TextField.ANY);
   		shooterField.setInitialInputMode("null");
   		shooterField.setMaxSize(30);
   		
   		append(shooterField);
   		append(remarks1Field);
   		append(remarks2Field);
   		append(remarks3Field);
   		shooterField.setString(SettingsStore.shooter);
   		remarks1Field.setString(SettingsStore.remarks1);
   		remarks2Field.setString(SettingsStore.remarks2);
   		remarks3Field.setString(SettingsStore.remarks3);
   		

   		if (SettingsStore.shooter.equals(SettingsStore.defaultName))
   			shooterField.setString("");
   		if (SettingsStore.remarks1.equals(SettingsStore.noneLabel))
   			remarks1Field.setString("");	
   		if (SettingsStore.remarks2.equals(SettingsStore.noneLabel))
   			remarks2Field.setString("");		
   		if (SettingsStore.remarks3.equals(SettingsStore.noneLabel))
   			remarks3Field.setString("");		
   		
   }
   
	/**
	 * SettingsStore must be updated before saveRecord runs, because saveRecord reads the shooter,
	 * remarks and marks from those static fields when building the record.
	 */
	void saveFields() {
		SettingsStore.shooter =  shooterField.size() == 0 ? SettingsStore.defaultName :  shooterField.getString();
		SettingsStore.remarks1  = remarks1Field.size() == 0 ? SettingsStore.noneLabel : remarks1Field.getString();
		SettingsStore.remarks2 = remarks2Field.size() == 0 ? SettingsStore.noneLabel : remarks2Field.getString();
		SettingsStore.remarks3 = remarks3Field.size() == 0 ? SettingsStore.noneLabel : remarks3Field.getString();
		//Write to RMS
		Sniper.instance.settings.saveSettings();
		Sniper.instance.history.saveRecord();
	}
}
