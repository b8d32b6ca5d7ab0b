/*
 * acquire reports the connect state and starts a reader thread. It collects bytes into lines for
 * parse until the stream ends, fails or release sets closed, then reports dead. One GSV group's
 * messages add up before updateSatellites. release and run share the connection under this
 * object's lock, so release takes effect before or after it opens.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The position source of a Bluetooth GPS receiver: reads the NMEA sentences of its serial port
 * stream on its own thread and hands GGA, GSA, GSV and RMC to GpsManager. A sentence whose
 * checksum does not match is ignored.
 */
public final class NmeaSource implements PositionSource, Runnable {
    private final GpsManager gps;
    private final String url;
    private StreamConnection connection;
    private volatile boolean closed;

    public NmeaSource(GpsManager gps, String url) {
        this.gps = gps;
        this.url = url;
    }

    public final void acquire() {
        gps.setSignal(this, GpsManager.STATE_POS_TRYCONNECT);
        new Thread(this).start();
    }

    public final synchronized void release() {
        closed = true;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }
    }

    public final void run() {
        InputStream in = null;
        try {
            StreamConnection c = (StreamConnection) Connector.open(url);
            synchronized (this) {
                connection = c;
                // release came first: close at once instead of reading.
                if (closed) {
                    c.close();
                    return;
                }
            }
            in = c.openInputStream();
        } catch (Exception e) {
            // Any failure to open, including a bad url, ends the thread after NOT_FOUND.
            gps.setSignal(this, GpsManager.STATE_NOT_FOUND);
            return;
        }
        gps.setSignal(this, GpsManager.STATE_CONNECTED);
        StringBuffer line = new StringBuffer(82);
        try {
            int b;
            while (!closed && (b = in.read()) >= 0) {
                if (b == '\n') {
                    parse(line.toString().trim());
                    line.setLength(0);
                } else if (line.length() < 200) {
                    line.append((char) b);
                }
            }
            in.close();
        } catch (IOException e) {
        }
        gps.setSignal(this, GpsManager.STATE_DEAD);
    }

    /**
     * One sentence, "$GPRMC,...*hh".
     */
    public final void parse(String s) {
        int star = s.lastIndexOf('*');
        // Needs a leading $ and exactly two checksum characters after the last *.
        if (!s.startsWith("$") || star < 0 || star + 3 != s.length()) {
            return;
        }
        int sum = 0;
        // XOR of every character between $ and *: "$A*41" sums to 0x41 and passes the checksum.
        for (int i = 1; i < star; i++) {
            sum ^= s.charAt(i);
        }
        Vector v = new Vector();
        int from = 1;
        for (int i = 1; i <= star; i++) {
            if (i == star || s.charAt(i) == ',') {
                v.addElement(s.substring(from, i));
                from = i + 1;
            }
        }
        // Four empty fields of padding let the last GSV satellite read f[i + 3] as empty. A
        // shorter sentence read past its end throws and is dropped below.
        String[] f = new String[v.size() + 4];
        v.copyInto(f);
        for (int i = v.size(); i < f.length; i++) {
            f[i] = "";
        }
        try {
            if (Integer.parseInt(s.substring(star + 1), 16) != sum || f[0].length() < 5) {
                return;
            }
            String type = f[0].substring(2);
            if (type.equals("GGA")) {
                int quality = (int) number(f[6]);
                // HDOP in tenths, rounded: "1.26" gives 12.6 + 0.5 = 13.
                short hdop = (short) (number(f[8]) * 10 + 0.5);
                gps.setDilution(quality, (int) number(f[9]), hdop);
                // Quality 0, no fix, reports accuracy 0 instead of the HDOP.
                gps.setHorizontalAccuracy(this, quality == 0 ? 0 : hdop);
            } else if (type.equals("GSA")) {
                gps.setVerticalAccuracy(this, (short) number(f[2]));
            } else if (type.equals("GSV")) {
                // GSV field 1 is the group's message count, field 2 this message's number: the
                // first clears the satellites, the last commits them.
                if (number(f[2]) == 1) {
                    gps.resetSatellites();
                }
                // Each satellite is four fields from index 4: number, elevation, azimuth and
                // signal. An empty signal clears it.
                for (int i = 4; i < v.size(); i += 4) {
                    int prn = (int) number(f[i]);
                    if (f[i + 3].length() == 0) {
                        gps.clearSatellite(prn);
                    } else {
                        gps.setSatellite(prn, (short) number(f[i + 1]), (short) number(f[i + 2]), (short) number(f[i + 3]));
                    }
                }
                if (number(f[2]) == number(f[1])) {
                    gps.updateSatellites();
                }
            } else if (type.equals("RMC") && f[2].equals("A")) {
                gps.updateCoordinates(this, degrees(f[3]), minutes(f[3]), fraction(f[3]), f[4].charAt(0),
                        degrees(f[5]), minutes(f[5]), fraction(f[5]), f[6].charAt(0),
                        Utils.toShort((float) number(f[7])), (short) number(f[8]));
            }
        } catch (RuntimeException e) {
            // a field that is not a number: the sentence is dropped
        }
    }

    private static double number(String s) {
        return s.length() == 0 ? 0 : Double.parseDouble(s);
    }

    /** "ddmm.mmmm" or "dddmm.mmmm": the degrees, whole minutes, and minute fraction in 1/10000. */
    private static int degrees(String s) {
        // Degrees are what precedes the two minute digits: "4807.038" gives 48, "01131.000" gives
        // 11. Fewer than two digits before the point throws.
        return Integer.parseInt(s.substring(0, point(s) - 2));
    }

    private static int minutes(String s) {
        return Integer.parseInt(s.substring(point(s) - 2, point(s)));
    }

    private static int fraction(String s) {
        // Four digits, padded or cut: "038" gives 380, "12345" gives 1234, and no point gives 0.
        String digits = point(s) < s.length() ? s.substring(point(s) + 1) + "0000" : "0000";
        return Integer.parseInt(digits.substring(0, 4));
    }

    private static int point(String s) {
        int dot = s.indexOf('.');
        return dot < 0 ? s.length() : dot;
    }
}
