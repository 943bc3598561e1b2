package pelsaza;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Top-level history menu. recordIdList is a hidden parallel list whose entry at each index holds
 * the stored record number for the visible entry at the same index.
 */
public class HistoryList extends List implements CommandListener {
  public HistoryList(Displayable previous) {
    super("History Menu", List.IMPLICIT);
    previousDisplayable = previous;
    try {
      setup();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  void clearHistory() {
    Sniper.instance.history.deleteStore();

    noticeScreen = null;
    noticeScreen = new MessageCanvas("History cleared.", previousDisplayable);
    Display.getDisplay(Sniper.instance).setCurrent(noticeScreen);
  }

  // From CommandListener
  public void commandAction(Command command, Displayable displayable) {
    // VIEW DETAILS and DELETE both need a valid selection, so they share the selection check
    // below. BACK needs no selection.
    if((command == backCommand) || (command == viewDetailsCommand) || (command == deleteCommand)) {
      if(command == backCommand) {
        // Dropping the details screen here makes the next VIEW DETAILS build a fresh one.
        detailsScreen = null;
        // Transfer control to previous screen.
        Display.getDisplay(Sniper.instance).setCurrent(previousDisplayable);
      }
      else {
        // User selected VIEW DETAILS or DELETE, make sure there's an item available.
        int highlight = getSelectedIndex();
        // getSelectedIndex returns -1 when nothing is selected, so both conditions guard the
        // recordIdList lookup.
        boolean valid = (size()!=0) && (highlight>=0);

        if(valid) {
          // Record numbers are stored as decimal strings. A non-numeric entry would throw
          // NumberFormatException here.
          int record = Integer.parseInt(recordIdList.getString(highlight));

          if(command == viewDetailsCommand) {
            // The details screen is built once and reused, so its commands are attached on creation.
            if(detailsScreen==null) {
              // Create the details screen if necessary.
              detailsScreen = new HistoryDetails(this);
              detailsScreen.addCommand(splitViewCommand);
              detailsScreen.addCommand(sendSmsCommand);
              detailsScreen.addCommand(detailsBackCommand);
            }

            // A reused screen shows the run view again, so it offers SPLIT VIEW.
            detailsScreen.removeCommand(runViewCommand);
            detailsScreen.addCommand(splitViewCommand);

            // Load details screen from storage.
            detailsScreen.deleteAll();
            // deleteAll runs first so the previous record's lines do not remain above the newly
            // loaded ones.
            detailsScreen.setIndex(record);

            // Transfer control to details screen.
            Display.getDisplay(Sniper.instance).setCurrent(detailsScreen);
          }
          else {
            // The stored record is removed first. Then both lists drop the same index so they stay
            // aligned.
            Sniper.instance.history.deleteRecord(record);
            delete(highlight);
            recordIdList.delete(highlight);
          }
        }
      }
    }
    else if(command == deleteAllCommand) {
      clearHistory();
    }
    else if(command == sortByNameCommand) {
      // Sort by NAME, so change command to DATE.
      removeCommand(sortByNameCommand);
      addCommand(sortByDateCommand);
      sortedByDate = true;
      reload();
    }
    else if(command == sortByDateCommand) {
      // Sort by DATE, so change command to NAME.
      removeCommand(sortByDateCommand);
      addCommand(sortByNameCommand);
      sortedByDate = false;
      reload();
    }
    else if(command == sendSmsCommand) {
      sendSms();
    }
    else if(command == detailsBackCommand) {
      Display.getDisplay(Sniper.instance).setCurrent(this);
    }
    else if(command == splitViewCommand) {
      // Only one of SPLIT VIEW and RUN VIEW is on the details screen at a time. Each swaps itself
      // for the other.
      detailsScreen.removeCommand(splitViewCommand);
      detailsScreen.addCommand(runViewCommand);
      detailsScreen.reloadReversed();
    }
    else if(command == runViewCommand) {
      detailsScreen.removeCommand(runViewCommand);
      detailsScreen.addCommand(splitViewCommand);
      detailsScreen.reloadAll();
    }
    else if(command == okCommand) {
      // SMS is only offered from the details screen, so the lines currently shown there are what
      // gets sent.
      recipient = recipientForm.getPhoneNumber();
      sendResults(recipient, detailsScreen);

      noticeScreen = null;
      noticeScreen = new MessageCanvas("Results sent.", this);
      Display.getDisplay(Sniper.instance).setCurrent(noticeScreen);
    }
    else if(command == cancelCommand) {
      Display.getDisplay(Sniper.instance).setCurrent(this);
    }
  }

  void sendSms() {
    boolean newForm = false;

    // The form is created lazily. newForm ensures OK and CANCEL are attached only once.
    if(recipientForm==null) {
      recipientForm = new SmsForm(this);
      newForm = true;
    }

    if(newForm) {
      recipientForm.addCommand(okCommand);
      recipientForm.addCommand(cancelCommand);
    }

    Display.getDisplay(Sniper.instance).setCurrent(recipientForm);
  }

  private void setup() throws Exception {
    setCommandListener(this);

    addCommand(viewDetailsCommand);
    addCommand(sortByNameCommand);
    addCommand(deleteCommand);
    addCommand(deleteAllCommand);
    addCommand(backCommand);

    setSelectCommand(viewDetailsCommand);

    // Create history list.
    recordIdList = new List("", List.IMPLICIT);

    reload();

    // Order history items by date.
    sortedByDate = false;
  }

  /**
   * Both lists are cleared together before loading, so their indices match afterwards.
   */
  void reload() {
    deleteAll();
    recordIdList.deleteAll();

    Sniper.instance.history.loadRecords(this, recordIdList, sortedByDate);
  }

  void sendResults(String recipient, List sendList) {
    int entries = sendList.size();

    // Disable SMS while running in demo mode.
    if(SettingsStore.spareCounter != Integer.parseInt(SettingsStore.pin)) {
      return;
    }

    if(entries==0) {
      return;
    }

    // Collect all the results.
    StringBuffer buffer = new StringBuffer();

    buffer.append("Sniper Results").append('\n');

    // Message layout is a header line, then one line per entry. For example, 3 entries produce 4
    // lines.
    for(int i=0; i<entries; i++) {
      buffer.append(sendList.getString(i)).append('\n');
    }

    // Send the text appended.
    SmsSender sender = new SmsSender(recipient, buffer.toString());
    sender.start();
  }

  //
  // HistoryList members
  //
  Command viewDetailsCommand = new Command("VIEW DETAILS", Command.SCREEN, 1);
  Command sortByNameCommand = new Command("SORT BY NAME", Command.SCREEN, 2);
  Command sortByDateCommand = new Command("SORT BY DATE", Command.SCREEN, 2);
  Command deleteCommand = new Command("DELETE", Command.SCREEN, 3);
  Command deleteAllCommand = new Command("DELETE ALL", Command.SCREEN, 4);
  Command backCommand = new Command("BACK", Command.BACK, 1);

  // Commands for detailsScreen.
  Command splitViewCommand = new Command("SPLIT VIEW", Command.SCREEN, 1);
  Command runViewCommand = new Command("RUN VIEW", Command.SCREEN, 1);
  Command sendSmsCommand = new Command("SEND SMS", Command.SCREEN, 2);
  Command detailsBackCommand = new Command("BACK", Command.BACK, 1);
  Command okCommand = new Command("OK", Command.OK, 1);
  Command cancelCommand = new Command("CANCEL", Command.CANCEL, 1);

  boolean sortedByDate;

  HistoryDetails detailsScreen = null;
  MessageCanvas noticeScreen;
  Displayable previousDisplayable;
  List recordIdList;
  SmsForm recipientForm = null;
  String recipient;
}
