package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartShowsNoticeThenMenu() throws Exception {
        AppRun.start();
        AppRun.waitForScreen(32);
        AppRun.command(AppRun.screen().backCommand);
        AppRun.waitForScreen(0);
        assertTrue(AppRun.screen() instanceof MainMenuScreen);
        assertEquals(5, ((javax.microedition.lcdui.List) AppRun.screen().getDisplayable()).size());
    }
}
