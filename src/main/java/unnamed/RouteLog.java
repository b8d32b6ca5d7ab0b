package unnamed;

/**
 * Times of the route screen: when it started logging and how long it was paused.
 */
public final class RouteLog {
    public long started;
    public long pausedAt;

    public final void reset() {
        started = System.currentTimeMillis();
        pausedAt = 0;
    }

    public final void pause() {
        pausedAt = System.currentTimeMillis();
    }
}
