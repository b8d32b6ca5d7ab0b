/*
 * One callback without arguments; it carries no data about the change.
 */
package unnamed;

public interface FixListener {
    void onFixChanged();
}
