/*
 * Final fields of a received destination; the public constructors differ only in which texts they
 * pack into the texts array. The address form holds name, street, zip, city, country and note, six
 * entries, and the other form holds name and description, two entries; null arguments are stored
 * as given.
 */
package unnamed;

/**
 * A destination received from another phone: its kind, the sender, the position and its texts.
 */
public final class Waypoint {
    public final int kind;
    public final String address;
    public final int lat;
    public final int lon;
    public final String[] texts;

    public Waypoint(int kind, String address, int lat, int lon, String name, String street, String zip,
            String city, String country, String note) {
        this(kind, address, lat, lon, new String[] { name, street, zip, city, country, note });
    }

    public Waypoint(int kind, String address, int lat, int lon, String name, String description) {
        this(kind, address, lat, lon, new String[] { name, description });
    }

    private Waypoint(int kind, String address, int lat, int lon, String[] texts) {
        this.kind = kind;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.texts = texts;
    }
}
