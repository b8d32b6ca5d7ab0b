package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;

/**
 * A Bluetooth GPS receiver (JSR-82) that sends NMEA sentences.
 */
public final class DeviceProvider extends LocationProvider2 {
    public String label;
    public String url;

    public DeviceProvider(int id, GpsManager gps) {
        super(id, gps);
    }

    public final String getName() {
        return label;
    }

    public final String getDetails() {
        return url;
    }

    public final boolean isAvailable() {
        return url != null;
    }

    public final PositionSource createSource() {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
        return null;
    }

    public final void readState(DataInput in) throws IOException {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }

    public final void writeState(DataOutput out) throws IOException {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }

    public final void search(ScanController controller) throws BluetoothStateException {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }

    public final void cancelSearch() {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }

    public final void connect(String label, String url) {
        // TODO: Positioning: the phone's location API, a Bluetooth GPS receiver, the route status screen
    }
}
