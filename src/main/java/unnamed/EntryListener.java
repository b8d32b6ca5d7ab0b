/*
 * Callbacks for a record added at an index and for an index removed.
 */
package unnamed;

public interface EntryListener {
    void onInserted(int index, Record record);

    void onRemoved(int index);
}
