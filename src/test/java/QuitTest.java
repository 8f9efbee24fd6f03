/*
 * Checks that '#' on the main menu ends the MIDlet, so the host's current MIDlet becomes its
 * launcher and the host holds no open players.
 */
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuitTest extends GameTest {
    @BeforeClass
    public static void startHost() throws Exception {
        start();
    }

    @Test
    public void hashOnTheMainMenuClosesTheMusicAndEndsTheMidlet() throws Exception {
        toMenu(STAR);
        frames(2);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Animagic);
        // Music is on from the '*' answer, so a player was open before this key.
        press(HASH);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertEquals(0, players().size());
    }
}
