/*
 * Base for the screen that shows a route's origin and destination status. app.state holds the
 * origin mode: 0 for no origin, 1 for an origin from app.route, 2 for an origin from the GPS fix.
 * refresh and refreshDestination work out the text and pass it to the abstract showStatus and
 * showDestination. setOriginFromFix builds a PositionSnapshot and remembers it in lastSnapshot, so
 * refresh can tell a fix-based origin from a chosen one. checkConnection runs shouldFail and then
 * resume.
 */
package unnamed;

public abstract class RouteStatusScreen extends BaseScreen {
    public boolean active;
    /**
     * Static, so it is shared by all instances; refresh compares it with app.route using equals.
     */
    private static Descriptor lastSnapshot;
    public GpsManager gps;
    public StringBuffer statusText;

    public RouteStatusScreen() {
        this.statusText = new StringBuffer(30);
        this.gps = app.gpsManager;
    }

    /**
     * In state 2 with no route, the origin is rebuilt from the fix. A non-null result from
     * checkRoute moves to screen 13 with nextScreen 3.
     */
    public final void onEnter() {
        this.gps.resumeInternal();
        app.statusLog.reset();
        if (app.state == 2 && app.route == null) {
            this.setOriginFromFix();
        }
        Descriptor pending = app.checkRoute();
        if (pending != null) {
            app.resumed = 0;
            app.nextScreen = 3;
            navigator.show(13, true);
        }
    }

    /**
     * Works only with an active route; before screen 2 is shown, returnCode is set to 6.
     */
    public final void navigate(int screenId) {
        if (app.activeRoute != null) {
            if (screenId == 2) {
                app.returnCode = 6;
            }
            navigator.show(screenId, true);
        } else {
            navigator.show(messages.get((short)66), messages.get((short)67));
        }
    }

    /**
     * Returns true only when there is no internal GPS, the manager is not idle and a fix exists.
     * In that case state becomes 2 and the route is cleared. The other cases show a message: 201
     * and 202 when idle, 145 and 146 when there is no fix, 304 and 305 with internal GPS.
     */
    public final boolean tryResume() {
        if (!this.gps.hasInternalGps()) {
            if (this.gps.isIdle()) {
                navigator.show(messages.get((short)201), messages.get((short)202), 4);
            } else if (this.gps.lastFixTime != 0L) {
                app.state = 2;
                app.setRoute((Descriptor)null);
                return true;
            } else {
                navigator.show(messages.get((short)145), messages.get((short)146));
            }
        } else {
            navigator.show(messages.get((short)304), messages.get((short)305));
        }
        return false;
    }

    /**
     * Returns false only when not connected. Otherwise it refreshes a fix origin, checks the
     * route, moves to screen 13 and returns true.
     */
    public final boolean resume() {
        if (!app.connected) {
            return false;
        }
        if (app.state == 2) {
            this.setOriginFromFix();
        }
        if (this.gps.hasInternalGps()) {
            this.gps.resumeInternal();
        }
        app.checkRoute();
        app.resumed = 0;
        app.nextScreen = 3;
        navigator.show(13, true);
        return true;
    }

    /**
     * Does nothing without a fix (lastFixTime 0). A fix older than 60000 ms gets message 147, a
     * space and the formatted time; with a fix 90000 ms old, the time is appended. A newer fix
     * uses message 147 alone.
     */
    public final void setOriginFromFix() {
        long lastFix;
        if ((lastFix = this.gps.lastFixTime) != 0L) {
            String message;
            if (lastFix < System.currentTimeMillis() - 60000L) {
                this.statusText.setLength(0);
                this.statusText.append(messages.get((short)147));
                this.statusText.append(' ');
                Utils.formatTime(lastFix, this.statusText);
                message = this.statusText.toString();
            } else {
                message = messages.get((short)147);
            }
            Descriptor snapshot = new PositionSnapshot(message, messages.get((short)147), this.gps.posX, this.gps.posY, this.gps.heading);
            app.state = 2;
            app.setRoute(snapshot);
            lastSnapshot = snapshot;
        }
    }

