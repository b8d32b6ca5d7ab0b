/*
 * Stand-in for the phone's location device behind the JSR-179 API: replays fixes from a text
 * file, one line a fix, "latitude longitude altitude speed course accuracy" (degrees, metres,
 * m/s, degrees, metres; "NaN" for a value the fix lacks; '#' starts a comment line). Fix n is the
 * current one in second n after the first provider was made, so every provider of the process
 * sees the same fix at the same time, as with one device. After the last line the provider turns
 * TEMPORARILY_UNAVAILABLE and sends no more fixes.
 */
package javax.microedition.location;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class ReplayProvider extends LocationProvider implements Runnable {
    private static long start;
    private final List<String> fixes = new ArrayList<>();
    private LocationListener listener;
    private long interval;
    private Thread thread;
    private int state = AVAILABLE;

    ReplayProvider(String file) throws LocationException {
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    fixes.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new LocationException("no fixes: " + e);
        }
        synchronized (ReplayProvider.class) {
            if (start == 0) {
                start = System.currentTimeMillis();
            }
        }
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setLocationListener(LocationListener l, int interval, int timeout, int maxAge) {
        listener = l;
        this.interval = 1000L * Math.max(1, interval);
        if (l != null && thread == null) {
            thread = new Thread(this, "location replay");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void run() {
        int last = -1;
        while (true) {
            LocationListener l;
            int i = (int) ((System.currentTimeMillis() - start) / 1000);
            boolean ended;
            synchronized (this) {
                l = listener;
                if (l == null) {
                    thread = null;
                    return;
                }
                ended = i >= fixes.size() && state == AVAILABLE;
                if (ended) {
                    state = TEMPORARILY_UNAVAILABLE;
                }
            }
            if (ended) {
                l.providerStateChanged(this, TEMPORARILY_UNAVAILABLE);
            } else if (i < fixes.size() && i != last) {
                String[] v = fixes.get(i).split("[\\s,]+");
                QualifiedCoordinates c = new QualifiedCoordinates(Double.parseDouble(v[0]), Double.parseDouble(v[1]),
                        Float.parseFloat(v[2]), Float.parseFloat(v[5]));
                l.locationUpdated(this, new Location(c, Float.parseFloat(v[3]), Float.parseFloat(v[4])));
                last = i;
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
