package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A screen of the application. app, game and midlet are the one context; navigator and manager
 * the one Notifier; messages and strings the one string table. The Notifier makes each screen
 * anew when it is shown, gives it its id, and hands it the result of an alert through handleKey
 * (0 OK, 1 Cancel, 2 dismiss).
 */
public abstract class Screen implements CommandListener {
    public static Object imageRenderer;

    public Persister app, game, midlet;
    public StringTable messages, strings;
    public Notifier navigator, manager;
    public TaskSource scheduler;
    public Connection helper;
    public int id;
    /** The screen to return to: the one queued in nextScreen, else the one shown before. */
    public int backScreen;
    public int mode;

    public Command backCommand, selectCommand, okCommand, exitCommand, helpCommand, aboutCommand, mapCommand,
            settingsCommand, searchCommand, statusCommand, quitCommand, detailCommand, infoCommand,
            selectItemCommand;

    public Screen() {
        app = game = midlet = Persister.get();
        messages = strings = app.strings;
        navigator = manager = app.notifier;
        scheduler = app.networkSource;
        helper = Connection.getInstance();
        if (app.nextScreen >= 0) {
            backScreen = app.nextScreen;
            app.nextScreen = -1;
        } else {
            backScreen = Math.max(0, navigator.getCurrentScreen());
        }
        backCommand = command(700, Command.BACK, 1);
        selectCommand = command(701, Command.ITEM, 1);
        okCommand = command(138, Command.OK, 1);
        exitCommand = command(702, Command.EXIT, 9);
        helpCommand = command(703, Command.HELP, 6);
        aboutCommand = command(704, Command.SCREEN, 7);
        mapCommand = command(705, Command.SCREEN, 2);
        settingsCommand = command(706, Command.SCREEN, 5);
        searchCommand = command(707, Command.SCREEN, 3);
        statusCommand = command(708, Command.SCREEN, 4);
        quitCommand = command(709, Command.STOP, 10);
        detailCommand = command(710, Command.SCREEN, 2);
        infoCommand = command(711, Command.ITEM, 2);
        selectItemCommand = command(701, Command.ITEM, 1);
    }

    private Command command(int label, int type, int priority) {
        return new Command(strings.get((short) label), type, priority);
    }

    public void commandAction(Command command, Displayable displayable) {
        navigator.onCommand(this, command);
    }

    public abstract Displayable getDisplayable();

    public boolean load() {
        return true;
    }

    public boolean canGoBack() {
        return true;
    }

    public void onEnter() {
    }

    /** Leaves the screen for the one before it. */
    public void onLeave() {
        navigator.goBack();
    }

    public void selectEntry(int entry) {
        navigator.select(this, entry);
    }

    public void dispose() {
        navigator.goBack();
    }

    public int getSelectedIndex() {
        return -1;
    }

    /** The hook for alert results; true when the screen used it. */
    public boolean handleKey(int key) {
        return false;
    }
}
