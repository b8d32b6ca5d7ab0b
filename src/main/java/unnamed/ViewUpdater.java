/*
 * Sorts a Vector of Records in place by insertion, using Record.compareTo; an element moves only
 * past strictly greater ones, so equal records keep their order.
 */
package unnamed;

import java.util.Vector;

public final class ViewUpdater {
    /**
     * Puts the records back in their list order.
     */
    public static final void sort(Vector contents) {
        for (int i = 1; i < contents.size(); i++) {
            Record r = (Record) contents.elementAt(i);
            int j = i - 1;
            while (j >= 0 && r.compareTo(contents.elementAt(j)) < 0) {
                j--;
            }
            contents.removeElementAt(i);
            contents.insertElementAt(r, j + 1);
        }
    }
}
