/*
 * Shows a form, titled with the MIDlet-Name property, that holds a gauge from 0 to 100, and makes
 * it the current screen on construction. setStep moves the gauge. showError swaps the gauge for a
 * text and a Quit command. The form sends its commands back to this class, and any command ends
 * the application through terminate.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import wmmg.MIDletBoot;

/**
 * The start screen: a gauge of the start's steps, 0 to 100, and its error text with Quit.
 */
public final class Progress implements CommandListener {
    private final MIDletBoot boot;
    private final Form form;
    private final Gauge gauge;
    private final Command quit = new Command("Quit", Command.EXIT, 1);

    public Progress(MIDletBoot boot) {
        this.boot = boot;
        form = new Form(boot.getAppProperty("MIDlet-Name"));
        // Non-interactive, maximum 100, starting at 0; the Gauge clamps steps below 0 to 0 and
        // above 100 to 100.
        gauge = new Gauge(null, false, 100, 0);
        form.append(gauge);
        form.setCommandListener(this);
        Display.getDisplay(boot).setCurrent(form);
    }

    public final void setStep(int step) {
        gauge.setValue(step);
    }

    /**
     * notice is true for a message that is not an error.
     */
    public final void showError(String text, boolean notice) {
        // Removing the gauge means a later setStep changes a gauge that is no longer shown.
        form.deleteAll();
        form.setTitle(notice ? boot.getAppProperty("MIDlet-Name") : "Error");
        form.append(new StringItem(null, text));
        form.addCommand(quit);
        Display.getDisplay(boot).setCurrent(form);
    }

    public final void commandAction(Command c, Displayable d) {
        boot.terminate();
    }
}
