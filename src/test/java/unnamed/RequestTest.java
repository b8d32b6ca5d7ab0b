/*
 * Runs the app once against a local place server and a file of identical fixes, then drives
 * search, details, routing, reply parsing and error alerts through the shared Persister.
 * handleResponse and handleResult are tested apart from the network: reply builds requests around
 * canned XML, and check sets the request type and waits for the resulting alert text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RequestTest {
    static Persister app;

    @BeforeClass
    public static void start() throws Exception {
        File fixes = File.createTempFile("fixes", ".txt");
        fixes.deleteOnExit();
        // 600 identical fix lines, read through the location.fixes property, keep the position at
        // 59.3293, 18.0686 for the whole class.
        Files.write(fixes.toPath(), Collections.nCopies(600, "59.3293 18.0686 12 0 NaN 8"));
        System.setProperty("location.fixes", fixes.getPath());
        HttpServer http = server.PlaceServer.start(0, "stubs/server/places.txt");
        AppRun.start("WF-Server: http://127.0.0.1:" + http.getAddress().getPort());
        AppRun.waitForScreen(32);
        // Leaves screen 32 through its back command, so each test starts from the main menu,
        // screen 0.
        AppRun.command(AppRun.screen().backCommand);
        AppRun.waitForScreen(0);
        app = Persister.get();
    }

    @Test
    public void searchShowsHitsAndDetails() throws Exception {
        app.notifier.showScreen(0, false);
        app.notifier.select(AppRun.screen(), 3);
        AppRun.waitFor("search box", () -> app.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) app.display.getCurrent();
        box.setString("Stock");
        // An OK command sent straight to the notifier runs the search as if the user had confirmed
        // the box.
        app.notifier.commandAction(new Command("", Command.OK, 1), box);
        AppRun.waitForScreen(27);
        ChoiceScreen c = (ChoiceScreen) AppRun.screen();
        List hits = (List) c.getScreen();
        assertEquals(5, hits.size());
        // The second of the five hits opens its details on screen 6.
        hits.setSelectedIndex(1, true);
        c.commandAction(c.okCommand, hits);
        AppRun.waitForScreen(6);
        Form details = (Form) AppRun.screen().getDisplayable();
        assertEquals("Stockholm City Hall", ((StringItem) details.get(0)).getText());
        assertEquals("http://www.example.org/cityhall", ((DetailsForm) AppRun.screen()).url);
        // a hit whose text ends at its comma still makes its row
        TextForm rows = new TextForm();
        rows.appendItem("Kungsgatan,", null);
        assertEquals(1, ((Form) rows.getDisplayable()).size());
    }

    @Test
    public void aPlaceSetAsDestinationIsRoutedFromTheFix() throws Exception {
        app.currentItem = new Record((byte) 1, 8, "Drottningholm Palace", "", Utils.toFixedPoint(59.3217),
                Utils.toFixedPoint(17.8866), new String[0][]);
        app.notifier.showScreen(6, true);
        AppRun.command("Set as destination");
        assertEquals(4, AppRun.screenId());
        Form route = (Form) AppRun.screen().getDisplayable();
        assertEquals("Drottningholm Palace\n", ((StringItem) route.get(1)).getText());
        // Routing from position needs a fix, so the test waits for the location source to give
        // one.
        AppRun.waitFor("a fix", () -> app.gpsManager.hasValidFix());
        AppRun.command("From position");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The route request is printed to standard output, which is captured only while Get route
        // runs and is restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            AppRun.command("Get route");
            AppRun.waitForScreen(2);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains(
                "route from 59.3293, 18.0686 to Drottningholm Palace at 59.3217, 17.8866"));
        assertTrue(app.routeState.active);
        // The route just requested becomes the active one.
        assertEquals(app.lastRoute, app.activeRoute);
        AppRun.command(AppRun.screen().backCommand);
        AppRun.waitForScreen(4);
        AppRun.command("Map");
        assertEquals(2, AppRun.screenId());
        AppRun.command(AppRun.screen().backCommand);
        AppRun.command("Clear");
        route = (Form) AppRun.screen().getDisplayable();
        assertEquals("No route\n", ((StringItem) route.get(1)).getText());
        assertFalse(app.routeState.active);
    }

    /**
     * Wraps a canned 200 reply, so the parser and handleResponse run without a network.
     */
    static SyncPostRequest reply(ErrorCodes session, String xml) throws Exception {
        SyncPostRequest r = new SyncPostRequest(session);
        r.responseCode = 200;
        r.inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        r.openReader();
        return r;
    }

    @Test
    public void handleResponseSortsRepliesIntoCategories() throws Exception {
        ErrorCodes session = new ErrorCodes("http://127.0.0.1:1");
        // Each row is status, error and expected code; the category sits above bit 16 and the
        // error's low 16 bits below it, so -201 under category 4 gives 0x4FF37, shown later as
        // (4:-201); status 2 and 4 give categories 2 and 3 with the error value, and status 0
        // gives 0.
        int[][] cases = { { 1, -201, 0x4FF37 }, { 1, -202, 0x5FF36 }, { 1, -305, 0x6FECF }, { 1, -999, 0x8FC19 },
                { 2, 0, 0x20000 }, { 4, 7, 0x30007 }, { 0, 0, 0 } };
        for (int[] c : cases) {
            SyncPostRequest r = reply(session, "<?xml version='1.0'?><reply status='" + c[0] + "' error='" + c[1]
                    + "' detail='" + c[1] + "'/>");
            // Every one of these replies is a failure, so handleResponse returns false.
            assertFalse(r.handleResponse());
            assertEquals(c[2], r.errorCode);
        }
        SyncPostRequest r = reply(session, "<reply status='3'/>");
        assertTrue(r.handleResponse());
        assertEquals(0x10000, r.errorCode);
        // Error -210 counts as success, here 25 times in a row, while -211 fails with 0x30002.
        for (int i = 0; i < 25; i++) {
            assertTrue(reply(session, "<reply status='1' error='-210'/>").handleResponse());
        }
        r = reply(session, "<reply status='1' error='-211'/>");
        assertFalse(r.handleResponse());
        assertEquals(0x30002, r.errorCode);
        // Error -208 stores its data attribute as the user number.
        assertTrue(reply(session, "<reply status='1' error='-208' data='4711'/>").handleResponse());
        assertEquals("4711", IndexManager.getInstance().getUin());
        // Non-XML text, HTML and an unclosed reply each make openReader throw ParseException
        // inside reply.
        for (String bad : new String[] { "Not found", "<html><body>x</body></html>", "<reply status='0'>" }) {
            try {
                reply(session, bad);
                fail(bad);
            } catch (ParseException e) {
            }
        }
    }

    static void check(MessageScreen m, int type, int code, String text) throws Exception {
        // requestType is set before handleResult, because it takes part in choosing the alert
        // text.
        app.requestType = type;
        m.handleResult(code);
        AppRun.waitFor(text, () -> app.display.getCurrent() instanceof Alert
                && text.equals(((Alert) app.display.getCurrent()).getString()));
    }

    @Test
    public void handleResultPicksScreensAndTexts() throws Exception {
        TaskSource tasks = app.networkSource;
        // MessageForm is built while a stopped TaskSource is installed, and the real source goes
        // back before any result is handled.
        app.networkSource = new TaskSource(null, null);
        app.networkSource.stop();
        MessageForm m = new MessageForm();
        app.networkSource = tasks;
        check(m, 4, 0x6FECF, "Registration is not possible now. (6:-305)");
        check(m, 0, 0x4FF37, "Your licence has expired. (4:-201)");
        check(m, 0, 0x6FECE, "The server took too long. (6:-306)");
        IndexManager.getInstance().currentIndex = new String("");
        check(m, 0, 0x8FF2F, "No map index is installed. (8:-209A)");
        check(m, 0, 0x90001, "The licence code was not accepted.");
        // With an empty slot list, a zero result reads as no matches.
        app.slotList = new ItemSlots("", new SlotType(0));
        check(m, 0, 0, "No matches were found.");
        // A lost session signs in again (the server gives a user number first), then the menu.
        m.handleResult(0x5FF36);
        AppRun.waitFor("signed in", () -> app.isLoggedIn() && AppRun.screenId() == 0);
        assertTrue(app.registered);
        // A licence code is always refused.
        app.activation = "1234";
        // With a licence code set, setup followed by screen 13 ends in the refusal alert.
        app.setup(null, null, null, null, false);
        app.notifier.showScreen(13, false);
        AppRun.waitFor("refusal", () -> app.display.getCurrent() instanceof Alert
                && "The licence code was not accepted.".equals(((Alert) app.display.getCurrent()).getString()));
        app.activation = null;
    }

    @Test
    public void aSearchWithNoServerEndsInTheConnectionError() throws Exception {
        String url = app.errorCodes.baseUrl;
        // Port 1 on the loopback address refuses the connection, so every request fails quickly.
        app.errorCodes.baseUrl = "http://127.0.0.1:1";
        try {
            // Repeated 40 times: the alert has to be the last screen shown each time, not replaced
            // by a screen queued earlier.
            for (int i = 0; i < 40; i++) {
                Object before = app.display.getCurrent();
                app.query = "hall";
                app.requestType = 0;
                app.notifier.showScreen(13, true);
                AppRun.waitFor("an alert", () -> app.display.getCurrent() != before
                        && app.display.getCurrent() instanceof Alert);
                // The display shows what was queued before this, in order.
                boolean[] shown = new boolean[1];
                // callSerially runs after everything already queued, so once it has run the
                // display holds its final screen.
                app.display.callSerially(() -> shown[0] = true);
                AppRun.waitFor("the queued screens", () -> shown[0]);
                Object shownLast = app.display.getCurrent();
                assertTrue(String.valueOf(shownLast), shownLast instanceof Alert
                        && "The server could not be reached.".equals(((Alert) shownLast).getString()));
            }
        } finally {
            app.errorCodes.baseUrl = url;
        }
    }

    @Test
    public void detailsRowsFollowTheirTags() {
        // Rows are name, value and tag: dont_show hides the Id row, image_url adds a Picture row,
        // and both url rows appear, with the first one also setting url.
        Record r = new Record((byte) 1, 1, "A", "B", 0, 0, new String[][] { { "Id", "7", "dont_show" },
                { "Picture", "p.png", "image_url" }, { "Web", "u1", "url" }, { "Web", "u2", "url" } });
        app.currentItem = r;
        DetailsForm d = new DetailsForm();
        d.load();
        Form f = (Form) d.getDisplayable();
        assertEquals(5, f.size());
        assertEquals("Picture", f.get(2).getLabel());
        assertEquals("u2", ((StringItem) f.get(4)).getText());
        assertEquals("u1", d.url);
        r.setImage(Image.createImage(1, 1));
        d = new DetailsForm();
        d.load();
        // Once the record holds an image, the form has one row fewer.
        assertEquals(4, ((Form) d.getDisplayable()).size());
    }
}
