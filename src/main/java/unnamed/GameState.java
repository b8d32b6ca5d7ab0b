package unnamed;

/**
 * The position source of the phone's location API that LocationReporter reports for.
 */
public final class GameState implements PositionSource {
    public final GpsManager gps;

    public GameState(GpsManager gps) {
        this.gps = gps;
    }

    public final void acquire() {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }

    public final void release() {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }
}
