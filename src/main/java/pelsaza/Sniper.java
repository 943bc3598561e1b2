package pelsaza;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sniper extends MIDlet {
    SettingsStore settings;
    HistoryStore tracker;
    static Sniper instance;  // only instance
    MainMenuCanvas mainScreen;  // main menu
    MainMenu state;

    public Sniper() {
        settings = new SettingsStore();
        tracker = new HistoryStore();
        state = new MainMenu();
        mainScreen = new MainMenuCanvas(state);
        instance = this;
    }

    public void destroyApp(boolean unconditional) {
        mainScreen = null;
        state = null;
        tracker = null;
        settings = null;
    }

    public void pauseApp() {
    }

    /**
     * Called by QUIT. Releases the references, tells the platform the MIDlet has ended, then
     * clears the static handle that every screen uses.
     */
    public static void shutdown() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(mainScreen);
    }
}
