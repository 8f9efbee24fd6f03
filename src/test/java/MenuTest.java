/*
 * Starts over a stored seven-entry score table and three stored rec_state records, answers the
 * sound question with '#', then checks the pointer over the main menu, the options page with its
 * three switches, the controls, help and about pages, and the score table. The tests share one
 * host and run in name order; each ends back on the main menu, so the next can call select().
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Answers the sound question with '#', over stored scores and options (vibra off). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTest {
    /**
     * Names are ten characters padded with '.', as text(18, y, 10) reads them back.
     */
    static final Object[] TABLE = {
            900, "anna......", 800, "boris.....", 700, "clara.....", 600, "dmitri....",
            500, "eva.......", 400, "felix.....", 300, "greta....."
    };

    @BeforeClass
    public static void startHost() throws Exception {
        start();
        synchronized (canvas) {
            store("rec_score", TABLE);
            // Three (int, boolean) records; only the third flag is stored false.
            store("rec_state", 1, true, 0, true, 0, false);
            toMenu(HASH);
        }
    }

    @Test
    public void hashTurnsMusicAndSoundOffAndTheStoredVibraStaysOff() throws Exception {
        // A few frames let any player start; none does after '#'.
        frames(5);
        assertEquals(0, started());
        select(2);
        assertEquals("music", text(46, 36, 5));
        // The three switches sit at x 82 on rows 38, 50 and 62, red for off: '#' turned off the
        // first two although they were stored on.
        assertEquals(OFF, rgb(82, 38));
        assertEquals(OFF, rgb(82, 50));
        assertEquals(OFF, rgb(82, 62));
        press(HASH);
        assertEquals("new game", text(46, 12, 8));
    }

    @Test
    public void optionsToggleOneAndStoreAllThree() throws Exception {
        select(2);
        press('8');
        assertEquals(POINTER, rgb(34, 50));
        press('5');
        assertEquals(ON, rgb(82, 50));
        // Every toggle rewrites all three records; the first flag is already false from the '#'
        // answer.
        assertArrayEquals(new Object[] { 1, false, 0, true, 0, false }, stored("rec_state", false));
        press('8');
        press('8');
        // '*' toggles the entry under the pointer just as '5' does.
        press(STAR);
        assertEquals(ON, rgb(82, 62));
        assertArrayEquals(new Object[] { 1, false, 0, true, 0, true }, stored("rec_state", false));
        press('2');
        press('5');
        assertEquals(OFF, rgb(82, 50));
        assertArrayEquals(new Object[] { 1, false, 0, false, 0, true }, stored("rec_state", false));
        press(HASH);
        assertEquals("new game", text(46, 12, 8));
    }

    @Test
    public void thePointerMovesOverSevenEntriesAndContinueIsCovered() {
        String[] entries = { "new game", "", "options", "scores", "controls", "help", "about" };
        // Entries are 12 px apart from y 12; the second entry reads blank because it is covered.
        for (int i = 0; i < 7; i++) assertEquals(entries[i], text(46, 12 * (i + 1), 8).trim());
        assertEquals(COVER, rgb(60, 27));
        assertEquals(POINTER, rgb(34, 14));
        for (int i = 1; i < 9; i++) {
            press('8');
            // y = 12 * min(i + 1, 7) + 2: i = 1 gives 26, and i = 6, 7 and 8 all give 86, as the
            // pointer stops at the seventh entry.
            assertEquals(POINTER, rgb(34, 12 * Math.min(i + 1, 7) + 2));
        }
        // Five '2' from the seventh entry reach the second, y 26.
        for (int i = 0; i < 5; i++) press('2');
        assertEquals(POINTER, rgb(34, 26));
        // '5' on the covered entry leaves the main menu shown.
        press('5');
        frames(3);
        assertEquals("new game", text(46, 12, 8));
        press('2');
        press('2');
        assertEquals(POINTER, rgb(34, 14));
    }

    @Test
    public void controlsHelpAndAboutShowTheirPagesAndHashReturns() {
        select(4);
        assertEquals("joystick or:", text(30, 27, 12));
        assertEquals("- right", text(45, 39, 7));
        // Four single digits, read with step 0 at x 30 on rows 39, 51, 63 and 75, are packed into
        // one number: 6, 4, 8, 0 down the page.
        assertEquals(6480, number(30, 39, 1, 0) * 1000 + number(30, 51, 1, 0) * 100
                + number(30, 63, 1, 0) * 10 + number(30, 75, 1, 0));
        press(HASH);
        select(5);
        assertEquals("try to get", text(27, 14, 10));
        press(HASH);
        select(6);
        assertEquals("animagic", text(20, 12, 8));
        press(HASH);
        assertEquals("new game", text(46, 12, 8));
        assertEquals(POINTER, rgb(34, 14));
    }

    @Test
    public void scoresShowTheStoredTable() {
        select(3);
        assertEquals("best scores:", text(31, 11, 12));
        for (int i = 0; i < 7; i++) {
            assertEquals(TABLE[2 * i + 1], text(18, 23 + 12 * i, 10));
            assertEquals(TABLE[2 * i], number(80, 23 + 12 * i, 5, 6));
        }
        assertEquals("menu#", text(95, 108, 5));
        press(HASH);
        frames(2);
        assertEquals("new game", text(46, 12, 8));
    }
}
