/*
 * Holds a fixed name, description, x, y and heading as a Descriptor. Every field is final and set
 * once by the constructor, and the type and level it reports are always 0.
 */
package unnamed;

/**
 * A position taken from a fix, standing in for a route.
 */
public final class PositionSnapshot implements Descriptor {
    public final String name;
    public final String description;
    public final int x;
    public final int y;
    public final short heading;

    public PositionSnapshot(String name, String description, int x, int y, short heading) {
        this.name = name;
        this.description = description;
        this.x = x;
        this.y = y;
        this.heading = heading;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Always 0, the same type Record reports for a place made on the phone.
     */
    public final int getType() {
        return 0;
    }

    public final int getLevel() {
        return 0;
    }
}
