/*
 * Holds one mutable int type code, set at construction.
 */
package unnamed;

public final class TerrainType {
    public int type;

    public TerrainType(int type) {
        this.type = type;
    }
}
