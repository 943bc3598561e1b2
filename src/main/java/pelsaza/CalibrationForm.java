package pelsaza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

/**
 * Measures ambient and shot loudness from about 5 seconds of microphone audio. It stores the
 * detection threshold the user enters.
 */
public class CalibrationForm extends Form implements CommandListener, PlayerListener {
  public CalibrationForm(Displayable displayable) {
    super("Sensitivity Calibration");

    ambientCommand = new Command("Get Ambient Level", Command.SCREEN, 1);
    shotCommand = new Command("Get Shot Level", Command.SCREEN, 1);

    previous = displayable;
    try {
      buildForm();
      showSetting();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  void addLevelCommands() {
    addCommand(ambientCommand);
    addCommand(shotCommand);
  }

  // From CommandListener
  public void commandAction(Command command, Displayable displayable) {
    int commandType = command.getCommandType();

    // The threshold is saved on every BACK, whether or not it was changed.
    if(commandType == Command.BACK) {
      applySetting();
      // Transfer control to previous screen.
      Display.getDisplay(Sniper.instance).setCurrent(previous);
    }
    else if(command == ambientCommand) {
      // mode tells computeLevel which item to write the result into: 1 = ambient, anything else =
      // shot.
      mode = 1;
      measure();
    }
    else if(command == shotCommand) {
      mode = 2;
      measure();
    }
  }

  private void buildForm() throws Exception {
    settingField = new TextField("", "", 15, TextField.ANY);
    ambientItem = new StringItem("", "");
    shotItem = new StringItem("", "");

    shotItem.setLabel("Shot Level Detected");
    shotItem.setText("0");
    shotItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    ambientItem.setLabel("Ambient Level Detected");
    ambientItem.setText("0");
    ambientItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    settingField.setLabel("Current Setting");
    settingField.setConstraints(TextField.NUMERIC);

    setCommandListener(this);
    addCommand(new Command("BACK", Command.BACK, 1));
    addCommand(ambientCommand);
    addCommand(shotCommand);

    append(settingField);
    append(ambientItem);
    append(shotItem);
  }

  void measure() {
    // The level commands are hidden while recording, so a second measurement cannot start mid-run.
    // playerUpdate restores them once the recording stops.
    removeLevelCommands();
    startRecording();
  }

  void showSetting() {
    settingField.setString(Integer.toString(SettingsStore.threshold));
  }

  void removeLevelCommands() {
    removeCommand(ambientCommand);
    removeCommand(shotCommand);
  }

  //
  // PlayerListener
  //
  public void playerUpdate(Player player, String event, Object eventData) {
    // When recording stops, do this.
    if(event == PlayerListener.RECORD_STOPPED) {
      try {
        // commit flushes the recorded data into audioBuffer, which computeLevel then reads.
        recordControl.commit();
        // Acknowledge to user that recording has stopped.
        Util.beepSequence();
        computeLevel();
        addLevelCommands();
      }
      catch(IOException exception) {}
      // The measurement is read, so the microphone is released.
      player.close();
    }
  }

  void startRecording() {
    try {
      player = null;
      // Open up a stream to record sound 8kHz/16-bit/Mono.
      player = Manager.createPlayer("capture://audio?encoding=pcm" +
                                    "&signed=unsigned&rate=8000&bits=16&channels=1");
      player.realize();
      player.addPlayerListener(this);
      // Open the device for recording.
      recordControl = (RecordControl)player.getControl("RecordControl");
      player.start();
      // A fresh buffer on each run keeps samples from an earlier measurement out of this one.
      audioBuffer = null;
      audioBuffer = new ByteArrayOutputStream();
      recordControl.setRecordStream(audioBuffer);
      // Limit recording to about 5 seconds.
      recordControl.setRecordSizeLimit(80000);
      Util.shortBeep();
      recordControl.startRecord();
    }
    // Without a recording the level commands come back, so the user can measure again.
    catch(MediaException exception) {
      addLevelCommands();
    }
    catch(IOException exception) {
      addLevelCommands();
    }
  }

  public void computeLevel() {
    int count = 0;
    int maxLevel = 0;
    byte[] audioBytes = new byte[2];
    ByteArrayInputStream audioStream = new ByteArrayInputStream(audioBuffer.toByteArray());

    Util.isValidWav(audioStream);

    // Count the number of 100ms blocks in recording stream.
    // We are interested only on 100ms frames, minimum time span
    // needed for a shot detection.
    int blocks = (audioStream.available()/2)/800;

    try {
      for(int i=0; i<blocks; i++) {
        int blockLevel = 0;
        // Get the average dc level of this 100ms block.
        for(int k=0; k<800; k++) {
          audioStream.read(audioBytes);
          int word = Util.readShort(audioBytes);
          // Compute for signed/unsigned value.
          if(word < 0) {
            blockLevel -= word;
          }
          else {
            blockLevel += word;
          }
        }

        // Get dc level of block.
        blockLevel /= 800;
        if(maxLevel < blockLevel) {
          // We are only interested on the highest average level of
          // the 100ms frames.
          maxLevel = blockLevel;
        }
      }

      // Display the ambient level if mode is measuring ambient level,
      // otherwise, display the actual shot level.
      if(mode == 1) {
        ambientItem.setText(Integer.toString(maxLevel));
      }
      else {
        shotItem.setText(Integer.toString(maxLevel));
      }
    }
    catch(IOException e) {}
  }

  void applySetting() {
    // An empty field gets the default of 1500 instead of being parsed.
    int setting = settingField.size() == 0 ? SettingsStore.defaultThreshold : Integer.parseInt(settingField.getString());

    // The threshold is clamped to 1500..65535. For example, 1000 becomes 1500 and 70000 becomes
    // 65535.
    if(setting < 1500) {
      setting = 1500;
    }
    else if(setting > 65535) {
      setting = 65535;
    }

    SettingsStore.threshold = setting;
    Sniper.instance.settings.saveSettings();
  }

  //
  // Members
  //
  int mode;
  Command ambientCommand;
  Command shotCommand;
  Displayable previous;
  StringItem ambientItem;
  StringItem shotItem;
  TextField settingField;

  Player player = null;
  RecordControl recordControl = null;
  ByteArrayOutputStream audioBuffer;
}
