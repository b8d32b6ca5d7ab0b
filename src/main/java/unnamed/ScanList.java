/*
 * Shows the Bluetooth scan as an implicit list, and passes list operations and commands to the
 * ScanController logic it extends. The controller calls clearView, appendLine and refresh to draw
 * its results, and setBusy around a scan.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * The Bluetooth GPS scan: the receivers found, Search to scan, Select to connect, Back to
 * cancel. A ticker shows while a scan runs.
 */
public final class ScanList extends ScanController {
    private final List list;

    public ScanList() {
        list = new List(strings.get((short) 94), List.IMPLICIT);
        list.addCommand(searchCommand);
        list.addCommand(backCommand);
        list.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        return list;
    }

    /**
     * Starts a scan as soon as the screen is entered.
     */
    public final void onEnter() {
        advance();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == searchCommand) {
            advance();
        } else if (c == List.SELECT_COMMAND) {
            // List.getSelectedIndex gives -1 when the list is empty, so a select with nothing
            // listed does nothing.
            if (getSelectedIndex() >= 0) {
                selectItem();
            }
        } else if (c == backCommand) {
            cancel();
        } else {
            super.commandAction(c, d);
        }
    }

    public final void refresh() {
        renderResults();
    }

    public final void clearView() {
        list.deleteAll();
    }

    public final void appendLine(String text) {
        list.append(text, null);
    }

    public final void setBusy(boolean busy) {
        // Passing null removes the ticker once the scan is no longer busy.
        list.setTicker(busy ? new Ticker(strings.get((short) 870)) : null);
    }

    public final int getSelectedIndex() {
        return list.getSelectedIndex();
    }
}
