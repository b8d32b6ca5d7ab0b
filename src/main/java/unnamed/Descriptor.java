/*
 * Read-only view of a named item's description, type and level.
 */
package unnamed;

public abstract interface Descriptor {
    public abstract String getName();

    public abstract String getDescription();

    public abstract int getType();

    public abstract int getLevel();
}
