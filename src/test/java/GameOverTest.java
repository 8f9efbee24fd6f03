import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two games over a low score table: the first with points, the second without. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest extends GameTest {
    static int points;
    /**
     * Scores run from 7 down to 1, so a game with any points beats them all and a game with none
     * beats none.
     */
    static final Object[] TABLE = {
            7, "anna......", 6, "boris.....", 5, "clara.....", 4, "dmitri....",
            3, "eva.......", 2, "felix.....", 1, "greta....."
    };

    @BeforeClass
    public static void startHost() throws Exception {
        start();
        synchronized (canvas) {
            store("rec_score", TABLE);
            toMenu(HASH);
        }
    }

    /** Piles crystals up column 4 without a match, until one rests in the top row. */
    static void pileUp() {
        for (int i = 0; i < 80; i++) {
            int kind = nextPiece();
            points = score();
            // Column 4 holds crystals up to row 1, so this last drop ends the game.
            if (landing(4) < 0) {
                press('8');
                break;
            }
            int column = 4;
            // Ends on the lowest column other than 4 where the kind touches none alike; stays 4 if
            // there is none.
            for (int c = 7; c > 0; c--) if (c != 4 && !alike(c, kind)) column = c;
            int target = alike(4, kind) ? column : 4, row = landing(target);
            place(target);
            until(30, () -> crystal(cell(target, row)));
        }
        // the game-over pictures, then the game-over screen
        until(10, () -> cell(4, 0) >= 20 && cell(4, 0) <= 25);
        until(40, () -> text(38, 50, 9).equals("game over"));
        assertEquals("next#", text(95, 108, 5));
    }

    /** Whether a crystal of the kind landing in the column would touch one alike. */
    static boolean alike(int column, int kind) {
        int row = landing(column);
        // A full column counts as alike and is never chosen; ~1 folds a blinking picture (kind +
        // 1) into its even kind.
        return row < 0 || (row < 8 && (cell(column, row + 1) & ~1) == kind)
                || (cell(column - 1, row) & ~1) == kind || (column < 7 && (cell(column + 1, row) & ~1) == kind);
    }

    @Test
    public void aGameOverWithANewBestScoreLeadsToNameEntry() throws Exception {
        select(0);
        toPlay();
        // Any points beat the table's best of 7.
        playOwnColumns(() -> score() > 0);
        // the last piece lands and any burst ends
        frames(16);
        pileUp();
        press(HASH);
        assertEquals("enter name", text(34, 42, 10));
        // Back to level 1 with 0 points; music and sound stay off from the '#' answer.
        assertArrayEquals(new Object[] { 1, false, 0, false, 0, true }, stored("rec_state", false));
    }

    @Test
    public void bNameEntryCyclesLettersAndStoresTheTableOnTop() throws Exception {
        assertEquals("anna.", text(48, 65, 5));
        // '2' steps the letter back; before 'a' it wraps to '.'.
        press('2');
        assertEquals(".nna.", text(48, 65, 5));
        // '8' steps forward: '.' to 'a' to 'b'.
        press('8');
        press('8');
        press('4');
        assertEquals(0xFF8000, rgb(50, 60));
        // Six steps right stop on the fifth letter, at x 50 + 4 * 6.
        for (int i = 0; i < 6; i++) press('6');
        assertEquals(0xFF8000, rgb(50 + 24, 60));
        press('2');
        press('4');
        // UP steps back like '2': 'a' to '.' to 'z'.
        press(UP);
        press(UP);
        assertEquals("bnnzz", text(48, 65, 5));
        press(HASH);
        assertEquals("best scores:", text(31, 11, 12));
        Object[] table = stored("rec_score", true);
        assertEquals("bnnzz.....", text(18, 23, 10));
        assertEquals(table[0], number(80, 23, 5, 6));
        assertEquals("felix.....", text(18, 23 + 12 * 6, 10));
        // the stored best is the real score; the shown one counts up to 1 above it
        assertTrue(points - (Integer) table[0] == 0 || points - (Integer) table[0] == 1);
        assertEquals("bnnzz.....", table[1]);
        // the old entries one place down, the seventh dropped
        assertArrayEquals(Arrays.copyOf(TABLE, 12), Arrays.copyOfRange(table, 2, 14));
        press(HASH);
        assertEquals("new game", text(46, 12, 8));
    }

    @Test
    public void cAGameOverWithoutABestScoreReturnsToTheMenu() throws Exception {
        select(0);
        toPlay();
        pileUp();
        // No burst, no points, so no place in the table.
        assertEquals(0, points);
        press(HASH);
        frames(12);
        assertEquals("new game", text(46, 12, 8));
        assertEquals(COVER, rgb(60, 27));
        assertArrayEquals(new Object[] { 1, false, 0, false, 0, true }, stored("rec_state", false));
    }
}
