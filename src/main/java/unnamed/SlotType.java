/*
 * Wraps one fixed int id; new search lists use id 0.
 */
package unnamed;

public final class SlotType {
    public final int id;

    public SlotType(int id) {
        this.id = id;
    }
}
