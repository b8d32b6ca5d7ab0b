/*
 * Builds one of three lcdui screens, chosen by the mode field, and passes their commands on to
 * FormBase's commandAction. Mode 0 is a Form with one StringItem per entry of items, each with
 * select, info and back item commands. Mode 1 shows message with detail and back commands, and
 * mode 2 is an implicit List over choices. getScreen() rebuilds the screen on every call.
 * getChosenIndex() reads the List's own selection in mode 2 and otherwise the index recorded from
 * item commands.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class ChoiceScreen extends FormBase implements ItemCommandListener
{
    private Displayable screen;
    private int selectedIndex = -1;
    private boolean actionTaken = false;

    public final void buildScreen(int mode)
    {
        switch(mode)
        {
            case 0:
                // item-based menu
                this.screen = new Form(strings.get((short)391));
                final Form form = (Form)this.screen;

                // With nothing to show, the form gets a single text item and the plain OK command,
                // so no item commands can arrive in this case.
                if (items == null || items.length == 0) {
                    form.append(new StringItem(strings.get((short)390), null));
                    form.addCommand(okCommand);
                } else {
                    this.appendItems(form);
                }


                break;
            case 1:
                this.screen = new Form(strings.get((short)391));
                ((Form)this.screen).append(new StringItem(message, null));
                this.screen.addCommand(detailCommand);
                this.screen.addCommand(backCommand);
                break;
            case 2:
                this.screen = new List(strings.get((short)416), Choice.IMPLICIT, choices, null);
                ((List)this.screen).setSelectCommand(okCommand);
                ((List)this.screen).addCommand(backCommand);
                break;
        }

        // Each mode registers this object as the screen's listener; a mode outside 0 to 2 leaves
        // screen as it was before this call.
        this.screen.setCommandListener(this);
    }


    public final int getChosenIndex() {
        if(screen instanceof List) {
            return ((List)screen).getSelectedIndex();
        }
        // Stays -1 until an item command has been received on a mode 0 form.
        return selectedIndex;
    }

    public final Displayable getScreen()
    {
        buildScreen(mode);
        return screen;
    }

    public final boolean isActionTaken()
	{
		return actionTaken;
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == okCommand || command == backCommand)
		{
			actionTaken = true;
		}
		super.commandAction(command, displayable);
        if (command == detailCommand) {
			listener.handleEvent(25, false);
		}
	}

	public final void commandAction(Command command, Item item)
	{
		if (mode == 0)
		{
			Form form = (Form)this.screen;

            if(command == infoCommand || command == backCommand)
            {
                actionTaken = true;
            }

            // Finds the item's position in the form and records it as selectedIndex; positions
            // match entries of items because appendItems adds exactly one item per entry, in
            // order.
            for (int x = 0; x < form.size(); x++) {
                if (form.get(x) == item) {
                    selectedIndex = x;
                    super.commandAction(command, form);
                    if (command == selectItemCommand) {
                        listener.handleEvent(25, false);
                    }
                    break;
                }
            }
		}
	}

	private void appendItems(Form form)
	{
        for (int i = 0; i < items.length; i++)
		{
			StringItem item;
			(item = new StringItem(null, new StringBuffer().append(items[i].name).append("\n").append(items[i].detail).toString(),
				StringItem.PLAIN)).addCommand(selectItemCommand);
			item.addCommand(infoCommand);
            item.addCommand(backCommand);
            item.setItemCommandListener(this);
			form.append(item);
		}
	}
}
