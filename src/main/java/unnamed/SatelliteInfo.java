package unnamed;

/**
 * One satellite of the receiver's view. update takes the sentence's values; refresh makes them
 * the shown ones, clear marks all unseen before a new round, reset forgets one.
 */
public final class SatelliteInfo {
    public short elevation, azimuth, signal;
    public boolean visible;
    private short newElevation, newAzimuth, newSignal;
    private boolean seen;

    public final void update(short elevation, short azimuth, short signal) {
        newElevation = elevation;
        newAzimuth = azimuth;
        newSignal = signal;
        seen = true;
    }

    public final void reset() {
        seen = false;
        visible = false;
    }

    public final void clear() {
        seen = false;
    }

    public final void refresh() {
        visible = seen;
        if (seen) {
            elevation = newElevation;
            azimuth = newAzimuth;
            signal = newSignal;
        }
    }
}
