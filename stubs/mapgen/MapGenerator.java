/*
 * Stand-in for the map server's data: makes map test data in the layouts the app's parsers read
 * (MapData.load, MapLayer.load, ResourceLoader), written with the app's own DataBuffer bit writer.
 * Usage: java mapgen.MapGenerator <folder>; each file is named by the name the app asks for it by.
 *
 * Positions are in the app's unit, degrees * 2^32 / 360 (Utils.toFixedPoint,
 * GpsManager.packCoordinate); x is latitude, y is longitude. The descriptor is the file DESCRIPTOR =
 * MapData.buildTag(1, "0", "", false) = "DX-1-0" (no caller fixes buildTag's values: map id 1, "0",
 * no map name). It has layers FEATURES (2) and NAMES (5) with steps 0..2; a step's tile size is
 * MapData.computeOffsets(layer, step, 1, 1, d) -> d[0] (30008, 60016, 120032: about 280 m of latitude
 * at step 0) and its return value is the step value 1, 2, 4 (MapData.findStep picks a step by it).
 * The tile holding a position is x = lat / size, y = lon / size (MapData.computeDeltas does this for
 * a box {minLat, minLon, maxLat, maxLon}). A tile is asked for by
 * PackedEncoder.setValues(0, false, layer, kind, 0, 0, x, y, step, null).getEncoded(): kind 1 (name
 * "G...") for FEATURES, kind 0 ("T...") for NAMES. Written: FEATURES tiles at step 0 for the 3 x 3
 * tiles X0..X0+2, Y0..Y0+2 around Stockholm (59.3293 N 18.0686 E, tile X0+1, Y0+1), and one NAMES tile
 * for that centre tile.
 * Inside a tile (MapLayer.load with layerInfo set that way) coordinates are position units relative
 * to MapLayer.bounds (= origin() here); buildRenderList gives path records (type 0 main street, 1
 * street) and point records (type 2 place, icon "b1.png"). The NAMES tile gives MapLayer.slots[i], the
 * index into MapLayer.names of the name of object i (record[5]) of the centre FEATURES tile, or -1.
 * The offline map file OFFLINE (found by IoUtil.listFiles(".map")) holds the same step-0 tiles and the
 * descriptor: a block (TileLayerIndex) per layer whose 4-byte grid cell holds the file offset of a tile
 * record, which is a 4-byte length and the tile's bytes; the descriptor's block has one cell at 0, 0
 * for layer 0, the values of new PackedEncoder(DESCRIPTOR).
 */
package mapgen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import unnamed.BitStream;
import unnamed.DataBuffer;
import unnamed.MapData;
import unnamed.PackedEncoder;
import unnamed.Utils;

public final class MapGenerator {
    public static final int FEATURES = 2, NAMES = 5, MAIN = 0, STREET = 1, PLACE = 2;
    public static final String DESCRIPTOR = MapData.buildTag(1, "0", "", false), OFFLINE = "stockholm.map";
    public static final int LAT = Utils.toFixedPoint(59.3293), LON = Utils.toFixedPoint(18.0686);
    /** The descriptor without its optional tail, so its steps come from MapData.buildSteps. */
    public static final MapData MAP = load(descriptor(false));
    public static final int T = size(0), X0 = LAT / T - 1, Y0 = LON / T - 1;
    public static final String[] NAMES_OF = { "Kungsgatan", "Sveavägen", "Drottninggatan", "Stockholm" };

    /** Bits, fields and strings, most significant bit first. */
    private static final class Out {
        final DataBuffer b = new DataBuffer(1 << 16);

        Out bits(int v, int n) {
            b.writeField(v, n);
            return this;
        }

        Out u16(int v) {
            return bits(v, 16);
        }

        Out u32(long v) {
            return bits((int) v, 32);
        }

        Out align() {
            return bits(0, -b.bitLength() & 7);
        }

        Out str(String s) {
            align().b.writeString(s);
            return this;
        }

        Out add(byte[] bytes) {
            for (byte x : bytes) {
                bits(x, 8);
            }
            return this;
        }

        byte[] bytes() {
            return Arrays.copyOf(b.data, b.length);
        }
    }

    public static MapData load(byte[] tmfd) {
        MapData m = new MapData();
        if (!m.load(new BitStream(tmfd), null)) {
            throw new IllegalStateException("descriptor not read");
        }
        return m;
    }

    public static int size(int step) {
        long[] d = new long[2];
        MAP.computeOffsets(FEATURES, step, 1, 1, d);
        return (int) d[0];
    }

    /** The tile's origin, as MapLayer.load sets its bounds: step size * index, down to its scale. */
    public static long[] origin(int step, int x, int y) {
        long[] b = new long[2];
        long scale = (int) (MAP.computeOffsets(FEATURES, step, x, y, b) * 107.17319F);
        return new long[] { scale * (b[0] / scale), scale * (b[1] / scale) };
    }

    public static PackedEncoder encoder(int layer, int step, int x, int y) {
        PackedEncoder e = new PackedEncoder();
        e.setValues(0, false, layer, layer == FEATURES ? 1 : 0, 0, 0, x, y, step, null);
        return e;
    }

