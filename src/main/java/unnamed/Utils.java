package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class Utils {
    /**
     * Radians to the fixed-point unit of positions, rad * 2^31 / pi (= deg * 2^32 / 360).
     */
    public static final int radiansToFixedPoint(double radians) {
        double v = radians * 683565275.5764316;
        return (int) (v < 0 ? v - 0.5 : v + 0.5);
    }

    /**
     * Degrees to the fixed-point unit of positions, deg * 2^32 / 360.
     */
    public static final int toFixedPoint(double degrees) {
        double v = degrees * 11930464.711111111;
        return (int) (v < 0 ? v - 0.5 : v + 0.5);
    }

    public static final short toShort(float value) {
        return (short) (value + 0.5f);
    }

    /**
     * km/h to m/s.
     */
    public static final int scaleSpeed(int speed) {
        return speed * 10 / 36;
    }

    /**
     * A sender such as "sms://+4670123:5000" becomes "+4670123".
     */
    public static final String normalizeAddress(String address) {
        if (address == null) {
            return "";
        }
        if (address.startsWith("sms://")) {
            address = address.substring(6);
        }
        int colon = address.indexOf(':');
        if (colon >= 0) {
            address = address.substring(0, colon);
        }
        return address;
    }

    /**
     * Appends the local time of day as HH:MM.
     */
    public static final void formatTime(long time, StringBuffer buf) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        if (h < 10) {
            buf.append('0');
        }
        buf.append(h).append(':');
        if (m < 10) {
            buf.append('0');
        }
        buf.append(m);
    }
}
