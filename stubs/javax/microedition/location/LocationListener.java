/*
 * Stand-in for the phone's JSR-179 location API (javax.microedition.location), which no
 * package serves: only the members this application calls.
 */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
