/*
 * Checks position input from three directions: NMEA sentences, both from a local socket receiver
 * and parsed directly; fixes from the platform location API; and the route status screen's checks.
 * The app is started once for the whole class. The first test also saves and reloads the GPS state
 * through IndexManager, then puts the original manager back so later tests share it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.BeforeClass;
import org.junit.Test;

public class PositioningTest {
    @BeforeClass
    public static void start() throws Exception {
        AppRun.start();
        AppRun.waitForScreen(32);
    }

    /**
     * Builds an NMEA sentence: the XOR of every body character, written as two upper-case hex
     * digits after the asterisk.
     */
    static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X", body, sum);
    }

    @Test
    public void receiverFixesArriveAndAreKeptAcrossRestart() throws Exception {
        // Backlog 1 on the loopback address: a single local client, the app's device provider, is
        // expected.
        try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket c = receiver.accept(); OutputStream out = c.getOutputStream()) {
                    out.write((nmea("GPGGA,120000,5919.7580,N,01804.1160,E,1,06,1.2,28.0,M,,M,,") + "\r\n"
                            + nmea("GPRMC,120000,A,5919.7580,N,01804.1160,E,12.5,58.0,010826,,,A") + "\r\n").getBytes());
                    // Keeps the socket open for three seconds so both sentences are read before
                    // the connection closes.
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
            }).start();
            Persister app = Persister.get();
            GpsManager gps = app.gpsManager;
            // Cleared so the wait below passes only on a fix from this receiver.
            gps.lastFixTime = 0;
            ((DeviceProvider) gps.getProvider(2)).connect("receiver", "socket://127.0.0.1:" + receiver.getLocalPort());
            AppRun.waitFor("a fix", () -> gps.lastFixTime != 0);
            // 5919.7580 is 59 degrees 19.758 minutes, that is 45.48 seconds, and 01804.1160 gives
            // 4 minutes 6.96 seconds, shown as 6, so seconds are cut off, not rounded.
            assertEquals("59\u00b019'45\"N, 18\u00b04'6\"E", gps.toCoordinateString());

            // what shutdown writes, start reads into a new manager
            IndexManager store = IndexManager.get();
            store.attach(app);
            // flush writes the state as shutdown would; swapping in a fresh manager then lets load
            // show that the fix and the provider name come back from the store.
            assertTrue(store.flush());
            app.gpsManager = new GpsManager(app, app.strings);
            store.load();
            GpsManager restored = app.gpsManager;
            assertEquals(gps.lastFixTime, restored.lastFixTime);
            assertEquals(gps.posX, restored.posX);
            assertEquals(gps.posY, restored.posY);
            assertTrue(restored.startProvider());
            assertEquals("receiver", restored.getProviderName());
            // Both managers release their source, and the original goes back into the app for
            // later tests.
            restored.releaseSource();
            gps.releaseSource();
            app.gpsManager = gps;
        }
    }

    @Test
    public void nmeaSentencesSetPositionSatellitesAndDilution() {
        // A manager with no app and no strings is enough for parsing; provider 2 is the NMEA
        // source.
        GpsManager gps = new GpsManager(null, null);
        gps.setProvider(gps.getProvider(2));
        NmeaSource receiver = (NmeaSource) gps.currentSource;
        receiver.parse(nmea("GPGGA,120000,3330.5000,S,07015.2500,W,1,05,1.6,512.4,M,,M,,"));
        assertEquals(1, gps.fixQuality);
        assertEquals(512, gps.elevation);
        // Dilution is kept in tenths, so 1.6 becomes 16.
        assertEquals(16, gps.hdop);
        assertEquals(16, gps.horizontalAccuracy);
        receiver.parse(nmea("GPGSA,A,3,01,12,32,,,,,,,,,,2.0,1.6,1.2"));
        assertEquals(3, gps.verticalAccuracy);

        // Satellite numbers go to index number minus one, and a two-part GSV takes effect only
        // once its last part arrives, so satellite 32 is not yet visible after part 1.
        receiver.parse(nmea("GPGSV,2,1,05,01,10,020,30,07,20,040,,32,45,300,41,12,60,180,38"));
        assertFalse(gps.satellites[31].visible);
        receiver.parse(nmea("GPGSV,2,2,05,20,05,090,22"));
        assertTrue(gps.satellites[31].visible);
        assertEquals(41, gps.satellites[31].signal);
        assertEquals(300, gps.satellites[31].azimuth);
        // Satellite 07 has an empty signal field and counts as not visible.
        assertFalse(gps.satellites[6].visible);
        assertTrue(gps.satellites[19].visible);

        String rmc = nmea("GPRMC,120000,A,3330.5000,S,07015.2500,W,10.0,90.0,010826,,,A");
        // The speed is edited after the checksum was computed, so the checksum is now wrong, the
        // sentence is dropped and lastFixTime stays 0.
        receiver.parse(rmc.replace(",10.0,", ",11.0,"));
        assertEquals(0L, gps.lastFixTime);
        receiver.parse(rmc);
        assertEquals("33\u00b030'30\"S, 70\u00b015'15\"W", gps.toCoordinateString());
        // South and west give negative fixed-point values.
        assertTrue(gps.posX < 0 && gps.posY < 0);
        assertEquals(10, gps.velocity);
        assertEquals(90, gps.heading);
    }

    @Test
    public void locationReporterConvertsFixes() {
        GpsManager gps = new GpsManager(null, null);
        gps.setProvider(gps.gpsSource);
        LocationTracker tracker = new LocationTracker(gps, (GameState) gps.currentSource);
        // NaN marks values the location does not carry; the first fix has no earlier one to take a
        // heading from.
        tracker.onLocationUpdate(new Location(new QualifiedCoordinates(-33.4567, -70.1234, Float.NaN, 12.5f), 3f, Float.NaN), 1);
        assertEquals(125, gps.horizontalAccuracy);
        assertEquals(2, gps.verticalAccuracy);
        assertTrue(gps.toCoordinateString().matches("33\u00b027'\\d+\"S, 70\u00b07'\\d+\"W"));
        // Checked to within 200 fixed-point units of the given latitude.
        assertEquals(Utils.toFixedPoint(-33.4567), gps.posX, 200);
        assertEquals(0, gps.heading);

        tracker.onLocationUpdate(new Location(new QualifiedCoordinates(-33.5567, -70.1234, 100f, Float.NaN), 3f, Float.NaN), 1);
        // The second fix lies 0.1 degree further south at the same longitude, so the heading taken
        // from the move is 180.
        assertEquals(180, gps.heading);
        assertEquals(50, gps.horizontalAccuracy);
        assertEquals(3, gps.verticalAccuracy);
        assertEquals(100, gps.altitude);
    }

    /**
     * Waits for an alert, takes its text, answers it with result 2 and waits until the alert is
     * gone, so the next check starts on the route screen again.
     */
    static String alert() throws InterruptedException {
        Display d = Persister.get().display;
        AppRun.waitFor("an alert", () -> d.getCurrent() instanceof Alert);
        String text = ((Alert) d.getCurrent()).getString();
        Persister.get().notifier.onAlertResult(2);
        AppRun.waitFor("the screen", () -> !(d.getCurrent() instanceof Alert));
        return text;
    }

    static String status(RouteStatusScreen s) {
        // The first item of the form holds the status line.
        return ((StringItem) ((Form) s.getDisplayable()).get(0)).getText().trim();
    }

    @Test
    public void routeStatusChecks() throws Exception {
        Persister app = Persister.get();
        // A zero fix time means no fix; with no route set, the state stays 0.
        app.gpsManager.lastFixTime = 0;
        app.notifier.showScreen(4, true);
        RouteStatusScreen s = (RouteStatusScreen) AppRun.screen();
        GpsManager gps = s.gps;
        assertEquals("No route", status(s));
        assertEquals(0, app.state);

        // refresh: a fix up to a minute old is shown plainly, an older one with its time
        gps.lastFixTime = System.currentTimeMillis() - 30000;
        s.refresh();
        assertEquals("Last position", status(s));
        // A recent fix gives state 2, while a set route gives state 1 below.
        assertEquals(2, app.state);
        gps.lastFixTime = System.currentTimeMillis() - 90000;
        StringBuffer time = new StringBuffer("Last position ");
        // The expected text is built with the same time formatter.
        Utils.formatTime(gps.lastFixTime, time);
        s.refresh();
        assertEquals(time.toString(), status(s));
        app.setRoute(new PositionSnapshot("Home", "", 1, 2, (short) 0));
        s.refresh();
        assertEquals("Home", status(s));
        assertEquals(1, app.state);

        // setOriginFromFix: the same age rule, for the snapshot that stands in for the route
        s.setOriginFromFix();
        // The snapshot carries the 90-second-old time, because the fix time has not changed since.
        assertEquals(time.toString(), app.route.getName());
        gps.lastFixTime = System.currentTimeMillis() - 30000;
        s.setOriginFromFix();
        assertEquals("Last position", app.route.getName());
        app.setRoute(null);
        gps.lastFixTime = 0;
        s.setOriginFromFix();
        // With no fix, the route is left unset.
        assertNull(app.route);

        // shouldFail: not connected passes at once, then no fix, same ends, missing end
        Descriptor home = new PositionSnapshot("Home", "", 1, 2, (short) 0);
        app.state = 2;
        app.lastRoute = home;
        app.connected = false;
        // While not connected, none of the checks runs.
        assertFalse(s.shouldFail());
        app.connected = true;
        assertTrue(s.shouldFail());
        assertEquals("The GPS has no position yet.", alert());
        app.state = 1;
        app.setRoute(new PositionSnapshot("Home", "", 1, 2, (short) 0));
        assertTrue(s.shouldFail());
        assertEquals("The origin and the destination are the same.", alert());
        app.state = 2;
        app.setRoute(null);
        app.lastRoute = null;
        // A fresh fix, so only the missing end remains to fail.
        gps.lastFixTime = System.currentTimeMillis();
        assertTrue(s.shouldFail());
        assertEquals("Choose both an origin and a destination.", alert());
        app.lastRoute = new PositionSnapshot("Work", "", 3, 4, (short) 0);
        // With a distinct second end, every check passes.
        assertFalse(s.shouldFail());
    }
}
