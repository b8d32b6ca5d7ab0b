/*
 * Launches the application inside MicroEmulator's Headless runner, then polls and drives it
 * through the shared Persister singleton. start writes a temporary JAD naming wmmg.MIDletBoot with
 * a server address, plus any extra property lines, and chooses memory or file record stores. The
 * other helpers read the current screen id, the start screen's text and the commands, and invoke
 * commands directly on the screen object.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/** Starts the MIDlet in an in-process headless MicroEmulator and drives its screens. */
final class AppRun {
    static void start(String... properties) throws Exception {
        run("memory", properties);
    }

    /** Record stores kept in files under user.home, so a later start finds them. */
    static void startKeepingStores(String... properties) throws Exception {
        run("file", properties);
    }

    private static void run(String rms, String... properties) throws Exception {
        File jad = File.createTempFile("app", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            // The default WF-Server points at port 1 on the loopback; the caller's lines are
            // written after it.
            w.write("MIDlet-Name: MapApp\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: test\n"
                    + "MIDlet-1: MapApp,,wmmg.MIDletBoot\nWF-Server: http://127.0.0.1:1\n");
            for (String p : properties) {
                w.write(p + "\n");
            }
        }
        // The system class loader loads the MIDlet, so the test code and the MIDlet share the same
        // classes and static state, such as Persister.get().
        Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "wmmg.MIDletBoot",
                "--propertiesjad", jad.getAbsolutePath() });
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds; the failure message names the screen shown at
        // that moment.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen " + screenId());
            }
            Thread.sleep(50);
        }
    }

    static void waitForScreen(int id) throws InterruptedException {
        waitFor("screen " + id, () -> screenId() == id);
    }

    static int screenId() {
        Persister p = Persister.get();
        // The id is -1 before the application has made its Persister or notifier.
        return p == null || p.notifier == null ? -1 : p.notifier.getCurrentScreen();
    }

    /** The text the start screen shows after the start stopped, or null. */
    static String progressText() {
        javax.microedition.lcdui.Displayable d;
        try {
            d = javax.microedition.lcdui.Display.getDisplay(Persister.get().boot).getCurrent();
        } catch (RuntimeException e) {
            return null; // no context yet, or the one of an ended run
        }
        if (d instanceof javax.microedition.lcdui.Form && ((javax.microedition.lcdui.Form) d).size() > 0
                && ((javax.microedition.lcdui.Form) d).get(0) instanceof javax.microedition.lcdui.StringItem) {
            return ((javax.microedition.lcdui.StringItem) ((javax.microedition.lcdui.Form) d).get(0)).getText();
        }
        return null;
    }

    static Screen screen() {
        return Persister.get().notifier.getScreen();
    }

    static void command(Command c) {
        Screen s = screen();
        // Calls the screen's own command handler directly, bypassing the display.
        s.commandAction(c, s.getDisplayable());
    }

    /** Chooses the current screen's command of the label, as from the phone's menu. */
    static void command(String label) throws Exception {
        // Displayable keeps its commands behind a non-public getCommands, so reflection reads
        // them; the first command with an equal label is chosen.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(screen().getDisplayable())) {
            if (((Command) c).getLabel().equals(label)) {
                command((Command) c);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on screen " + screenId());
    }
}
