package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * The source GpsManager swaps in while the application is paused on the route screen
 * (switchToInternal): the phone's location API, whose fixes go to updateFix in fixed point. It
 * only starts while active (resumeInternal sets that, suspendInternal clears it).
 */
public final class InternalGps implements PositionSource, LocationListener {
    private static InternalGps instance;
    public boolean active;
    private LocationProvider provider;

    public static final InternalGps getInstance() {
        if (instance == null) {
            instance = new InternalGps();
        }
        return instance;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void acquire() {
        if (active) {
            try {
                provider = LocationProvider.getInstance(null);
            } catch (LocationException e) {
                provider = null;
            }
            if (provider != null) {
                provider.setLocationListener(this, 1, -1, -1);
            }
        }
    }

    public final void release() {
        if (provider != null) {
            provider.setLocationListener(null, -1, -1, -1);
            provider = null;
        }
    }

    public final void locationUpdated(LocationProvider p, Location location) {
        if (location.isValid()) {
            QualifiedCoordinates c = location.getQualifiedCoordinates();
            GpsManager.getInstance().updateFix(this, Utils.toFixedPoint(c.getLatitude()),
                    Utils.toFixedPoint(c.getLongitude()), Utils.toShort(location.getSpeed()), (short) location.getCourse());
        }
    }

    public final void providerStateChanged(LocationProvider p, int state) {
    }
}
