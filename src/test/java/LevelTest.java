/*
 * Plays one game in one host across tests that run in name order, each starting from the screen
 * the previous test left: level 1 is played to its completed screen, its level picture leads to
 * level 2, the game is left with '0' and continued, the canvas is hidden and shown again, and
 * level 2 is completed too. The static points carries the score from the completed screen into
 * later checks of the score and of the three stored rec_state records.
 */
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Level 1 completed, level 2 left, hidden and continued, then completed too; sound on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest extends GameTest {
    /**
     * Set by complete() from the completed screen; later tests compare the shown score and the
     * second stored record against it.
     */
    static int points;
    /**
     * Becomes true once any of rows 0..4 of column 0 shows pictures 14..16 in a frame of
     * complete().
     */
    static boolean flash;

    @BeforeClass
    public static void startHost() throws Exception {
        start();
        synchronized (canvas) {
            toMenu(STAR);
        }
    }

    /** Plays until the level's completed screen; the clear frames flash the feed column too. */
    static void complete() throws Exception {
        flash = false;
        playOwnColumns(() -> {
            // The |= keeps a flash seen in any one frame, since the check runs again each frame
            // and the burst pictures last only a few frames.
            for (int row = 0; row < 5; row++) flash |= cell(0, row) >= 14 && cell(0, row) <= 16;
            return text(37, 40, 9).equals("completed");
        });
        assertTrue(flash);
        assertEquals("your score:", text(31, 52, 11));
        // Read before frames(2), while the completed screen still shows the points.
        points = number(45, 66, 5, 7);
        frames(2);
        // started() counts host players in STARTED; the '*' answer turned sound on, so the jingle
        // is expected after two more frames.
        assertTrue(started() > 0);
    }

    @Test
    public void aTheLastPieceOfLevelOneCompletesIt() throws Exception {
        select(0);
        toPlay();
        complete();
        assertArrayEquals(new Object[] { 2, true, points, true, 0, true }, stored("rec_state", false));
    }

    @Test
    public void bHashShowsTheLevelPictureThenTheNextLevel() {
        press(HASH);
        until(20, () -> rgb(64, 50) == PICTURES[0] && text(95, 108, 5).equals("play#"));
        press(HASH);
        until(5, () -> text(46, 50, 5).equals("level") && number(82, 50, 1, 7) == 2);
        toPlay();
        assertEquals(2, number(104, 0, 1, 7));
        assertEquals(points, score());
        // Level 2 opens with a bottom row of one crystal a column, kinds 2..12 in columns 1..6 and
        // kind 2 again in column 7.
        int[] kinds = { 2, 4, 6, 8, 10, 12, 2 };
        for (int column = 1; column < 8; column++) assertEquals(kinds[column - 1], cell(column, 8));
    }

    static int[] board() {
        int[] cells = new int[56];
        // Row by row over columns 1..7 and rows 1..8: i = 8 gives column 2, row 2.
        for (int i = 0; i < 56; i++) cells[i] = cell(i % 7 + 1, i / 7 + 1);
        return cells;
    }

    @Test
    public void cZeroLeavesForTheMenuAndContinueResumesTheBoard() throws Exception {
        // One piece is placed and the next one waited for, so no piece is falling when the board
        // is read.
        place(nextPiece() / 2);
        nextPiece();
        int[] board = board();
        press('0');
        until(20, () -> text(46, 24, 8).equals("continue"));
        // The pointer at y 26 stands on the second entry, "continue".
        assertEquals(POINTER, rgb(34, 26));
        assertArrayEquals(new Object[] { 2, true, points, true, 0, true }, stored("rec_state", false));
        // the jingle of level 1 (under a second) ends meanwhile
        host(1500);
        press('5');
        until(5, () -> text(46, 50, 5).equals("level"));
        toPlay();
        assertArrayEquals(board, board());
    }

    @Test
    public void dHidingTheCanvasInPlayLeavesForTheMenu() throws Exception {
        // host() waits on the canvas monitor, releasing it so the host can carry out the display
        // switch.
        Animagic.display.setCurrent(new Form("other"));
        while (Animagic.display.getCurrent() == canvas) host(20);
        host(100);
        Animagic.display.setCurrent(canvas);
        while (Animagic.display.getCurrent() != canvas) host(20);
        until(20, () -> text(46, 24, 8).equals("continue"));
        assertEquals(POINTER, rgb(34, 26));
        assertArrayEquals(new Object[] { 2, true, points, true, 0, true }, stored("rec_state", false));
        press('5');
        toPlay();
    }

    @Test
    public void eLevelTwoCompletesWithTheJingleAgain() throws Exception {
        complete();
        assertArrayEquals(new Object[] { 3, true, points, true, 0, true }, stored("rec_state", false));
    }
}
