package unnamed;

import java.util.Vector;

/**
 * A named list of items. The list attached last is the current session that screens work on.
 */
public class ListBase {
    public static ListBase current;
    public Vector contents;
    public String name;
    public boolean isEnabled;

    public ListBase(Vector contents, String name, boolean enabled) {
        this.contents = contents;
        this.name = name;
        this.isEnabled = enabled;
    }

    public static final void init() {
        current = null;
    }

    public static final void attach(EntryList list) {
        current = list;
    }
}
