/*
 * Tests the reading of generated map data: the descriptor's steps, cells, filters and table rows,
 * tiles turned into render records and name slots, and the encoded tile names. read and layer
 * parse MapGenerator output and fail the test at once if loading reports false.
 */
package unnamed;

import static mapgen.MapGenerator.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class MapTest {
    static MapData read(byte[] tmfd) {
        MapData m = new MapData();
        assertTrue(m.load(new BitStream(tmfd), null));
        return m;
    }

    static MapLayer layer(MapData m, int kind, int x, int y) {
        MapLayer l = new MapLayer();
        l.layerInfo = encoder(kind, 0, x, y);
        assertTrue(l.load(new BitStream(tile(kind, x, y)), m, false));
        return l;
    }

    @Test
    public void descriptorAnswersStepsCellsFiltersAndRows() {
        MapData m = read(descriptor(false)), full = read(descriptor(true));
        long[] d = new long[2], e = new long[2];
        assertEquals(2, m.computeOffsets(FEATURES, 1, 3, 4, d));
        // Both descriptors, with and without the extra fields, give the same two offsets.
        assertArrayEquals(new long[] { 3 * 60016, 4 * 60016 }, d);
        assertEquals(2, full.computeOffsets(FEATURES, 1, 3, 4, e));
        assertArrayEquals(d, e);
        // Multiples of 30008 come back as the multiple, so 60016 gives 2, while -1 passes through.
        assertArrayEquals(new int[] { -1, 1, 2, 3 }, m.computeDeltas(new int[] { -1, 30008, 60016, 90024 }, NAMES, 0));
        // Step boundaries: 2 is in step 0, 3 is in step 1, and 9 is in step 2.
        assertEquals(0, m.findStep(0, 2));
        assertEquals(1, m.findStep(0, 3));
        assertEquals(2, m.findStep(0, 9));
        // the first filter holding a type decides; each filter keeps its own values
        assertTrue(m.isAllowed(PLACE) && m.isAllowed(1));
        assertFalse(m.isAllowed(7) || m.isAllowed(8));
        assertEquals(3, m.getCell(FEATURES, 1, 0).ping);
        assertEquals(1, m.getCell(FEATURES, 1, 2).ping);
        // Cell 3 has no entry, so getCell gives null.
        assertNull(m.getCell(FEATURES, 1, 3));
        assertEquals(2, m.getCellValue(2, 1, NAMES));
        assertEquals(1, m.groups[MAIN].size());
        assertTrue(full.isEnabledAt(FEATURES) && full.isLocked(NAMES));
        assertFalse(full.isEnabledAt(NAMES) || full.isLocked(FEATURES));
        assertEquals(101, full.getIdAt(NAMES));
        assertEquals(3600, full.getTimeOffset());
        // table rows in another order than the types: each type keeps its own row's id
        byte[] swapped = descriptor(true);
        // The table rows start 28 bytes before the end, and the first two 8-byte rows are swapped.
        int rows = swapped.length - 28;
        byte[] first = Arrays.copyOfRange(swapped, rows, rows + 8);
        System.arraycopy(swapped, rows + 8, swapped, rows, 8);
        System.arraycopy(first, 0, swapped, rows + 8, 8);
        assertEquals(101, read(swapped).getIdAt(NAMES));
        // a descriptor that ends before its filters hides no type
        assertTrue(read(Arrays.copyOf(descriptor(false), descriptor(false).length - 50)).isAllowed(7));
        // an attribute that takes its value from a given one
        IntArrayAttribute given = new IntArrayAttribute(0, 0, 8), taken = new IntArrayAttribute(0, 0, 8);
        // taken is decoded with given as its base and takes its value, 42, from it.
        given.decode(0, new BitStream(new byte[] { 0x0A, (byte) 0x80 }), null, null);
        taken.decode(0, new BitStream(new byte[] { (byte) 0x80 }), null, given);
        assertEquals(42, taken.getValue(0));
    }

    @Test
    public void tilesGiveRenderRecordsAndNames() {
        MapData m = read(descriptor(true));
        int x = X0 + 1, y = Y0 + 1, h = T / 2, q = T * 3 / 10, r = T * 3 / 4;
        MapLayer f = layer(m, FEATURES, x, y);
        long[] o = origin(0, x, y);
        // The layer's bounds equal the tile origin, and the tile contains LAT, LON.
        assertArrayEquals(o, f.bounds);
        assertTrue(o[0] <= LAT && LAT < o[0] + T && o[1] <= LON && LON < o[1] + T);
        assertEquals(604800, f.expiry);
        Vector v = f.buildRenderList(m);
        assertEquals(5, v.size());
        // path: type, width at step 0, colour, default, align, object, group, x range, y range, points
        assertArrayEquals(new int[] { 0, 6, 0xD04030, 16777216, 13, 0, 0, q, q, 0, T, q, 0, q, h, q, T },
                (int[]) v.elementAt(0));
        // Record 2 is a path of type 1 spanning the full tile height at x = r, 3T/4; record 1 is
        // not checked.
        assertArrayEquals(new int[] { 1, 3, 0x909090, 16777216, 13, 2, 1, r, r, 0, T, r, T, r, h, r, 0 },
                (int[]) v.elementAt(2));
        int icon = DataSession.getImageIndex("b1.png"), a = (int) (LAT - o[0]), b = (int) (LON - o[1]);
        // Records 3 and 4 carry the icon of b1.png; record 3 sits at h, h, and record 4 at LAT,
        // LON less the origin, a and b.
        assertArrayEquals(new int[] { -3, icon, 0, PLACE, 5, 3, 0xFFFFFF, h, h, h, h, h, h }, (int[]) v.elementAt(3));
        assertArrayEquals(new int[] { -3, icon, 0, PLACE, 5, 4, 0xFFFFFF, a, a, b, b, a, b }, (int[]) v.elementAt(4));

        MapLayer n = layer(m, NAMES, x, y);
        assertArrayEquals(new int[] { 0, 1, 2, -1, 3 }, n.slots);
        assertArrayEquals(NAMES_OF, n.names);
        assertEquals(0, n.kind);
        // A layer mode of 9 makes the same tile fail to load.
        n.layerInfo.mode = 9;
        assertFalse(n.load(new BitStream(tile(NAMES, x, y)), m, false));

        // a street style without a line colour draws the street in colour 0
        ((TileFeature) m.groups[MAIN].lastElement()).children.removeElementAt(0);
        // After the style change the layer's result is cleared so buildRenderList builds it anew,
        // and the first record's colour field, index 2, is 0.
        f.clearResult();
        assertEquals(0, ((int[]) f.buildRenderList(m).elementAt(0))[2]);
    }

    @Test
    public void encoderNamesTiles() {
        PackedEncoder e = new PackedEncoder();
        e.setValues(0, false, FEATURES, 1, 0, 0, 23587, 7183, 0, null);
        assertEquals("G+0ADi50+E", e.getEncoded());
        // a route layer (mode 1) appends its TileKey; x_y is hex
        e.setValues(2, true, 1, 0, 17, 70, 300, 5, 3, new TileKey("1a_ff"));
        String route = e.getEncoded();
        e.setValues(2, true, 1, 0, 17, 70, 300, 5, 3, new TileKey(26, 255));
        // TileKey("1a_ff") reads the hex x_y as 26 and 255, so it encodes the same as TileKey(26,
        // 255), while 254 gives another name.
        assertEquals(route, e.getEncoded());
        e.setValues(2, true, 1, 0, 17, 70, 300, 5, 3, new TileKey(26, 254));
        assertNotEquals(route, e.getEncoded());
        BitStream bits = new BitStream(new byte[8]);
        // write returns the bits written, 64 for two ints, which read back as 26 and -1.
        assertEquals(64, new TileKey(26, -1).write(bits));
        assertEquals(26, bits.readInt());
        assertEquals(-1, bits.readInt());
    }
}
