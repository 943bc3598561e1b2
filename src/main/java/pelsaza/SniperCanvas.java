/*
 * Runs a shot timer on a canvas. Every 100 ms a java.util.Timer task repaints and advances
 * runStateMachine through its steps: ready, wait for START, start delay, beep and record, wait for
 * the recorder to stop, analyze, then show results or schedule a repeat. Microphone audio goes
 * through a RecordControl into recordBuffer, and analyzeRecording turns loud stretches into window
 * indexes in SettingsStore.marks. Commands switch between the results list, the save and SMS forms
 * and message screens, calling stopTimer and startTimer to pause the machine while those are
 * shown. The command handler and the timer thread share step, recording, idle and delayTicks.
 */
package pelsaza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

/**
 * Shot timer screen. A 100 ms timer tick drives runStateMachine, which records microphone audio
 * and marks the loud moments in SettingsStore.marks.
 */
public class SniperCanvas extends Canvas implements CommandListener, PlayerListener {
    /**
     * Set while a state-machine step is executing, so a tick arriving in the middle of it skips
     * the switch.
     */
    boolean stepRunning;
    boolean active;
    /**
     * True until START or RESTART, and set again after saving; when false, Back asks before
     * discarding the results.
     */
    boolean idle;
    boolean splitView;
    /**
     * Set by START and RESTART, cleared by STOP and by the player's RECORD_STOPPED event; steps 2
     * and 6 wait on it.
     */
    boolean recording;
    private Command backCommand;
    Command sendOkCommand;
    TextBox textBox;
    Command noCommand;
    Command yesCommand;
    Command quitCommand;
    int blinkCounter;
    boolean showLabel;
    boolean blinkOn;
    private Font font;
    private int screenHeight;
    MessageCanvas messageScreen;
    /**
     * Window offset added to marks in Comstock Relay mode, so each take continues the numbering of
     * the one before.
     */
    int offset;
    ByteArrayOutputStream recordBuffer;
    Player player;
    String recipient;
    RecordControl recordControl;
    /**
     * Repeats still to run after the current one; starts at repeatCount and is zeroed by STOP.
     */
    int remaining;
    private Command restartCommand;
    Command backFromResults;
    ResultsDisplay resultsList;
    Command runViewCommand;
    Command saveCommand;
    Command sendSmsCommand;
    Command splitViewCommand;
    private Displayable returnScreen;
    private RepaintTask repaintTask;
    String statusText;
    final String readyText = "R E A D Y";
    final String startText = "S T A R T";
    Command cancelCommand;
    SaveResultsForm saveForm;
    Command okCommand;
    SmsForm sendForm;
    Command okSendCommand;
    int markIndex;
    private Command startCommand;
    boolean calibrated;
    /**
     * Current state-machine step, 0 to 9.
     */
    int step;
    private Command stopCommand;
    /**
     * Ticks left in the start delay or repeat pause, counted down by one at the end of every tick.
     */
    int delayTicks;
    private Timer timer;
    private Command viewResultsCommand;
    private int screenWidth;

