/*
 * Shows the request's title and message text in a form; Cancel calls cancel(), and any other
 * command goes to MessageScreen's handling.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The request screen: the request's progress text and Cancel.
 */
public final class MessageForm extends MessageScreen {
    private final Form form;
    private final Command cancelCommand;

    public MessageForm() {
        form = new Form(title);
        // A null message is shown as empty text.
        form.append(new StringItem(null, message == null ? "" : message));
        cancelCommand = new Command(messages.get((short) 127), Command.CANCEL, 1);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        return form;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            cancel();
        } else {
            super.commandAction(c, d);
        }
    }
}
