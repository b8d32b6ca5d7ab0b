package unnamed;

import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

/**
 * The position source of the phone's location API that LocationReporter reports for: acquire
 * gets a JSR-179 provider and starts a LocationTracker on it, release ends it.
 */
public final class GameState implements PositionSource {
    public final GpsManager gps;
    private LocationProvider provider;
    private LocationTracker tracker;

    public GameState(GpsManager gps) {
        this.gps = gps;
    }

    public final void acquire() {
        try {
            provider = LocationProvider.getInstance(null);
        } catch (LocationException e) {
            provider = null;
        }
        if (provider == null) {
            gps.setSignal(this, GpsManager.STATE_NOT_FOUND);
            return;
        }
        tracker = new LocationTracker(gps, this);
        tracker.onAvailable(provider);
    }

    public final void release() {
        if (tracker != null) {
            tracker.onUnavailable(provider);
            tracker = null;
        }
    }
}
