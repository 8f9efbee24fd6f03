import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PointsTest extends GameTest {
    @BeforeClass
    public static void startHost() throws Exception {
        // The device that counts vibrations.
        start("--device", "VibraDevice");
        synchronized (canvas) {
            toMenu(HASH);
            select(0);
        }
    }

    @Test
    public void aBurstAddsTheLevelTimesTenAndItsPopupDigit() {
        // each kind stacks in a column of its own, so the first burst is three alike
        int digit = -1;
        for (int i = 0; i < 50 && digit < 0; i++) {
            place(nextPiece() / 2);
            for (int f = 0; f < 20 && digit < 0; f++) {
                frame();
                digit = popup();
            }
        }
        assertTrue(digit >= 1 && digit <= 6);
        assertTrue(VibraDevice.vibrations > 0);
        // Three crystals at level 1, each worth 10 plus the digit; e.g. digit 4 gives 42.
        int points = 3 * (1 * 10 + digit);
        // the shown score counts up 2 a frame until it has reached the real one
        int shown = score();
        for (int step = 2; step == 2; shown = score()) {
            frame();
            step = score() - shown;
            assertTrue(step == 0 || step == 2);
        }
        // An odd real score shows rounded up to even, e.g. 45 as 46.
        assertEquals(points + points % 2, shown);
    }
}
