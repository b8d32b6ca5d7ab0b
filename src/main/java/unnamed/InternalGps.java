package unnamed;

/**
 * The source GpsManager swaps in while the route screen is away.
 */
public final class InternalGps implements PositionSource {
    private static InternalGps instance;
    public boolean active;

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
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }

    public final void release() {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }
}
