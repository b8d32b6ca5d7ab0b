package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

/** Starts the MIDlet in an in-process headless MicroEmulator and drives its screens. */
final class AppRun {
    static void start(String... properties) throws Exception {
        File jad = File.createTempFile("app", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-Name: MapApp\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: test\n"
                    + "MIDlet-1: MapApp,,wmmg.MIDletBoot\nWF-Server: http://127.0.0.1:1\n");
            for (String p : properties) {
                w.write(p + "\n");
            }
        }
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "wmmg.MIDletBoot",
                "--propertiesjad", jad.getAbsolutePath() });
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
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
        return p == null || p.notifier == null ? -1 : p.notifier.getCurrentScreen();
    }

    static Screen screen() {
        return Persister.get().notifier.getScreen();
    }

    static void command(Command c) {
        Screen s = screen();
        s.commandAction(c, s.getDisplayable());
    }
}
