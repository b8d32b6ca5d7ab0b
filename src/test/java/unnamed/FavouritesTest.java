/*
 * Runs one application instance against a stub place server and exercises the favourites list:
 * server sync through sign-in, removal with confirmation, and the stored order after a restart.
 * The three tests share the running app and build on each other's list, so name order fixes their
 * sequence. The first leaves New and Skansen, the second removes New, and the third starts from
 * Skansen alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FavouritesTest {
    static Persister app;
    static EntryList list;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server take a free port, which is then passed to the app as WF-Server;
        // the tests begin once screen 32 is shown.
        HttpServer http = server.PlaceServer.start(0, "stubs/server/places.txt");
        AppRun.start("WF-Server: http://127.0.0.1:" + http.getAddress().getPort());
        AppRun.waitForScreen(32);
        app = Persister.get();
        list = EntryList.getInstance();
    }

    static Record place(String title) {
        return new Record((byte) 1, 0, title, "Somewhere", 1, 2, new String[][] { { "Web", "http://x", "url" } });
    }

    static String[] titles(Vector v) {
        String[] t = new String[v.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = ((Record) v.elementAt(i)).title;
        }
        return t;
    }

    /**
     * Counts the records in the places store; create is true, so a missing store counts as 0
     * rather than failing.
     */
    static int stored() {
        try {
            RecordStore rs = RecordStore.openRecordStore("places", true);
            int n = rs.getNumRecords();
            rs.closeRecordStore();
            return n;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void alert(String text) throws Exception {
        AppRun.waitFor(text, () -> app.display.getCurrent() instanceof Alert
                && text.equals(((Alert) app.display.getCurrent()).getString()));
    }

    @Test
    public void favouritesSyncWithTheServer() throws Exception {
        app.addToList(place("Vasa Museum"));
        app.addToList(place("Skansen"));
        // Without a session the server asks for a sign-in first.
        app.requestType = 8;
        app.notifier.showScreen(13, true);
        // Waits for both the session and screen 0, the menu that the sign-in leads to.
        AppRun.waitFor("signed in", () -> app.isLoggedIn() && AppRun.screenId() == 0);
        app.notifier.showScreen(3, true);
        AppRun.command("Update");
        AppRun.waitFor("synced", () -> list.contents.size() == 2 && ((Record) list.contents.elementAt(0)).state == 2
                && ((Record) list.contents.elementAt(1)).state == 2 && AppRun.screenId() == 3);
        // the request screen is no place to go back to: the list's Back leads to the menu
        AppRun.command(AppRun.screen().backCommand);
        assertEquals(0, AppRun.screenId());
        // Skansen comes before Vasa Museum, so the list keeps alphabetical order, not insertion
        // order.
        assertEquals("Skansen", ((Record) list.contents.elementAt(0)).title);
        assertEquals(2, stored());
        // A removed place of the server stays stored until a sync reports it.
        list.removeEntry((Record) list.contents.elementAt(1));
        assertEquals(2, stored());
        app.requestType = 8;
        app.notifier.showScreen(13, true);
        AppRun.waitFor("removal synced", () -> stored() == 1);
        assertEquals(1, list.contents.size());
        // Generations: only a newer one starts a sync, and only its own ends it.
        Sink s = new Sink();
        app.addToList(place("Local"));
        // Generation 1000 starts a sync; asking again with 1000, which is no newer, returns false
        // and the list stays dirty.
        assertTrue(list.advance(1000, s, s, s));
        assertFalse(list.advance(1000, s, s, s));
        assertTrue(list.dirty);
        list.addEntry(999, 7, "Old", "", 0, 0, null);
        // An entry from generation 999 cannot commit once 1000 is current, and reset(999) leaves
        // the list dirty.
        assertFalse(list.commit(999));
        list.addEntry(1000, 7, "New", "", 0, 0, new String[0][]);
        list.reset(999);
        assertTrue(list.dirty);
        assertTrue(list.commit(1000));
        list.reset(1000);
        assertFalse(list.dirty);
        // Local and Old are gone after the commit of generation 1000, and New and Skansen remain.
        assertEquals("[New, Skansen]", java.util.Arrays.toString(titles(list.contents)));
    }

    @Test
    public void removeAsksFirst() throws Exception {
        app.notifier.showScreen(3, false);
        app.notifier.select(AppRun.screen(), 0);
        AppRun.waitForScreen(6);
        ItemDetailsScreen details = (ItemDetailsScreen) AppRun.screen();
        // A dirty list makes confirmRemove show the busy notice instead of the question.
        list.dirty = true;
        details.confirmRemove();
        alert("The list is being updated. Try again shortly.");
        // dismissed, the notice leads back to the list
        app.notifier.onAlertResult(2);
        assertEquals(3, AppRun.screenId());
        list.dirty = false;
        app.notifier.select(AppRun.screen(), 0);
        AppRun.waitForScreen(6);
        details = (ItemDetailsScreen) AppRun.screen();
        details.confirmRemove();
        alert("Remove this place from your favourites?");
        // Result 1 declines, so both entries stay; result 0 below confirms the removal and returns
        // to the list.
        app.notifier.onAlertResult(1);
        assertEquals(2, list.contents.size());
        details.confirmRemove();
        alert("Remove this place from your favourites?");
        app.notifier.onAlertResult(0);
        AppRun.waitForScreen(3);
        assertEquals("[Skansen]", java.util.Arrays.toString(titles(list.contents)));
        assertEquals(1, ((List) AppRun.screen().getDisplayable()).size());
    }

    @Test
    public void storedInOrderAcrossRestart() throws Exception {
        app.notifier.showScreen(3, false);
        // The List is captured before the additions, to show that the displayed list is updated in
        // place.
        List shown = (List) AppRun.screen().getDisplayable();
        app.addToList(place("b"));
        app.addToList(place("A"));
        app.addToList(place("c"));
        // Case is ignored in the order: A, b, c, then Skansen, where plain String order would put
        // Skansen before b.
        assertEquals("[A, b, c, Skansen]", java.util.Arrays.toString(titles(list.contents)));
        assertEquals("A", shown.getString(0));
        list.removeEntry((Record) list.contents.elementAt(1));
        // Removing b at index 1 moves c up in the displayed list.
        assertEquals("c", shown.getString(1));
        // A second IndexManager reads the persisted records; ViewUpdater.sort puts them in list
        // order before comparing, and b stays removed.
        IndexManager restarted = IndexManager.create(null);
        restarted.load();
        Vector records = new Vector(java.util.Arrays.asList(restarted.getRecords()));
        ViewUpdater.sort(records);
        assertEquals("[A, c, Skansen]", java.util.Arrays.toString(titles(records)));
    }
}
