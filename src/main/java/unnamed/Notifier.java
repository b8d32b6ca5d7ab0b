package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Shows the screens by id and keeps the stack of screens to go back to, shows messages through
 * AlertDialog (modes 3 and 6 ask OK/Cancel, 4 has one dismiss) and hands the result to the
 * current screen. One instance: the context's notifier, the screens' navigator and manager.
 */
public final class Notifier implements CommandListener {
    /** Ids of screens that only show a title and a text: {id, title string, text string}. */
    private static final short[] INFO = {
        5, 721, 722, 14, 721, 723, 15, 94, 724, 17, 725, 726, 21, 200, 727, 25, 721, 730,
        29, 703, 731, 30, 704, 732, 32, 733, 734 };
    /** The screen of showText. */
    public static final int TEXT_SCREEN = 31;

    private final Persister app;
    private final Vector history = new Vector();
    private Screen current;
    private int currentId = -1;
    public String infoTitle;
    public String infoBody;
    public Entry[] formItems;
    public String[] formChoices;
    public int formMode;
    /** What the results screen shows: the link entries, then the places. */
    private Vector hits;
    /** The favourites' command to sync them with the server. */
    private Command syncCommand;

    public Notifier(Persister app) {
        this.app = app;
    }

    public final int getCurrentScreen() {
        return currentId;
    }

    public final Screen getScreen() {
        return current;
    }

    /**
     * Makes the screen of the id and shows it; push keeps the one shown now for goBack.
     */
    public final synchronized void showScreen(int id, boolean push) {
        if (id == 24) {
            // The target chosen: the item becomes the route's destination, which the screen queued
            // next (the route status) names, under a notice saying so.
            app.lastRoute = (Descriptor) app.currentItem;
            showScreen(app.nextScreen, push);
            showMessage(app.strings.get((short) 728), app.strings.get((short) 729), 4);
            return;
        }
        // The request screen is no place to go back to.
        if (push && currentId >= 0 && currentId != 13) {
            history.addElement(new Integer(currentId));
        }
        Screen s = create(id);
        s.id = id;
        if (s instanceof BaseScreen) {
            ((BaseScreen) s).setBackScreen(s.backScreen);
        }
        current = s;
        currentId = id;
        if (s.load()) {
            app.display.setCurrent(s.getDisplayable());
            s.onEnter();
        }
    }

    public final void show(int id, boolean push) {
        showScreen(id, push);
    }

    public final void notify(int id, boolean push) {
        showScreen(id, push);
    }

    public final void handleEvent(int id, boolean push) {
        showScreen(id, push);
    }

    private Screen create(int id) {
        switch (id) {
        case 0:
            return new MainMenuScreen();
        case 4:
            return new RouteStatusForm();
        case 13:
            return new MessageForm();
        case 2:
        case 20:
        case 22:
        case 28:
            return new MapScreen();
        case 18:
            return new ScanList();
        case 6:
            return new DetailsForm();
        case 3:
            ListScreen favourites = new ListScreen();
            EntryList list = EntryList.getInstance();
            for (int i = 0; i < list.contents.size(); i++) {
                favourites.appendItem(((Record) list.contents.elementAt(i)).getTitle(), null);
            }
            list.listener = favourites;
            syncCommand = new Command(app.strings.get((short) 850), Command.SCREEN, 2);
            favourites.getDisplayable().setTitle(app.strings.get((short) 32));
            favourites.getDisplayable().addCommand(syncCommand);
            return favourites;
        case 12:
        case 27:
            // 27 lists the hits as choices, 12 as rows drawn by the Renderer.
            hits = new Vector();
            for (int k = 0; k < 2; k++) {
                Vector v = k == 0 ? app.slotList.getCurrentItems() : app.slotList.getSecondaryItems();
                for (int i = 0; v != null && i < v.size(); i++) {
                    hits.addElement(v.elementAt(i));
                }
            }
            formChoices = new String[hits.size()];
            formMode = 2;
            TextForm results = id == 12 ? new TextForm() : null;
            for (int i = 0; i < formChoices.length; i++) {
                Object o = hits.elementAt(i);
                formChoices[i] = o instanceof Entry ? ((Entry) o).name + ", " + ((Entry) o).detail
                        : ((Descriptor) o).getName() + ", " + ((Descriptor) o).getDescription();
                if (results != null) {
                    results.appendItem(formChoices[i], null);
                }
            }
            return results != null ? (Screen) results : new ChoiceScreen();
        default:
            for (int i = 0; i < INFO.length; i += 3) {
                if (INFO[i] == id) {
                    infoTitle = app.strings.get(INFO[i + 1]);
                    infoBody = app.strings.get(INFO[i + 2]);
                    break;
                }
            }
            return new InfoScreen();
        }
    }

    /**
     * The screen before the current one, or the main menu when there is none.
     */
    public final synchronized void goBack() {
        int id = 0;
        if (!history.isEmpty()) {
            id = ((Integer) history.lastElement()).intValue();
            history.removeElementAt(history.size() - 1);
        }
        showScreen(id, false);
    }

    public final synchronized void clearHistory() {
        history.removeAllElements();
    }

