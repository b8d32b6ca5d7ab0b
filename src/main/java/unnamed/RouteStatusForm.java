/*
 * Builds a form of three text lines and the screen's commands, and sends each command to a method
 * inherited from RouteStatusScreen. load fills the lines; showStatus and showDestination are the
 * setters for the first two. Get route marks the application connected first, then either
 * disconnects or resumes, depending on shouldFail.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The route status: the status and destination lines and the position of the last fix, refreshed
 * each time the screen is shown; Map, From position, Get route and Clear.
 */
public final class RouteStatusForm extends RouteStatusScreen {
    private final Form form;
    private final StringItem status = new StringItem(null, "");
    private final StringItem destination = new StringItem(null, "");
    private final StringItem position = new StringItem(null, "");
    private final Command fromCommand, routeCommand, clearCommand;

    public RouteStatusForm() {
        // Titles and command labels come from the shared string table by numeric id.
        form = new Form(messages.get((short) 35));
        form.append(status);
        form.append(destination);
        form.append(position);
        fromCommand = new Command(messages.get((short) 871), Command.SCREEN, 3);
        routeCommand = new Command(messages.get((short) 872), Command.SCREEN, 4);
        clearCommand = new Command(messages.get((short) 873), Command.SCREEN, 5);
        form.addCommand(backCommand);
        form.addCommand(mapCommand);
        form.addCommand(fromCommand);
        form.addCommand(routeCommand);
        form.addCommand(clearCommand);
        form.setCommandListener(this);
    }

    public final boolean load() {
        refresh();
        refreshDestination();
        // The position line stays empty until a fix has been recorded, which is when lastFixTime
        // is no longer 0.
        position.setText(gps.lastFixTime == 0L ? "" : gps.toCoordinateString());
        return true;
    }

    public final Displayable getDisplayable() {
        return form;
    }

    public final void showStatus(String text) {
        // The trailing line break keeps the next item on its own line.
        status.setText(text + "\n");
    }

    public final void showDestination(String text) {
        destination.setText(text + "\n");
    }

    public final void cleanUp() {
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == mapCommand) {
            navigate(2);
        } else if (c == fromCommand) {
            // Reloads right away so that the form shows the state tryResume left behind.
            tryResume();
            load();
        } else if (c == routeCommand) {
            // Set before shouldFail is asked, so on failure disconnect runs with the flag already
            // set.
            app.connected = true;
            if (shouldFail()) {
                app.disconnect();
            } else {
                resume();
            }
        } else if (c == clearCommand) {
            reset();
            load();
        } else {
            // Commands not handled here, such as Back, go to the parent class.
            super.commandAction(c, d);
        }
    }
}
