import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One game of level 1, played on in the order of the tests' names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameTest {
    @BeforeClass
    public static void startHost() throws Exception {
        start();
        synchronized (canvas) {
            toMenu(HASH);
        }
    }

    @Test
    public void aNewGameOpensTheBoardOfLevelOne() {
        select(0);
        until(5, () -> text(46, 50, 5).equals("level") && number(82, 50, 1, 7) == 1);
        toPlay();
        assertEquals(0, score());
        // Pieces left in the level; a new game gives 50.
        assertEquals(50, number(71, 0, 2, 7));
        assertEquals(1, number(104, 0, 1, 7));
        for (int column = 1; column < 8; column++)
            for (int row = 1; row < 9; row++)
                assertEquals(-1, cell(column, row));
    }

    @Test
    public void bCrystalsRiseSlideAndObeyTheKeys() {
        // Crystals rise in the feed column 0 before one comes under control.
        until(20, () -> crystal(cell(0, 2)));
        int kind = nextPiece();
        press('6');
        assertEquals(kind, cell(5, 0) & ~1);
        assertFalse(crystal(cell(4, 0)));
        press('4');
        assertEquals(4, controlled());
        press(LEFT);
        assertEquals(3, controlled());
        press(RIGHT);
        // RIGHT then LEFT cancel out.
        press(LEFT);
        assertEquals(3, controlled());
        press('8');
        until(30, () -> cell(3, 8) == kind);
        // One piece placed, one fewer left.
        assertEquals(49, number(71, 0, 2, 7));
    }

    @Test
    public void cTheTimerDropsAPieceByItselfAfterBlinking() {
        int kind = nextPiece();
        // The blink picture, kind + 1; the drop must follow within the same 35 frames.
        int blink = until(35, () -> cell(4, 0) == kind + 1);
        until(35 - blink, () -> !crystal(cell(4, 0)));
        until(30, () -> cell(4, 8) == kind);
    }

    @Test
    public void dSteeringStopsAtColumnsOneAndSeven() {
        nextPiece();
        // Four LEFT from column 4 would pass column 1; steering stops there.
        for (int i = 0; i < 4; i++) press(LEFT);
        assertEquals(1, controlled());
        for (int i = 0; i < 7; i++) press('6');
        assertEquals(7, controlled());
        for (int i = 0; i < 6; i++) press('4');
        // DOWN drops like '8'.
        press(DOWN);
        until(30, () -> crystal(cell(1, 8)));
    }

    @Test
    public void eThreeAlikeBurstAndTheCrystalsAboveFallIntoTheirCells() {
        // kind a in column 7 under another kind b, then a twice in column 6: the upper one
        // touches a below and a diagonally, so the three burst and b falls into the bottom row.
        // The other kinds stack in columns 1..5, one a column. A new game gives all 50 pieces.
        press('0');
        select(0);
        toPlay();
        int a = nextPiece(), b = -1;
        place(7);
        boolean six = false;
        for (int i = 0; i < 80; i++) {
            int kind = nextPiece();
            if (kind != a && b < 0) {
                b = kind;
                place(7);
            } else if (kind == a && !six) {
                six = true;
                place(6);
            } else if (kind == a && b > 0) {
                place(6);
                break;
            } else place(kind == a ? 1 : kind < a ? kind / 2 : kind / 2 - 1);
        }
        final int above = b;
        until(60, () -> cell(7, 8) == above && cell(7, 7) == -1 && cell(6, 8) == -1 && cell(6, 7) == -1);
    }
}
