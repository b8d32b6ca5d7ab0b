/*
 * Shows the base screen's title and body on a single form with a back command.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class InfoScreen extends BackCommandScreen {
    private Form form;

    public InfoScreen() {
        this.form = new Form(title);
        this.form.addCommand(backCommand);
        this.form.setCommandListener(this);
    }

    public final boolean load() {
        // load clears the form and re-appends the body, so repeated loads never stack copies.
        form.deleteAll();
        form.setTitle(title);
        form.append(body);
        return true;
    }

    public final Displayable getDisplayable() {
        return this.form;
    }

    public final boolean canGoBack() {
        return true;
    }
}
