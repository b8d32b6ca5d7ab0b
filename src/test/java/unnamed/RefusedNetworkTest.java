/*
 * Starts with a server URL whose scheme is refused and checks that the start still reaches screen
 * 32 with the connection inactive.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RefusedNetworkTest {
    @Test
    public void refusedNetworkDoesNotStopTheStart() throws Exception {
        AppRun.start("WF-Server: denied://server");
        AppRun.waitForScreen(32);
        assertFalse(Connection.getInstance().isActive());
    }
}
