package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AlertDialog implements CommandListener {

	private Notifier notifier;

	private Command okCommand;

	private Command cancelCommand;

	/*
	 * Initializes a newly created <code>AlertDialog</code> with the specified
	 * title, message, type, and notifier.
	 * 
	 * @param title - screen title
	 * 
	 * @param message - message text
	 * 
	 * @param mode - message type
	 * 
	 * @param source - object to receive message callback
	 */
	public AlertDialog(String title, String message, int mode, Notifier source) {
		// Modes 3 and 6 show a confirmation, every other mode a warning.
		this.notifier = source;
		AlertType type;
		switch (mode) {
		case 3:
		case 6:
			type = AlertType.CONFIRMATION;
			break;
		default:
			type = AlertType.WARNING;
			break;
		}
		this.alert = new Alert(title, message, null, type); //$NON-NLS-1$
		// Mode 4 keeps the default dismiss command and can only report 2. Other modes replace it
		// with OK and Cancel, which report 0 and 1.
		if (mode != 4) {
			StringTable lang = Persister.getInstance().strings;
			// add the OK softkey
			this.okCommand = new Command(lang.get((short) 138), Command.OK, 1);
			// add the cancel softkey
			this.cancelCommand = new Command(lang.get((short) 127),
					Command.CANCEL, 2);
			// add commands for this new dialog
			this.alert.addCommand(this.okCommand);
			this.alert.addCommand(this.cancelCommand);
			this.alert.removeCommand(Alert.DISMISS_COMMAND);
		}
		this.alert.setCommandListener(this);
		// Without FOREVER the alert could close on a timer before any command reaches the
		// listener.
		this.alert.setTimeout(Alert.FOREVER);
	}

	/**
	 * Commands other than these three are ignored.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == Alert.DISMISS_COMMAND) {
			notifier.onAlertResult(2);
		} else if (command == this.okCommand) {
			notifier.onAlertResult(0);
		} else if (command == this.cancelCommand) {
			notifier.onAlertResult(1);
		}
	}

	/**
	 * The MIDP alert dialog shown by this object.
	 */
	public Alert alert;
}
