package unnamed;

import java.util.Vector;

/**
 * A growable list of strings or other objects; size is the number held.
 */
public class Sink {
    public int size;
    public final Vector elements = new Vector();

    public final void add(String s) {
        accept(s);
    }

    public final void accept(Object o) {
        elements.addElement(o);
        size = elements.size();
    }

    public final void copyInto(Object[] target) {
        elements.copyInto(target);
    }
}
