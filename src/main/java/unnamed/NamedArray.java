/*
 * Pairs an entry array with a label and a separately stored count. The count is not checked
 * against the array length, and getEntry indexes the array directly.
 */
package unnamed;

public final class NamedArray {

    private final ArrayEntry[] entries;
    public final int count;
    public final String label;

    public NamedArray(ArrayEntry[] entries, int count, String label) {
        this.entries = entries;
        this.count = count;
        this.label = label;
    }

    public final ArrayEntry getEntry(int index) {
        return entries[index];
    }
}
