/*
 * Shows a help document in a full-screen text box and returns to the screen that opened it when a
 * Back command is chosen. The constructor stores that previous screen and then calls setup. Setup
 * registers the object as its own command listener, adds the Back command and fills the box
 * through buildText. buildText assembles the whole document in one StringBuffer and hands it to
 * the box in a single setString call. The only state kept is the previous screen, which the
 * listener reads each time Back fires.
 */
package pelsaza;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Extends TextBox, so the help text fills the screen and the box scrolls it. Implements
 * CommandListener so the same object receives its own Back command.
 */
public class HelpScreen extends TextBox implements CommandListener {
  /**
   * The caller passes the screen to return to. Any exception from setup is printed and swallowed,
   * so construction always completes, even if the text was never set.
   */
  public HelpScreen(Displayable displayable) {
    // The third argument, 20000, is the box's maximum size in characters. TextField.ANY allows any
    // characters.
    super("Help", "", 20000, TextField.ANY);
    // Stored before setup runs, so the field is set even when setup fails partway.
    previous = displayable;
    try {
      setup();
    }
    catch(Exception exception) {
      // The box stays usable with whatever setup managed to do. For example, if setString rejects
      // the text, the box keeps the empty initial string but still has its Back command.
      exception.printStackTrace();
    }
  }

  // From CommandListener
  public void commandAction(Command command, Displayable displayable) {
    // Matches by command type, not by object identity. Any command whose type is BACK returns to
    // the previous screen. Commands of other types do nothing.
    if(command.getCommandType()==Command.BACK) {
      // Display.getDisplay needs the application's MIDlet, so Sniper.instance must be set before
      // Back is pressed. This screen is not disposed here; whoever created it decides whether to
      // reuse it.
      Display.getDisplay(Sniper.instance).setCurrent(previous);
    }
  }

  /**
   * Declared to throw Exception so that any failure reaches the constructor's catch block instead
   * of escaping to the caller.
   */
  private void setup() throws Exception {
    // The listener is registered before the command is added, so Back works as soon as the screen
    // is displayed.
    setCommandListener(this);
    addCommand(new Command("Back", Command.BACK, 1));
    // Filling the text is the last step. If setString throws, the listener and the Back command
    // are already in place.
    buildText();
  }

