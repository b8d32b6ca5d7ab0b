package unnamed;

/**
 * A way of getting positions that the user can choose; start makes it GpsManager's provider.
 */
public abstract class LocationProvider2 {
    public final int id;
    public final GpsManager gps;

    public LocationProvider2(int id, GpsManager gps) {
        this.id = id;
        this.gps = gps;
    }

    public abstract String getName();

    public abstract String getDetails();

    public abstract boolean isAvailable();

    public abstract PositionSource createSource();

    public void start() {
        gps.setProvider(this);
    }
}
