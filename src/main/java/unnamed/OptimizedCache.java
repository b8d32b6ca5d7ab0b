/*
 * An EntryList whose constructor hands its size straight to EntryList and adds nothing else.
 */
package unnamed;

public final class OptimizedCache extends EntryList {
    public OptimizedCache(int size) {
        super(size);
    }
}