    /**
     * Commands are created before init because init adds START and BACK. Several share the label
     * OK or BACK, so commandAction tells them apart by identity.
     */
    public SniperCanvas(Displayable returnScreen) {
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Create some suitable font.
        font = Font.getDefaultFont();

        // Create commands.
        startCommand = new Command("START", Command.SCREEN, 1);
        stopCommand = new Command("STOP", Command.SCREEN, 1);
        backCommand = new Command("BACK", Command.BACK, 1);
        viewResultsCommand = new Command("VIEW RESULTS",
            Command.ITEM, 2);
        restartCommand = new Command("RESTART", Command.ITEM, 3);
        quitCommand = new Command("QUIT", Command.EXIT, 1);

        backFromResults = new Command("BACK", Command.BACK, 1);
        splitViewCommand = new Command("SPLIT VIEW", Command.ITEM, 1);
        runViewCommand = new Command("RUN VIEW", Command.ITEM, 1);
        saveCommand = new Command("SAVE", Command.ITEM, 2);
        sendSmsCommand = new Command("SEND SMS", Command.ITEM, 3);
        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("CANCEL", Command.CANCEL, 1);
        sendOkCommand = new Command("OK", Command.OK, 1);
        okSendCommand = new Command("OK", Command.OK, 1);
        yesCommand = new Command("YES", Command.ITEM, 1);
        noCommand = new Command("NO", Command.ITEM, 1);

        resultsList = null;
        saveForm = null;
        sendForm = null;
        messageScreen = null;
        recordControl = null;
        recordBuffer = null;
        statusText = "Initializing";
        markIndex = 0;
        this.returnScreen = returnScreen;

        // Try to init state.
        try {
            init();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player and buffers are released before the display switches back.
     */
    void returnToPrevious() {
        // Display the old screen.
        clearResources();
        Display.getDisplay(Sniper.instance).
                setCurrent(returnScreen);
    }

    /**
     * Stores one mark and writes -2 after it as the end of the list. markIndex stops at 99, so slot
     * 99 holds the latest mark from the 100th on and slot 100 ends the list.
     */
    void markEvent(int bufferPos) {
        SettingsStore.marks[markIndex] = bufferPos;
        SettingsStore.marks[markIndex + 1] = -2;
        if(markIndex < 99)
            markIndex++;
    }

    /**
     * Drops the timer, forms and commands and closes the capture player.
     */
    void clearResources() {
        timer = null;
        repaintTask = null;
        startCommand = null;
        stopCommand = null;
        resultsList = null;
        saveForm = null;
        // Closing the player releases the microphone.
        if(player != null)
            player.close();
        player = null;
        recordBuffer = null;
    }

    /**
     * Dispatches on the identity of the command object.
     */
    public void commandAction(Command cmd, Displayable d) {
        if(cmd == backCommand) {
            // The timer stops first, so the machine does not advance while the confirmation is
            // shown.
            stopTimer();

            if(!idle)
                confirmDiscard();
            else
                returnToPrevious();
        } else if(cmd == quitCommand) {
            clearResources();
            Sniper.shutdown();
        } else if(cmd == startCommand) {
            recording = true;
            idle = false;
        }
        else if(cmd == stopCommand) {
            // Zeroing remaining stops any further repeats in step 8, and clearing recording ends
            // the wait in step 6.
            remaining = 0;
            recording = false;
        } else if(cmd == restartCommand) {
            // Offset and marks restart from zero, and recording = true lets step 2 go on without
            // pressing START.
            offset = 0;
            resetCaptureState();
            recording = true;
            idle = false;
        } else if(cmd == viewResultsCommand) {
            // Stop the state machine while results are shown.
            stopTimer();
            showResultsList();
        } else if(cmd == backFromResults) {
            resultsList = null;
            saveForm = null;
            Display.getDisplay(Sniper.instance).setCurrent(this);
            startTimer();
        } else if(cmd == saveCommand) {
            if(saveForm == null)
                saveForm = new SaveResultsForm(this);

            // One SaveResultsForm serves both Save and Send SMS; which OK command it carries
            // decides whether confirming saves or asks for a number.
            saveForm.removeCommand(sendOkCommand);
            saveForm.addCommand(okCommand);
            saveForm.addCommand(cancelCommand);
            Display.getDisplay(Sniper.instance).setCurrent(saveForm);
        } else if(cmd == splitViewCommand) {
            resultsList.removeCommand(splitViewCommand);
            resultsList.addCommand(runViewCommand);
            // The second argument selects split view (true) or run view (false).
            resultsList.populate(resultsList, true, true);
            splitView = true;
        } else if(cmd == runViewCommand) {
            resultsList.removeCommand(runViewCommand);
            resultsList.addCommand(splitViewCommand);
            resultsList.populate(resultsList, false, true);
            splitView = false;
        } else if(cmd == sendSmsCommand) {
            // Create save form so we can get the parameters.
            if(saveForm == null)
                saveForm = new SaveResultsForm(this);

            saveForm.removeCommand(okCommand);
            saveForm.addCommand(sendOkCommand);
            saveForm.addCommand(cancelCommand);

            Display.getDisplay(Sniper.instance).setCurrent(saveForm);
        } else if(cmd == sendOkCommand) {
            // Display the phone number entry screen.
            showSendForm();
        } else if(cmd == okCommand) {
            saveForm.saveFields();
            saveForm = null;
            MessageCanvas tempCanvas =
                new MessageCanvas("Saving done.", this);
            Display.getDisplay(Sniper.instance).setCurrent(tempCanvas);
            startTimer();
            // After saving, idle is set again, so Back leaves without asking.
            idle = true;
        } else if(cmd == cancelCommand) {
            Display.getDisplay(Sniper.instance).setCurrent(resultsList);
        }
        else if(cmd == okSendCommand) {
            // The results list and save form fields are read by sendResults before the
            // confirmation screen is shown.
            recipient = sendForm.getPhoneNumber();
            sendResults(recipient);
            messageScreen = null;
            messageScreen = new MessageCanvas("Results sent.", this);
            Display.getDisplay(Sniper.instance).setCurrent(messageScreen);
            startTimer();
        } else if(cmd == yesCommand) {
            returnToPrevious();
        } else if(cmd == noCommand) {
            // The timer restarts before the canvas is shown again, resuming the step where Back
            // stopped it.
            startTimer();
            Display.getDisplay(Sniper.instance).setCurrent(this);
        }
    }

    void resetSession() {
        clearResources();
    }

    /**
     * YES leaves the canvas and NO resumes the timer, both through commandAction.
     */
    void confirmDiscard() {
        messageScreen = null;
        messageScreen = new MessageCanvas("", this);
        messageScreen.setText("Discard results?");
        messageScreen.setCommandListener(this);
        messageScreen.addCommand(yesCommand);
        messageScreen.addCommand(noCommand);
        Display.getDisplay(Sniper.instance).setCurrent(messageScreen);
    }

    /**
     * The alert never times out and offers only QUIT.
     */
    void showAudioError(String errorData) {
        StringBuffer sb = new StringBuffer();
        sb.append(errorData + "\n\n");
        sb.append("Sorry, your cellphone doesn't support ");
        sb.append("the Java audio interface required by Sniper.");
        Alert alert = new Alert("System Info");
        alert.setCommandListener(this);

        // Only quit button displayed.
        alert.addCommand(quitCommand);
        alert.setString(sb.toString());
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(Sniper.instance).setCurrent(alert);
    }

    void showSendForm() {
        // Create form if required.
        if(sendForm == null) {
            sendForm = new SmsForm(this);
            sendForm.addCommand(okSendCommand);
            sendForm.addCommand(cancelCommand);
        }

        Display.getDisplay(Sniper.instance).setCurrent(sendForm);
    }

    /**
     * Scans the take in windows of 400 samples (50 ms at 8000 Hz). One mark is added for each run
     * of windows whose mean absolute level exceeds SettingsStore.threshold. For example, 1 second
     * is 16000 bytes, 8000 samples, 20 windows.
     */
    public void analyzeRecording() {
        // Each 16-bit sample is read from two bytes and made absolute. A window sum is at most 400
        // × 32768 = 13,107,200, which fits in an int.
        byte sampleBytes[] = new byte[2];

        ByteArrayInputStream monoSample = new ByteArrayInputStream(recordBuffer.
            toByteArray());

        Util.isValidWav(monoSample);
        int bytesAvailable = monoSample.available();
        int samplecount = bytesAvailable / 2;  // 2 bytes per sample
        int avglen = 400;
        // Samples past the last full window are ignored; for example, 8100 samples give 20 windows
        // and drop 100.
        int avgcount = samplecount / avglen;
        int trigpos = 0;


        try {
            boolean loud = false;
            for(int i = 0; i < avgcount; i++) {
                int avg = 0;
                for(int slen = 0; slen < avglen; slen++) {
                    monoSample.read(sampleBytes);
                    int sample =
                        Util.readShort(sampleBytes);
                    if(sample < 0)
                        sample = -sample;
                    avg += sample;
                }

                avg /= avglen;
                {
                    // loud stays set while the level remains high, so a single loud burst yields
                    // one mark.
                    if(avg > SettingsStore.threshold) {
                        if(loud) continue;
                        loud = true;
                        // In relay mode a mark at window 3 with offset 12 is stored as 15.
                        if(SettingsStore.timerMode == 2)
                            markEvent(i + offset);
                        else
                            markEvent(i);
                        trigpos = i;
                        continue;
                    }
                    loud = false;
                }
            }

            monoSample = null;
            // trigpos is the window of the last mark in this take, or 0 if there was none; for
            // example, marks at 5 and 12 move offset from 0 to 12.
            offset += trigpos;
        } catch(IOException ex) {

        }
    }

    /**
     * Prepares, but does not start, a fresh take; step 5 calls startRecord to begin writing.
     */
    void startRecording() {
        try {
            // The previous player is closed first, so its microphone is released.
            if(player != null)
                player.close();
            player = null;
            player = Manager.createPlayer(
                "capture://audio?encoding=pcm&rate=8000&bits=16&channels=1");
            // The player must be realized before its RecordControl can be fetched.
            player.realize();
            player.addPlayerListener(this);
            recordControl = (RecordControl) player.getControl("RecordControl");
            player.start();
            recordBuffer = null;
            recordBuffer = new ByteArrayOutputStream();
            recordControl.setRecordStream(recordBuffer);
            int seconds;
            // Par Time mode records for the par time; the other modes record for the maximum
            // record time.
            if(SettingsStore.timerMode != 1)
                seconds = SettingsStore.timeLimit;
            else
                seconds = SettingsStore.parTime;
            // At 8000 samples per second and 2 bytes per sample, each second is 16000 bytes; a par
            // time of 3 allows 48000 bytes. Reaching the limit ends the take, and playerUpdate
            // then clears recording.
            recordControl.setRecordSizeLimit(seconds * 8000 * 2);
        }
        catch(MediaException ex) {
            showAudioError(ex.toString());
        } catch(IOException ex) {
            showAudioError(ex.toString());
        }
    }

    /**
     * Empties the mark list by putting -2 at both slot 0 and the final slot 100.
     */
    void resetCaptureState() {
        markIndex = 0;

        SettingsStore.marks[100] = -2;
        SettingsStore.marks[0] = -2;

        // In Par Time mode with repeats, -1 is stored first; step 8 adds another -1 before each
        // repeat, so -1 separates the runs.
        if(SettingsStore.timerMode == 1 && SettingsStore.repeatCount != 0)
            markEvent(-1);
    }

    private void updateFont() {


        // n counts how often the READY text fits across the screen; 0 means it does not fit, so
        // the small bold font is used, and more than twice leaves room for the large bold font.
        int n = screenWidth / font.stringWidth(readyText);
        if(n == 0)
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        else if(n > 2)
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_LARGE);
    }

    private void init() throws Exception {
        // The canvas starts with START and BACK, and the timer starts at once, so steps 0 and 1
        // show READY before START is pressed.
        setCommandListener(this);
        addCommand(startCommand);
        addCommand(backCommand);

        updateFont();

        calibrated = false;
        showLabel = false;
        blinkOn = false;
        active = false;
        recording = false;
        stepRunning = false;
        splitView = false;
        idle = true;
        offset = 0;
        step = 0;
        // Ticks remaining before the blinking label toggles; paint reloads it from
        // SettingsStore.blinkTicks.
        blinkCounter = SettingsStore.blinkTicks;

        startTimer();
    }

    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0, 0, 0);
        g.setFont(font);