    /** TileRef.read: kind, key, index; kind 0 adds the value width and kinds 0 and 3 a value. */
    private static Out ref(Out o, int kind, int key, int index) {
        return o.u16(kind).u16(key).u16(index);
    }

    private static void intRef(Out o, int key, int index, int w, int... values) {
        ref(o, 0, key, index).u16(w);
        value(o, w, values);
    }

    /** IntArrayAttribute.decode: not inherited, then one value or a list (one per step). */
    private static void value(Out o, int w, int... v) {
        o.bits(0, 1).bits(v.length > 1 ? 1 : 0, 1);
        if (v.length > 1) {
            o.bits(v.length, 5);
        }
        for (int x : v) {
            o.bits(x, w);
        }
    }

    /** NetworkStats of a SpanIndex: time, ping, throughput, delay * 20. */
    private static Out stats(Out o, long time, int ping, int tp, int delay) {
        return o.u32(time).u16(ping).u16(tp).u32(delay * 20);
    }

    /** Two filters: type PLACE shown (key 1), types 7 and 8 hidden (key 0). */
    private static void filters(Out o) {
        o.u32(2).u32(2).str("places").u16(0).u16(1).u32(1).u32(PLACE);
        o.str("hidden").u16(0).u16(0).u32(2).u32(7).u32(8);
    }

    /** The TMFD (MapData.load); full adds the optional tail: explicit steps, title, table rows. */
    public static byte[] descriptor(boolean full) {
        Out o = new Out().str("65535").u16(2);
        for (int key : new int[] { FEATURES, NAMES }) {
            // base 140 m, 140 parts, growth 2.0 per step, 3 steps (MapData.buildSteps)
            o.u16(140).u16(140).u16(0).u32(2000).u32(0).u16(3).u16(key).str(key == FEATURES ? "features" : "names");
            stats(stats(stats(o.u16(3), 0xFFFFFFFFL, 1, 100, 0), 10, 2, 200, 1), 20, 3, 300, 1);
        }
        // feature types: their children in the order tiles carry them
        o.u16(3).u16(MAIN).u16(2);
        intRef(ref(o, 2, 1, 0), 20, 1, 8, 50);
        ref(o.align().u16(STREET).u16(1), 2, 1, 0);
        ref(ref(o.align().u16(PLACE).u16(3), 1, 2, 0), 3, 4, 1).bits(0, 17);
        intRef(o, 21, 2, 4, 0);
        o.align().u16(1).u32(1700000000L).align().u16(7);
        // styles (ArgContainer): colour 7, width 13 per step, icon, align 3, background 9
        intRef(o, 7, 0, 24, 0xD04030);
        intRef(o, 13, 1, 8, 6, 4, 2);
        intRef(o, 7, 2, 24, 0x909090);
        intRef(o, 13, 3, 8, 3, 2, 1);
        ref(o, 3, 4, 4).bits(0, 1).bits(1, 16);
        intRef(o, 3, 5, 8, 5);
        intRef(o, 9, 6, 24, 0xFFFFFF);
        int[][] groups = { { 0, 1 }, { 2, 3 }, { 4, 5, 6 } };
        o.align().u16(3);
        for (int g = 0; g < 3; g++) {
            o.u16(g).u16(1).bits(g, 16).u16(groups[g].length);
            for (int a : groups[g]) {
                o.u16(a);
            }
            o.align();
        }
        o.u16(0).u32(3).u32(6).u32(5).u32(0);
        filters(o);
        if (full) {
            o.u32(0).u32(0);
            for (int key : new int[] { FEATURES, NAMES }) {
                o.u16(3);
                for (int s = 0; s < 3; s++) {
                    long[] d = new long[2];
                    int value = MAP.computeOffsets(key, s, 1, 1, d);
                    o.u32(d[0]).u16(value);
                }
            }
            o.str("Stockholm");
            filters(o);
            // table rows: key, id, enabled, locked
            o.align().u32(0).u32(2).u16(FEATURES).u32(100).bits(1, 8).bits(0, 8);
            o.u16(NAMES).u32(101).bits(0, 8).bits(1, 8).u32(3600).u32(0).u32(0);
        }
        return o.bytes();
    }

    /** Bits for v as a signed number. */
    private static int width(int v) {
        int n = v == 0 ? 0 : 1;
        while (v >> n - 1 != 0 && v >> n - 1 != -1) {
            n++;
        }
        if (n > 15) {
            throw new IllegalArgumentException("does not fit: " + v);
        }
        return n;
    }

