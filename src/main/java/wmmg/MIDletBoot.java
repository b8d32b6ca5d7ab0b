package wmmg;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;

import unnamed.BootSequence;
import unnamed.ErrorCodes;
import unnamed.IndexManager;
import unnamed.IoUtil;
import unnamed.Persister;
import unnamed.Progress;
import unnamed.RequestQueue;
import unnamed.ResourceLoader;
import unnamed.RouteStatusScreen;
import unnamed.Screen;
import unnamed.WayfMessageHandler;

/**
 * The MIDlet. The first startApp runs the start on its own thread; a later one, after a pause,
 * tries the connection again. Record store "boot" remembers that the application ran before and
 * whether its last start ended: a start that finds the last one still running is a retry.
 * Pause, resume and destroy reach the route status screen when it is shown.
 */
public class MIDletBoot extends MIDlet implements Runnable {
    private BootSequence sequence;
    private Progress progress;
    private ErrorCodes errorCodes;
    private boolean firstRun;
    private boolean retry;
    private volatile MessageConnection sms;

    protected void startApp() {
        if (sequence == null) {
            sequence = new BootSequence();
            byte[] flag = readFlag();
            firstRun = flag == null;
            retry = flag != null && flag[0] == 1;
            writeFlag(1);
            new Thread(this).start();
        } else {
            sequence.resume();
            if (routeScreen() != null) {
                routeScreen().resume();
            }
        }
    }

    public void run() {
        sequence.run(this);
    }

    protected void pauseApp() {
        if (sequence != null) {
            sequence.pause();
        }
        if (routeScreen() != null) {
            routeScreen().pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (routeScreen() != null) {
            routeScreen().stop();
        }
        if (sequence != null) {
            sequence.shutdown();
        }
        MessageConnection c = sms;
        sms = null;
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // closed already
            }
        }
        writeFlag(0);
    }

    public Progress getProgress() {
        if (progress == null) {
            progress = new Progress(this);
        }
        return progress;
    }

    public ErrorCodes getErrorCodes() {
        if (errorCodes == null) {
            errorCodes = new ErrorCodes(getAppProperty("WF-Server"));
        }
        return errorCodes;
    }

    public IndexManager getStore() {
        return IndexManager.get();
    }

    public ErrorCodes getNetwork() {
        return getErrorCodes();
    }

    public String getProperty(String key) {
        return getAppProperty(key);
    }

    public boolean isRetry() {
        return retry;
    }

    public void prepareApp() {
        // The tile cache, with the map files found under the file roots' Other/ folders.
        RequestQueue tiles = Persister.get().tileCache = new RequestQueue(getErrorCodes().baseUrl);
        String[] maps = IoUtil.listFiles(".map");
        for (int i = 0; maps != null && i < maps.length; i++) {
            new ResourceLoader().load(maps[i], tiles);
        }
        // Destinations received by SMS on the port of WF-SmsPort, one message after another.
        try {
            sms = (MessageConnection) Connector.open("sms://:" + getAppProperty("WF-SmsPort"));
            new Thread() {
                public void run() {
                    for (MessageConnection c; (c = sms) != null;) {
                        new WayfMessageHandler(c, Persister.get().strings).run();
                    }
                }
            }.start();
        } catch (Exception e) {
            // no port or no messages on this phone
        }
    }

    /** The start ended without running: the next one is no retry. */
    public void release() {
        writeFlag(0);
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    /** A screen of the application is up. */
    public boolean isReady() {
        return Persister.get().notifier.getCurrentScreen() >= 0;
    }

    public void terminate() {
        destroyApp(true);
        notifyDestroyed();
    }

    /** The route status screen when it is the one shown: pause, resume and stop reach it. */
    private static RouteStatusScreen routeScreen() {
        Persister p = Persister.get();
        Screen s = p == null ? null : p.notifier.getScreen();
        return s instanceof RouteStatusScreen ? (RouteStatusScreen) s : null;
    }

    private static byte[] readFlag() {
        try {
            return IndexManager.read("boot");
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeFlag(int value) {
        try {
            IndexManager.put("boot", 1, new byte[] { (byte) value });
        } catch (Exception e) {
            // nothing to remember it in
        }
    }
}