        // The label is centred; with a width of 176 and a text width of 80, it starts at 88 − 40 =
        // 48.
        int labelLeft = screenWidth / 2 -
            font.stringWidth(statusText) / 2;
        int labelTop = screenHeight / 2 - font.getHeight() / 2;

        // Handle text blinking.
        if(showLabel && blinkOn || !showLabel)
            g.drawString(statusText, labelLeft, labelTop, Graphics.LEFT | Graphics.TOP);

        // Update counter of ticks.
        if(blinkCounter > 0)
            blinkCounter--;
        else {
            // The label toggles every blinkTicks + 1 paints, one paint per timer tick.
            blinkCounter = SettingsStore.blinkTicks;
            blinkOn = !blinkOn;
        }
    }

    /**
     * Called on the player's event thread; step 6 waits for the flag this clears.
     */
    public void playerUpdate(Player player1, String event, Object eventData) {
        if(event == PlayerListener.RECORD_STOPPED)
            recording = false;
    }

    /**
     * changing = true makes the label blink.
     */
    public void setStatus(String text, boolean changing) {
        statusText = text;
        showLabel = changing;
    }

    void sendResults(String phoneNumber) {
        // Nothing is sent unless SettingsStore.spareCounter equals the number parsed from
        // SettingsStore.pin, or when there is no results list or it is empty.
        if(SettingsStore.spareCounter != Integer.parseInt(SettingsStore.pin))
            return;

        List list = resultsList;

        if(list == null || list.size() == 0)
            return;

        String shooter = "";
        String remarks1 = "";
        String remarks2 = "";
        String remarks3 = "";

        // The shooter and remark texts come from the save form if one exists; otherwise they stay
        // empty.
        if(saveForm != null) {
            shooter = saveForm.shooterField.getString();
            remarks1 = saveForm.remarks1Field.getString();
            remarks2 = saveForm.remarks2Field.getString();
            remarks3 = saveForm.remarks3Field.getString();
        }

        StringBuffer sb = new StringBuffer();
        sb.append("Sniper Results\n");

        List details = new List("", Choice.IMPLICIT);
        long timestamp = System.currentTimeMillis();

        // The message body is the history details first, then one line per result entry.
        Sniper.instance.history.appendDetails(timestamp, shooter, remarks1, remarks2,
            remarks3, details);

        int j = details.size();
        for(int k = 0; k < j; k++) {
            sb.append(details.getString(k)).append('\n');
        }

        j = list.size();

        for(int q = 0; q < j; q++) {
            sb.append(list.getString(q)).append('\n');
        }

        // The message is built from the history detail lines followed by the result lines, one per
        // line.
        SmsSender smssender = new SmsSender(phoneNumber, sb.toString());
        smssender.start();
    }

    void showResultsList() {
        resultsList = null;
        resultsList = new ResultsDisplay(this);
        resultsList.addCommand(backFromResults);
        resultsList.addCommand(splitViewCommand);
        // SAVE is offered only when the results have not been saved since the last START or
        // RESTART.
        if(!idle)
            resultsList.addCommand(saveCommand);

        resultsList.addCommand(sendSmsCommand);
        Display.getDisplay(Sniper.instance).setCurrent(resultsList);
    }

    /**
     * Returns the start delay in 100 ms ticks: 0 for Instant, the fixed delay for Fixed Delay,
     * else 2 to 5 seconds. For example, a fixed delay of 3 gives 30 ticks.
     */
    int computeDelay() {
        int delay;
        if(SettingsStore.startMode == 0)
            delay = 0;
        else
            if(SettingsStore.startMode == 1)
                delay = SettingsStore.fixedDelay;
            else {
                // Pseudo-random delay of 2 to 5 seconds.
                int seed = (int) System.currentTimeMillis();
                // The int cast of the time may be negative; seed % 4 is then between −3 and 3, and
                // abs gives 0 to 3. For example, −7 gives 3, so a 5-second delay, or 50 ticks.
                int part = Math.abs(seed % 4);
                delay = 2 + part;
            }

        return delay * 10;
    }

    /**
     * Only STOP is available while a run is in progress.
     */
    void switchToRunningCommands() {
        removeCommand(startCommand);
        removeCommand(backCommand);
        removeCommand(restartCommand);
        removeCommand(viewResultsCommand);
        addCommand(stopCommand);
    }

    void startRecord() {
        // recordControl comes from startRecording, which must have run first.
        recordControl.startRecord();
    }

    /**
     * Any running timer is cancelled first, so only one task drives the state machine. stepRunning
     * is cleared so the first tick is not skipped.
     */
    void startTimer() {
        stepRunning = false;
        if(timer != null)
            stopTimer();
        timer = new Timer();
        repaintTask = new RepaintTask(this);
        // The first run is immediate, then one every 100 ms.
        timer.schedule(repaintTask, 0L, 100L);
    }

    void switchToIdleCommands() {
        removeCommand(stopCommand);
        addCommand(startCommand);
        addCommand(backCommand);
    }

    /**
     * commit finishes the take and completes recordBuffer before analyzeRecording reads it; a
     * failure is only printed.
     */
    void commitRecord() {
        try {
            recordControl.commit();
        }
        catch(IOException ex) {
            System.out.println(ex.getMessage());
        }
    }

    void stopTimer() {
        // After cancel, no further ticks are scheduled.
        if(timer != null)
            timer.cancel();
        timer = null;
        repaintTask = null;
    }

    // Called by the timer task on every tick.
    void runStateMachine() {
        // stepRunning keeps a tick from entering the switch while a step is still running; the
        // countdown below still runs.
        if(!stepRunning) {
            stepRunning = true;
            switch(step) {
                case 0: // initialize session
                    recording = false;
                    offset = 0;
                    // repeatCount counts the repeats after the first run; the label shows run
                    // repeatCount − remaining + 1 of repeatCount + 1, for example 1/3 when both
                    // are 2.
                    remaining = SettingsStore.repeatCount;
                    resetCaptureState();
                    step++;
                    stepRunning = false;
                    break;
                case 1: // R E A D Y
                    // Each take gets a fresh player and buffer.
                    startRecording();
                    if(SettingsStore.timerMode == 1) {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.
                            append("R E A D Y ").
                            append(SettingsStore.repeatCount - remaining + 1).
                            append("/").append(SettingsStore.repeatCount + 1);
                        setStatus(stringBuffer.toString(), true);
                    } else {
                        setStatus(readyText, true);
                    }
                    step++;
                    stepRunning = false;
                    break;
                case 2: // waiting for START command
                    if(recording)
                        step++;
                    stepRunning = false;
                    break;
                case 3: // compute start delay
                    switchToRunningCommands();
                    // Comstock clears the marks on every run, and Par Time only on the first run
                    // of a series (remaining equal to repeatCount); relay mode keeps adding to
                    // them.
                    if(SettingsStore.timerMode == 0
                        || (SettingsStore.timerMode == 1 &&
                        SettingsStore.repeatCount == remaining)) {
                        resetCaptureState();
                    }
                    delayTicks = computeDelay();
                    stepRunning = false;
                    step++;
                    break;
                case 4: // waiting for countdown
                    // A delay of 30 ticks passes here after about 3 seconds.
                    if(delayTicks == 0) {
                        step++;
                    }
                    stepRunning = false;
                    break;
                case 5: // S T A R T
                    // The label stops blinking once the run starts.
                    setStatus(startText, false);
                    Util.shortBeep();
                    startRecord();
                    step++;
                    stepRunning = false;
                    break;
                case 6: // waiting for recorder to stop
                    if(!recording)
                        step++;
                    stepRunning = false;
                    break;
                case 7: // analyze the recorded shots
                    // Commit must come before analysis so the buffer is complete; startRecording
                    // then prepares the player for the next take.
                    commitRecord();
                    Util.beepSequence();
                    analyzeRecording();
                    startRecording();
                    switchToIdleCommands();
                    // Comstock Relay allows a restart and returns to ready.
                    if(SettingsStore.timerMode == 2) {
                        // In relay mode the results are not shown automatically; the machine goes
                        // straight back to READY.
                        addCommand(restartCommand);
                        step = 1;
                    } else {
                        step++;
                    }
                    stepRunning = false;
                    // Have to be set always!
                    addCommand(viewResultsCommand);
                    break;
                case 8: // show results or prepare the next repeat
                    // Comstock shows the results after every run and returns to READY.
                    if(SettingsStore.timerMode == 0) {
                        step = 1;
                        showResultsList();
                    } else {
                        // Further repeats pending?
                        if(SettingsStore.repeatCount != 0 && remaining != 0) {
                            // The repeat pause is in seconds; 2 gives 20 ticks. remaining drops
                            // before the label is built, so repeatCount 2 and remaining 2 turn
                            // into remaining 1 and "2/3".
                            delayTicks = SettingsStore.repeatPause * 10;
                            remaining--;
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.
                                append("R E A D Y ").
                                append(SettingsStore.repeatCount - remaining + 1).
                                append("/").append(SettingsStore.repeatCount + 1);
                            setStatus(stringBuffer.toString(), true);
                            markEvent(-1);
                            step++;
                        } else {
                            step = 1;
                            // remaining is restored for the next series.
                            remaining = SettingsStore.repeatCount;
                            showResultsList();
                        }
                    }
                    stepRunning = false;
                    break;
                case 9: // waiting for repeat pause
                    if(delayTicks == 0) {
                        // Setting recording lets step 2 pass without START, and because remaining
                        // no longer equals repeatCount, step 3 keeps the marks of earlier runs.
                        recording = true;
                        step = 1;
                    }
                    stepRunning = false;
                    break;
            }
        }

        // The countdown runs on every tick, even while a step is still executing.
        if(delayTicks > 0)
            delayTicks--;
    }

    void setDelay(int ticks) {
        delayTicks = ticks;

        // Busy-wait until the timer has counted the delay down.
        while(delayTicks != 0) ;
    }

    static class RepaintTask extends TimerTask {
        private final SniperCanvas canvas;

        RepaintTask(SniperCanvas canvas) {
            this.canvas = canvas;
        }

        /**
         * repaint only requests a paint; the state machine then runs on the timer thread.
         */
        public void run() {
            canvas.repaint();
            canvas.runStateMachine();
        }
    }
}
