package pelsaza;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

/**
 * Lists the marks grouped by par.
 */
public class ResultsDisplay extends List {

	CommandListener listener;

	public ResultsDisplay(CommandListener listener) {
		super("Results Display", 3);
		this.listener = listener;
		try {
			init();
			populate(this, false, true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * i counts 50 ms ticks, e.g. i = 25 with j = 7 gives "007: 1.250".
	 */
	void appendResult(List list, int i, int j) {
		StringBuffer stringbuffer = new StringBuffer();
		int k = i * 50;
		if (j < 10)
			stringbuffer.append("00");

		else if (j < 100)
			stringbuffer.append("0");
		stringbuffer.append(j);
		stringbuffer.append(": ");
		stringbuffer.append(k / 1000);
		stringbuffer.append(".");
		i = k % 1000;
		if (i < 10)
			stringbuffer.append("00");

		else if (i < 100)
			stringbuffer.append("0");
		stringbuffer.append(i);
		list.append(stringbuffer.toString(), null);
		j++;
	}

	void appendSeparator(List list, int i) {
		StringBuffer stringbuffer = new StringBuffer();
		// A blank row separates pars, except before the first one.
		if (i != 1)
			list.append("", null);
		stringbuffer.append("Start of Par(");
		stringbuffer.append(i).append(")");
		list.append(stringbuffer.toString(), null);
	}

	private void init() throws Exception {
		if (listener != null)
			setCommandListener(listener);
	}

	/**
	 * In marks, -1 starts a par and -2 ends the data. flag shows each value minus the one
	 * before it in the same par. flag1 clears this list, not the list argument.
	 */
	void populate(List list, boolean flag, boolean flag1) {
		int ai[] = SettingsStore.marks;
		int j = 1;
		int k = 1;
		int i = 0;
		if (flag1)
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
				if (flag) {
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
