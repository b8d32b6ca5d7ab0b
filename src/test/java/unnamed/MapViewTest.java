package unnamed;

import static mapgen.MapGenerator.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MapViewTest {
    /** Waits until the map, drawn at 240 x 320 around (lat, lon), shows the main street of the centre tile. */
    static void waitForMainStreet(int lat, int lon) throws Exception {
        MapScreen map = (MapScreen) AppRun.screen();
        long[] o = origin(0, X0 + 1, Y0 + 1);
        int unit = T / 96, x = 120 + (int) (o[1] - lon) / unit + T / 4 / unit;
        int y = 160 + (int) (lat - o[0]) / unit - T * 3 / 10 / unit;
        Image img = Image.createImage(240, 320);
        int[] px = new int[1];
        AppRun.waitFor("the main street", () -> {
            map.draw(img.getGraphics(), 240, 320);
            img.getRGB(px, 0, 1, x, y, 1, 1);
            return (px[0] & 0xFFFFFF) == 0xD04030;
        });
    }

    @Test
    public void mapShowsTheServersTilesAroundTheItemToShow() throws Exception {
        new File(System.getProperty("user.home"), ".microemulator/filesystem/root1/Other/" + OFFLINE).delete();
        File dir = Files.createTempDirectory("tiles").toFile();
        main(new String[] { dir.getPath() });
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/TMap", new server.TileServer(dir.getPath()));
        http.start();
        AppRun.start("WF-Server: http://127.0.0.1:" + http.getAddress().getPort());
        AppRun.waitForScreen(32);
        Persister p = Persister.get();
        p.eventQueue.post(new IntSize(LAT, LON), null, true, 3);
        p.returnCode = 4;
        p.notifier.showScreen(2, true);
        waitForMainStreet(LAT, LON);
        assertEquals(0, p.returnCode);
    }
}
