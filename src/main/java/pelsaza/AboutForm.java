/*
 * Builds a static about screen with an optional icon above a fixed block of text, plus one BACK
 * command that switches the display back to the screen given to the constructor. The constructor
 * runs buildLayout once. The form listens to its own commands, so commandAction only has to react
 * to the back type.
 */
package pelsaza;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class AboutForm extends Form implements CommandListener {
	/**
	 * Screen restored when BACK is chosen; the caller that builds the form decides where back
	 * leads.
	 */
	Displayable returnScreen;
	StringItem infoText;
	Image icon;
	ImageItem iconItem;
	 
	public AboutForm(Displayable returnScreen) {
		super("About Sniper");
		this.returnScreen = returnScreen;
		
		try {
			buildLayout();
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.BACK) {
			Display.getDisplay(Sniper.instance).setCurrent(returnScreen);
		}
	}
	
	private void buildLayout() throws Exception {
		StringBuffer buf = new StringBuffer();
		iconItem = new ImageItem("", null, ImageItem.LAYOUT_DEFAULT, "");
		infoText = new StringItem("", "");
		
		iconItem.setLabel("");
		
		setCommandListener(this);
		
		Command backCmd = new Command("BACK", Command.BACK, 1);
		addCommand(backCmd);
		
		loadIcon();
		
		buf.append("S N I P E R\n");
		buf.append("Shot Activated Timer\n");
		buf.append("Version 2.10\n");
		buf.append("Copyright(c) 2007\n");
		buf.append("Sample Author\n");
		buf.append("Example Studio\n");
		buf.append("Email: author@mail.example");
		
		infoText.setText(buf.toString());
		
		// loadIcon leaves icon null when the resource cannot be read, so the image item is still
		// appended but stays empty.
		if (icon != null) iconItem.setImage(icon);

		append(iconItem);	
		append(infoText);
	}
	
	void loadIcon() {
		try {
			// Cleared first so that a failed reload does not keep an older image.
			icon = null;
			icon = Image.createImage("/icons/sniper_icon.png");
		} catch (IOException ex) {}
	}		
}
