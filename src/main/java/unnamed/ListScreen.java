/*
 * Shows an implicit LCDUI List whose select and back commands go to this screen's command
 * handling, and mirrors inserts into and removals from an entry list by index.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Wraps an implicit LCDUI List of text and image entries.
 */
public class ListScreen extends Screen implements EntryListener {
    private List list;

    public ListScreen() {
        // With the List's own select command, choosing an entry in the implicit list fires it
        // directly.
        selectCommand = List.SELECT_COMMAND;
        String s = Strings.getString((short) 15);
        list = new List(s, List.IMPLICIT);
        list.addCommand(selectCommand);
        list.addCommand(backCommand);
        list.setCommandListener(this);
    }

    public final boolean supportsSelection() {
        return true;
    }

    public Displayable getDisplayable() {
        return list;
    }

    public final void appendItem(String s, Image image) {
        list.append(s, image);
    }

    public final int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    /** The list follows the entry list it shows. */
    public final void onInserted(int index, Record record) {
        // Titles are inserted without an image at the reported index, so positions stay aligned
        // for onRemoved.
        list.insert(index, record.getTitle(), null);
    }

    public final void onRemoved(int index) {
        list.delete(index);
    }
}
