/*
 * Tests the tile cache against generated map data: requests that succeed once a server appears,
 * the growing retry delay of the uploader, a layer that waits for its descriptor, and the gzip
 * reader on stored, fixed and dynamic deflate blocks. MapGenerator supplies the tiles, the
 * descriptor and the tile names used throughout.
 */
package unnamed;

import static mapgen.MapGenerator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MapCacheTest {
    /**
     * Encoded name of the FEATURES tile at X0 + 1, Y0 + 1, the key that markLoaded files that tile
     * under.
     */
    static final String CENTRE = encoder(FEATURES, 0, X0 + 1, Y0 + 1).getEncoded();

    @Test
    public void unansweredNamesAreAskedAgainAndArriveButOnesTheServerLacksAreNot() throws Exception {
        File dir = Files.createTempDirectory("tiles").toFile();
        main(new String[] { dir.getPath() });
        int port;
        // Takes a free port and closes it, so the first requests meet no server while the port can
        // still be bound later.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        RequestQueue cache = new RequestQueue("http://127.0.0.1:" + port);
        PackedEncoder lacking = encoder(NAMES, 0, X0, Y0);
        // Nothing is cached yet, so both layers start absent and are asked for.
        assertNull(cache.getLayer(encoder(FEATURES, 0, X0 + 1, Y0 + 1)));
        cache.getLayer(lacking);
        Thread.sleep(300); // the first batch finds no server
        AtomicInteger batches = new AtomicInteger();
        server.TileServer tiles = new server.TileServer(dir.getPath());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/TMap", x -> {
            batches.incrementAndGet();
            tiles.handle(x); // descriptor and tile: over 512 bytes, so gzip
        });
        http.start();
        AppRun.waitFor("the tile", () -> cache.getLayer(encoder(FEATURES, 0, X0 + 1, Y0 + 1)) != null);
        assertNotNull(cache.getMap());
        Thread.sleep(1500);
        assertNull(cache.getLayer(lacking));
        // After 1.5 s more, the names tile the server lacks is still absent, and only the one
        // batch that brought the tile reached the server: the missing name is not asked for again.
        assertEquals(1, batches.get());
        http.stop(0);
    }

    @Test
    public void retryDelayDoublesToItsCap() throws Exception {
        TileMapUploader u = new TileMapUploader(null, null, "http://127.0.0.1:1");
        u.autoFlush = false;
        u.enqueue("G1", new RequestQueue("http://127.0.0.1:1"));
        Field batch = TileMapUploader.class.getDeclaredField("batch"), delay = TileMapUploader.class.getDeclaredField("retryDelay");
        batch.setAccessible(true);
        delay.setAccessible(true);
        Vector names = new Vector();
        names.addElement("G1");
        batch.set(u, names);
        long[] seen = new long[8];
        for (int i = 0; i < seen.length; i++) {
            u.sendBatch();
            seen[i] = delay.getLong(u);
        }
        // The delay doubles from 1000 ms; 32000 doubled would be 64000, so the cap of 60000 holds
        // from the seventh send on.
        assertArrayEquals(new long[] { 1000, 2000, 4000, 8000, 16000, 32000, 60000, 60000 }, seen);
    }

    @Test
    public void aLayerBeforeItsDescriptorWaitsForIt() throws Exception {
        RequestQueue cache = new RequestQueue("http://127.0.0.1:1");
        PackedEncoder centre = encoder(FEATURES, 0, X0 + 1, Y0 + 1);
        cache.getLayer(centre);
        cache.markLoaded(CENTRE, tile(FEATURES, X0 + 1, Y0 + 1), true);
        // The tile arrived before the descriptor, so its layer is not given out yet.
        assertNull(cache.getLayer(centre));
        cache.markLoaded(RequestQueue.TMFD, descriptor(true), true);
        assertEquals(5, cache.getLayer(centre).buildRenderList(cache.getMap()).size());
        cache.clear();
        assertNull(cache.getLayer(centre));
    }

    @Test
    public void gzipStoredFixedAndDynamicBlocksInflate() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; text.length() < 20000; i++) {
            text.append(Integer.toString(i * 7919 % 10007, 36));
        }
        for (int level : new int[] { 0, 1, 9 }) {
            // Level 0 writes stored blocks; the short string at level 1 and the long text at level
            // 9 cover the fixed and dynamic block kinds named by the test.
            byte[] data = (level == 1 ? "tile tile tile" : text.toString()).getBytes();
            ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            // The instance initializer reaches the protected Deflater def of GZIPOutputStream to
            // set the level.
            try (GZIPOutputStream g = new GZIPOutputStream(z) { { def.setLevel(level); } }) {
                g.write(data);
            }
            InputStream in = new GzipInputStream(new ByteArrayInputStream(z.toByteArray()));
            for (int b; (b = in.read()) != -1;) {
                out.write(b);
            }
            assertArrayEquals(data, out.toByteArray());
        }
    }
}
