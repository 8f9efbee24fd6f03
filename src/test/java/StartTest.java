import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Follows the start from the logo's last step through the splash to the menu background asking
 * about sound, checking both soft-key labels.
 */
public class StartTest extends GameTest {
    @BeforeClass
    public static void startHost() throws Exception {
        start();
    }

    @Test
    public void logoAndSplashLeadToTheMenuAskingForSound() {
        // the last logo step, its piece at 41, 71; then the splash
        until(30, () -> rgb(50, 75) == 0x20C060);
        until(10, () -> rgb(64, 20) == SPLASH);
        until(30, () -> rgb(64, 20) == MENU_BACKGROUND && text(28, 50, 12).equals("enable sound"));
        assertEquals("yes*", text(2, 108, 4));
        assertEquals("no#", text(107, 108, 3));
        // While the question is shown, the first main menu entry is not drawn.
        assertTrue(text(46, 12, 8).trim().isEmpty());
    }
}
