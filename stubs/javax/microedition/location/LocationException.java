/*
 * Stand-in for the phone's JSR-179 location API (javax.microedition.location), which no
 * package serves: only the members this application calls.
 */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
