/*
 * Checks which screen each start opens as the stores fill: 32 on empty stores, 17 after a clean
 * stop, 13 once a record exists, then 0 with the session id kept; a start while one still runs
 * ends on message 653.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class StartOrderTest {
    @Test
    public void startsShowTheirNoticeInCheckStateOrderAndARetryStops() throws Exception {
        // A new folder for each run, named by nanoTime, so the first start finds no stores.
        System.setProperty("user.home", new File("target/home-order-" + System.nanoTime()).getAbsolutePath());
        AppRun.startKeepingStores();
        AppRun.waitForScreen(32);
        Persister.get().boot.terminate();
        AppRun.startKeepingStores();
        AppRun.waitForScreen(17);
        IndexManager.get().insert(new Record((byte) 0, 0, "Home", "", 1, 2, null));
        Persister.get().boot.terminate();
        AppRun.startKeepingStores();
        AppRun.waitForScreen(13);
        assertEquals(21, AppRun.screen().backScreen);
        Persister.get().sessionId = 7;
        Persister.get().boot.terminate();
        AppRun.startKeepingStores();
        AppRun.waitForScreen(0);
        // The session id set before terminate survives the restart.
        assertEquals(7, Persister.get().sessionId);
        // a start while the last one still runs is a retry: it stops with message 653
        AppRun.startKeepingStores();
        AppRun.waitFor("retry message", () -> Persister.get().strings.get((short) 653).equals(AppRun.progressText()));
        assertEquals(-1, AppRun.screenId());
    }
}