    /**
     * One feature. A feature of the previous one's type copies it (flag 1) and starts from its last
     * point (prev {type, lat, lon}); otherwise 8 bits of type follow and it starts from (0, 0).
     */
    private static void feature(Out o, int[] prev, int type, int... p) {
        boolean copy = type == prev[0];
        int bx = copy ? prev[1] : 0, by = copy ? prev[2] : 0, n = p.length / 2;
        o.bits(copy ? 1 : 0, 1);
        if (!copy) {
            o.bits(type, 8);
        }
        int len = Math.max(width(p[0] - bx), width(p[1] - by));
        if (type == PLACE) {
            o.bits(len, 4).bits(p[0] - bx, len).bits(p[1] - by, len).bits(0, 1).bits(1, 16);
            value(o, 4, 3);
        } else {
            int w = 32 - Integer.numberOfLeadingZeros(n), dxw = 0, dyw = 0;
            for (int i = 2; i < p.length; i += 2) {
                dxw = Math.max(dxw, width(p[i] - p[i - 2]));
                dyw = Math.max(dyw, width(p[i + 1] - p[i - 1]));
            }
            o.bits(w, 4).bits(n, w).bits(len, 4).bits(p[0] - bx, len).bits(p[1] - by, len).bits(dxw, 4).bits(dyw, 4);
            for (int i = 2; i < p.length; i += 2) {
                o.bits(p[i] - p[i - 2], dxw).bits(p[i + 1] - p[i - 1], dyw);
            }
            if (type == MAIN) {
                value(o, 8, 50);
            }
        }
        prev[0] = type;
        prev[1] = p[p.length - 2];
        prev[2] = p[p.length - 1];
    }

    /**
     * A step-0 tile: for FEATURES a main street across at 0.3 T, two streets and a place in the
     * middle, plus a place at Stockholm in the centre tile; for NAMES the names of those.
     */
    public static byte[] tile(int layer, int x, int y) {
        Out o = new Out();
        if (layer == NAMES) {
            o.bits(3, 4).bits(3, 4).bits(5, 3).bits(4, 3).bits(4, 3);
            o.bits(0, 3).bits(0, 3).bits(1, 3).bits(1, 3).bits(2, 3).bits(2, 3).bits(4, 3).bits(3, 3);
            for (String s : NAMES_OF) {
                o.str(s);
            }
        } else {
            boolean centre = x == X0 + 1 && y == Y0 + 1;
            long[] b = origin(0, x, y);
            int h = T / 2, q = T * 3 / 10, r = T * 3 / 4;
            int[] prev = { -1, 0, 0 };
            o.bits(centre ? 5 : 4, 31);
            feature(o, prev, MAIN, q, 0, q, h, q, T);
            feature(o, prev, STREET, 0, h, h, h, T, h);
            feature(o, prev, STREET, r, T, r, h, r, 0);
            feature(o, prev, PLACE, h, h);
            if (centre) {
                feature(o, prev, PLACE, (int) (LAT - b[0]), (int) (LON - b[1]));
            }
        }
        return o.align().u32(604800).u16(layer == FEATURES ? 1 : 0).bytes();
    }

    /** Header "storkafinger", body, the blocks' grids, then the tile records. */
    public static byte[] offlineMap(boolean flagged) {
        byte[] file = new byte[0];
        for (int pass = 0, h = 0; pass < 2; pass++) {
            Out body = new Out().u32(file.length).str("Stockholm").u32(0).u16(0).u16(1);
            body.u16(1).u16('D').u16(1).u32(X0).u32(Y0).u32(256).u32(3).u32(3).u32(X0).u32(Y0).u32(0);
            body.u16(flagged ? 1 : 0).u16(3).u32(h).u32(X0).u32(X0 + 2).u32(Y0).u32(Y0 + 2).u16(1).u16(FEATURES).u32(0).u32(0);
            body.u32(h + 36).u32(X0 + 1).u32(X0 + 1).u32(Y0 + 1).u32(Y0 + 1).u16(1).u16(NAMES).u32(0).u32(0);
            body.u32(h + 40).u32(0).u32(0).u32(0).u32(0).u16(1).u16(0).u32(0).u32(0);
            byte[] b = body.bytes();
            h = 21 + b.length;
            Out cells = new Out(), records = new Out();
            for (int i = 0; i < 11; i++) {
                byte[] t = i < 9 ? tile(FEATURES, X0 + i / 3, Y0 + i % 3) : i < 10 ? tile(NAMES, X0 + 1, Y0 + 1) : descriptor(true);
                cells.u32(h + 44 + records.bytes().length);
                records.u32(t.length).add(t);
            }
            file = new Out().str("storkafinger").u16(1).u16(0).u32(b.length).add(b).add(cells.bytes()).add(records.bytes()).bytes();
        }
        return file;
    }

    private static void write(File dir, String name, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
        System.out.println(name + " " + data.length);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        dir.mkdirs();
        write(dir, DESCRIPTOR, descriptor(true));
        for (int i = 0; i < 9; i++) {
            write(dir, encoder(FEATURES, 0, X0 + i / 3, Y0 + i % 3).getEncoded(), tile(FEATURES, X0 + i / 3, Y0 + i % 3));
        }
        write(dir, encoder(NAMES, 0, X0 + 1, Y0 + 1).getEncoded(), tile(NAMES, X0 + 1, Y0 + 1));
        write(dir, OFFLINE, offlineMap(false));
    }
}
