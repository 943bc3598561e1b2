/*
 * Holds a single numeric phone-number field of up to 20 digits; commands go to the listener passed
 * to the constructor, and getPhoneNumber returns whatever the field holds, possibly empty.
 */
package pelsaza;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SmsForm extends Form {

	TextField phoneField;
	CommandListener listener;

	public SmsForm(CommandListener listener) {
		super("Send Via SMS");
		this.listener = listener;
		try {
			buildForm();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	String getPhoneNumber() {
		return phoneField.getString();
	}
   
   private void buildForm() throws Exception
   {
   		setCommandListener(listener);
   		phoneField = new TextField("", "", 15, TextField.ANY);
   		phoneField.setLabel("Phone Number");
   		phoneField.setConstraints(TextField.NUMERIC);
   		phoneField.setMaxSize(20);
   		append(phoneField);
   }

}
