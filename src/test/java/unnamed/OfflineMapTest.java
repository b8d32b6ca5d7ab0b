/*
 * Exercises offline map files written by the map generator: listing them, loading them through
 * ResourceLoader, finding tile cells by encoder, reading tile records through the FileSource
 * captured in load, and walking segments with ImpCursor. The second test reads one tile
 * concurrently through two sources and checks that a source whose file was deleted reports -1. All
 * files go into the emulator filesystem under the user's home.
 */
package unnamed;

import static mapgen.MapGenerator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class OfflineMapTest {
    static final String DIR = "file:///root1/Other/";
    FileSource file;

    /**
     * The callback reports ready at once and stores the opened file in the field; assertNotNull
     * proves onResult ran before load returned, so callers can use file right after.
     */
    ResourceLoader load(String path) {
        ResourceLoader loader = new ResourceLoader();
        loader.load(path, new ResultCallback() {
            public boolean isReady() {
                return true;
            }

            public void onResult(ResourceLoader l, FileSource f) {
                file = f;
            }
        });
        assertNotNull(file);
        return loader;
    }

    @Test
    public void offlineMapFileFindsItsTiles() throws Exception {
        File other = new File(System.getProperty("user.home"), ".microemulator/filesystem/root1/Other");
        other.mkdirs();
        Files.write(new File(other, OFFLINE).toPath(), offlineMap(true));
        // A 40-byte file that is not a generated map: it is still listed by its extension but is
        // refused when loaded.
        Files.write(new File(other, "bad.map").toPath(), new byte[40]);
        String[] found = IoUtil.listFiles(".map");
        Arrays.sort(found);
        assertArrayEquals(new String[] { DIR + "bad.map", DIR + OFFLINE }, found);

        ResourceLoader map = load(DIR + OFFLINE);
        assertTrue(map.isActive() && map.isFlagged());
        PackedEncoder centre = encoder(FEATURES, 0, X0 + 1, Y0 + 1), names = encoder(NAMES, 0, X0 + 1, Y0 + 1);
        // The descriptor encoder matches as well, while a tile two columns away is not in the
        // file.
        assertTrue(map.matches(centre) && map.matches(new PackedEncoder(DESCRIPTOR)));
        assertFalse(map.matches(encoder(FEATURES, 0, X0 + 3, Y0)));
        assertArrayEquals(new int[] { NAMES, 0, 0 }, map.findMatches(names));
        int cell = map.indexOfMatch(centre);
        // The centre tile is one step further in both x and y than the corner tile, and its cell
        // lies 16 past the corner's.
        assertEquals(map.indexOfMatch(encoder(FEATURES, 0, X0, Y0)) + 16, cell);
        // Changing only the type is enough to lose the match.
        centre.type = 1;
        assertEquals(-1, map.indexOfMatch(centre));

        // the cell gives the tile record: length, then the tile
        int[] total = { 0 };
        // Sums the byte counts that each readChunk call reports.
        Loader count = n -> total[0] += n;
        byte[] four = new byte[4], tile = tile(FEATURES, X0 + 1, Y0 + 1), read = new byte[tile.length];
        file.readChunk(four, 4, count, map.indexOfMatch(names));
        int at = new BitStream(four).readInt();
        file.readChunk(four, 4, count, at);
        assertEquals(tile(NAMES, X0 + 1, Y0 + 1).length, new BitStream(four).readInt());
        file.readChunk(four, 4, count, cell);
        file.readChunk(read, read.length, count, new BitStream(four).readInt() + 4);
        assertArrayEquals(tile, read);
        // Three 4-byte reads plus the tile itself, so the total is 4 + 4 + 4 + tile.length.
        assertEquals(12 + tile.length, total[0]);

        Object[] got = new Object[4];
        Context context = new Context();
        BitStream bits = new BitStream(read);
        // update hands its encoder, stream, loader and context to the callback unchanged.
        new Dispatcher(centre, (e, b, o, c) -> {
            got[0] = e;
            got[1] = b;
            got[2] = o;
            got[3] = c;
        }, false, context).update(bits, map);
        assertArrayEquals(new Object[] { centre, bits, map, context }, got);

        // segments name layers; each index of a layer's range is visited twice
        ImpCursor walk = new ImpCursor(new BitStream(new byte[] { 0, 2, 0, FEATURES, 9, 0, NAMES, 9 }), centre, map);
        StringBuffer seen = new StringBuffer();
        // Starting from walk.valid means a cursor that is invalid from the start records nothing.
        for (boolean on = walk.valid; on; on = walk.nextStep()) {
            seen.append(walk.header.mode).append(walk.index);
        }
        assertEquals("20205050", seen.toString());

        // A non-map file, a missing file and a malformed URL each yield an inactive loader rather
        // than an exception.
        assertFalse(load(DIR + "bad.map").isActive());
        assertFalse(load(DIR + "none.map").isActive());
        assertFalse(load("file://bad").isActive());
        // a file that holds only its header
        Files.write(new File(other.getParentFile(), "cut.map").toPath(), Arrays.copyOf(offlineMap(true), 21));
        assertFalse(load("file:///root1/cut.map").isActive());
    }

    @Test
    public void mapFilesReadApartOnTwoThreadsAndOneThatIsGone() throws Exception {
        // outside Other/, where the start looks for map files
        File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/root1");
        root.mkdirs();
        Files.write(new File(root, "two.map").toPath(), offlineMap(true));
        Files.write(new File(root, "gone.map").toPath(), offlineMap(true));
        ResourceLoader map = load("file:///root1/two.map");
        FileSource two = file;
        load("file:///root1/gone.map");
        FileSource gone = file;
        int cell = map.indexOfMatch(encoder(FEATURES, 0, X0 + 1, Y0 + 1));
        byte[] four = new byte[4];
        // The cell holds the offset of the tile record, whose 4-byte length comes before the tile
        // bytes, hence at + 4 below.
        two.readChunk(four, 4, n -> { }, cell);
        int at = new BitStream(four).readInt();
        byte[] tile = tile(FEATURES, X0 + 1, Y0 + 1);
        boolean[] wrong = { false };
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            FileSource f = t == 0 ? two : gone;
            // Each thread reads through its own FileSource, so the two sources read the same tile
            // at the same time, 2000 times each; any mismatch sets the shared flag.
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    byte[] read = new byte[tile.length];
                    f.readChunk(read, read.length, n -> { }, at + 4);
                    wrong[0] |= !Arrays.equals(tile, read);
                }
            });
            threads[t].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        assertFalse(wrong[0]);
        // After the file is deleted, a read through the old source returns -1 instead of throwing.
        new File(root, "gone.map").delete();
        assertEquals(-1, gone.readChunk(four, 4, n -> { }, cell));
    }
}
