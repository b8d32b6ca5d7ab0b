/*
 * Writes the map file into Other/, starts without a server and opens the map from the main menu,
 * then expects the street to be drawn from the file alone.
 */
package unnamed;

import static mapgen.MapGenerator.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class OfflineMapViewTest {
    @Test
    public void withoutTheServerTheMapIsDrawnFromTheMapFile() throws Exception {
        File other = new File(System.getProperty("user.home"), ".microemulator/filesystem/root1/Other");
        other.mkdirs();
        Files.write(new File(other, OFFLINE).toPath(), offlineMap(false));
        AppRun.start();
        AppRun.waitForScreen(32);
        Notifier n = Persister.get().notifier;
        n.showScreen(0, false);
        n.select(AppRun.screen(), 1);
        // (2 * X0 + 3) * T / 2 equals (X0 + 1.5) * T, the middle of tile X0 + 1, and the same
        // holds for Y0.
        MapViewTest.waitForMainStreet((2 * X0 + 3) * T / 2, (2 * Y0 + 3) * T / 2);
    }
}
