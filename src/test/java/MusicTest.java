/*
 * Answers the sound question with '*' and checks through host players that the menu music stays
 * started past its length, that the music option stops and restarts it while the first rec_state
 * flag follows the switch, and that the music starts again on the menu after a new game is left
 * with '0'. The tests run in name order, each starting on the main menu.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** Answers the sound question with '*'. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest extends GameTest {
    @BeforeClass
    public static void startHost() throws Exception {
        start();
    }

    @Test
    public void starTurnsMusicAndSoundOnAndTheMenuMusicLoops() throws Exception {
        toMenu(STAR);
        frames(2);
        assertEquals(1, started());
        // the menu music lasts a second
        host(1500);
        assertEquals(1, started());
        select(2);
        assertEquals(ON, rgb(82, 38));
        assertEquals(ON, rgb(82, 50));
        press(HASH);
    }

    @Test
    public void theMusicOptionStopsTheMusicAndStartsItAgain() throws Exception {
        select(2);
        press('5');
        assertEquals(OFF, rgb(82, 38));
        assertEquals(0, started());
        // Index 1 is the boolean of the first record, the one the music switch changes.
        assertEquals(false, stored("rec_state", false)[1]);
        press('5');
        assertEquals(ON, rgb(82, 38));
        assertEquals(true, stored("rec_state", false)[1]);
        press(HASH);
        frames(3);
        assertEquals(1, started());
    }

    @Test
    public void theMenuMusicPlaysAgainAfterLeavingANewGame() throws Exception {
        select(0);
        toPlay();
        // No player is started while the play screen shows.
        assertEquals(0, started());
        press('0');
        until(20, () -> text(46, 24, 8).equals("continue"));
        frames(3);
        assertEquals(1, started());
    }
}
