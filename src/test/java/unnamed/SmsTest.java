/*
 * Starts the app listening for SMS on a free local port, then sends messages over a socket and
 * checks the alert, the details screen and the stored waypoint record. Well-formed messages in
 * three forms must store the same coordinates, while malformed ones must each give the same error
 * text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Destinations sent by SMS to the running app, through the stand-in sms connection. */
public class SmsTest {
    /**
     * Found by binding and closing a server socket, then handed to the app as WF-SmsPort.
     */
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        AppRun.start("WF-SmsPort: " + port);
        AppRun.waitForScreen(32);
    }

    private static String send(String text) throws Exception {
        Display d = Persister.get().display;
        Displayable before = d.getCurrent();
        try (Socket s = new Socket("127.0.0.1", port)) {
            // The first line names the sender and a port, and the message text follows it.
            s.getOutputStream().write(("+46701234567:16500\n" + text).getBytes("UTF-8"));
        }
        // Waiting for a new alert, not just any alert, keeps one send from picking up the previous
        // send's alert.
        AppRun.waitFor("an alert", () -> d.getCurrent() != before && d.getCurrent() instanceof Alert);
        return ((Alert) d.getCurrent()).getString();
    }

    private static void assertShown(String title, String subtitle) throws Exception {
        assertEquals(6, AppRun.screenId());
        Record r = (Record) Persister.get().currentItem;
        assertEquals(title + "|" + subtitle, r.title + "|" + r.subtitle);
        // radians x 1e8 in the message, deg * 2^32 / 360 in the app: 59.3293 N, 18.0686 E
        assertEquals(707826121, r.x);
        assertEquals(215566794, r.y);
        assertEquals(false, ((ItemDetailsScreen) AppRun.screen()).inFavourites);
        RecordStore rs = RecordStore.openRecordStore("waypoints", false);
        // The newest record is the one just stored; its leading int is skipped before the sender
        // and the coordinates.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(rs.getNextRecordID() - 1)));
        rs.closeRecordStore();
        in.readInt();
        assertEquals("+46701234567", in.readUTF());
        assertEquals(707826121, in.readInt());
        assertEquals(215566794, in.readInt());
    }

    @Test
    public void theThreeFormsAreStoredAndShown() throws Exception {
        assertEquals("Sent by +46701234567",
                send("//WAYFF103549163 31535656 148 Home}Street 1}12345}Stockholm}SE}Call first"));
        assertShown("Home", "Street 1, 12345, Stockholm, SE, Call first");
        // checksum over all four numbers; the name and text are the 2nd and 3rd texts
        send("//WAYFr103549163 31535656 1 2 151 Trip}Office}Main entrance");
        assertShown("Office", "Main entrance");
        send("//WAYFD1103549163 31535656 148 Office}Main entrance");
        assertShown("Office", "Main entrance");
    }

    @Test
    public void badMessagesGiveTheErrorAndListeningGoesOn() throws Exception {
        String error = Persister.get().strings.get((short) 389);
        // A checksum of 149 instead of 148, a missing // prefix and an empty body all give string
        // 389, and every send still gets its alert, so the listener keeps running.
        assertEquals(error, send("//WAYFD1103549163 31535656 149 Office}Main entrance"));
        assertEquals(error, send("WAYFD1103549163 31535656 148 Office}Main entrance"));
        assertEquals(error, send("//WAYF"));
    }
}