  /**
   * Rebuilds the entire document from scratch each time it is called. Because setString replaces
   * everything, a second call leaves the same text rather than a duplicate.
   */
  void buildText() {
    // Collecting the text in a buffer means the box receives it in one update. Inserting each
    // fragment into the box would check its size limit once per fragment.
    final StringBuffer text = new StringBuffer();

    // The leading spaces on the title lines are kept as written; the box applies no alignment.
    // Each '\n' ends a line, and a pair of them leaves a blank line between sections.
    text.append("        SNIPER ").append('\n');
    text.append(" Shot Activated Timer ").append('\n');
    text.append("  For Mobile Phones ").append('\n').append('\n');
    text.append("INTRODUCTION ").append('\n');
    // Prose is split into short fragments with no newline between them, so the box wraps them as
    // one paragraph. Each fragment ends in a space so the words stay apart when joined: "turns a
    // smart cell " plus "phone into a high " gives "cell phone into".
    text.append("Northwind Labs, ");
    text.append("introduces Sniper, ");
    text.append("an innovative first ");
    text.append("of its kind software ");
    text.append("application that ");
    text.append("turns a smart cell ");
    text.append("phone into a high ");
    text.append("performance shot ");
    text.append("activated timer. ");
    text.append("Combined with SMS ");
    text.append("technology, shooting ");
    text.append("competition range ");
    text.append("officers can directly ");
    text.append("send timer results ");
    text.append("via SMS to a main ");
    text.append("scorer for overall ");
    text.append("tabulation. ");
    text.append("Sniper is also ");
    text.append("suitable as a ");
    text.append("personal training ");
    text.append("timer for shooting ");
    text.append("sport enthusiasts, ");
    text.append("policemen and ");
    text.append("military personnel. ").append('\n').append('\n');
    text.append("FEATURES ").append('\n').append('\n');
    text.append("* Runs on Java (MIDP 2.0) enabled cellphones ").append('\n');
    text.append("* User-friendly menu driven operations ").append('\n');
    // This bullet is two fragments joined without a newline. The first ends in a space and the
    // second starts with two, so three spaces appear mid-sentence, then the box wraps the line.
    text.append("* Recording capacity is limited ");
    text.append("  according to cellphone memory size ").append('\n');
    text.append("* Split or absolute time preview ").append('\n');
    text.append("* Results can be saved in the history file ").append('\n');
    text.append("* Send timer results via SMS ").append('\n');
    text.append("* Interactive shot sensitivity calibration ");
    text.append("  for greater accuracy ").append('\n');
    text.append("* Par time function with custom repeat ").append('\n');
    text.append("* Comstock and Comstock relay functions ").append('\n');
    text.append("* Three start modes: ").append('\n');
    text.append("  - Instant Go ").append('\n');
    text.append("  - Fixed Programmed Delay ").append('\n');
    text.append("  - Random 2-5 secs ").append('\n').append('\n');
    text.append("GETTING STARTED ").append('\n').append('\n');
    text.append("The first thing you need to do after Sniper ");
    text.append("installation is to change its security settings ");
    text.append("via Application Manager. Launch Application Manager ");
    text.append("of your mobile phone and change the Sniper ");
    text.append("multimedia security access to 'Ask first time'. ");
    text.append("This will prevent Sniper from asking ");
    text.append("permission to use multimedia recording each time ");
    text.append("the Timer function is used. ");
    // This fragment has no trailing space, but the single '\n' that follows separates it from the
    // next paragraph. Here one newline is used instead of the usual blank line.
    text.append("This is part of Java security features.");
    text.append('\n');
    text.append("The Sniper is menu-driven. Launch ");
    text.append("Sniper and press OK to go to the main menu. ").append('\n').append('\n');
    text.append("* TIMER: ").append('\n').append('\n');
    text.append("This will open up the timer functions. ").append('\n').append('\n');
    text.append("* CONFIGURATION: ").append('\n').append('\n');
    text.append("Allows you to change the default settings ");
    text.append("like the timer mode, start mode, ");
    text.append("par time, etc. ").append('\n').append('\n');
    text.append("* CALIBRATION: ").append('\n').append('\n');
    text.append("Allows you to adjust the microphone ");
    text.append("sensitivity interactively. ").append('\n').append('\n');
    text.append("* HISTORY: ").append('\n').append('\n');
    text.append("This is the history file where timer ");
    text.append("results are being stored. ");
    text.append("Here you can review previous ");
    text.append("results and can send them ");
    text.append("to another phone via SMS. ").append('\n').append('\n');
    text.append("* REGISTRATION: ").append('\n').append('\n');
    text.append("Enter your registered name ");
    text.append("and serial number to activate ");
    text.append("Sniper. Without a valid serial ");
    text.append("number the Sniper will operate in ");
    text.append("demo mode. ").append('\n').append('\n');
    text.append("* HELP: ").append('\n').append('\n');
    text.append("View this help document. ").append('\n').append('\n');
    text.append("* ABOUT SNIPER: ").append('\n');
    text.append("Shows the Sniper version and author. ").append('\n').append('\n');
    text.append("REGISTRATION ").append('\n');
    text.append("Sniper registration is quite simple, ").append('\n').append('\n');
    text.append("1. Enter your registration name. ").append('\n');
    text.append("2. Get your phone ID by selecting ");
    text.append("Menu->GET ID. ").append('\n');
    text.append("3. Acquire a valid serial number by ");
    text.append("contacting your Sniper dealer. They ");
    text.append("will ask for your phone ID retrieved ");
    text.append("above. ").append('\n');
    text.append("4. Enter your serial number in the ");
    text.append("Registration menu. Close Sniper and ");
    text.append("launch again. ").append('\n');
    text.append("5. Go back to registration menu.  ");
    text.append("You will be prompted that your ");
    text.append("Sniper is now registered. ").append('\n').append('\n');
    text.append("Without a serial number, the Sniper ");
    text.append("will operate in demo mode with the ");
    text.append("following restrictions: ").append('\n').append('\n');
    text.append("* Only the first 3 shots will be recorded. ").append('\n');
    text.append("* SMS function is disabled. ").append('\n').append('\n');
    text.append("CONFIGURATION ").append('\n').append('\n');
    text.append("* START MODE: ").append('\n');
    text.append("There are 3 types on how the timer ");
    text.append("begins recording shots after the ");
    text.append("START menu is selected during ");
    text.append("timer operation. ").append('\n').append('\n');
    text.append("\"INSTANT\" - Start recording immediately ").append('\n');
    text.append("\"FIXED\" - A fixed programmed delay ").append('\n');
    text.append("\"RANDOM\" - A 2 to 5 secs random delay ").append('\n').append('\n');
    text.append("* TIMER MODE: ").append('\n');
    text.append("Sniper has 3 types of timer modes. ").append('\n').append('\n');
    text.append("\"COMSTOCK\" ").append('\n');
    text.append("When the timer is started, a ");
    text.append("short beep (~400msec) will ");
    text.append("sound informing the shooter to ");
    text.append("begin shooting. The Sniper will ");
    text.append("continue recording shots ");
    text.append("until you STOP the timer ");
    text.append("manually. When the timer is ");
    text.append("stopped, two quick successive ");
    text.append("short beeps will sound indicating ");
    text.append("to stop shooting. The timer will ");
    text.append("keep the first 99 shots and ");
    text.append("replace the 100th shot with ");
    text.append("the current shot detected. ").append('\n').append('\n');
    text.append("\"PAR TIME\" ").append('\n');
    text.append("Par time mode is similar ");
    text.append("to COMSTOCK. It only differs ");
    text.append("on when the timer sounds ");
    text.append("the STOP beep. In par time ");
    text.append("mode, instead of manually ");
    text.append("stopping the timer, a certain ");
    text.append("amount of delay time is used. ");
    text.append("This delay time is configurable. ").append('\n').append('\n');
    text.append("\"COMSTOCK RELAY\" ").append('\n');
    text.append("This is an extension of COMSTOCK ");
    text.append("function. In this mode, when the timer ");
    text.append("is stopped, you have the option to ");
    text.append("start the timer and continue ");
    text.append("recording right after the time of ");
    text.append("the last shot fired. Starting ");
    text.append("the timer will sound a start ");
    text.append("beep but it will not clear ");
    text.append("the time and the number of shots ");
    text.append("accumulated. The timer starts exactly ");
    text.append("at the time the last shot was detected. ");
    text.append("Select RESTART to clear previous ");
    text.append("shots and reset time to zero. ").append('\n').append('\n');
    text.append("* PAR SETTINGS: ").append('\n');
    text.append("According to your requirements you ");
    text.append("can set the par time delay and par ");
    text.append("repeat count. Setting the REPEAT COUNT ");
    text.append("to zero disables the repeat function. ");
    text.append("REPEAT PAUSE is used as delay ");
    text.append("time before the next par begins. ").append('\n').append('\n');
    text.append("* SHOT SENSITIVITY: ").append('\n');
    text.append("Sniper uses an interactive way ");
    text.append("of calibrating the shot sensitivity. ");
    text.append("The ambient level is the noise level ");
    text.append("when no shots have been fired.  ");
    // A plain character append works the same as a one-character string, so this pair of newlines
    // closes the paragraph like the chained calls elsewhere.
    text.append('\n').append('\n');
    text.append("Select Menu->Get Ambient Level to get ");
    text.append("the current ambient noise. At this ");
    text.append("time the Sniper will sample the ");
    text.append("environment for about 5 seconds. Make ");
    text.append("sure no shot is fired during this ");
    text.append("time. The calculated value will be ");
    text.append("shown after sampling. ").append('\n').append('\n');
    text.append("Select Menu->Get Shot Level to get ");
    text.append("the current shot noise level. During ");
    text.append("this period try a couple of shots to ");
    text.append("let Sniper calculate in real-time the ");
    text.append("actual shot noise level. After about ");
    text.append("5 seconds the calculated value will ");
    text.append("be shown. ").append('\n').append('\n');
    text.append("Now, set the Current Setting detection ");
    text.append("value just in the middle of ambient and ");
    text.append("shot noise levels detected. Calibration ");
    text.append("is done. Select BACK to go back to  ");
    text.append("main menu. ").append('\n').append('\n');
    text.append("TIMER ").append('\n');
    text.append("This is the main timer function.  ").append('\n').append('\n');
    text.append("* START: ").append('\n');
    text.append("Starts the timer with selected ");
    text.append("delay in the START MODE. ").append('\n').append('\n');
    text.append("* STOP: ").append('\n');
    text.append("Stops the timer and immediately ");
    text.append("displays the results. You can either ");
    text.append("view the results by split time or ");
    text.append("absolute run time. You can also ");
    text.append("save it in the history file or send ");
    text.append("it via SMS. ").append('\n').append('\n');
    text.append("When the timer is stopped in ");
    text.append("COMSTOCK RELAY mode the timer waits ");
    text.append("whether to continue or not. Selecting ");
    text.append("RESTART will clear previous shots ");
    text.append("and start timing at the beginning. ");
    text.append("Selecting START will continue recording ");
    text.append("at the time the last shot has ");
    text.append("been fired. ").append('\n').append('\n');
    text.append("HISTORY ").append('\n');
    text.append("Timer results can be saved in the ");
    text.append("history file. Individual results ");
    text.append("are labeled using the date ");
    text.append("and the name of the shooter. To ");
    text.append("view results use the up and down ");
    text.append("keys to highlight the label you want. ");
    text.append("Then select VIEW DETAILS. You can  ");
    text.append("also send any entry via SMS. ");
    text.append("To clear all entries select ");
    text.append("DELETE ALL. ");
    // The last thing appended, and it is not followed by a newline. The text therefore ends with a
    // tab and a space.
    text.append("\t ");

    // TextBox.setString throws IllegalArgumentException when the text exceeds the maximum size set
    // in the constructor. Help text that grows past 20000 characters would raise that exception
    // here. It would pass through setup to the constructor's catch block and leave the box empty.
    setString(text.toString());
  }

  /**
   * Set once in the constructor and never reassigned. commandAction passes it to setCurrent
   * without a null check.
   */
  Displayable previous;
}
