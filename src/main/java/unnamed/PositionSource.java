package unnamed;

/**
 * A source of positions that GpsManager takes while it is current.
 */
public interface PositionSource {
    void acquire();

    void release();
}
