/*
 * Always available, with a fixed name and no details; each createSource returns a new GameState on
 * the same GpsManager.
 */
package unnamed;

/**
 * The phone's own location API (JSR-179).
 */
public final class ExternalProvider extends LocationProvider2 {
    public ExternalProvider(int id, GpsManager gps) {
        super(id, gps);
    }

    public final String getName() {
        return "Location API";
    }

    public final String getDetails() {
        return null;
    }

    public final boolean isAvailable() {
        return true;
    }

    public final PositionSource createSource() {
        return new GameState(gps);
    }
}
