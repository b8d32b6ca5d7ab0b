/*
 * Runs the app against a local place server that serves generated tiles, and checks that the map
 * opened from a place's details draws the centre tile. waitForMainStreet turns the place into one
 * pixel of a 240 x 320 canvas and redraws until that pixel has the street colour;
 * OfflineMapViewTest calls it too.
 */
package unnamed;

import static mapgen.MapGenerator.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MapViewTest {
    /** Waits until the map, drawn at 240 x 320 around (lat, lon), shows the main street of the centre tile. */
    static void waitForMainStreet(int lat, int lon) throws Exception {
        MapScreen map = (MapScreen) AppRun.screen();
        long[] o = origin(0, X0 + 1, Y0 + 1);
        // Each pixel covers T/96 map units and (120, 160) is the middle of the canvas, so the
        // checked pixel is the place's offset from the tile origin plus a fixed point inside the
        // tile, T/4 across and 3T/10 up.
        int unit = T / 96, x = 120 + (int) (o[1] - lon) / unit + T / 4 / unit;
        int y = 160 + (int) (lat - o[0]) / unit - T * 3 / 10 / unit;
        Image img = Image.createImage(240, 320);
        int[] px = new int[1];
        // The map is redrawn into the same image on every poll, so tiles that arrive later show
        // up; the alpha byte is masked off before the colour compare.
        AppRun.waitFor("the main street", () -> {
            map.draw(img.getGraphics(), 240, 320);
            img.getRGB(px, 0, 1, x, y, 1, 1);
            return (px[0] & 0xFFFFFF) == 0xD04030;
        });
    }

    @Test
    public void showOnMapDrawsTheServersTilesAroundThePlace() throws Exception {
        // Removes any offline map file left in the emulator filesystem, so the tiles can only come
        // from the server.
        new File(System.getProperty("user.home"), ".microemulator/filesystem/root1/Other/" + OFFLINE).delete();
        File dir = Files.createTempDirectory("tiles").toFile();
        main(new String[] { dir.getPath() });
        System.setProperty("tiles", dir.getPath());
        // Port 0 lets the system pick a free port, which the start header then passes on as
        // WF-Server.
        HttpServer http = server.PlaceServer.start(0, "stubs/server/places.txt");
        AppRun.start("WF-Server: http://127.0.0.1:" + http.getAddress().getPort());
        AppRun.waitForScreen(32);
        Persister p = Persister.get();
        p.currentItem = new Record((byte) 1, 1, "Stockholm", "", LAT, LON, new String[0][]);
        // Screen 6 shows the current item's details, and its map command opens the map around that
        // item.
        p.notifier.showScreen(6, true);
        AppRun.command(AppRun.screen().mapCommand);
        assertEquals(2, AppRun.screenId());
        waitForMainStreet(LAT, LON);
        assertEquals(0, p.returnCode);
    }
}
