import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet Animagic in the headless host (one host a test class, each in its own JVM),
 * presses keys on its canvas and reads what the canvas draws. Every test runs while holding the
 * canvas, so the host's own repaints wait and each frame() is exactly one frame of the game.
 */
public abstract class GameTest {
    /**
     * Key codes: '*' and '#' as characters, the arrows as the negative codes the host sends.
     */
    static final int STAR = 42, HASH = 35, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    // The placeholder colours: letters, digits and popup digits by index, pictures of g.aga by
    // index (1 the feed cover, 2..13 crystals and their blink, 14..19 burst, 20..25 game over).
    static final String LETTERS = "abcdefghijklmnopqrstuvwxyz.:-*#";
    /**
     * Index 0 holds -1, which rgb never returns, so lookups start at 1; even crystal pictures are
     * kinds, odd ones their blink.
     */
    static final int[] PIECES = {
            -1, 0x604020, 0xD02020, 0xE78F8F, 0x20B020, 0x8FD78F, 0x2040D0, 0x8F9FE7, 0xD0C020,
            0xE7DF8F, 0xB020B0, 0xD78FD7, 0x20B0B0, 0x8FD7D7, 0xFF6000, 0xFF7800, 0xFF9000,
            0xFFA800, 0xFFC000, 0xFFD800, 0x505050, 0x686868, 0x808080, 0x989898, 0xB0B0B0,
            0xC8C8C8
    };
    static final int MENU_BACKGROUND = 0x205040, PLAY_BACKGROUND = 0x101830, SPLASH = 0x804090,
            POINTER = 0xFFFFFF, ON = 0x00C000, OFF = 0xC00000, COVER = 0x404040;
    static final int[] PICTURES = { 0x901010, 0x109010, 0x101090, 0x909010, 0x901090 };

    static CrystalCanvas canvas;
    static Image screen;
    static final int[] pixels = new int[128 * 116];

    @Rule
    public final TestRule holdCanvas = (base, description) -> new Statement() {
        public void evaluate() throws Throwable {
            synchronized (canvas) {
                base.evaluate();
            }
        }
    };

    /** Starts the host on the MIDlet, with extra host arguments before it. */
    static void start(String... hostArguments) throws Exception {
        String[] arguments = new String[hostArguments.length + 2];
        System.arraycopy(hostArguments, 0, arguments, 0, hostArguments.length);
        arguments[hostArguments.length] = "--usesystemclassloader";
        arguments[hostArguments.length + 1] = "Animagic";
        Headless.main(arguments);
        // Waits up to about 10 s; if the canvas never becomes current, canvas stays null and every
        // test fails on the lock.
        for (int i = 0; i < 1000 && canvas == null; i++) {
            if (Animagic.display != null && Animagic.display.getCurrent() instanceof CrystalCanvas)
                canvas = (CrystalCanvas) Animagic.display.getCurrent();
            else Thread.sleep(10);
        }
        screen = Image.createImage(128, 116);
    }

