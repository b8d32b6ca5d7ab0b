/*
 * An implicit list of five labelled entries with icons. A selection is turned from a list index
 * into an entry id through entryIds and passed to selectEntry; any other command goes to the base
 * class. load rebuilds the command set each time, because whether the map command appears depends
 * on the route state at that moment.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MainMenuScreen extends ListScreen {
    private List menuList;
    private short[] entryIds;

    public MainMenuScreen() {
        String title = messages.get((short)396);
        String[] labels = new String[]{
            messages.get((short)219),
            messages.get((short)32),
            messages.get((short)430),
            messages.get((short)35),
            messages.get((short)94)
        };
        javax.microedition.lcdui.Image[] icons = new javax.microedition.lcdui.Image[]{
            messages.getImage(4),
            messages.getImage(0),
            messages.getImage(1),
            messages.getImage(3),
            messages.getImage(5)
        };
        // Maps list position to entry id: index 0 gives 3, index 1 gives 0, and so on. It must
        // stay in the same order as labels and icons.
        this.entryIds = new short[]{3, 0, 1, 2, 4};
        this.menuList = new List(title, List.IMPLICIT, labels, icons);
        this.menuList.setCommandListener(this);
    }

    public final boolean load() {
        // Removing before adding lets each load reflect the current route state without adding the
        // removed commands twice.
        this.removeCommands();
        this.addCommands();
        return super.load();
    }

    private void addCommands() {
        this.menuList.addCommand(exitCommand);
        this.menuList.addCommand(helpCommand);
        this.menuList.addCommand(aboutCommand);

        RouteState rs = app.routeState;
        // The map command is offered only when a route state exists and is not active.
        if (rs != null && !rs.active) {
            this.menuList.addCommand(mapCommand);
        }

        this.menuList.addCommand(settingsCommand);
        this.menuList.addCommand(searchCommand);
        this.menuList.addCommand(statusCommand);
        this.menuList.addCommand(backCommand);
        this.menuList.addCommand(quitCommand);
    }

    private void removeCommands() {
        this.menuList.removeCommand(exitCommand);
        this.menuList.removeCommand(helpCommand);
        this.menuList.removeCommand(aboutCommand);
        this.menuList.removeCommand(mapCommand);
        this.menuList.removeCommand(searchCommand);
        this.menuList.removeCommand(statusCommand);
        this.menuList.removeCommand(settingsCommand);
        this.menuList.removeCommand(quitCommand);
    }

    public final Displayable getDisplayable() {
        return this.menuList;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == List.SELECT_COMMAND) {
            int index = this.menuList.getSelectedIndex();
            // The selected position is looked up in entryIds, so a list longer than entryIds would
            // index out of range.
            this.selectEntry(this.entryIds[index]);
        } else {
            super.commandAction(cmd, displayable);
        }
    }
}
