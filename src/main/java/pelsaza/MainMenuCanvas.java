/*
 * Shows a centered splash logo on a white screen and acts as the gate into the program. At
 * construction it reads the supports.audio.capture system property. When the user presses OK it
 * either switches to the next screen or, if capture is unsupported, shows a modal error alert.
 * That alert carries its own OK command, whose only action is calling Sniper.shutdown().
 * commandAction tells the two commands apart by identity before it checks the command type.
 */
package pelsaza;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends Canvas implements CommandListener  {
	/**
	 * Size is read once when the object is created, so later changes in canvas size are not picked
	 * up by paint.
	 */
	private int screenWidth = getWidth();
	private int screenHeight = getHeight();
	private Font font = Font.getDefaultFont();
	Image logo = null;
	Alert alert;
	/**
	 * Typed ITEM rather than OK, so the OK-type branch in commandAction never matches it; it is
	 * attached only to the error alert.
	 */
	Command okCommand = new Command("OK", Command.ITEM, 1);
	Displayable nextScreen;
	boolean audioSupported;
	
	public MainMenuCanvas(Displayable nextScreen) {
		this.nextScreen = nextScreen;
		try {
			initialize();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void commandAction(Command c, Displayable s) {
		// The identity check comes first, so only the alert's command reaches shutdown.
		if (c == okCommand) {
			logo = null;
			Sniper.shutdown();
		} 
		else if (c.getCommandType() == Command.OK) {    		
			// The logo is dropped on leaving the splash; paint draws nothing while it is null.
			logo = null;
			
			if (audioSupported) {
				Display.getDisplay(Sniper.instance).setCurrent(nextScreen);
			}
			else showUnsupportedAlert();
		}
	}

	private void initialize() throws Exception {
		setCommandListener(this);
		
		Command okCmd = new Command("OK", Command.OK, 1);
		addCommand(okCmd);
		
		loadLogo();
		
		checkAudioSupport();
	}

	void loadLogo() {
		try {
			logo = null;
			logo = Image.createImage("/icons/main.png");
		} catch (IOException ex) {}		
	}

	protected void paint(Graphics g) {
		if (logo != null) {
			int height = logo.getHeight();
			int width = logo.getWidth();
			// Centers the image: on a 176x208 screen a 100x50 logo gives x = 88 - 50 = 38 and y =
			// 104 - 25 = 79.
			int x = (screenWidth / 2) - width / 2;
			int y = (screenHeight / 2) - height / 2;
	
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.setFont(font);
			g.drawImage(logo, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	void checkAudioSupport() {
		String token = System.getProperty("supports.audio.capture");
		
		// Only the exact string "true" enables audio; any other value counts as unsupported.
		if (token.equals("true")) {
			audioSupported = true;
		}
		else audioSupported = false;		
	}

	void showUnsupportedAlert() {
		audioSupported = false;
		StringBuffer buffer = new StringBuffer();
		alert = null;
		alert = new Alert("System Info", "", null, AlertType.ERROR);
		alert.setCommandListener(this);
		alert.addCommand(okCommand);
		// FOREVER keeps the alert up until its OK command is pressed, which is the only way out of
		// it.
		alert.setTimeout(Alert.FOREVER);
		buffer.append("Sorry, your cellphone doesn't support ")
		.append("Java audio capture required by Sniper.");
		alert.setString(buffer.toString());
		Display.getDisplay(Sniper.instance).setCurrent(alert);
	}
}
