/*
 * A stored place holding a title, subtitle, x and y coordinates, and rows of text, exposed through
 * several getters under more than one name. The constructor sets state to 0 for origin 0 and to 2
 * for any other origin. A record counts as enabled unless its state is 1. Records sort by title,
 * ignoring case.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A stored place. origin is 0 for one made on the phone and 1 for one from the server; state is
 * what the index says of it (0 added, 1 removed, 2 kept).
 */
public final class Record implements Item2 {
    public byte origin;
    public int id;
    public String title;
    public String subtitle;
    public int x;
    public int y;
    public String[][] rows;
    public int slot = -1;
    public int state;
    private Image image;

    public Record(byte origin, int id, String title, String subtitle, int x, int y, String[][] rows) {
        this.origin = origin;
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.x = x;
        this.y = y;
        this.rows = rows;
        this.state = origin == 0 ? 0 : 2;
    }

    /**
     * Comparing with anything but a Record throws ClassCastException, and a null title throws
     * NullPointerException. Example: "apple" sorts before "Banana" because both are lowercased
     * first.
     */
    public final int compareTo(Object o) {
        return title.toLowerCase().compareTo(((Record) o).title.toLowerCase());
    }

    public final String getName() {
        return title;
    }

    public final String getDescription() {
        return subtitle;
    }

    public final int getType() {
        return origin;
    }

    public final int getLevel() {
        return 0;
    }

    public final boolean isEnabled() {
        return state != 1;
    }

    public final String[][] getRows() {
        return rows;
    }

    public final String getLabel() {
        return title;
    }

    public final Image getImage() {
        return image;
    }

    public final void setImage(Image img) {
        image = img;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return subtitle;
    }

    /**
     * x is served as the latitude and y as the longitude.
     */
    public final int getLat() {
        return x;
    }

    public final int getLon() {
        return y;
    }
}
