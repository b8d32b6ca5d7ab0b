/*
 * search clears the found devices and starts a general inquiry, and deviceDiscovered queues each
 * device it reports. When the inquiry completes, searchNext takes the queued devices in turn, one
 * service search at a time, for the serial port UUID 0x1101. Each service found is reported to the
 * ScanController. Each completed service search starts the next device until the queue is empty
 * and the controller is told to finish. controller, devices and transaction are shared by these
 * callbacks; cancelSearch nulls controller so later callbacks report nothing. The chosen label and
 * url are the state that readState and writeState keep.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * A Bluetooth GPS receiver (JSR-82) that sends NMEA sentences. search finds the devices around
 * and then, one device after the other, their serial port service; connect makes the chosen
 * one the provider. The chosen receiver is the provider's state.
 */
public final class DeviceProvider extends LocationProvider2 implements DiscoveryListener {
    public String label;
    public String url;
    private DiscoveryAgent agent;
    private ScanController controller;
    private final Vector devices = new Vector();
    /**
     * The id of the running service search, or -1 when none runs.
     */
    private int transaction = -1;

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
        return new NmeaSource(gps, url);
    }

    public final void readState(DataInput in) throws IOException {
        label = in.readUTF();
        url = in.readUTF();
        // An empty url, which writeState writes for null, reads back as no receiver chosen.
        if (url.length() == 0) {
            label = null;
            url = null;
        }
    }

    public final void writeState(DataOutput out) throws IOException {
        out.writeUTF(label == null ? "" : label);
        out.writeUTF(url == null ? "" : url);
    }

    /**
     * The controller hears of each receiver found (addEntry) and of the end (finishIfIdle), also
     * when Bluetooth cannot be used.
     */
    public final void search(ScanController controller) throws BluetoothStateException {
        this.controller = controller;
        devices.removeAllElements();
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (BluetoothStateException e) {
            // The controller is told the search is over before the exception reaches the caller.
            controller.finishIfIdle();
            throw e;
        }
    }

    public final void cancelSearch() {
        controller = null;
        if (agent != null) {
            agent.cancelInquiry(this);
            // The inquiry is cancelled in any case, but a service search only when one is running.
            if (transaction >= 0) {
                agent.cancelServiceSearch(transaction);
            }
        }
    }

    public final void connect(String label, String url) {
        this.label = label;
        this.url = url;
        start();
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass type) {
        devices.addElement(device);
    }

    public final void inquiryCompleted(int type) {
        searchNext();
    }

    public final void servicesDiscovered(int trans, ServiceRecord[] records) {
        ScanController c = controller;
        // c is read once, so a cancel during the loop does not stop it, while a cancel before the
        // call reports nothing.
        for (int i = 0; c != null && i < records.length; i++) {
            RemoteDevice d = records[i].getHostDevice();
            String name;
            try {
                // false takes the cached name without asking the device; if that fails, the
                // Bluetooth address is used as the name.
                name = d.getFriendlyName(false);
            } catch (IOException e) {
                name = d.getBluetoothAddress();
            }
            DeviceEntry e = new DeviceEntry(trans, name,
                    records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false), null, 18, trans);
            e.detail = d.getBluetoothAddress();
            c.addEntry(e.url, e.getDisplayName(), true);
        }
    }

    public final void serviceSearchCompleted(int trans, int response) {
        transaction = -1;
        searchNext();
    }

    /** The serial port service of the next device found, or the end of the search. */
    private void searchNext() {
        ScanController c = controller;
        while (c != null && !devices.isEmpty()) {
            RemoteDevice d = (RemoteDevice) devices.elementAt(0);
            // The device leaves the queue before its search starts, so one that fails is skipped
            // rather than tried again.
            devices.removeElementAt(0);
            try {
                transaction = agent.searchServices(null, new UUID[] { new UUID(0x1101) }, d, this);
                // Only one service search runs at a time; serviceSearchCompleted resumes the
                // queue.
                return;
            } catch (BluetoothStateException e) {
                // the next device
            }
        }
        if (c != null) {
            c.finishIfIdle();
        }
    }
}
