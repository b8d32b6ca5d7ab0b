/*
 * Bridges the location API's listener callbacks to a separate thread. Callbacks store the latest
 * Location and provider state under the object lock and call notifyAll. The thread that
 * onAvailable starts loops on poll. poll waits for news, forwards any location together with the
 * current state, then reports each state change once. onUnavailable detaches the listener and
 * clears listening, which releases the wait and ends the loop.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class LocationTracker extends LocationReporter implements LocationListener {

    public boolean listening;
    private Location lastLocation;
    private volatile int lastState;
    private volatile int reportedState;

    public LocationTracker(GpsManager manager, GameState state) {
        super(manager, state);
        // Both start at Integer.MIN_VALUE, so the first state a callback stores differs from
        // reportedState and poll reports it.
        lastState = 0x80000000;
        reportedState = 0x80000000;
    }

    public final void locationUpdated(LocationProvider locProv, Location currentLocation) {
        setLocation(currentLocation, locProv);
    }

    public final void providerStateChanged(LocationProvider locProv, int state) {
        setState(state);
    }

    private synchronized void setLocation(Location currentLocation, LocationProvider locProv) {
        lastLocation = currentLocation;
        if (locProv != null) {
            lastState = locProv.getState();
        }
        notifyAll();
    }

    private synchronized void setState(int state) {
        lastState = state;
        notifyAll();
    }

    // Blocks until a new location or provider state arrives, or listening stops.
    private synchronized Location takeLocation() {
        while ((lastLocation == null && lastState == reportedState) && listening) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }

        // Taking the location clears it, so each update is forwarded once.
        Location loc = lastLocation;
        lastLocation = null;
        return loc;
    }

    public final void onAvailable(LocationProvider locProv) {
        // Asks for updates every second; -1 selects the provider defaults for timeout and maximum
        // age.
        locProv.setLocationListener(this, 1, -1, -1);
        listening = true;
        startThread();
    }

    public final void startThread() {
        new Thread(this).start();
    }

    public final void onUnavailable(LocationProvider locProv) {
        locProv.setLocationListener(null, -1, -1, -1);
        synchronized (this) {
            lastLocation = null;
            listening = false;
            notifyAll();
        }
    }

    public final void run() {
        while (listening) {
            poll();
        }
    }

    public final void poll() {
        Location loc;
        if ((loc = takeLocation()) != null) {
            onLocationUpdate(loc, lastState);
        }
        // lastState is read once into a local, so the value compared and the value recorded are
        // the same even if a callback changes lastState in between.
        int state = lastState;
        if (state != reportedState) {
            onStatusChanged(state);
            reportedState = state;
        }
    }
}
