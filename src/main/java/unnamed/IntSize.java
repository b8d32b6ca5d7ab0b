/*
 * Immutable pair of int coordinates, lat then lon, set once.
 */
package unnamed;

public final class IntSize {
    public final int lat;
    public final int lon;

    public IntSize(int lat, int lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