    /** Writes records into a store of the host, as the game writes them. */
    static void store(String name, Object... intAndValue) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        for (int i = 0; i < intAndValue.length; i += 2) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt((Integer) intAndValue[i]);
            if (intAndValue[i + 1] instanceof Boolean) data.writeBoolean((Boolean) intAndValue[i + 1]);
            else data.writeUTF((String) intAndValue[i + 1]);
            // In a new store the records get ids 1, 2 and on, the order stored reads them back in.
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        store.closeRecordStore();
    }

    /** Runs one frame of the game, painted onto the test's own screen. */
    static void frame() {
        // Painting advances the game, so each call is one game frame.
        canvas.paint(screen.getGraphics());
        screen.getRGB(pixels, 0, 128, 0, 0, 128, 116);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    interface Check {
        boolean holds();
    }

    /** Runs frames until the check holds, at most the given count; fails if it never does. */
    static int until(int most, Check check) {
        for (int i = 0; i < most; i++) {
            frame();
            // The frames used, counted from 1; a caller can give the rest of its budget to a later
            // until.
            if (check.holds()) return i + 1;
        }
        fail("not seen within " + most + " frames");
        // Not reached, as fail throws; the compiler needs a return.
        return most;
    }

    /** Presses a key and runs one frame. */
    static void press(int code) {
        canvas.keyPressed(code);
        frame();
    }

    /** Lets the host run by itself (its own frames and events) for a while. */
    static void host(long millis) throws InterruptedException {
        // Releases the canvas lock while waiting, so the host paints and handles events; needs the
        // lock held, as the rule does.
        canvas.wait(millis);
    }

    static int rgb(int x, int y) {
        return pixels[y * 128 + x] & 0xFFFFFF;
    }

    /** The text of the given length drawn at x, y, letters 6 px apart; unknown pictures as ' '. */
    static String text(int x, int y, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int c = rgb(x + 6 * i + 2, y + 3);
            int index = (c >> 8) & 0xFF;
            // A letter placeholder is red 0xF0 and blue 0x10 with green its index times 8, e.g.
            // 'c' as 0xF01010.
            s.append((c & 0xFF00FF) == 0xF00010 && index % 8 == 0 && index / 8 < 31
                    ? LETTERS.charAt(index / 8) : ' ');
        }
        return s.toString();
    }

    /** The number drawn with digit pictures from x, y, the given count of digits and step. */
    static int number(int x, int y, int count, int step) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            int c = rgb(x + step * i + 2, y + 3);
            assertTrue("no digit at " + (x + step * i), (c & 0xFF00FF) == 0x1000F0);
            // A digit is red 0x10 and blue 0xF0 with green the digit times 8, e.g. 7 as 0x1038F0.
            n = n * 10 + ((c >> 8) & 0xFF) / 8;
        }
        return n;
    }

    /** The score at the top of the play screen: five digits, 7 px apart, from x 18. */
    static int score() {
        return number(18, 0, 5, 7);
    }

    /** The g.aga picture drawn in a board cell, or -1. Cells are 12 px from x 17, y 8. */
    static int cell(int column, int row) {
        // Samples the cell's centre, 6 px in.
        int c = rgb(column * 12 + 17 + 6, row * 12 + 8 + 6);
        for (int i = 1; i < PIECES.length; i++)
            if (PIECES[i] == c) return i;
        return -1;
    }

    /** The crystal under the player's control: the column in row 0 holding a crystal, or -1. */
    static int controlled() {
        for (int column = 1; column < 8; column++)
            if (crystal(cell(column, 0))) return column;
        return -1;
    }

    static boolean crystal(int picture) {
        return picture >= 2 && picture <= 13;
    }

    /** The lowest empty row of a column, or -1 when it is full up to row 1. */
    static int landing(int column) {
        // Row 0 is left out: it holds the crystal under control.
        for (int row = 8; row > 0; row--)
            if (!crystal(cell(column, row))) return row;
        return -1;
    }

    /** Waits for the next crystal to come under control in column 4 and gives its kind, 2..12. */
    static int nextPiece() {
        until(300, () -> crystal(cell(4, 0)));
        return cell(4, 0) & ~1;
    }

    /** Steers the crystal under control from column 4 with '4' and '6', drops it with '8'. */
    static void place(int column) {
        // Assumes the crystal is still in column 4, where it appears.
        for (int at = 4; at > column; at--) press('4');
        for (int at = 4; at < column; at++) press('6');
        press('8');
        // Waits until row 0 of that column is empty, the crystal gone down.
        until(60, () -> !crystal(cell(column, 0)));
    }

    /** Plays each kind in a column of its own (kind 2 in column 1 .. 12 in column 6) until done. */
    static void playOwnColumns(Check done) {
        while (!done.holds()) {
            // Kind 2 goes to column 1, up to kind 12 in column 6; column 7 stays empty.
            if (crystal(cell(4, 0))) place(nextPiece() / 2);
            else frame();
        }
    }

    /** The digit of a points popup ('+', level, digit, 5 px apart) on the board, or -1. */
    static int popup() {
        for (int y = 8; y < 116; y++)
            for (int x = 17; x < 113; x++)
                if (rgb(x, y) == 0x10F050) return (rgb(x + 10, y) & 0xFF) / 8;
        return -1;
    }

    /** Waits for the play screen, its score drawn. */
    static void toPlay() {
        until(60, () -> rgb(5, 100) == PLAY_BACKGROUND && (rgb(20, 3) & 0xFF00FF) == 0x1000F0);
    }

    /** Selects a main menu entry from "new game" down, moving the pointer with '8'. */
    static void select(int entry) {
        // Seven '2's reach the top from any of the seven entries, as the pointer stops there.
        for (int i = 0; i < 7; i++) press('2');
        for (int i = 0; i < entry; i++) press('8');
        press('5');
    }

    /** The game's record store as (int, value) pairs, the value a boolean or a UTF name. */
    static Object[] stored(String name, boolean names) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // Assumes record ids 1..n with none deleted.
        Object[] records = new Object[store.getNumRecords() * 2];
        for (int i = 0; i < records.length; i += 2) {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(i / 2 + 1)));
            records[i] = data.readInt();
            records[i + 1] = names ? (Object) data.readUTF() : (Object) data.readBoolean();
        }
        store.closeRecordStore();
        return records;
    }

    /** The MIDI players the host has open. */
    @SuppressWarnings("unchecked")
    static List<Player> players() throws Exception {
        // A private static field of the host, read by reflection.
        Field field = MIDletBridge.class.getDeclaredField("players");
        field.setAccessible(true);
        return (List<Player>) field.get(null);
    }

    /** How many of the host's players are playing. */
    static int started() throws Exception {
        int count = 0;
        for (Player player : players()) if (player.getState() == Player.STARTED) count++;
        return count;
    }

    /** Runs the start: logo, splash and the sound question, answered with the given key. */
    static void toMenu(int answer) {
        until(200, () -> text(28, 50, 12).equals("enable sound"));
        press(answer);
        until(10, () -> text(46, 12, 8).equals("new game"));
    }
}