    public void reset() {
        this.gps.resumeInternal();
        app.statusLog.reset();
        app.eventQueue.cancel(0);
        app.eventQueue.cancel(1);
        app.reset();
        app.state = 0;
        this.active = false;
    }

    public abstract void showStatus(String status);

    public abstract void showDestination(String name);

    public final void refresh() {
        Descriptor origin;
        // Falls back to fix status when there is no route, or when the route is the snapshot
        // stored in lastSnapshot while in state 2.
        if ((origin = app.route) == null || (app.state == 2 && lastSnapshot != null && lastSnapshot.equals(origin))) {
            // A fix gives state 2, with the time appended once it is over a minute old. No fix
            // gives state 0 and message 61.
            long lastFix;
            if ((lastFix = this.gps.lastFixTime) != 0L) {
                if (lastFix < System.currentTimeMillis() - 60000L) {
                    app.state = 2;
                    this.statusText.setLength(0);
                    this.statusText.append(messages.get((short)147));
                    this.statusText.append(' ');
                    Utils.formatTime(this.gps.lastFixTime, this.statusText);
                    this.showStatus(this.statusText.toString());
                } else {
                    app.state = 2;
                    this.showStatus(messages.get((short)147));
                }
            } else {
                app.state = 0;
                this.showStatus(messages.get((short)61));
            }
        } else {
            // Any other route is a chosen origin, so state 1 shows its name.
            app.state = 1;
            this.showStatus(origin.getName());
        }
    }

    public final void refreshDestination() {
        Descriptor destination;
        if ((destination = app.lastRoute) == null) {
            // active tracks whether a destination exists; it is false with message 61 when there
            // is none.
            this.active = false;
            this.showDestination(messages.get((short)61));
        } else {
            this.showDestination(destination.getName());
            this.active = true;
        }
    }

    /**
     * Checks run in this order: not connected returns false at once, then state 2 with no fix at
     * all, then an unchanged route. Passing needs a destination and either an origin or
     * state 2.
     */
    public final boolean shouldFail() {
        long lastFix;
        Descriptor origin = app.route;
        Descriptor destination = app.lastRoute;
        if (!app.connected) {
            return false;
        }
        if (app.state == 2) {
            if ((lastFix = this.gps.lastFixTime) == 0L && !this.gps.hasValidFix()) {
                navigator.show(messages.get((short)145), messages.get((short)146), 4);
                return true;
            }
        }
        // Fails with messages 12 and 13 when MapListener.sameRoute reports origin and destination
        // as the same.
        if (MapListener.sameRoute(app.route, app.lastRoute)) {
            navigator.show(messages.get((short)12), messages.get((short)13));
            return true;
        }
        if (origin != null || app.state == 2) {
            if (destination != null) {
                return false;
            }
        }
        navigator.show(messages.get((short)12), messages.get((short)14));
        return true;
    }

    /**
     * Checks run only when state is non-zero, the screen is active and the session is active.
     * shouldFail returning true marks the app disconnected and returns false. A successful resume
     * also clears connected and returns false. Every other path returns true.
     */
    public final boolean checkConnection() {
        if (app.state != 0 && this.active && app.isSessionActive()) {
            if (this.shouldFail()) {
                app.connected = false;
                app.disconnect();
                return false;
            }
            if (this.resume()) {
                app.connected = false;
                return false;
            }
        }
        return true;
    }

    public final void onLeave() {
        // resumed is cleared before the base class leaves the screen.
        app.resumed = 0;
        super.onLeave();
    }

    public final void pause() {
        this.gps.switchToInternal();
        app.statusLog.pause();
        app.eventQueue.pause();
    }

    /**
     * Unlike pause, this suspends internal GPS and resets the status log rather than pausing it.
     */
    public final void stop() {
        this.gps.suspendInternal();
        app.statusLog.reset();
    }
}
