/*
 * Stand-in for the phone's JSR-179 location API (javax.microedition.location), which no
 * package serves: only the members this application calls. getInstance gives a provider that
 * replays the fixes of the text file named by the system property "location.fixes" (see
 * ReplayProvider); without it there is no provider.
 */
package javax.microedition.location;

public abstract class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String file = System.getProperty("location.fixes");
        return file == null ? null : new ReplayProvider(file);
    }

    public abstract int getState();

    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);
}