    /**
     * The screen waiting after the start: the main menu.
     */
    public final void showPending() {
        showScreen(0, false);
    }

    /**
     * Shows the message; it waits for a screen being shown, so that screen cannot cover it.
     */
    public final synchronized void showMessage(String title, String text, int mode) {
        AlertDialog dialog = new AlertDialog(title, text, mode, this);
        app.display.setCurrent(dialog.alert);
    }

    public final void show(String title, String text, int mode) {
        showMessage(title, text, mode);
    }

    public final void show(String title, String text) {
        showMessage(title, text, 4);
    }

    public final void alert(String title, String text, int mode) {
        showMessage(title, text, mode);
    }

    public final void showText(String text) {
        infoTitle = app.strings.get((short) 710);
        infoBody = text;
        showScreen(TEXT_SCREEN, true);
    }

    public final void openUrl(String url) {
        try {
            app.boot.platformRequest(url);
        } catch (Exception e) {
            show(app.strings.get((short) 74), url);
        }
    }

    /**
     * Shows the details of the destination received last, with an alert naming its sender.
     */
    public final void notifyWaypointReceived(String address) {
        Waypoint w = StorageManager.getInstance().last;
        StringBuffer text = new StringBuffer();
        for (int i = 1; i < w.texts.length; i++) {
            if (w.texts[i].length() > 0) {
                text.append(text.length() > 0 ? ", " : "").append(w.texts[i]);
            }
        }
        app.currentItem = new Record((byte) 0, 0, w.texts[0], text.toString(), w.lat, w.lon, null);
        Vector received = new Vector();
        received.addElement(app.currentItem);
        ListBase.current = new ListBase(received, null, true);
        showScreen(6, true);
        showMessage(app.strings.get((short) 920), app.strings.get((short) 921) + " " + address, 4);
    }

    /**
     * Back to the screen under the alert, which then hears the result.
     */
    public final void onAlertResult(int result) {
        Screen s = current;
        if (s != null) {
            app.display.setCurrent(s.getDisplayable());
            s.handleKey(result);
        }
    }

    /**
     * The commands every screen shares.
     */
    public final void onCommand(Screen s, Command c) {
        if (c == s.backCommand) {
            if (s.canGoBack()) {
                s.onLeave();
            }
        } else if (c == s.exitCommand || c == s.quitCommand) {
            if (s instanceof BaseScreen) {
                ((BaseScreen) s).close();
            } else {
                app.boot.terminate();
            }
        } else if (c == s.helpCommand) {
            showScreen(29, true);
        } else if (c == s.aboutCommand) {
            showScreen(30, true);
        } else if (c == s.mapCommand) {
            app.viewMode = 2;
            showScreen(2, true);
        } else if (c == s.settingsCommand) {
            showScreen(15, true);
        } else if (c == s.searchCommand) {
            select(s, 3);
        } else if (c == s.statusCommand) {
            showScreen(4, true);
        } else if (c == syncCommand) {
            app.requestType = 8;
            showScreen(13, false);
        } else if (c == s.selectCommand || c == s.selectItemCommand || c == s.okCommand) {
            s.selectEntry(s.getSelectedIndex());
        }
    }

    /**
     * An entry chosen on a screen. On the main menu: 3 search, 0 favourites, 1 map, 2 route,
     * 4 GPS receiver.
     */
    public final void select(Screen s, int entry) {
        if (s instanceof ChoiceScreen) {
            entry = ((ChoiceScreen) s).getChosenIndex();
        }
        if ((s.id == 12 || s.id == 27) && entry >= 0) {
            // A link sends its request; a place opens its details.
            Object o = hits.elementAt(entry);
            if (o instanceof Entry) {
                app.query = ((Entry) o).url;
                app.requestType = ((Entry) o).replyId;
                showScreen(13, true);
            } else {
                app.currentItem = o;
                ListBase.current = new ListBase(hits, null, true);
                showScreen(6, true);
            }
        }
        if (s.id == 3 && entry >= 0) {
            app.currentItem = EntryList.getInstance().contents.elementAt(entry);
            ListBase.attach(EntryList.getInstance());
            showScreen(6, true);
        }
        if (s.id != 0) {
            return;
        }
        switch (entry) {
        case 0:
            showScreen(3, true);
            break;
        case 1:
            app.viewMode = 2;
            showScreen(2, true);
            break;
        case 2:
            showScreen(4, true);
            break;
        case 3:
            TextBox box = new TextBox(app.strings.get((short) 219), null, 64, TextField.ANY);
            box.addCommand(new Command(app.strings.get((short) 138), Command.OK, 1));
            box.addCommand(new Command(app.strings.get((short) 700), Command.BACK, 1));
            box.setCommandListener(this);
            app.display.setCurrent(box);
            break;
        case 4:
            showScreen(18, true);
            break;
        }
    }

    /**
     * The search box: OK searches for its words, Back returns to the screen under it.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            app.query = ((TextBox) d).getString();
            app.requestType = 0;
            showScreen(13, true);
        } else {
            app.display.setCurrent(current.getDisplayable());
        }
    }
}
