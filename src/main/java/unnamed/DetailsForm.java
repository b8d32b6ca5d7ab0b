/*
 * The Form is built once from fields of ItemDetailsScreen. commandAction maps each command by
 * identity to an action of that class. Any other command, such as backCommand, is passed to the
 * superclass.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The details screen: the item's rows in a Form, and a command for each thing to do with it. An
 * item of the favourites can be removed, any other added to them.
 */
public final class DetailsForm extends ItemDetailsScreen {
    private final Form form;
    private final Command linkCommand, showCommand, targetCommand, listCommand;

    public DetailsForm() {
        form = new Form(content.getTitle());
        // linkCommand is created here but is added to the form only by setLinkVisible.
        linkCommand = new Command(messages.get((short) 802), Command.SCREEN, 3);
        showCommand = new Command(messages.get((short) 803), Command.SCREEN, 4);
        targetCommand = new Command(messages.get((short) 801), Command.SCREEN, 5);
        // The label is fixed here from inFavourites. Priority 1 ranks this command above the
        // others made here, which use 3 to 5.
        listCommand = new Command(messages.get(inFavourites ? (short) 26 : (short) 800), Command.SCREEN, 1);
        form.addCommand(backCommand);
        form.addCommand(listCommand);
        form.addCommand(mapCommand);
        form.addCommand(detailCommand);
        form.addCommand(showCommand);
        form.addCommand(targetCommand);
        form.setCommandListener(this);
    }

    public final void addRow(String name, String value) {
        form.append(new StringItem(name, value));
    }

    public final void setLinkVisible(boolean visible) {
        if (visible) {
            form.addCommand(linkCommand);
        } else {
            form.removeCommand(linkCommand);
        }
    }

    public final Displayable getDisplayable() {
        return form;
    }

    /**
     * Commands are compared by reference, so only the instances made by this form or its
     * superclass match.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == linkCommand) {
            openUrl();
        } else if (c == listCommand) {
            // Chosen at the time of the command, not from the label set at construction.
            if (inFavourites) {
                confirmRemove();
            } else {
                addItem();
            }
        } else if (c == mapCommand) {
            showOnMap();
        } else if (c == detailCommand) {
            showDetails();
        } else if (c == showCommand) {
            showItem();
        } else if (c == targetCommand) {
            selectItem();
        } else {
            super.commandAction(c, d);
        }
    }
}
