/*
 * Drives the game through a JUnit harness, one scenario per test. Tests run in name order over one
 * game started once, so each test begins on the screen the previous one left. Setup stores a saved
 * game and opens the menu. The tests then continue that game, play it to a win, and follow the
 * best scores into the slide show and back to the menu.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A restart over a stored game on level 3 with 120 points, continued and won on level 5. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinTest extends GameTest {
    @BeforeClass
    public static void startHost() throws Exception {
        start();
        // Storing the record and opening the menu both happen while holding the canvas lock.
        synchronized (canvas) {
            // Saves the record at level 3 with 120 points, which the first test expects to load.
            store("rec_state", 3, true, 120, true, 0, true);
            toMenu(HASH);
        }
    }

    @Test
    public void aTheMenuStartsOnContinueWhichOpensTheStoredLevel() {
        assertEquals("continue", text(46, 24, 8));
        assertEquals(POINTER, rgb(34, 26));
        // a page left with '#' returns to "continue" too
        select(6);
        press(HASH);
        assertEquals(POINTER, rgb(34, 26));
        press('5');
        until(5, () -> text(46, 50, 5).equals("level") && number(82, 50, 1, 7) == 3);
        toPlay();
        assertEquals(120, score());
        assertEquals(200, number(64, 0, 3, 7));
        assertEquals(3, number(104, 0, 1, 7));
        // the bottom rows of l_3.aga
        int[] kinds = { 4, 6, 8, 10, 12, 2, 4, -1, 10, 12, 2, 4, 6, -1 };
        // Index i walks columns 1 to 7 on row 8, then on row 7; for example, i = 8 gives cell(2,
        // 7), which must be 10.
        for (int i = 0; i < 14; i++) assertEquals(kinds[i], cell(i % 7 + 1, 8 - i / 7));
    }

    @Test
    public void bLevelsThreeAndFourLeadToLevelFiveWhichWins() throws Exception {
        // Each pass completes the current level, then checks that the next one opened: 3 leads to
        // 4, and 4 leads to 5.
        for (int level = 4; level <= 5; level++) {
            playOwnColumns(() -> text(37, 40, 9).equals("completed"));
            press(HASH);
            until(20, () -> text(95, 108, 5).equals("play#"));
            press(HASH);
            toPlay();
            assertEquals(level, number(104, 0, 1, 7));
        }
        playOwnColumns(() -> text(20, 28, 14).equals("congratulation"));
        assertEquals("you win", text(43, 40, 7));
        assertEquals("next#", text(95, 108, 5));
        int points = number(45, 66, 5, 7);
        // Points must exceed the 120 carried over from the stored game.
        assertTrue(points > 120);
        press(HASH);
        assertEquals("enter name", text(34, 42, 10));
        // After the win, the record no longer holds level 3 and 120 points.
        assertArrayEquals(new Object[] { 1, false, 0, false, 0, true }, stored("rec_state", false));
    }

    @Test
    public void cTheBestScoresAfterAWinLeadToTheSlideShow() {
        press(HASH);
        assertEquals("best scores:", text(31, 11, 12));
        assertEquals("show#", text(95, 108, 5));
        press(HASH);
        // picture 5 under a fade, then 1 sliding in from the left, 2 from the right
        until(20, () -> rgb(64, 50) == PICTURES[4] && text(95, 108, 5).equals("menu#"));
        // Each wait depends on the one before it, so the slides must appear in this order.
        until(30, () -> rgb(2, 50) == PICTURES[0] && rgb(125, 50) == PICTURES[4]);
        until(60, () -> rgb(125, 50) == PICTURES[1] && rgb(2, 50) == PICTURES[0]);
        press(HASH);
        until(20, () -> rgb(64, 100) == MENU_BACKGROUND && text(46, 12, 8).equals("new game"));
        assertEquals(COVER, rgb(60, 27));
    }
}
