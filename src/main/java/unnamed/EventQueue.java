package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Events for the map screen, each {type, position, icon, centre}. While stopped or paused,
 * posted events are dropped.
 */
public final class EventQueue {
    private final Vector events = new Vector();
    private boolean running;

    public final synchronized void start() {
        running = true;
    }

    public final synchronized void stop() {
        running = false;
        events.removeAllElements();
    }

    public final synchronized void pause() {
        running = false;
    }

    public final synchronized void post(IntSize position, Image icon, boolean centre, int type) {
        if (running) {
            events.addElement(new Object[] { new Integer(type), position, icon, centre ? Boolean.TRUE : Boolean.FALSE });
        }
    }

    public final synchronized void cancel(int type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (((Integer) ((Object[]) events.elementAt(i))[0]).intValue() == type) {
                events.removeElementAt(i);
            }
        }
    }

    /**
     * The oldest event of the type, taken off the queue, or null.
     */
    public final synchronized Object[] take(int type) {
        for (int i = 0; i < events.size(); i++) {
            Object[] e = (Object[]) events.elementAt(i);
            if (((Integer) e[0]).intValue() == type) {
                events.removeElementAt(i);
                return e;
            }
        }
        return null;
    }
}
