/*
 * Base for screens that share the game's display and MIDlet and one static background worker.
 * Outside demo mode (game.demoMode null) no key is consumed. In demo mode the '#' key submits null
 * to the worker and moves on through the fixed screen cycle. close runs the subclass cleanUp
 * before terminating the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wmmg.MIDletBoot;

public abstract class BaseScreen extends Screen implements KeyHandler, Resumable {

	public Display display;
	private MIDletBoot midlet;

	// shared background worker thread
	public static Worker worker;

	public BaseScreen() {
		display = game.display;

		midlet = game.midlet;
	}

	// Runs the subclass clean-up, then terminates the MIDlet.
	public final synchronized void close() {
		cleanUp();
		midlet.terminate();
	}

	public abstract void cleanUp();

	// Cycles through screens 2 -> 20 -> 28 -> 2.
	public final void advanceState() {
		// Outside demo mode, or on any screen other than 2, 20 or 28, the method returns without
		// showing anything.
		if (game.demoMode == null)
			return;
		int i = 0;
		switch (navigator.getCurrentScreen()) {
		case 2:
			i = 20;
			break;

		case 20:
			i = 28;
			break;

		case 28:
			game.viewMode = 6;
			i = 2;
			break;

		default:
			return;
		}
		navigator.showScreen(i, true);
	}

	public final void resetState() {
		game.viewMode = 2;
		navigator.showScreen(2, true);
	}

	public boolean handleKeyEvent(int keyCode, int repeatCount) {
		return handleKey(keyCode);
	}

	public final boolean handleKey(int i) {
		if (game.demoMode == null) {
			return false;
		} else if (i == 35) // '#' key
		{
			worker.submit(null);
			advanceState();
			return true;
		} else {
			return false;
		}
	}

	public static final void startWorker() {
		// Only a call made while worker is null creates and starts one; later calls keep the
		// existing worker.
		if (worker == null) {
			worker = new Worker();
			worker.start();
		}
	}

	public void setBackScreen(int i) {
		// Screens 2, 20, 22 and 28 all lead back to screen 3; any other value is stored as given.
		switch (i) {
		case 2:
		case 20:
		case 22:
		case 28:
			backScreen = 3;
			break;

		default:
			backScreen = i;
			break;
		}
	}

}
