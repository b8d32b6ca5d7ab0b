/*
 * Screen that drives device discovery and connection through an integer state: 0 start, 1 after
 * the first message, 2 confirmed, 3 searching, 4 connecting, 5 nothing found, and
 * Integer.MAX_VALUE done. advance and handleKey step the state, and startDiscovery has the
 * provider call back into addEntry. selectItem picks an entry in the order that renderResults
 * lists them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;

public abstract class ScanController extends Screen {

	private Vector pendingLabels, pendingUrls, foundLabels, foundUrls;
	private GpsManager registry = midlet.gpsManager;

	/**
	 * Set during construction from the superclass's midlet, so midlet must be available by then.
	 */
	private DeviceProvider agent = (DeviceProvider) registry
			.getProvider(2);

	private int state = 0;

	/**
	 * Fresh lists are made on each search; renderResults, finishIfIdle and selectItem need them
	 * and fail before the first search. A BluetoothStateException leaves the screen busy with no
	 * results.
	 */
	private synchronized void startDiscovery() {
		pendingLabels = new Vector();
		pendingUrls = new Vector();
		foundLabels = new Vector();
		foundUrls = new Vector();
		setBusy(true);
		try {
			agent.search(this);
		} catch (BluetoothStateException ex) {
			// the search could not be started
		}
	}

	/**
	 * Returns false only for the first step. That step shows message 587 and waits for key 2 in
	 * handleKey before a later call starts the search.
	 */
	public final boolean advance() {
		if (state == 0) {
			state = 1;
			manager
					.showMessage(
							strings
									.get((short) 587),
							strings.get((short) 115),
							4);
			return false;
		} else if (state == 2) {
			state = 3;
			startDiscovery();
		}
		return true;
	}

	public final boolean isDone() {
		if (state == Integer.MAX_VALUE)
			return true;
		return false;
	}

	public final synchronized void addEntry(String url, String label,
			boolean found) {
		if (found) {
			foundLabels.addElement(label);
			foundUrls.addElement(url);
		} else {
			pendingLabels.addElement(label);
			pendingUrls.addElement(url);
		}
		refresh();
	}

	public final void finishIfIdle() {
		if (state == Integer.MAX_VALUE)
			return;
		// With any result the busy state ends; with none the screen moves to state 5 and shows a
		// message.
		if (!pendingLabels.isEmpty() || !foundLabels.isEmpty()) {
			setBusy(false);
		} else {
			state = 5;
			manager.showMessage(strings.get((short) 43),
					strings.get((short) 45), 3);
		}
	}

	public abstract void refresh();

	public final void renderResults() {
		clearView();
		Enumeration enu = foundUrls.elements();
		while (enu.hasMoreElements()) {
			String url = (String) enu.nextElement();
			appendLine("* " + url);
		}
		enu = pendingUrls.elements();
		while (enu.hasMoreElements()) {
			String url = (String) enu.nextElement();
			appendLine(url);
		}
	}

	public abstract void clearView();

	public abstract void appendLine(String text);

	public abstract void setBusy(boolean b);

	/**
	 * Indices count found entries first, then pending ones, matching renderResults; for example,
	 * with 2 found entries, index 3 picks pending entry 1.
	 */
	public final synchronized void selectItem() {
		int index = getSelectedIndex();

		Vector labels;
		Vector urls;
		if (index < foundLabels.size()) {
			labels = foundLabels;
			urls = foundUrls;
		} else {
			index -= foundLabels.size();
			labels = pendingLabels;
			urls = pendingUrls;
		}
		String label = (String) labels.elementAt(index);
		String url = (String) urls.elementAt(index);
		agent.cancelSearch();
		agent.connect(label, url);
		state = 4;
		manager.showMessage(strings.get((short) 42),
				strings.get((short) 41), 4);
	}

	public abstract int getSelectedIndex();

	public final void cancel() {
		state = Integer.MAX_VALUE;
		agent.cancelSearch();
		registry.startProvider();
		dispose();
	}

	/**
	 * Returns false when the screen hands over to screen 0. In state 5, key 0 restarts from state
	 * 0, and any other key restarts the provider and leaves.
	 */
	public final boolean handleKey(int keyCode) {
		if (state == 1) {
			if (keyCode == 2) {
				state = 2;
				return true;
			}
		} else if (state == 4) {
			if (keyCode == 2) {
				state = Integer.MAX_VALUE;
				manager.showScreen(0, false);
				return false;
			}
		} else if (state == 5) {
			if (keyCode == 0) {
				state = 0;
				return true;
			}
			registry.startProvider();
			manager.showScreen(0, false);
			return false;
		}
		return true;
	}
}
