/*
 * List screen for one history record: setIndex remembers the record id and loads that record
 * through the shared HistoryStore. The reload methods clear the rows first, then load the same id
 * again with splitView off or on.
 */
package pelsaza;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

public class HistoryDetails extends List {

	CommandListener listener;
	int index;

	public HistoryDetails(CommandListener listener) {
		super("History Details", List.IMPLICIT);
		this.listener = listener;
		try {
			buildList();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void buildList() throws Exception {
		setCommandListener(listener);
	}

	void reloadAll() {
		deleteAll();
		Sniper.instance.history.loadRecord(this, false, index);
	}

	void reloadReversed() {
		deleteAll();
		Sniper.instance.history.loadRecord(this, true, index);
	}

	void setIndex(int i) {
		index = i;
		Sniper.instance.history.loadRecord(this, false, i);
	}
}
