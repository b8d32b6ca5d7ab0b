package unnamed;

import java.util.Vector;

public final class DataSession {
    private static final Vector names = new Vector();

    /**
     * The index of a map image by its name, given out in the order names are first asked for.
     */
    public static final synchronized int getImageIndex(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            names.addElement(name);
            i = names.size() - 1;
        }
        return i;
    }
}
