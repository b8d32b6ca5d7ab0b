/*
 * Stand-in for a Bluetooth GPS receiver: registers a serial port (SPP) service on the bluecove
 * stack (with -Dbluecove.stack=emulator: on the running EmuServer) and sends each client the
 * NMEA sentences of a text file, over and over; an empty line is a one-second pause, '#'
 * starts a comment line.
 *
 *   java -Dbluecove.stack=emulator -cp <classes and bluecove jars> receiver.GpsReceiver nmea.txt [name]
 */
package receiver;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class GpsReceiver {
    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(args[0]));
        String name = args.length > 1 ? args[1] : "GPS receiver";
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier server = (StreamConnectionNotifier) Connector
                .open("btspp://localhost:0000110100001000800000805F9B34FB;name=" + name);
        System.out.println("GPS receiver " + local.getBluetoothAddress() + " waiting");
        while (true) {
            StreamConnection c = server.acceptAndOpen();
            System.out.println("client connected");
            new Thread(() -> send(c, lines)).start();
        }
    }

    private static void send(StreamConnection c, List<String> lines) {
        try (OutputStream out = c.openOutputStream()) {
            while (true) {
                for (String line : lines) {
                    if (line.startsWith("#")) {
                        continue;
                    } else if (line.trim().isEmpty()) {
                        out.flush();
                        Thread.sleep(1000);
                    } else {
                        out.write((line.trim() + "\r\n").getBytes("US-ASCII"));
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("client gone: " + e);
        }
    }
}
