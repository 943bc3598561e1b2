package pelsaza;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

/**
 * Lists the marks grouped by par.
 */
public class ResultsDisplay extends List {

	CommandListener listener;

	public ResultsDisplay(CommandListener listener) {
		super("Results Display", List.IMPLICIT);
		this.listener = listener;
		try {
			init();
			populate(this, false, true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * ticks counts 50 ms ticks, e.g. ticks = 25 with shot = 7 gives "007: 1.250".
	 */
	void appendResult(List list, int ticks, int shot) {
		StringBuffer stringbuffer = new StringBuffer();
		int millis = ticks * 50;
		if (shot < 10)
			stringbuffer.append("00");

		else if (shot < 100)
			stringbuffer.append("0");
		stringbuffer.append(shot);
		stringbuffer.append(": ");
		stringbuffer.append(millis / 1000);
		stringbuffer.append(".");
		millis = millis % 1000;
		if (millis < 10)
			stringbuffer.append("00");

		else if (millis < 100)
			stringbuffer.append("0");
		stringbuffer.append(millis);
		list.append(stringbuffer.toString(), null);
	}

	void appendSeparator(List list, int par) {
		StringBuffer stringbuffer = new StringBuffer();
		// A blank row separates pars, except before the first one.
		if (par != 1)
			list.append("", null);
		stringbuffer.append("Start of Par(");
		stringbuffer.append(par).append(")");
		list.append(stringbuffer.toString(), null);
	}

	private void init() throws Exception {
		if (listener != null)
			setCommandListener(listener);
	}

	/**
	 * In marks, -1 starts a par and -2 ends the data. splitView shows each value minus the
	 * one before it in the same par. clear empties this list, not the list argument.
	 */
	void populate(List list, boolean splitView, boolean clear) {
		int ai[] = SettingsStore.marks;
		int j = 1;
		int k = 1;
		int i = 0;
		if (clear)
			deleteAll();
		for (int l = 0; l < ai.length
				&& ai[l] != -2
				&& (SettingsStore.spareCounter == Integer.parseInt(SettingsStore.pin) || k <= 3); l++) {
			if (ai[l] == -1) {
				i = 0;
				k = 1;
				appendSeparator(list, j);
				j++;
			} else {
				int i1;
				if (splitView) {
					i1 = ai[l] - i;
					i = ai[l];
				} else {
					i1 = ai[l];
				}
				appendResult(list, i1, k);
				k++;
			}
		}

		list.append("End of list", null);
	}
}
