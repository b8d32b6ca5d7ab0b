/*
 * A Sink that copies its elements into a caller's array and returns it.
 */
package unnamed;

public final class StringList extends Sink {
    public final Object[] toArray(Object[] target) {
        copyInto(target);
        return target;
    }
}
