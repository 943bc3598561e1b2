/*
 * A MIDlet that creates the settings and history stores and the menu screens, then publishes
 * itself in the static instance that other screens use to reach the Display and the stores.
 * startApp shows the start screen; shutdown destroys the app, notifies the platform and clears
 * instance.
 */
package pelsaza;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sniper extends MIDlet {
    SettingsStore settings;
    HistoryStore history;
    static Sniper instance;  // only instance
    MainMenuCanvas startScreen;  // start screen
    MainMenu mainMenu;

    public Sniper() {
        settings = new SettingsStore();
        history = new HistoryStore();
        mainMenu = new MainMenu();
        startScreen = new MainMenuCanvas(mainMenu);
        instance = this;
    }

    public void destroyApp(boolean unconditional) {
        startScreen = null;
        mainMenu = null;
        history = null;
        settings = null;
    }

    public void pauseApp() {
    }

    public static void shutdown() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(startScreen);
    }
}
