/*
 * Points one resource path at a file that does not exist and checks that the start ends on the
 * install message with no screen shown, screen id -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MissingStringsTest {
    @Test
    public void missingStringsEndTheStartWithTheInstallMessage() throws Exception {
        ResourceStreams.paths[6] = "/missing_";
        AppRun.start();
        AppRun.waitFor("install message", () -> AppRun.progressText() != null
                && AppRun.progressText().startsWith("The application could not finish the install!"));
        assertEquals(-1, AppRun.screenId());
    }
}
