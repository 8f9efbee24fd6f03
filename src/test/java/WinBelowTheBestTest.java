/*
 * Restarts over a stored best score of 99999 and a stored state whose first record is level 5: '5'
 * on the menu resumes play, a won game leads to "congratulation", '#' shows the fifth level
 * picture, and rec_state returns to level 1 with zero points. The second test then plays a new
 * game through level 1 and checks that level 2 and its points are stored.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;

/** A restart over a stored game on level 5 and a best score no win reaches, then a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinBelowTheBestTest extends GameTest {
    @BeforeClass
    public static void startHost() throws Exception {
        start();
        synchronized (canvas) {
            // 99999 is the most the five-digit score can show, so no win can reach it.
            store("rec_score", 99999, "anna......");
            store("rec_state", 5, true, 0, true, 0, true);
            toMenu(HASH);
        }
    }

    @Test
    public void aAWinBelowTheBestScoreOpensTheSlideShow() throws Exception {
        press('5');
        toPlay();
        playOwnColumns(() -> text(20, 28, 14).equals("congratulation"));
        press(HASH);
        until(20, () -> rgb(64, 50) == PICTURES[4] && text(95, 108, 5).equals("menu#"));
        assertArrayEquals(new Object[] { 1, false, 0, false, 0, true }, stored("rec_state", false));
        press(HASH);
        until(20, () -> text(46, 12, 8).equals("new game"));
    }

    @Test
    public void bANewGameStoresItsProgressBeyondTheLevelStoredLast() throws Exception {
        select(0);
        toPlay();
        playOwnColumns(() -> text(37, 40, 9).equals("completed"));
        int points = number(45, 66, 5, 7);
        // Level 2 with the completed screen's points; both flags here are stored false.
        assertArrayEquals(new Object[] { 2, false, points, false, 0, true }, stored("rec_state", false));
    }
}
