package unnamed;

import java.util.Vector;

/**
 * A named list of items. The list attached last is the current session that screens work on.
 */
public class ListBase {
    public static ListBase current;
    public Vector contents;
    public String name;
    /** True for a list made for one view (results, a received place), false for the favourites. */
    public boolean isTemporary;

    public ListBase(Vector contents, String name, boolean temporary) {
        this.contents = contents;
        this.name = name;
        this.isTemporary = temporary;
    }

    public static final void init() {
        current = null;
    }

    public static final void attach(EntryList list) {
        current = list;
    }
}
