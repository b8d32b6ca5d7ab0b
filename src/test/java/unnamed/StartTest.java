/*
 * Drives one demo-mode app, started once for the class, through its menu, commands, back history,
 * strings, retry delays and the demo map key, reading the shown screen after each step. All tests
 * share that running app, so a test that depends on the current screen sets it first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.Function;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        AppRun.start("WF-Demo: on");
        AppRun.waitForScreen(32);
    }

    @Test
    public void menuEntriesAndCommandsOpenTheirScreensAndBackReturns() throws Exception {
        // JUnit runs tests in no fixed order, so history is cleared and 32 is shown without a
        // history entry; Back then lands on menu 0.
        Persister.get().notifier.clearHistory();
        Persister.get().notifier.showScreen(32, false);
        AppRun.command(AppRun.screen().backCommand);
        assertEquals(0, AppRun.screenId());
        Screen menu = AppRun.screen();
        assertEquals(5, ((List) menu.getDisplayable()).size());
        // Pairs of list index and the screen it opens; after each one, Back must return to menu 0,
        // whose screen object is read again.
        int[][] entries = { { 1, 3 }, { 2, 2 }, { 3, 4 }, { 4, 18 } };
        for (int[] e : entries) {
            ((List) menu.getDisplayable()).setSelectedIndex(e[0], true);
            menu.commandAction(List.SELECT_COMMAND, menu.getDisplayable());
            assertEquals(e[1], AppRun.screenId());
            AppRun.command(AppRun.screen().backCommand);
            assertEquals(0, AppRun.screenId());
            menu = AppRun.screen();
        }
        // Runs in step with opened: help, about, settings and status open 29, 30, 15 and 4.
        Function<Screen, Command>[] commands = new Function[] { (Function<Screen, Command>) x -> x.helpCommand,
            (Function<Screen, Command>) x -> x.aboutCommand, (Function<Screen, Command>) x -> x.settingsCommand,
            (Function<Screen, Command>) x -> x.statusCommand };
        int[] opened = { 29, 30, 15, 4 };
        for (int i = 0; i < opened.length; i++) {
            AppRun.command(commands[i].apply(menu));
            assertEquals(opened[i], AppRun.screenId());
            AppRun.command(AppRun.screen().backCommand);
            assertEquals(0, AppRun.screenId());
            menu = AppRun.screen();
        }
    }

    @Test
    public void backStackReturnsInOrderThenToTheMenu() {
        Notifier n = Persister.get().notifier;
        // With true the screen being left is pushed, so Back walks 15 to 30 to 29; with an empty
        // history Back goes to menu 0.
        n.showScreen(29, false);
        n.showScreen(30, true);
        n.showScreen(15, true);
        n.goBack();
        assertEquals(30, n.getCurrentScreen());
        n.goBack();
        assertEquals(29, n.getCurrentScreen());
        n.goBack();
        assertEquals(0, n.getCurrentScreen());
        n.showScreen(30, true);
        // Clearing drops the pushed 29, so Back goes to the menu.
        n.clearHistory();
        n.goBack();
        assertEquals(0, n.getCurrentScreen());
    }

    @Test
    public void stringsAndRetryDelaysFollowTheStoredSettings() {
        StringTable t = Persister.get().strings;
        assertEquals("OK", t.get((short) 138));
        assertEquals("Welcome!\nChoose Back to open the menu.", t.get((short) 734));
        // An id with no string gives "#" and the id.
        assertEquals("#9999", t.get((short) 9999));
        Settings s = new Settings();
        s.delayPreset = 1;
        s.delayMask = 0x2D;
        // The delays depend on the stored settings, so preset 1 and mask 0x2D are stored before
        // pickDelay is called.
        Persister.get().setSettings(s);
        assertEquals(402, RetryDelays.pickDelay(450));
        assertEquals(0, RetryDelays.pickDelay(100));
        assertEquals(1609, RetryDelays.pickDelay(5000));
    }

    @Test
    public void demoModeHashKeyCyclesTheMapScreens() {
        Persister.get().notifier.showScreen(2, false);
        TextForm screen = new TextForm();
        int[] expected = { 20, 28, 2 };
        for (int id : expected) {
            // Key 35 is '#': in demo mode each press moves on, 20 then 28 then back to 2, leaving
            // view mode 6; '*' (42) is not handled.
            assertTrue(screen.handleKeyEvent(35, 0));
            assertEquals(id, AppRun.screenId());
        }
        assertEquals(6, Persister.get().viewMode);
        assertFalse(screen.handleKeyEvent(42, 0));
        // Back screen 22 is stored as 3, while 7 is kept.
        screen.setBackScreen(22);
        assertEquals(3, screen.backScreen);
        screen.setBackScreen(7);
        assertEquals(7, screen.backScreen);
    }
}
