/*
 * Each paint takes the centre from the GPS fix while following or while none is known, and turns
 * the visible rectangle into a range of tiles. It draws every loaded tile twice so all areas and
 * lines lie under points and labels. Position units become pixels by dividing by unit. load hooks
 * the canvas to the tile cache and this screen to GpsManager for repaints; cleanUp, which onLeave
 * runs, unhooks both.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map (screens 2, 20, 22 and 28): the tiles of the cache around the centre, drawn from the
 * records of MapLayer.buildRenderList, with the item to show and the position. Opened with
 * viewMode 6, or returnCode 6 from the route status, it follows the position; an event of type 3
 * centres it on its item. The arrow keys move the map, fire goes back to the position.
 */
public final class MapScreen extends BaseScreen implements FixListener {
    /** The step of the tiles shown, and the pixels a tile spans. */
    private static final int STEP = 0, TILE_PIXELS = 96;
    /** The centre, kept from one opening to the next; 0 until known. */
    private static int lat, lon;
    /**
     * The last map descriptor drawn, static so a later opening can draw tiles while the cache has
     * none.
     */
    private static MapData shown;
    private final Hashtable icons = new Hashtable();
    private final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            draw(g, getWidth(), getHeight());
        }

        protected void keyPressed(int key) {
            handleKeyEvent(key, 0);
        }
    };
    private boolean follow;
    private IntSize item;
    private Image itemIcon;
    /** Position units a pixel spans. */
    private int unit;

    public MapScreen() {
        canvas.setTitle(messages.get((short) 430));
        canvas.addCommand(backCommand);
        canvas.setCommandListener(this);
    }

    public final boolean load() {
        // returnCode is cleared so the route status's request to follow applies to this opening
        // only.
        follow = game.viewMode == 6 || game.returnCode == 6;
        game.returnCode = 0;
        // The event carries the item's position, its icon and whether to centre on it; without
        // one, the static centre from the last opening stays.
        Object[] e = game.eventQueue.take(3);
        if (e != null) {
            item = (IntSize) e[1];
            itemIcon = (Image) e[2];
            if (e[3] == Boolean.TRUE) {
                lat = item.lat;
                lon = item.lon;
                follow = false;
            }
        }
        game.tileCache.view = canvas;
        game.gpsManager.listener = this;
        return true;
    }

    public final Displayable getDisplayable() {
        return canvas;
    }

    public final void onFixChanged() {
        canvas.repaint();
    }

    /** Stops the repaints of this map. */
    public final void cleanUp() {
        game.tileCache.view = null;
        game.gpsManager.listener = null;
    }

    public final void onLeave() {
        cleanUp();
        super.onLeave();
    }

    public final boolean handleKeyEvent(int key, int repeat) {
        if (super.handleKeyEvent(key, repeat)) {
            return true;
        }
        // A pan step is a third of the height in position units: height 240 and unit 50 give 80 *
        // 50 = 4000. It is 0 before the first draw sets unit.
        int a = canvas.getGameAction(key), d = canvas.getHeight() / 3 * unit;
        if (a == Canvas.FIRE) {
            follow = true;
        } else if (a == Canvas.UP || a == Canvas.DOWN) {
            lat += a == Canvas.UP ? d : -d;
        } else if (a == Canvas.LEFT || a == Canvas.RIGHT) {
            lon += a == Canvas.RIGHT ? d : -d;
        } else {
            return false;
        }
        // An arrow move ends following, else the next draw would snap back to the fix.
        follow &= a == Canvas.FIRE;
        canvas.repaint();
        return true;
    }

    final void draw(Graphics g, int w, int h) {
        g.setColor(0xF2EFE9);
        g.fillRect(0, 0, w, h);
        GpsManager gps = game.gpsManager;
        // A lat of 0 means no centre yet; lastFixTime 0 means no fix, so the centre is then left
        // alone.
        if ((follow || lat == 0) && gps.lastFixTime != 0) {
            lat = gps.posX;
            lon = gps.posY;
        }
        RequestQueue cache = game.tileCache;
        MapData map = cache.getMap();
        short note = map == null ? (short) 900 : 0;
        // the last descriptor gives the tiles to ask for while the cache fetches it again
        shown = map = map != null ? map : shown;
        if (map != null) {
            int id = map.typeIdAt(0), names = map.entryCount > 1 ? map.typeIdAt(1) : -1;
            long[] d = new long[2];
            // d[0] is the position span of one tile at STEP: with d[0] 9600 a pixel spans 9600 /
            // 96 = 100 units.
            map.computeOffsets(id, STEP, 1, 1, d);
            unit = (int) d[0] / TILE_PIXELS;
            // With offsetX 10, width 4 and d[0] 9600, lat becomes (20 + 4) * 9600 / 2 = 115200.
            if (lat == 0 && !cache.files.isEmpty()) {
                // the middle of the first map file's tiles
                ResourceLoader f = (ResourceLoader) ((Object[]) cache.files.elementAt(0))[0];
                lat = (int) ((2 * f.offsetX + f.width) * d[0] / 2);
                lon = (int) ((2 * f.offsetY + f.height) * d[0] / 2);
            }
            if (lat == 0) {
                note = 901;
            } else {
                // The screen rectangle in position units, lat over the height and lon over the
                // width, becomes the inclusive tile range r[0]..r[2] by r[1]..r[3].
                int[] r = map.computeDeltas(new int[] { lat - h / 2 * unit, lon - w / 2 * unit, lat + h / 2 * unit,
                        lon + w / 2 * unit }, id, STEP);
                for (int pass = 0; pass < 2; pass++) {
                    for (int x = r[0]; x <= r[2]; x++) {
                        for (int y = r[1]; y <= r[3]; y++) {
                            MapLayer l = cache.getLayer(tile(id, 1, x, y));
                            if (l != null) {
                                drawLayer(g, map, l, names < 0 ? null : cache.getLayer(tile(names, 0, x, y)), pass, w, h);
                            }
                        }
                    }
                }
            }
        }
        int x = w / 2, y = h / 2;
        if (item != null && unit > 0) {
            // Pixels grow right with lon and down against lat: 500 units north at unit 100 is 5
            // pixels up.
            mark(g, itemIcon, x + (item.lon - lon) / unit, y - (item.lat - lat) / unit, 0xD00000);
        }
        if (gps.lastFixTime != 0 && unit > 0) {
            g.setColor(0x2060F0);
            g.drawArc(x + (gps.posY - lon) / unit - 6, y - (gps.posX - lat) / unit - 6, 12, 12, 0, 360);
        }
        if (note != 0) {
            g.setColor(0);
            g.drawString(messages.get(note), x, 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private static PackedEncoder tile(int layer, int kind, int x, int y) {
        PackedEncoder e = new PackedEncoder();
        e.setValues(0, false, layer, kind, 0, 0, x, y, STEP, null);
        return e;
    }

    /** Pass 0 draws the paths and areas, pass 1 the points and the names. */
    private void drawLayer(Graphics g, MapData map, MapLayer l, MapLayer names, int pass, int w, int h) {
        Vector list = l.lastResult != null ? l.lastResult : l.buildRenderList(map);
        // Screen position of the tile's origin, bounds[0] in lat and bounds[1] in lon; record
        // coordinates are offsets from it.
        int ox = w / 2 + (int) (l.bounds[1] - lon) / unit, oy = h / 2 + (int) (lat - l.bounds[0]) / unit;
        for (int i = 0; list != null && i < list.size(); i++) {
            int[] r = (int[]) list.elementAt(i);
            // r[0] -3 is a point with its one pair at 7 (lat) and 9 (lon); any other is a path of
            // pairs from 11, so 17 ints give 3 vertices.
            int n = r[0] == -3 ? 1 : (r.length - 11) / 2, m = r[0] == -3 ? 7 : 11;
            int[] xs = new int[n], ys = new int[n];
            for (int k = 0; k < n; k++) {
                ys[k] = oy - r[m + 2 * k] / unit;
                xs[k] = ox + r[m + 2 * k + (r[0] == -3 ? 2 : 1)] / unit;
            }
            if (pass == 0 && r[0] != -3) {
                // A negative r[1] marks an area filled in colour -r[1] with a 1 pixel outline;
                // above 1 it is the line width, and r[2] the line colour.
                if (r[1] < 0) {
                    g.setColor(-r[1]);
                    fill(g, xs, ys, h);
                }
                g.setColor(r[2]);
                for (int k = 1; k < n; k++) {
                    line(g, xs[k - 1], ys[k - 1], xs[k], ys[k], r[1] > 1 ? r[1] : 1);
                }
            } else if (pass == 1) {
                if (r[0] == -3) {
                    // A point draws icon r[1], or a dark dot when it is negative.
                    mark(g, r[1] < 0 ? null : icon(r[1]), xs[0], ys[0], 0x202020);
                }
                // r[5] indexes the names layer's slots; a label is drawn right of the middle
                // vertex only when the slot exists and is mapped.
                if (names != null && r[5] < names.slots.length && names.slots[r[5]] >= 0) {
                    g.setColor(0);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.drawString(names.names[names.slots[r[5]]], xs[n / 2] + 6, ys[n / 2], Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        }
    }

    private Image icon(int index) {
        Object o = icons.get(new Integer(index));
        if (o == null) {
            Image img = messages.getIcon(index);
            icons.put(new Integer(index), o = img != null ? (Object) img : Boolean.FALSE);
        }
        return o instanceof Image ? (Image) o : null;
    }

    private static void mark(Graphics g, Image img, int x, int y, int colour) {
        if (img != null) {
            g.drawImage(img, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(colour);
            g.fillArc(x - 4, y - 4, 9, 9, 0, 360);
        }
    }

    private static void line(Graphics g, int x1, int y1, int x2, int y2, int w) {
        // A width under 2 or a zero length falls back to a 1 pixel line, which also avoids
        // dividing by zero.
        double len = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        if (w < 2 || len == 0) {
            g.drawLine(x1, y1, x2, y2);
            return;
        }
        // Half-width normal: (0,0) to (10,0) with w 4 gives ox 0 and oy 2. The triangles cover y
        // -2 to 2, and the arcs round the ends.
        int ox = (int) ((y1 - y2) * w / (2 * len)), oy = (int) ((x2 - x1) * w / (2 * len));
        g.fillTriangle(x1 + ox, y1 + oy, x2 + ox, y2 + oy, x2 - ox, y2 - oy);
        g.fillTriangle(x1 + ox, y1 + oy, x1 - ox, y1 - oy, x2 - ox, y2 - oy);
        g.fillArc(x1 - w / 2, y1 - w / 2, w, w, 0, 360);
        g.fillArc(x2 - w / 2, y2 - w / 2, w, w, 0, 360);
    }

    /** Fills the polygon row by row between pairs of edge crossings (even-odd). */
    private static void fill(Graphics g, int[] xs, int[] ys, int h) {
        int n = xs.length;
        int[] cross = new int[n];
        for (int y = 0; y < h; y++) {
            int c = 0;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                // Comparing both ends with > counts a shared vertex once and never a horizontal
                // edge, so the division never meets zero.
                if ((ys[i] > y) != (ys[j] > y)) {
                    int x = xs[i] + (y - ys[i]) * (xs[j] - xs[i]) / (ys[j] - ys[i]);
                    int k = c++;
                    for (; k > 0 && cross[k - 1] > x; k--) {
                        cross[k] = cross[k - 1];
                    }
                    cross[k] = x;
                }
            }
            // Pairs of crossings bound the inside spans; rows run only over 0..h-1, so nothing is
            // filled off screen vertically.
            for (int k = 0; k + 1 < c; k += 2) {
                g.drawLine(cross[k], y, cross[k + 1], y);
            }
        }
    }
}
