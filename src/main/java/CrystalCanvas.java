/*
 * Runs a falling-crystal puzzle game and all of its menus on one full-screen canvas. A background
 * thread calls repaint every frameDelay milliseconds, and paint both draws and advances the game:
 * it picks a screen from screen (0 for the board, 1 for everything else) and menuState, and on the
 * board it calls drawGem for each active crystal slot. Each crystal drives its own state machine
 * through parallel arrays of 60 slots and the shared board grid. keyPressed only sets flags and
 * states that the next paint reads. Progress, options and the score table live in two record
 * stores, rewritten in full on each save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class CrystalCanvas extends Canvas implements Runnable, PlayerListener {
    /**
     * Pause between repaints in run: 200 ms while the logo plays, then 50 ms from logo step 18 on,
     * so every frame-counted delay below scales with it.
     */
    private long     frameDelay = 200L;
    /**
     * 0 shows the game board and runs the crystals; 1 shows whichever non-game screen menuState
     * selects.
     */
    private int      screen = 1;
    /**
     * Non-game screen: 0 main menu, 1 options, 2 controls, 3 help, 4 about, 5 level title, 7 logo
     * sequence at start-up, 8 game over, 9 level completed, 10 final win, 11 score table or
     * picture slide show, 12 name entry.
     */
    private int      menuState = 7;
    /**
     * Names of the two record stores; both are deleted and created again on each save.
     */
    private String   scoreStoreName = "rec_score";
    private String   stateStoreName = "rec_state";
    /**
     * Set by the clear animation in drawGem; the next board paint then leaves the board for a
     * result screen.
     */
    private boolean  levelComplete = false;
    /**
     * True from the frame the fade tiles fully cover the screen until the fade has opened again;
     * paint then draws the next screen's background under the opening tiles.
     */
    private boolean  fadeCovered = false;
    /**
     * Cleared while a burst plays and set again when it ends, so the player's crystal cannot be
     * dropped mid-burst.
     */
    private boolean  dropAllowed = true;
    /**
     * The main menu starts the music once, on a frame where this, musicOn and menuShown are all
     * true.
     */
    private boolean  musicStartPending = true;
    private static int anchor = Graphics.TOP | Graphics.LEFT;
    /**
     * The first main menu asks whether to enable sound; '*' or '#' answers and clears this for the
     * rest of the run.
     */
    private boolean  askSound = true;
    /**
     * Copies of the first six table entries, used by saveScores to shift the table down one place.
     */
    private String[] oldNames = new String[6];
    private int[]    oldScores = new int[6];
    /**
     * Music, sound and vibration flags, written in saveOptions next to the matching savedState
     * entry.
     */
    private boolean[] optionFlags = new boolean[3];
    /**
     * Best score, taken from the first table entry on load; a result screen goes to name entry
     * only when shownScore is higher.
     */
    private int      topScore = 0;
    /**
     * Pixel row of the options cursor, kept equal to 36 + 12 * optionsCursor (36, 48 or 60).
     */
    private int      optionsCursorY = 36;
    /**
     * The five editable letters of playerName.
     */
    private char[]   nameChars;
    /**
     * Digit 1 to 6 for the kind of the latest crystal to burst; every points popup reads this one
     * shared value.
     */
    private int      pointsDigit;
    private boolean  canContinue = false;
    /**
     * Neighbour score of each crystal from its last match check; 2 or more makes it burst.
     */
    private int[]    matchCount = new int[60];
    /**
     * Frame counter per crystal for the game-over and clear animations; startLevel resets it.
     */
    private int[]    animFrame = new int[60];
    private boolean  gameOver = false;
    /**
     * Pixel row of the main menu cursor, kept equal to 12 + 12 * menuCursor (12 for new game, 24
     * for continue).
     */
    private int      menuCursorY = 12;
    /**
     * Set after the main menu or a result screen has been drawn once; music and the jingle wait
     * for it, so they start one frame after the screen appears.
     */
    private boolean  menuShown = false;
    /**
     * Lets the crystal at the top of the feed column move out onto the board; it is consumed
     * there, so only one crystal at a time leaves the column.
     */
    private boolean  spawnReady = true;
    /**
     * Step counter for the logo sequence and the level title delay.
     */
    private int      frameCounter = 0;
    /**
     * Four tile frames of the screen transition, from least to most covering as drawFade uses
     * them.
     */
    private static Image[] fadeImages = new Image[4];
    /**
     * Count of slots that are done while the level ends; 60 means every slot is done.
     */
    private int      settledCount = 0;
    private String   levelPath;
    /**
     * Keeps the repaint loop in run going.
     */
    private boolean  running = true;
    /**
     * Marks the player's crystal during its last blinkTime frames before a forced drop.
     */
    private boolean[] blinking = new boolean[60];
    /**
     * One glyph per entry of fontChars except the final space, which has no image, so each text
     * loop skips drawing spaces.
     */
    private static Image[] fontImages = new Image[31];
    /**
     * Index 0 is the board background and 1 the piece drawn over the feed cell; 2 to 13 are
     * crystals (even kinds, the next odd number is the blink frame), 14 to 19 burst frames, 20 to
     * 25 game-over frames.
     */
    private static Image[] gameImages = new Image[26];
    private int      screenHeight = 116;
    /**
     * Image index of each crystal, which is also the value written into board cells and compared
     * when matching.
     */
    private int[]    gemType = new int[60];
    /**
     * Marks the crystal dropped when piecesLeft reached 0; its landing or burst starts the end of
     * the level.
     */
    private boolean[] lastGem = new boolean[60];
    /**
     * During the level end, true for a crystal that rests on something or on the bottom row.
     */
    private boolean[] settled = new boolean[60];
    /**
     * True when a game was left with '0' or by hideNotify; continuing then returns to the board as
     * it was instead of loading the level again.
     */
    private boolean  gameSuspended = false;
    /**
     * True when the score table was opened from the main menu, false when reached after the final
     * win, where '#' leads on to the slide show.
     */
    private boolean  scoresFromMenu = true;
    /**
     * Whether each of the 60 crystal slots is in use; paint draws and advances only active slots.
     */
    private boolean[] active = new boolean[60];
    private int      gameAction;
    /**
     * Set by keyPressed and consumed by drawGem on the next frame, so several presses between two
     * frames count once.
     */
    private boolean  dropPressed = false;
    private boolean  leftPressed = false;
    private boolean  rightPressed = false;
    private int      level = 1;
    /**
     * Points added to shownScore since the last save; leaving a game subtracts it, so the stored
     * score is the one saved at the start of the current level.
     */
    private int      levelGain = 0;
    /**
     * The level title is drawn once and then only the frame counter runs until the level starts.
     */
    private boolean  levelShown = false;
    private Image[]  logoImages = new Image[10];
    /**
     * Order of glyphs in fontImages; text loops find each character here and draw the image at the
     * same index. Characters not listed, such as digits, are neither drawn nor spaced.
     */
    private char[]   fontChars = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
            'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '.', ':', '-', '*', '#', ' '
    };
    private char[]   digitChars = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };
    /**
     * Index in fontChars of each name letter; editing cycles it through 0 to 26, the letters plus
     * '.'.
     */
    private int[]    nameLetters = {
            0, 0, 0, 0, 0
    };
    /**
     * Grid indexed [row][column]: 0 empty, 1 marks the free feed cell at row 5 column 0, 2 and up
     * hold crystal kinds, 100 a cell whose crystal is bursting. startLevel replaces it with the
     * rows read from the level file, eight columns each.
     */
    private int[][]  board = new int[8][9];
    /**
     * Board column and row of each crystal slot; row 0 is the top row where the player moves the
     * crystal.
     */
    private int[]    column = new int[60];
    private int[]    row = new int[60];
    /**
     * Number of levels; finishing this level shows the final win screen.
     */
    private int      levelCount = 5;
    private Player   music;
    private static Image[] menuImages = new Image[6];
    private static Animagic midlet;
    /**
     * Menu music option; turning it off also releases the music player.
     */
    private boolean  musicOn = true;
    /**
     * Set when a burst starts; paint vibrates once per frame for it, if vibration is on.
     */
    private boolean  vibratePending = false;
    private Random   random = new Random();
    private boolean[] showPoints = new boolean[60];
    /**
     * Five name letters followed by five dots, the form in which names are shown and stored.
     */
    private String   playerName = "aaaaa.....";
    /**
     * Real score; shownScore climbs toward it by 2 per frame for the counter on screen.
     */
    private int      score = 0;
    private static Image[] digitImages = new Image[10];
    private int      optionsCursor = 0;
    /**
     * Number of crystals placed from the level file into slots 0 and up.
     */
    private int      gemCount = 0;
    private int      menuCursor = 0;
    /**
     * Set when the dropped crystal hits something right away; the next crystal then waits until a
     * burst ends.
     */
    private boolean  pieceLanded = false;
    private boolean  pictureLoaded = false;
    /**
     * Next slide-show picture, cycling 0 to 4.
     */
    private int      pictureIndex = 0;
    private boolean  firstPicture = true;
    private boolean  showPictures = false;
    /**
     * Pixels the current slide moves per frame: -4 to enter from the right, 4 from the left.
     */
    private int      slideStep;
    private int      slideWait = 0;
    private int      slideX = 0;
    /**
     * Set once the last crystal has landed without a match or burst; no more crystals are fed and
     * the board waits for every slot to be done.
     */
    private boolean  levelEnding = false;
    private RecordStore scoreStore = null;
    private RecordStore stateStore = null;
    /**
     * Index 10 is drawn first in each popup; indexes 1 to 9 are digits for the level and the kind.
     */
    private static Image[] pointImages = new Image[11];
    /**
     * Saved progress: [0] level, [1] score, [2] written as 0; each is stored in its own record
     * with one option flag.
     */
    private int[]    savedState = {
            0, 0, 0
    };
    /**
     * Level last written to the state store; progress is saved again only for a higher level.
     */
    private int      savedLevel = 1;
    /**
     * Seven table names, best first; scoreValues holds their scores at the same index.
     */
    private String[] scoreNames = {
            "aaaaa.....", "aaaaa.....", "aaaaa.....", "aaaaa.....",
            "aaaaa.....", "aaaaa.....", "aaaaa....."
    };
    /**
     * Score shown on the board and result screens, and the value compared with topScore.
     */
    private int      shownScore = 0;
    private int[]    gemPoints = new int[60];
    private int[]    scoreValues = {
            1, 1, 1, 1, 1, 1, 1
    };
    private boolean  levelCleared = false;
    /**
     * True while a popup is shown; any burst ending clears it, hiding every popup.
     */
    private boolean  pointsVisible = false;
    private int[]    pointsX = new int[60];
    private int[]    pointsY = new int[60];
    private boolean  soundOn = true;
    /**
     * Level-complete tune; each play uses a new player object.
     */
    private Player   jingle;
    /**
     * Stops the jingle from playing again on each redraw of a result screen; startLevel clears it.
     */
    private boolean  jinglePlayed = false;
    /**
     * Pixels a crystal moves per frame; two frames take it one 12-pixel cell.
     */
    private int      fallStep = 6;
    /**
     * Direction of the fade: true while the tiles close, false while they open.
     */
    private boolean  fadingIn = true;
    /**
     * Index of the tile frame drawn, 0 to 3.
     */
    private int      fadeFrame = 0;
    private int      fadeColumns = 8;
    /**
     * State of each crystal for drawGem, 0 to 9.
     */
    private int[]    gemState = new int[60];
    /**
     * Five-digit zero-padded score text shared by the board counter, the result screens and the
     * score table, which overwrites it while drawing.
     */
    private String   scoreText;
    private int      nameCursor = 0;
    /**
     * Pixel position of the name cursor: x is 48 + 6 * nameCursor.
     */
    private int      nameCursorX = 48;
    private int      nameCursorY = 58;
    /**
     * Crystals still to drop in this level, counted down on each drop.
     */
    private int      piecesLeft;
    private Thread   thread;
    /**
     * Frames the player can hold a crystal before it drops by itself.
     */
    private int      dropDelay;
    private int[]    dropTimer = new int[60];
    /**
     * Pixels moved into the current cell; reaching cellSize moves the crystal to the next row and
     * resets this.
     */
    private int[]    fallOffset = new int[60];
    /**
     * Starts true, so the first screen after the logo opens with the transition.
     */
    private boolean  fading = true;
    private boolean  vibraOn = true;
    /**
     * Value of dropTimer at which the held crystal starts to blink.
     */
    private int      blinkTime;
    /**
     * Board cell size in pixels; cell (row, column) is drawn at x = column * 12 + 17, y = row * 12
     * + 8.
     */
    private int      cellSize = 12;
    private int      screenWidth = 128;
    /**
     * Pixel position at which each crystal is drawn; it moves in steps of fallStep between cells.
     */
    private int[]    gemX = new int[60];
    private int[]    gemY = new int[60];

    /**
     * Reads each image sheet fully into memory and cuts it into images at fixed offsets and
     * lengths, prepares the sounds, and starts the frame thread. One try covers all image sheets,
     * so a failure leaves that image and every later one null.
     */
    public CrystalCanvas(Animagic animagic) {
        midlet = animagic;
        setFullScreenMode(true);
        try {
            InputStream inputstream = getClass().getResourceAsStream(
                    "/logo.aga");
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            int k;
            while ((k = inputstream.read()) != -1)
                bytearrayoutputstream.write(k);
            byte[] abyte0 = bytearrayoutputstream.toByteArray();
            // Each image is cut from the byte array with a fixed offset and length, so these
            // numbers have to match the resource exactly; a changed resource needs new numbers.
            logoImages[0] = Image.createImage(abyte0, 0, 360);
            logoImages[1] = Image.createImage(abyte0, 360, 119);
            logoImages[2] = Image.createImage(abyte0, 479, 120);
            logoImages[3] = Image.createImage(abyte0, 599, 119);
            logoImages[4] = Image.createImage(abyte0, 718, 112);
            logoImages[5] = Image.createImage(abyte0, 830, 116);
            logoImages[6] = Image.createImage(abyte0, 946, 119);
            logoImages[7] = Image.createImage(abyte0, 1065, 119);
            logoImages[8] = Image.createImage(abyte0, 1184, 117);
            logoImages[9] = Image.createImage(abyte0, 1301, 133);
            // Asks for collection after each sheet so the byte array of the last sheet can go
            // before the next one is read.
            System.gc();
            inputstream = getClass().getResourceAsStream("/num.aga");
            bytearrayoutputstream = new ByteArrayOutputStream();
            while ((k = inputstream.read()) != -1)
                bytearrayoutputstream.write(k);
            byte[] abyte1 = bytearrayoutputstream.toByteArray();
            digitImages[0] = Image.createImage(abyte1, 0, 141);
            digitImages[1] = Image.createImage(abyte1, 141, 137);
            digitImages[2] = Image.createImage(abyte1, 278, 141);
            digitImages[3] = Image.createImage(abyte1, 419, 146);
            digitImages[4] = Image.createImage(abyte1, 565, 139);
            digitImages[5] = Image.createImage(abyte1, 704, 136);
            digitImages[6] = Image.createImage(abyte1, 840, 144);
            digitImages[7] = Image.createImage(abyte1, 984, 137);
            digitImages[8] = Image.createImage(abyte1, 1121, 141);
            digitImages[9] = Image.createImage(abyte1, 1262, 143);
            System.gc();
            inputstream = getClass().getResourceAsStream("/font.aga");
            bytearrayoutputstream = new ByteArrayOutputStream();
            while ((k = inputstream.read()) != -1)
                bytearrayoutputstream.write(k);
            byte[] abyte2 = bytearrayoutputstream.toByteArray();
            fontImages[0] = Image.createImage(abyte2, 0, 138);
            fontImages[1] = Image.createImage(abyte2, 138, 143);
            fontImages[2] = Image.createImage(abyte2, 281, 142);
            fontImages[3] = Image.createImage(abyte2, 423, 142);
            fontImages[4] = Image.createImage(abyte2, 565, 144);
            fontImages[5] = Image.createImage(abyte2, 709, 144);
            fontImages[6] = Image.createImage(abyte2, 853, 141);
            fontImages[7] = Image.createImage(abyte2, 994, 110);
            fontImages[8] = Image.createImage(abyte2, 1104, 141);
            fontImages[9] = Image.createImage(abyte2, 1245, 141);
            fontImages[10] = Image.createImage(abyte2, 1386, 139);
            fontImages[11] = Image.createImage(abyte2, 1525, 140);
            fontImages[12] = Image.createImage(abyte2, 1665, 138);
            fontImages[13] = Image.createImage(abyte2, 1803, 112);
            fontImages[14] = Image.createImage(abyte2, 1915, 141);
            fontImages[15] = Image.createImage(abyte2, 2056, 145);
            fontImages[16] = Image.createImage(abyte2, 2201, 141);
            fontImages[17] = Image.createImage(abyte2, 2342, 138);
            fontImages[18] = Image.createImage(abyte2, 2480, 138);
            fontImages[19] = Image.createImage(abyte2, 2618, 138);
            fontImages[20] = Image.createImage(abyte2, 2756, 139);
            fontImages[21] = Image.createImage(abyte2, 2895, 141);
            fontImages[22] = Image.createImage(abyte2, 3036, 138);
            fontImages[23] = Image.createImage(abyte2, 3174, 113);
            fontImages[24] = Image.createImage(abyte2, 3287, 137);
            fontImages[25] = Image.createImage(abyte2, 3424, 137);
            fontImages[26] = Image.createImage(abyte2, 3561, 128);
            fontImages[27] = Image.createImage(abyte2, 3689, 130);
            fontImages[28] = Image.createImage(abyte2, 3819, 129);
            fontImages[29] = Image.createImage(abyte2, 3948, 129);
            fontImages[30] = Image.createImage(abyte2, 4077, 143);
            System.gc();
            inputstream = getClass().getResourceAsStream("/sn.aga");
            bytearrayoutputstream = new ByteArrayOutputStream();
            while ((k = inputstream.read()) != -1)
                bytearrayoutputstream.write(k);
            byte[] abyte3 = bytearrayoutputstream.toByteArray();
            pointImages[0] = Image.createImage(abyte3, 0, 119);
            pointImages[1] = Image.createImage(abyte3, 119, 124);
            pointImages[2] = Image.createImage(abyte3, 243, 126);
            pointImages[3] = Image.createImage(abyte3, 369, 121);
            pointImages[4] = Image.createImage(abyte3, 490, 126);
            pointImages[5] = Image.createImage(abyte3, 616, 123);
            pointImages[6] = Image.createImage(abyte3, 739, 126);
            pointImages[7] = Image.createImage(abyte3, 865, 119);
            pointImages[8] = Image.createImage(abyte3, 984, 118);
            pointImages[9] = Image.createImage(abyte3, 1102, 126);
            pointImages[10] = Image.createImage(abyte3, 1228, 119);
            System.gc();
            inputstream = getClass().getResourceAsStream("/m.aga");
            bytearrayoutputstream = new ByteArrayOutputStream();
            while ((k = inputstream.read()) != -1)
                bytearrayoutputstream.write(k);
            byte[] abyte4 = bytearrayoutputstream.toByteArray();
            menuImages[0] = Image.createImage(abyte4, 90, 157);
            menuImages[1] = Image.createImage(abyte4, 247, 158);
            menuImages[2] = Image.createImage(abyte4, 405, 167);
            menuImages[3] = Image.createImage(abyte4, 572, 409);
            menuImages[4] = Image.createImage(abyte4, 981, 153);
            System.gc();
            inputstream = getClass().getResourceAsStream("/eff.aga");
            bytearrayoutputstream = new ByteArrayOutputStream();
            while ((k = inputstream.read()) != -1)
                bytearrayoutputstream.write(k);
            byte[] abyte5 = bytearrayoutputstream.toByteArray();
            fadeImages[0] = Image.createImage(abyte5, 90, 119);
            fadeImages[1] = Image.createImage(abyte5, 209, 126);
            fadeImages[2] = Image.createImage(abyte5, 335, 136);
            fadeImages[3] = Image.createImage(abyte5, 471, 92);
            System.gc();
            inputstream = getClass().getResourceAsStream("/g.aga");
            bytearrayoutputstream = new ByteArrayOutputStream();
            while ((k = inputstream.read()) != -1)
                bytearrayoutputstream.write(k);
            byte[] abyte6 = bytearrayoutputstream.toByteArray();
            // The board background comes from its own resource rather than from this sheet.
            gameImages[0] = Image.createImage("/gr.aga");
            gameImages[1] = Image.createImage(abyte6, 90, 758);
            gameImages[2] = Image.createImage(abyte6, 848, 278);
            gameImages[3] = Image.createImage(abyte6, 1126, 221);
            gameImages[4] = Image.createImage(abyte6, 1347, 288);
            gameImages[5] = Image.createImage(abyte6, 1635, 258);
            gameImages[6] = Image.createImage(abyte6, 1893, 278);
            gameImages[7] = Image.createImage(abyte6, 2171, 219);
            gameImages[8] = Image.createImage(abyte6, 2390, 275);
            gameImages[9] = Image.createImage(abyte6, 2665, 218);
            gameImages[10] = Image.createImage(abyte6, 2883, 283);
            gameImages[11] = Image.createImage(abyte6, 3166, 219);
            gameImages[12] = Image.createImage(abyte6, 3385, 276);
            gameImages[13] = Image.createImage(abyte6, 3661, 227);
            gameImages[14] = Image.createImage(abyte6, 3888, 225);
            gameImages[15] = Image.createImage(abyte6, 4113, 221);
            gameImages[16] = Image.createImage(abyte6, 4334, 219);
            gameImages[17] = Image.createImage(abyte6, 4553, 221);
            gameImages[18] = Image.createImage(abyte6, 4774, 176);
            gameImages[19] = Image.createImage(abyte6, 4950, 151);
            gameImages[20] = Image.createImage(abyte6, 5101, 225);
            gameImages[21] = Image.createImage(abyte6, 5326, 225);
            gameImages[22] = Image.createImage(abyte6, 5551, 199);
            gameImages[23] = Image.createImage(abyte6, 5750, 171);
            gameImages[24] = Image.createImage(abyte6, 5921, 132);
            gameImages[25] = Image.createImage(abyte6, 6053, 96);
            System.gc();
        } catch (Exception _ex) {
            System.out.println("main images");
        }
        // Name letters start as the default name; loadScores replaces them with the stored best
        // name.
        nameChars = playerName.toCharArray();
        try {
            // Realizing and prefetching the music now keeps its first start, on the main menu,
            // from waiting on those steps; a failure leaves music silent.
            createMusic();
            music.realize();
            music.prefetch();
        } catch (Exception _ex) {
        }
        try {
            // The jingle player is created here but started only from a new player on a result
            // screen.
            jingle = Manager.createPlayer(getClass().getResourceAsStream(
                    "/com.mid"), "audio/midi");
        } catch (Exception _ex) {
        }
        try {
            // The thread starts last, after images and sounds are ready, since it immediately
            // begins calling repaint.
            thread = new Thread(this);
            thread.start();
        } catch (Exception _ex) {
        }
    }

    /**
     * Creates the menu music player with this canvas as its listener. It loops by itself, as the
     * host closes a player that reaches its end, which playerUpdate could not start again.
     */
    private void createMusic() throws Exception {
        music = Manager.createPlayer(getClass()
                .getResourceAsStream("/m.mid"), "audio/midi");
        // Registers this canvas so playerUpdate receives the events of the music player.
        music.addPlayerListener(this);
        music.setLoopCount(-1);
    }

    /**
     * Drops every logo image once the logo sequence ends so the memory can go to the menu
     * background; after this the logo state must not be drawn again.
     */
    private void freeLogo() {
        logoImages[9] = null;
        logoImages[8] = null;
        logoImages[7] = null;
        logoImages[6] = null;
        logoImages[5] = null;
        logoImages[4] = null;
        logoImages[3] = null;
        logoImages[2] = null;
        logoImages[1] = null;
        logoImages[0] = null;
        logoImages = null;
        System.gc();
    }

    // Screen transition: tiles close over the screen, then open again.
    private void drawFade(Graphics graphics) {
        // Covers the screen with 16-pixel tiles: eight columns at x 0 to 112 and eight rows at y 0
        // to 112. One transition takes eight calls: frames 0, 1, 2, 3 close it (the fourth call
        // sets fadeCovered), then 3, 2, 1, 0 open it, and the last call clears fading.
        int i = 0;
        for (int k = 0; k < fadeColumns; k++) {
            graphics.drawImage(fadeImages[fadeFrame], i, 0, anchor);
            graphics.drawImage(fadeImages[fadeFrame], i, 16, anchor);
            graphics.drawImage(fadeImages[fadeFrame], i, 32, anchor);
            graphics.drawImage(fadeImages[fadeFrame], i, 48, anchor);
            graphics.drawImage(fadeImages[fadeFrame], i, 64, anchor);
            graphics.drawImage(fadeImages[fadeFrame], i, 80, anchor);
            graphics.drawImage(fadeImages[fadeFrame], i, 96, anchor);
            graphics.drawImage(fadeImages[fadeFrame], i, 112, anchor);
            i += 16;
        }
        // fadeFrame stops at 3 while closing and at 0 while opening; the frame at each end is
        // drawn for one call before the direction or the flag changes.
        if (fadingIn) {
            if (fadeFrame < 3) fadeFrame++;
            else {
                fadingIn = false;
                fadeCovered = true;
            }
        } else if (fadeFrame > 0) fadeFrame--;
        else {
            fading = false;
            fadingIn = true;
        }
    }

    /**
     * Called when the canvas leaves the display. During a game it parks the game as suspended,
     * saves progress under the same rule as the '0' key, and switches to the menus without
     * restarting music; otherwise it only stops the music. For example, on level 3 with savedLevel
     * 2, shownScore 500 and levelGain 120, it stores level 3 with score 380.
     */
    public final void hideNotify() {
        if (screen == 0) {
            canContinue = true;
            gameSuspended = true;
            if (level > savedLevel) {
                savedState[0] = level;
                savedState[1] = shownScore - levelGain;
                levelGain = 0;
                if (savedState[1] < 0) savedState[1] = 0;
                saveOptions();
            }
            screen = 1;
            musicStartPending = false;
        } else if (music != null) {
            try {
                music.stop();
            } catch (Exception _ex) {
                return;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // getGameAction throws for a key code the device does not know; gameAction then keeps the
        // value from the previous key.
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception _ex) {
        }
        switch (screen) {
            case 0:
                // During play keys only set flags for drawGem; the joystick and the keys 6, 4 and
                // 8 do the same.
                if (gameAction == RIGHT || keyCode == KEY_NUM6) rightPressed = true;
                if (gameAction == LEFT || keyCode == KEY_NUM4) leftPressed = true;
                if (gameAction == DOWN || keyCode == KEY_NUM8) dropPressed = true;
                // '0' leaves the game for the menu, saving progress first under the same rule as
                // hideNotify.
                if (keyCode == KEY_NUM0) {
                    if (level > savedLevel) {
                        savedState[0] = level;
                        savedState[1] = shownScore - levelGain;
                        if (savedState[1] < 0) savedState[1] = 0;
                        saveOptions();
                    }
                    menuShown = false;
                    gameSuspended = true;
                    canContinue = true;
                    // Asks the menu to start the music again and opens the menu with the
                    // transition.
                    musicStartPending = true;
                    fading = true;
                    screen = 1;
                    return;
                }
                break;
            case 1:
                switch (menuState) {
                    case 0:
                        // Both answers set music and sound together; '*' or code 21 says yes, '#'
                        // or code 22 says no.
                        if (askSound) {
                            if (keyCode == KEY_STAR || keyCode == 21) {
                                musicOn = true;
                                soundOn = true;
                                askSound = false;
                            }
                            if (keyCode == KEY_POUND || keyCode == 22) {
                                musicOn = false;
                                soundOn = false;
                                askSound = false;
                            }
                        } else {
                            // The cursor moves over seven items, 0 to 6, 12 pixels per item.
                            if (keyCode == KEY_NUM2 || keyCode == 1) {
                                if (menuCursor > 0) {
                                    menuCursorY -= 12;
                                    menuCursor--;
                                }
                            } else if (keyCode == KEY_NUM8 || keyCode == 6) {
                                if (menuCursor < 6) {
                                    menuCursorY += 12;
                                    menuCursor++;
                                }
                            } else if (keyCode == KEY_NUM5 || keyCode == KEY_STAR || keyCode == 21
                                    || keyCode == 20)
                                switch (menuCursor) {
                                    // A new game resets level and score, saves them at once, and
                                    // stops the menu music so the level-complete jingle can be
                                    // prepared in its place. music is set to null, so it plays no
                                    // more until the menu creates the player object again.
                                    case 0:
                                        // The level title comes next; with gameSuspended false it
                                        // calls startLevel after its delay.
                                        menuState = 5;
                                        levelShown = false;
                                        gameSuspended = false;
                                        canContinue = false;
                                        level = 1;
                                        shownScore = 0;
                                        savedState[0] = level;
                                        savedState[1] = shownScore;
                                        levelGain = 0;
                                        score = 0;
                                        saveOptions();
                                        try {
                                            if (music != null) {
                                                music.stop();
                                                music.close();
                                                music.deallocate();
                                                music = null;
                                                jingle.realize();
                                                jingle.prefetch();
                                            }
                                        } catch (Exception _ex) {
                                        }
                                        break;

                                    case 1:
                                        // Without saved or suspended progress this item does
                                        // nothing. After a fresh start the level and score come
                                        // from the loaded state; for a suspended game they are
                                        // kept as they are, and the title returns to the board
                                        // without loading.
                                        if (canContinue) {
                                            if (!gameSuspended) {
                                                level = savedState[0];
                                                shownScore = savedState[1];
                                            }
                                            menuState = 5;
                                            levelShown = false;
                                            try {
                                                if (music != null) {
                                                    music.stop();
                                                    music.close();
                                                    music.deallocate();
                                                    music = null;
                                                    jingle.realize();
                                                    jingle.prefetch();
                                                }
                                            } catch (Exception _ex) {
                                            }
                                            fading = true;
                                        }
                                        break;

                                    case 2:
                                        // The screens reached from here return to the main menu
                                        // through the shared '#' check after this switch.
                                        menuState = 1;
                                        break;

                                    case 3:
                                        menuState = 11;
                                        scoresFromMenu = true;
                                        break;

                                    case 4:
                                        menuState = 2;
                                        break;

                                    case 5:
                                        menuState = 3;
                                        break;

                                    case 6:
                                        menuState = 4;
                                        break;
                                }
                            if (keyCode == KEY_POUND || keyCode == 22) {
                                // Quitting releases the music player before the application is
                                // told to quit.
                                try {
                                    if (music != null) {
                                        music.stop();
                                        music.close();
                                        music.deallocate();
                                        music = null;
                                    }
                                } catch (Exception _ex) {
                                }
                                midlet.quit();
                            }
                        }
                        break;

                    case 1:
                        // The options cursor moves over three items, 0 to 2.
                        if (keyCode == KEY_NUM2 || keyCode == 1) {
                            if (optionsCursor > 0) {
                                optionsCursorY -= 12;
                                optionsCursor--;
                            }
                        } else if (keyCode == KEY_NUM8 || keyCode == 6) {
                            if (optionsCursor < 2) {
                                optionsCursorY += 12;
                                optionsCursor++;
                            }
                        }
                        if (keyCode == KEY_NUM5 || keyCode == KEY_STAR || keyCode == 21
                                || keyCode == 20) {
                            switch (optionsCursor) {
                                case 0:
                                    // Turning music off releases the player; turning it on only
                                    // marks the start as pending and clears menuShown, so
                                    // createMusic and start run on the second main menu frame
                                    // after returning.
                                    if (musicOn) {
                                        musicOn = false;
                                        try {
                                            if (music != null) {
                                                music.stop();
                                                music.close();
                                                music.deallocate();
                                                music = null;
                                            }
                                        } catch (Exception _ex) {
                                        }
                                    } else {
                                        musicOn = true;
                                        musicStartPending = true;
                                        menuShown = false;
                                    }
                                    break;

                                case 1:
                                    soundOn = !soundOn;
                                    break;

                                case 2:
                                    vibraOn = !vibraOn;
                                    break;
                            }
                            // Every toggle is stored at once; the current savedState values are
                            // written again with the flags.
                            saveOptions();
                        }
                        break;

                    case 8:
                        // After game over, '#' goes to name entry if shownScore beats the best
                        // score, else to the main menu. Either way the saved progress is reset to
                        // level 1 with score 0, so continue is no longer offered.
                        if (keyCode == KEY_POUND || keyCode == 22) {
                            if (shownScore > topScore) {
                                menuState = 12;
                                topScore = score;
                            } else {
                                menuState = 0;
                                canContinue = false;
                                menuCursorY = 12;
                                menuCursor = 0;
                            }
                            level = 1;
                            shownScore = 0;
                            savedState[0] = level;
                            savedState[1] = shownScore;
                            saveOptions();
                            musicStartPending = true;
                            menuShown = false;
                        }
                        break;

                    case 9:
                        // The first '#' on the completed screen asks paint to load the level
                        // picture; the second moves to the next level, up to levelCount, and shows
                        // its title.
                        if (keyCode == KEY_POUND || keyCode == 22) {
                            if (showPictures) {
                                if (level < levelCount) level++;
                                menuState = 5;
                                levelShown = false;
                                pictureLoaded = false;
                            } else {
                                showPictures = true;
                            }
                        }
                        break;

                    case 10:
                        // After the final win, '#' leads to name entry for a new best score, or
                        // straight to the score table, where showPictures makes the slide show
                        // follow. Saved progress is reset to level 1.
                        if (keyCode == KEY_POUND || keyCode == 22) {
                            if (shownScore > topScore) {
                                menuState = 12;
                                scoresFromMenu = false;
                                topScore = score;
                            } else {
                                menuState = 11;
                                showPictures = true;
                            }
                            level = 1;
                            shownScore = 0;
                            levelGain = 0;
                            savedState[0] = level;
                            savedState[1] = shownScore;
                            saveOptions();
                        }
                        break;

                    case 11:
                        // In the slide show '#' returns to the main menu with a transition. On the
                        // table reached after a win it starts the slide show; on the table opened
                        // from the menu it returns directly.
                        if (keyCode == KEY_POUND || keyCode == 22) {
                            if (showPictures) {
                                menuState = 0;
                                scoresFromMenu = true;
                                if (!canContinue) {
                                    menuCursorY = 12;
                                    menuCursor = 0;
                                } else {
                                    menuCursorY = 24;
                                    menuCursor = 1;
                                }
                                fading = true;
                            } else if (!scoresFromMenu) {
                                showPictures = true;
                            } else {
                                menuState = 0;
                                if (!canContinue) {
                                    menuCursorY = 12;
                                    menuCursor = 0;
                                } else {
                                    menuCursorY = 24;
                                    menuCursor = 1;
                                }
                            }
                        }
                        break;

                    case 12:
                        // '#' stores the name with the new best score in saveScores and then shows
                        // the table.
                        if (keyCode == KEY_POUND || keyCode == 22) {
                            saveScores();
                            menuState = 11;
                        }
                        // The name cursor moves over positions 0 to 4, 6 pixels per letter.
                        if ((gameAction == RIGHT || gameAction == KEY_NUM6 || keyCode == KEY_NUM6)
                                && nameCursor < 4) {
                            nameCursor++;
                            nameCursorX += 6;
                        }
                        if ((gameAction == LEFT || gameAction == KEY_NUM4 || keyCode == KEY_NUM4)
                                && nameCursor > 0) {
                            nameCursor--;
                            nameCursorX -= 6;
                        }
                        // Up steps a letter back, wrapping from 'a' (index 0) to '.' (index 26);
                        // the name is then rebuilt from the five letters and the padding.
                        if (gameAction == UP || gameAction == KEY_NUM2 || keyCode == KEY_NUM2) {
                            if (nameLetters[nameCursor] > 0) nameLetters[nameCursor]--;
                            else nameLetters[nameCursor] = 26;

                            nameChars[nameCursor] = fontChars[nameLetters[nameCursor]];
                            playerName = "" + nameChars[0] + nameChars[1] + nameChars[2] + nameChars[3] + nameChars[4]
                                    + ".....";
                        }
                        if (gameAction == DOWN || gameAction == KEY_NUM8 || keyCode == KEY_NUM8) {
                            // Down steps a letter forward, wrapping from '.' (26) back to 'a' (0).
                            if (nameLetters[nameCursor] < 26) nameLetters[nameCursor]++;
                            else nameLetters[nameCursor] = 0;

                            nameChars[nameCursor] = fontChars[nameLetters[nameCursor]];
                            playerName = "" + nameChars[0] + nameChars[1] + nameChars[2] + nameChars[3] + nameChars[4]
                                    + ".....";
                        }
                        break;
                }
                // '#' on the options, controls, help or about screen returns to the main menu,
                // with the cursor on continue when that is available.
                if (menuState > 0 && menuState < 5 && (keyCode == KEY_POUND || keyCode == 22)) {
                    menuState = 0;
                    if (!canContinue) {
                        menuCursorY = 12;
                        menuCursor = 0;
                    } else {
                        menuCursorY = 24;
                        menuCursor = 1;
                    }
                }
                break;
        }
    }

    /**
     * Runs on each repaint from the frame thread and does the game's work as well as its drawing,
     * so one call is one game step. It is synchronized, as is drawGem, so board and crystal state
     * change in one thread of work per frame.
     */
    public final synchronized void paint(Graphics graphics) {
        switch (screen) {
            case 0:
                // The board is drawn only while no transition tiles cover the screen.
                if (!fading && !fadeCovered) {
                    graphics.drawImage(gameImages[0], 0, 0, anchor);
                    // a new crystal enters the feed column once its cell is free
                    if (board[5][0] == 1 && !gameOver) {
                        // Takes the highest free slot of the 60. Math.abs(nextInt() % 6) is 0 to
                        // 5, which picks one of the six base kinds 2, 4, ..., 12. The new crystal
                        // sits on row 5 of the feed column at (17, 68), and its kind is written
                        // into the feed cell so no second crystal spawns until it moves up.
                        for (int i = 59; i >= 0; i--)
                            if (!active[i]) {
                                switch (Math.abs(random.nextInt() % 6)) {
                                    case 0:
                                        gemType[i] = 2;
                                        break;

                                    case 1:
                                        gemType[i] = 4;
                                        break;

                                    case 2:
                                        gemType[i] = 6;
                                        break;

                                    case 3:
                                        gemType[i] = 8;
                                        break;

                                    case 4:
                                        gemType[i] = 10;
                                        break;

                                    case 5:
                                        gemType[i] = 12;
                                        break;
                                }
                                column[i] = 0;
                                row[i] = 5;
                                gemX[i] = 17;
                                gemY[i] = 68;
                                active[i] = true;
                                board[5][0] = gemType[i];
                                fallOffset[i] = 0;
                                gemState[i] = 0;
                                break;
                            }

                    }
                    // A feed cell left empty by a rising crystal becomes 1, which lets a new
                    // crystal enter on the next frame; a falling crystal treats the 1 as occupied.
                    if (board[5][0] == 0) board[5][0] = 1;
                    // Recounted each frame. While the level ends, a slot counts as done if it is
                    // settled, free, or still in states 0 to 3. When all 60 are done, levelCleared
                    // makes every drawn crystal play the clear animation.
                    settledCount = 0;
                    for (int j = 59; j >= 0; j--) {
                        if (active[j]) drawGem(graphics, j);
                        if (levelEnding && (settled[j] || !active[j] || gemState[j] < 4))
                            settledCount++;
                    }

                    // Bursts only request vibration; it happens here, once per frame however many
                    // bursts began.
                    if (vibratePending) {
                        vibratePending = false;
                        if (vibraOn) {
                            try {
                                Animagic.display.vibrate(250);
                            } catch (Exception _ex) {}
                        }
                    }
                    if (settledCount == 60) levelCleared = true;
                    // After the clear animation, the last level leads to the win screen and any
                    // other to the completed screen. Progress is saved only if the next level is
                    // higher than savedLevel; for example, clearing level 2 with savedLevel 2
                    // stores level 3 with the full score.
                    if (levelComplete) {
                        screen = 1;
                        int nextLevel = 1;
                        if (level == levelCount) menuState = 10;
                        else {
                            menuState = 9;
                            nextLevel = level + 1;
                        }
                        if (nextLevel > savedLevel) {
                            shownScore = score;
                            savedState[0] = nextLevel;
                            savedState[1] = shownScore;
                            saveOptions();
                            levelGain = 0;
                        }
                        fading = true;
                    }
                    // Each popup is drawn as image 10, the level digit and the shared kind digit,
                    // 5 pixels apart, so they read as the points level * 10 + kind digit.
                    if (pointsVisible) {
                        for (int i1 = 59; i1 >= 0; i1--)
                            if (showPoints[i1]) {
                                graphics.drawImage(pointImages[10], pointsX[i1], pointsY[i1], anchor);
                                graphics.drawImage(pointImages[level], pointsX[i1] + 5, pointsY[i1],
                                        anchor);
                                graphics.drawImage(pointImages[pointsDigit], pointsX[i1] + 10, pointsY[i1],
                                        anchor);
                            }
                    }
                    // The counter rises 2 points per frame until it reaches or passes score.
                    if (shownScore < score) {
                        shownScore += 2;
                        levelGain += 2;
                    }
                    // Pads the shown score with zeros to five characters, for example 380 becomes
                    // "00380".
                    if (shownScore < 10) scoreText = "0000" + shownScore;
                    else if (shownScore < 100 && shownScore > 9) scoreText = "000" + shownScore;
                    else if (shownScore >= 100 && shownScore < 1000) scoreText = "00" + shownScore;
                    else if (shownScore >= 1000 && shownScore < 10000) scoreText = "0" + shownScore;
                    else if (shownScore >= 10000) scoreText = "" + shownScore;
                    // Digits are drawn right to left from x 46, 7 pixels apart, so the first of
                    // the five ends at x 18.
                    int j1 = 46;
                    for (int k1 = 4; k1 >= 0; k1--) {
                        char c = scoreText.charAt(k1);
                        for (int l1 = 9; l1 >= 0; l1--)
                            if (c == digitChars[l1]) {
                                graphics.drawImage(digitImages[l1], j1, 0, anchor);
                                j1 -= 7;
                            }

                    }

                    // The count of pieces left is drawn right-aligned at x 78 without padding.
                    String s = "" + piecesLeft;
                    j1 = 78;
                    for (int i2 = s.length() - 1; i2 >= 0; i2--) {
                        char c1 = s.charAt(i2);
                        for (int j2 = 9; j2 >= 0; j2--) {
                            if (c1 != digitChars[j2]) continue;
                            graphics.drawImage(digitImages[j2], j1, 0, anchor);
                            j1 -= 7;
                        }

                    }

                    // The level number goes at x 104; only levels 1 to 5 have a case.
                    switch (level) {
                        case 1:
                            graphics.drawImage(digitImages[1], 104, 0, anchor);
                            break;

                        case 2:
                            graphics.drawImage(digitImages[2], 104, 0, anchor);
                            break;

                        case 3:
                            graphics.drawImage(digitImages[3], 104, 0, anchor);
                            break;

                        case 4:
                            graphics.drawImage(digitImages[4], 104, 0, anchor);
                            break;

                        case 5:
                            graphics.drawImage(digitImages[5], 104, 0, anchor);
                            break;
                    }
                    // This image is drawn last, on top of the crystals, at the pixel position of
                    // the feed cell.
                    graphics.drawImage(gameImages[1], 17, 68, anchor);
                }
                // While the tiles cover the board, the background is drawn beneath them. If
                // showPictures is still set from the picture screens, the menu background in
                // menuImages[5] is loaded again and the picture flags cleared, so the menus find
                // their background when the game is left.
                if (fadeCovered) {
                    graphics.drawImage(gameImages[0], 0, 0, anchor);
                    graphics.drawImage(gameImages[1], 17, 68, anchor);
                    if (showPictures) {
                        menuImages[5] = null;
                        System.gc();
                        try {
                            menuImages[5] = Image.createImage("/mbg.aga");
                        } catch (Exception _ex) {}
                        showPictures = false;
                        pictureLoaded = false;
                    }
                    if (!fading) fadeCovered = false;
                }
                if (fading) drawFade(graphics);
                break;

            case 1:
                switch (menuState) {
                    case 0:
                        // The main menu shows the sound question first and the seven-item list
                        // after it. All text here uses the same loop: each character is found in
                        // fontChars, its glyph drawn unless it is a space, and x moved 6 pixels.
                        if (!fading && !fadeCovered) {
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            if (askSound) {
                                String s1 = "enable sound";
                                int k2 = 28;
                                for (int i3 = 0; i3 < s1.length(); i3++) {
                                    char c4 = s1.charAt(i3);
                                    for (int k4 = 0; k4 < fontChars.length; k4++) {
                                        if (c4 != fontChars[k4]) continue;
                                        if (c4 != ' ') graphics.drawImage(fontImages[k4],
                                                k2, 50, anchor);
                                        k2 += 6;
                                    }

                                }

                                String s2 = "yes*";
                                k2 = 2;
                                for (int j3 = 0; j3 < s2.length(); j3++) {
                                    char c5 = s2.charAt(j3);
                                    for (int l4 = 0; l4 < fontChars.length; l4++) {
                                        if (c5 != fontChars[l4]) continue;
                                        if (c5 != ' ') graphics.drawImage(fontImages[l4],
                                                k2, 108, anchor);
                                        k2 += 6;
                                    }

                                }

                                s2 = "no#";
                                k2 = 107;
                                for (int k3 = 0; k3 < s2.length(); k3++) {
                                    char c6 = s2.charAt(k3);
                                    for (int i5 = 0; i5 < fontChars.length; i5++) {
                                        if (c6 != fontChars[i5]) continue;
                                        if (c6 != ' ') graphics.drawImage(fontImages[i5],
                                                k2, 108, anchor);
                                        k2 += 6;
                                    }

                                }

                            } else {
                                // Items are drawn from y 12, 12 pixels apart, so each cursor row
                                // lines up with menuCursorY.
                                int l1 = 46;
                                int i2 = 12;
                                String as[] = {
                                        "new game", "continue", "options",
                                        "scores", "controls", "help", "about"
                                };
                                for (int i3 = 0; i3 < as.length; i3++) {
                                    for (int l5 = 0; l5 < as[i3].length(); l5++) {
                                        char c = as[i3].charAt(l5);
                                        for (int k7 = 0; k7 < fontChars.length; k7++) {
                                            if (c != fontChars[k7]) continue;
                                            if (c != ' ') graphics.drawImage(
                                                    fontImages[k7], l1, i2, anchor);
                                            l1 += 6;
                                        }

                                    }

                                    i2 += 12;
                                    l1 = 46;
                                }

                                // Without progress to continue, menuImages[3] is drawn over the
                                // continue row at y 24.
                                if (!canContinue) graphics.drawImage(menuImages[3], 46, 24, anchor);
                                graphics.drawImage(menuImages[0], 32, menuCursorY, anchor);

                                String s3 = "select*";
                                l1 = 2;
                                for (int i4 = 0; i4 < s3.length(); i4++) {
                                    char c7 = s3.charAt(i4);
                                    for (int j7 = 0; j7 < fontChars.length; j7++) {
                                        if (c7 != fontChars[j7]) continue;
                                        if (c7 != ' ') graphics.drawImage(fontImages[j7],
                                                l1, 108, anchor);
                                        l1 += 6;
                                    }

                                }

                                String s4 = "quit#";
                                l1 = 95;
                                for (int j4 = 0; j4 < s4.length(); j4++) {
                                    char c8 = s4.charAt(j4);
                                    for (int l7 = 0; l7 < fontChars.length; l7++) {
                                        if (c8 != fontChars[l7]) continue;
                                        if (c8 != ' ') graphics.drawImage(fontImages[l7],
                                                l1, 108, anchor);
                                        l1 += 6;
                                    }

                                }

                                // menuShown is set only at the end of this branch, so the music
                                // starts on the frame after the menu first appears, and only once
                                // per pending request.
                                if (musicOn && musicStartPending && menuShown) {
                                    musicStartPending = false;
                                    try {
                                        // A game or music off has closed the player, so it is
                                        // created again.
                                        if (music == null) createMusic();
                                        music.start();
                                    } catch (Exception _ex) {}
                                }
                            }
                            menuShown = true;
                        }
                        // Under the closing tiles the menu background is drawn; a picture left
                        // from the level screens is replaced by the menu background first.
                        if (fadeCovered) {
                            if (showPictures) {
                                menuImages[5] = null;
                                System.gc();
                                try {
                                    menuImages[5] = Image.createImage("/mbg.aga");
                                } catch (Exception _ex) {}
                                showPictures = false;
                                pictureLoaded = false;
                            }
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            if (!fading) fadeCovered = false;
                        }
                        if (fading) drawFade(graphics);
                        break;

                    case 1: {
                        // Options rows are drawn at y 36, 48 and 60 to line up with
                        // optionsCursorY.
                        graphics.drawImage(menuImages[5], 0, 0, anchor);
                        int j1 = 46;
                        int k1 = 36;
                        String as1[] = {
                                "music", "sound", "vibra"
                        };
                        for (int j2 = 0; j2 < as1.length; j2++) {
                            for (int i6 = 0; i6 < as1[j2].length(); i6++) {
                                char c = as1[j2].charAt(i6);
                                for (int k6 = 0; k6 < fontChars.length; k6++) {
                                    if (c != fontChars[k6]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[k6], j1,
                                            k1, anchor);
                                    j1 += 6;
                                }

                            }

                            k1 += 12;
                            j1 = 46;
                        }

                        // menuImages[1] marks an option on and menuImages[2] off, at x 80 on each
                        // row.
                        if (musicOn) graphics.drawImage(menuImages[1], 80, 36, anchor);
                        else graphics.drawImage(menuImages[2], 80, 36, anchor);
                        if (soundOn) graphics.drawImage(menuImages[1], 80, 48, anchor);
                        else graphics.drawImage(menuImages[2], 80, 48, anchor);
                        if (vibraOn) graphics.drawImage(menuImages[1], 80, 60, anchor);
                        else graphics.drawImage(menuImages[2], 80, 60, anchor);
                        graphics.drawImage(menuImages[0], 32, optionsCursorY, anchor);
                        String s5 = "select*";
                        j1 = 2;
                        for (int i5 = 0; i5 < s5.length(); i5++) {
                            char c9 = s5.charAt(i5);
                            for (int l6 = 0; l6 < fontChars.length; l6++) {
                                if (c9 != fontChars[l6]) continue;
                                if (c9 != ' ') graphics.drawImage(fontImages[l6], j1, 108, anchor);
                                j1 += 6;
                            }

                        }

                        s5 = "back#";
                        j1 = 95;
                        for (int k5 = 0; k5 < s5.length(); k5++) {
                            char c10 = s5.charAt(k5);
                            for (int i7 = 0; i7 < fontChars.length; i7++) {
                                if (c10 != fontChars[i7]) continue;
                                if (c10 != ' ') graphics.drawImage(fontImages[i7], j1, 108, anchor);
                                j1 += 6;
                            }

                        }

                        break;
                    }

                    case 2: {
                        graphics.drawImage(menuImages[5], 0, 0, anchor);
                        int k2 = 30;
                        int i3 = 27;
                        String as2[] = {
                                "joystick or:", "- right", "- left", "- drop",
                                "- menu"
                        };
                        for (int l5 = 0; l5 < as2.length; l5++) {
                            for (int j6 = 0; j6 < as2[l5].length(); j6++) {
                                char c = as2[l5].charAt(j6);
                                for (int l8 = 0; l8 < fontChars.length; l8++) {
                                    if (c != fontChars[l8]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[l8], k2,
                                            i3, anchor);
                                    k2 += 6;
                                }

                            }

                            i3 += 12;
                            k2 = 45;
                        }

                        // Digits cannot go through the font loop, so the key numbers are drawn in
                        // a second pass on the same rows at x 30; the first row has no key. The
                        // labels after the first row start at x 45 to leave room for them.
                        String as3[] = {
                                " ", "6", "4", "8", "0"
                        };
                        k2 = 30;
                        i3 = 27;
                        for (int i6 = 0; i6 < as3.length; i6++) {
                            for (int k7 = 0; k7 < as3[i6].length(); k7++) {
                                char c = as3[i6].charAt(k7);
                                for (int j9 = 0; j9 < digitChars.length; j9++) {
                                    if (c != digitChars[j9]) continue;
                                    if (c != ' ') graphics.drawImage(digitImages[j9], k2,
                                            i3, anchor);
                                    k2 += 6;
                                }

                            }

                            i3 += 12;
                            k2 = 30;
                        }

                        String s6 = "back#";
                        k2 = 95;
                        for (int j7 = 0; j7 < s6.length(); j7++) {
                            char c = s6.charAt(j7);
                            for (int k9 = 0; k9 < fontChars.length; k9++) {
                                if (c != fontChars[k9]) continue;
                                if (c != ' ') graphics.drawImage(fontImages[k9], k2, 108, anchor);
                                k2 += 6;
                            }

                        }

                        break;
                    }

                    case 3: {
                        graphics.drawImage(menuImages[5], 0, 0, anchor);
                        int l2 = 27;
                        int j3 = 14;
                        String as4[] = {
                                "try to get", "great score.", "clear screen.",
                                "place similar", "crystals", "together."
                        };
                        for (int j8 = 0; j8 < as4.length; j8++) {
                            for (int k8 = 0; k8 < as4[j8].length(); k8++) {
                                char c = as4[j8].charAt(k8);
                                for (int i10 = 0; i10 < fontChars.length; i10++) {
                                    if (c != fontChars[i10]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[i10], l2, j3, anchor);
                                    l2 += 6;
                                }

                            }

                            j3 += 12;
                            l2 = 27;
                        }

                        String s7 = "back#";
                        l2 = 95;
                        for (int k8 = 0; k8 < s7.length(); k8++) {
                            char c = s7.charAt(k8);
                            for (int k10 = 0; k10 < fontChars.length; k10++) {
                                if (c != fontChars[k10]) continue;
                                if (c != ' ') graphics.drawImage(fontImages[k10], l2, 108, anchor);
                                l2 += 6;
                            }

                        }

                        break;
                    }

                    case 4: {
                        graphics.drawImage(menuImages[5], 0, 0, anchor);
                        int i4 = 20;
                        int k3 = 12;
                        String as5[] = {
                                "animagic", "version  .", "p.novak",
                                "m.horvat", "k.lindqvist", "d.moreau",
                                "demo corp."
                        };
                        for (int l8 = 0; l8 < as5.length; l8++) {
                            for (int j9 = 0; j9 < as5[l8].length(); j9++) {
                                char c = as5[l8].charAt(j9);
                                for (int i11 = 0; i11 < fontChars.length; i11++) {
                                    if (c != fontChars[i11]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[i11], i4, k3,
                                            anchor);
                                    i4 += 6;
                                }

                            }

                            k3 += 12;
                            i4 = 20;
                        }

                        // The text loop draws no digits, so these digit images are placed into
                        // gaps in the about text rows.
                        graphics.drawImage(digitImages[2], 82, 84, anchor);
                        graphics.drawImage(digitImages[0], 89, 84, anchor);
                        graphics.drawImage(digitImages[0], 96, 84, anchor);
                        graphics.drawImage(digitImages[5], 103, 84, anchor);
                        graphics.drawImage(digitImages[1], 66, 24, anchor);
                        graphics.drawImage(digitImages[1], 77, 24, anchor);
                        String s8 = "back#";
                        i4 = 95;
                        for (int k9 = 0; k9 < s8.length(); k9++) {
                            char c = s8.charAt(k9);
                            for (int j11 = 0; j11 < fontChars.length; j11++) {
                                if (c != fontChars[j11]) continue;
                                if (c != ' ') graphics.drawImage(fontImages[j11], i4, 108, anchor);
                                i4 += 6;
                            }

                        }

                        break;
                    }

                    case 5:
                        // The title is drawn on its first frame only; frameCounter then counts the
                        // delay.
                        if (!levelShown) {
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            String s9 = "level";
                            int l3 = 46;
                            for (int i10 = 0; i10 < s9.length(); i10++) {
                                char c = s9.charAt(i10);
                                for (int k11 = 0; k11 < fontChars.length; k11++) {
                                    if (c != fontChars[k11]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[k11], l3, 50,
                                            anchor);
                                    l3 += 6;
                                }

                            }

                            switch (level) {
                                case 1:
                                    graphics.drawImage(digitImages[1], 82, 50, anchor);
                                    break;

                                case 2:
                                    graphics.drawImage(digitImages[2], 82, 50, anchor);
                                    break;

                                case 3:
                                    graphics.drawImage(digitImages[3], 82, 50, anchor);
                                    break;

                                case 4:
                                    graphics.drawImage(digitImages[4], 82, 50, anchor);
                                    break;

                                case 5:
                                    graphics.drawImage(digitImages[5], 82, 50, anchor);
                                    break;
                            }
                            frameCounter = 0;
                            levelShown = true;
                        }
                        // After 20 frames, about a second at 50 ms, a new level is loaded by
                        // startLevel; a suspended game goes straight back to the board. Either way
                        // the transition plays, and the main menu state is prepared for when the
                        // game is left.
                        if (frameCounter == 20) {
                            if (!gameSuspended) startLevel();
                            else {
                                screen = 0;
                                menuState = 0;
                                menuCursorY = 24;
                                menuCursor = 1;
                            }
                            fading = true;
                        }
                        frameCounter++;
                        break;

                    case 7:
                        // The logo is built one piece per frame from steps 0 to 12 at 200 ms a
                        // frame. Step 14 shows the splash and loads the score table and options;
                        // step 18 frees the logo, loads the menu background, speeds frames to 50
                        // ms and opens the main menu. Steps without a case add nothing.
                        switch (frameCounter) {
                            case 0:
                                graphics.setColor(108, 166, 209);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.drawImage(logoImages[0], 11, 41, anchor);
                                break;

                            case 1:
                                graphics.drawImage(logoImages[4], 11, 89, anchor);
                                break;

                            case 2:
                                graphics.drawImage(logoImages[5], 19, 90, anchor);
                                break;

                            case 3:
                                graphics.drawImage(logoImages[7], 30, 89, anchor);
                                break;

                            case 4:
                                graphics.drawImage(logoImages[3], 40, 90, anchor);
                                break;

                            case 5:
                                graphics.drawImage(logoImages[6], 51, 90, anchor);
                                break;

                            case 6:
                                graphics.drawImage(logoImages[1], 62, 90, anchor);
                                break;

                            case 7:
                                graphics.drawImage(logoImages[2], 73, 90, anchor);
                                break;

                            case 8:
                                graphics.drawImage(logoImages[7], 84, 89, anchor);
                                break;

                            case 9:
                                graphics.drawImage(logoImages[4], 94, 89, anchor);
                                break;

                            case 10:
                                graphics.drawImage(logoImages[8], 102, 90, anchor);
                                break;

                            case 11:
                                graphics.drawImage(logoImages[3], 113, 90, anchor);
                                break;

                            case 12:
                                graphics.drawImage(logoImages[9], 41, 71, anchor);
                                break;

                            case 14:
                                try {
                                    menuImages[5] = Image.createImage("/s.aga");
                                    graphics.drawImage(menuImages[5], 0, 0, anchor);
                                } catch (Exception _ex) {}
                                // Scores load before options, so loadOptions decides the menu
                                // cursor last.
                                loadScores();
                                loadOptions();
                                break;

                            case 18:
                                freeLogo();
                                try {
                                    menuImages[5] = Image.createImage("/mbg.aga");
                                } catch (Exception _ex) {}
                                frameDelay = 50L;
                                menuState = 0;
                                break;
                        }
                        frameCounter++;
                        break;

                    case 8:
                        // Reaching game over ends both suspension and continue, so the main menu
                        // offers only a new game.
                        if (!fading && !fadeCovered) {
                            gameSuspended = false;
                            canContinue = false;
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            String s10 = "game over";
                            int i4 = 38;
                            for (int j11 = 0; j11 < s10.length(); j11++) {
                                char c = s10.charAt(j11);
                                for (int l11 = 0; l11 < fontChars.length; l11++) {
                                    if (c != fontChars[l11]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[l11], i4, 50,
                                            anchor);
                                    i4 += 6;
                                }

                            }

                            String s11 = "next#";
                            i4 = 95;
                            for (int l11 = 0; l11 < s11.length(); l11++) {
                                char c = s11.charAt(l11);
                                for (int j12 = 0; j12 < fontChars.length; j12++) {
                                    if (c != fontChars[j12]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[j12], i4, 108, anchor);
                                    i4 += 6;
                                }

                            }

                        }
                        if (fadeCovered) {
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            if (!fading) fadeCovered = false;
                        }
                        if (fading) drawFade(graphics);
                        break;

                    case 9:
                        // The completed screen has three phases chosen by showPictures and
                        // pictureLoaded: the result with the score, then one frame that loads the
                        // level picture and starts a transition, then the picture with the play
                        // prompt.
                        if (!fading && !fadeCovered) {
                            if (!showPictures) {
                                gameSuspended = false;
                                graphics.drawImage(menuImages[5], 0, 0, anchor);
                                String s21 = "completed";
                                int l4 = 37;
                                for (int i14 = 0; i14 < s21.length(); i14++) {
                                    char c = s21.charAt(i14);
                                    for (int l16 = 0; l16 < fontChars.length; l16++) {
                                        if (c != fontChars[l16]) continue;
                                        if (c != ' ') graphics.drawImage(fontImages[l16], l4, 40,
                                                anchor);
                                        l4 += 6;
                                    }

                                }

                                String s22 = "your score:";
                                l4 = 31;
                                for (int l15 = 0; l15 < s22.length(); l15++) {
                                    char c = s22.charAt(l15);
                                    for (int i18 = 0; i18 < fontChars.length; i18++) {
                                        if (c != fontChars[i18]) continue;
                                        if (c != ' ') graphics.drawImage(fontImages[i18], l4, 52,
                                                anchor);
                                        l4 += 6;
                                    }

                                }

                                l4 = 73;
                                for (int j17 = 4; j17 >= 0; j17--) {
                                    char c = scoreText.charAt(j17);
                                    for (int l18 = 9; l18 >= 0; l18--) {
                                        if (c != digitChars[l18]) continue;
                                        graphics.drawImage(digitImages[l18], l4, 66, anchor);
                                        l4 -= 7;
                                    }

                                }

                                String s23 = "prize#";
                                l4 = 89;
                                for (int k18 = 0; k18 < s23.length(); k18++) {
                                    char c = s23.charAt(k18);
                                    for (int j19 = 0; j19 < fontChars.length; j19++) {
                                        if (c != fontChars[j19]) continue;
                                        if (c != ' ')
                                            graphics.drawImage(fontImages[j19], l4, 108, anchor);
                                        l4 += 6;
                                    }

                                }

                                // The jingle plays once per level, on the second frame of the
                                // result, and only if sound is on.
                                if (soundOn && !jinglePlayed && menuShown) {
                                    jinglePlayed = true;
                                    try {
                                        // The host closes a player at its end, so each jingle
                                        // plays from a new one.
                                        jingle = Manager.createPlayer(getClass().getResourceAsStream(
                                                "/com.mid"), "audio/midi");
                                        jingle.start();
                                    } catch (Exception _ex) {}
                                }
                                menuShown = true;
                            } else if (pictureLoaded) {
                                graphics.drawImage(menuImages[5], 0, 0, anchor);
                                String s24 = "play#";
                                int l4 = 95;
                                for (int i15 = 0; i15 < s24.length(); i15++) {
                                    char c = s24.charAt(i15);
                                    for (int i18 = 0; i18 < fontChars.length; i18++) {
                                        if (c != fontChars[i18]) continue;
                                        if (c != ' ') graphics.drawImage(fontImages[i18], l4, 108,
                                                anchor);
                                        l4 += 6;
                                    }

                                }

                            } else {
                                // The menu background is released before the picture loads, so
                                // both images are not held at once.
                                menuImages[5] = null;
                                System.gc();
                                pictureLoaded = true;
                                switch (level) {
                                    case 1:
                                        try {
                                            menuImages[5] = Image.createImage("/1.aga");
                                        } catch (Exception _ex) {}
                                        break;

                                    case 2:
                                        try {
                                            menuImages[5] = Image.createImage("/2.aga");
                                        } catch (Exception _ex) {}

                                        break;

                                    case 3:
                                        try {
                                            menuImages[5] = Image.createImage("/3.aga");
                                        } catch (Exception _ex) {}

                                        break;

                                    case 4:
                                        try {
                                            menuImages[5] = Image.createImage("/4.aga");
                                        } catch (Exception _ex) {}

                                        break;
                                }
                                System.gc();
                                fading = true;
                            }
                        }
                        if (fadeCovered) {
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            if (!fading) fadeCovered = false;
                        }
                        if (fading) drawFade(graphics);
                        break;

                    case 10:
                        if (!fading && !fadeCovered) {
                            gameSuspended = false;
                            canContinue = false;
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            String s12 = "congratulation";
                            int j4 = 20;
                            for (int l11 = 0; l11 < s12.length(); l11++) {
                                char c = s12.charAt(l11);
                                for (int j12 = 0; j12 < fontChars.length; j12++) {
                                    if (c != fontChars[j12]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[j12], j4, 28,
                                            anchor);
                                    j4 += 6;
                                }

                            }

                            String s13 = "you win";
                            j4 = 43;
                            for (int j12 = 0; j12 < s13.length(); j12++) {
                                char c = s13.charAt(j12);
                                for (int l12 = 0; l12 < fontChars.length; l12++) {
                                    if (c != fontChars[l12]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[l12], j4, 40,
                                            anchor);
                                    j4 += 6;
                                }

                            }

                            String s14 = "your score:";
                            j4 = 31;
                            for (int k12 = 0; k12 < s14.length(); k12++) {
                                char c = s14.charAt(k12);
                                for (int i13 = 0; i13 < fontChars.length; i13++) {
                                    if (c != fontChars[i13]) continue;
                                    if (c != ' ') graphics.drawImage(fontImages[i13], j4, 52,
                                            anchor);
                                    j4 += 6;
                                }

                            }

                            j4 = 73;
                            for (int l12 = 4; l12 >= 0; l12--) {
                                char c = scoreText.charAt(l12);
                                for (int j13 = 9; j13 >= 0; j13--) {
                                    if (c != digitChars[j13]) continue;
                                    graphics.drawImage(digitImages[j13], j4, 66, anchor);
                                    j4 -= 7;
                                }

                            }

                            // The prompt names what '#' does next: name entry for a new best
                            // score, else the score table.
                            if (shownScore > topScore) {
                                String s15 = "next#";
                                j4 = 95;
                                for (int k13 = 0; k13 < s15.length(); k13++) {
                                    char c = s15.charAt(k13);
                                    for (int k14 = 0; k14 < fontChars.length; k14++) {
                                        if (c != fontChars[k14]) continue;
                                        if (c != ' ')
                                            graphics.drawImage(fontImages[k14], j4, 108, anchor);
                                        j4 += 6;
                                    }

                                }

                            } else {
                                String s16 = "show#";
                                j4 = 95;
                                for (int l13 = 0; l13 < s16.length(); l13++) {
                                    char c = s16.charAt(l13);
                                    for (int l14 = 0; l14 < fontChars.length; l14++) {
                                        if (c != fontChars[l14]) continue;
                                        if (c != ' ')
                                            graphics.drawImage(fontImages[l14], j4, 108, anchor);
                                        j4 += 6;
                                    }

                                }

                            }
                            if (soundOn && !jinglePlayed && menuShown) {
                                jinglePlayed = true;
                                try {
                                    jingle = Manager.createPlayer(getClass().getResourceAsStream(
                                            "/com.mid"), "audio/midi");
                                    jingle.start();
                                } catch (Exception _ex) {}
                            }
                            menuShown = true;
                        }
                        if (fadeCovered) {
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            if (!fading) fadeCovered = false;
                        }
                        if (fading) drawFade(graphics);
                        break;

                    case 11:
                        if (!fading && !fadeCovered) {
                            if (!showPictures) {
                                graphics.drawImage(menuImages[5], 0, 0, anchor);
                                String s17 = "best scores:";
                                int k4 = 31;
                                for (int i13 = 0; i13 < s17.length(); i13++) {
                                    char c = s17.charAt(i13);
                                    for (int j14 = 0; j14 < fontChars.length; j14++) {
                                        if (c != fontChars[j14]) continue;
                                        if (c != ' ') graphics.drawImage(fontImages[j14], k4, 11,
                                                anchor);
                                        k4 += 6;
                                    }

                                }

                                k4 = 18;
                                int j6 = 23;
                                // Seven names in rows from y 23, 12 pixels apart, at x 18.
                                for (int j13 = 0; j13 < scoreNames.length; j13++) {
                                    for (int l14 = 0; l14 < scoreNames[j13].length(); l14++) {
                                        char c = scoreNames[j13].charAt(l14);
                                        for (int l15 = 0; l15 < fontChars.length; l15++) {
                                            if (c != fontChars[l15]) continue;
                                            if (c != ' ') graphics.drawImage(fontImages[l15], k4,
                                                    j6, anchor);
                                            k4 += 6;
                                        }

                                    }

                                    j6 += 12;
                                    k4 = 18;
                                }

                                // Each score is padded like the board counter and drawn right to
                                // left from x 104, 6 pixels apart.
                                k4 = 104;
                                j6 = 23;
                                for (int k14 = 0; k14 < scoreValues.length; k14++) {
                                    if (scoreValues[k14] < 10) scoreText = "0000" + scoreValues[k14];
                                    else if (scoreValues[k14] < 100 && scoreValues[k14] > 9)
                                        scoreText = "000" + scoreValues[k14];
                                    else if (scoreValues[k14] >= 100 && scoreValues[k14] < 1000)
                                        scoreText = "00" + scoreValues[k14];
                                    else if (scoreValues[k14] >= 1000 && scoreValues[k14] < 10000)
                                        scoreText = "0" + scoreValues[k14];
                                    else if (scoreValues[k14] >= 10000)
                                        scoreText = "" + scoreValues[k14];
                                    for (int i16 = 4; i16 >= 0; i16--) {
                                        char c = scoreText.charAt(i16);
                                        for (int i17 = 9; i17 >= 0; i17--)
                                            if (c == digitChars[i17]) {
                                                graphics.drawImage(digitImages[i17], k4,
                                                        j6, anchor);
                                                k4 -= 6;
                                            }

                                    }

                                    j6 += 12;
                                    k4 = 104;
                                }

                                if (!scoresFromMenu) {
                                    String s18 = "show#";
                                    k4 = 95;
                                    for (int j15 = 0; j15 < s18.length(); j15++) {
                                        char c = s18.charAt(j15);
                                        for (int k17 = 0; k17 < fontChars.length; k17++) {
                                            if (c != fontChars[k17]) continue;
                                            if (c != ' ')
                                                graphics.drawImage(fontImages[k17], k4,
                                                        108, anchor);
                                            k4 += 6;
                                        }

                                    }

                                } else {
                                    String s19 = "menu#";
                                    k4 = 95;
                                    for (int k15 = 0; k15 < s19.length(); k15++) {
                                        char c = s19.charAt(k15);
                                        for (int j17 = 0; j17 < fontChars.length; j17++) {
                                            if (c != fontChars[j17]) continue;
                                            if (c != ' ')
                                                graphics.drawImage(fontImages[j17], k4,
                                                        108, anchor);
                                            k4 += 6;
                                        }

                                    }

                                }
                            } else {
                                // slide show of the level pictures
                                if (!pictureLoaded) {
                                    // Each slide frees the previous picture and loads the next:
                                    // index 0 loads picture 5, then 1 to 4, wrapping to 0. Slides
                                    // alternate between entering from the right (start at
                                    // screenWidth, -4 per frame) and from the left (start at
                                    // -screenWidth, +4).
                                    menuImages[5] = null;
                                    System.gc();
                                    pictureLoaded = true;
                                    switch (pictureIndex) {
                                        case 0:
                                            try {
                                                menuImages[5] = Image.createImage("/5.aga");
                                            } catch (Exception _ex) {}
                                            slideStep = -4;
                                            slideX = screenWidth;
                                            pictureIndex = 1;
                                            break;

                                        case 1:
                                            try {
                                                menuImages[5] = Image.createImage("/1.aga");
                                            } catch (Exception _ex) {}
                                            slideStep = 4;
                                            slideX = -screenWidth;
                                            pictureIndex = 2;
                                            break;

                                        case 2:
                                            try {
                                                menuImages[5] = Image.createImage("/2.aga");
                                            } catch (Exception _ex) {}
                                            slideStep = -4;
                                            slideX = screenWidth;
                                            pictureIndex = 3;
                                            break;

                                        case 3:
                                            try {
                                                menuImages[5] = Image.createImage("/3.aga");
                                            } catch (Exception _ex) {}
                                            slideStep = 4;
                                            slideX = -screenWidth;
                                            pictureIndex = 4;
                                            break;

                                        case 4:
                                            try {
                                                menuImages[5] = Image.createImage("/4.aga");
                                            } catch (Exception _ex) {}
                                            slideStep = -4;
                                            slideX = screenWidth;
                                            pictureIndex = 0;
                                            break;
                                    }
                                    // The first picture is shown in place under a transition
                                    // instead of sliding, and pictureIndex is forced to 1 so the
                                    // slides continue with picture 1.
                                    if (firstPicture) {
                                        firstPicture = false;
                                        fading = true;
                                        pictureIndex = 1;
                                        slideX = 0;
                                    }
                                    slideWait = 0;
                                } else {
                                    // 128 pixels at 4 per frame reach exactly 0 after 32 frames;
                                    // the slide then rests until slideWait exceeds 10, 11 frames,
                                    // before the next one loads.
                                    if (slideX != 0) slideX += slideStep;
                                    else {
                                        slideWait++;
                                        if (slideWait > 10) pictureLoaded = false;
                                    }
                                    graphics.drawImage(menuImages[5], slideX, 0, anchor);
                                }
                                String s20 = "menu#";
                                int k4 = 95;
                                for (int l16 = 0; l16 < s20.length(); l16++) {
                                    char c = s20.charAt(l16);
                                    for (int k18 = 0; k18 < fontChars.length; k18++) {
                                        if (c != fontChars[k18]) continue;
                                        if (c != ' ') graphics.drawImage(fontImages[k18], k4,
                                                108, anchor);
                                        k4 += 6;
                                    }

                                }

                            }
                        }
                        if (fadeCovered) {
                            graphics.drawImage(menuImages[5], 0, 0, anchor);
                            if (!fading) fadeCovered = false;
                        }
                        if (fading) drawFade(graphics);
                        break;

                    case 12: {
                        graphics.drawImage(menuImages[5], 0, 0, anchor);
                        String s25 = "enter name";
                        int i2 = 34;
                        for (int i4 = 0; i4 < s25.length(); i4++) {
                            char c11 = s25.charAt(i4);
                            for (int i5 = 0; i5 < fontChars.length; i5++) {
                                if (c11 != fontChars[i5]) continue;
                                if (c11 != ' ') graphics.drawImage(fontImages[i5], i2, 42, anchor);
                                i2 += 6;
                            }

                        }

                        // The cursor image is drawn at the current letter, with the first five
                        // characters of playerName below it.
                        graphics.drawImage(menuImages[4], nameCursorX, nameCursorY, anchor);
                        i2 = 48;
                        for (int i5 = 0; i5 < 5; i5++) {
                            char c12 = playerName.charAt(i5);
                            for (int i6 = 0; i6 < fontChars.length; i6++) {
                                if (c12 != fontChars[i6]) continue;
                                if (c12 != ' ') graphics.drawImage(fontImages[i6], i2, 65, anchor);
                                i2 += 6;
                            }

                        }

                        String s26 = "ok#";
                        i2 = 107;
                        for (int i6 = 0; i6 < s26.length(); i6++) {
                            char c13 = s26.charAt(i6);
                            for (int i7 = 0; i7 < fontChars.length; i7++) {
                                if (c13 != fontChars[i7]) continue;
                                if (c13 != ' ') graphics.drawImage(fontImages[i7], i2, 108, anchor);
                                i2 += 6;
                            }

                        }

                        break;
                    }
                }
                break;
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // The music player is started again after it ends, while music is on; other events and
        // other players are ignored.
        if (musicOn && event == PlayerListener.END_OF_MEDIA) {
            try {
                player.start();
            } catch (Exception _ex) {}
        }
    }

    /**
     * Resets the flags of a level, sets its difficulty, loads its grid from a resource and places
     * a crystal on every cell holding a kind. It ends by switching to the board, leaving the main
     * menu ready with the cursor on continue.
     */
    private void startLevel() {
        dropAllowed = true;
        vibratePending = false;
        dropPressed = false;
        gameOver = false;
        levelComplete = false;
        levelCleared = false;
        pieceLanded = false;
        jinglePlayed = false;
        spawnReady = true;
        pointsVisible = false;
        levelEnding = false;
        settledCount = 0;
        levelGain = 0;
        slideX = 0;
        slideWait = 0;
        pictureIndex = 0;
        firstPicture = true;

        // Difficulty per level: frames before a forced drop, frames of blinking before it, and
        // pieces to drop. Level 1 gives 35 frames, about 1.75 s at 50 ms, with the last 10
        // blinking, and 50 pieces.
        switch (level) {
            case 1:
                levelPath = "/l_1.aga";
                dropDelay = 35;
                blinkTime = 10;
                piecesLeft = 50;
                break;

            case 2:
                levelPath = "/l_2.aga";
                dropDelay = 25;
                blinkTime = 10;
                piecesLeft = 100;
                break;

            case 3:
                levelPath = "/l_3.aga";
                dropDelay = 20;
                blinkTime = 10;
                piecesLeft = 200;
                break;

            case 4:
                levelPath = "/l_4.aga";
                dropDelay = 15;
                blinkTime = 5;
                piecesLeft = 300;
                break;

            case 5:
                levelPath = "/l_5.aga";
                dropDelay = 10;
                blinkTime = 4;
                piecesLeft = 500;
                break;
        }
        // Only the flags of each slot are cleared here; positions, kinds and states are written
        // again when a slot is used.
        for (int i = 59; i >= 0; i--) {
            active[i] = false;
            blinking[i] = false;
            lastGem[i] = false;
            settled[i] = false;
            animFrame[i] = 0;
            matchCount[i] = 0;
            showPoints[i] = false;
        }

        try {
            InputStream inputstream = getClass().getResourceAsStream(levelPath);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            int k;
            while ((k = inputstream.read()) != -1)
                bytearrayoutputstream.write(k);
            inputstream.close();
            byte[] abyte0 = bytearrayoutputstream.toByteArray();
            // level data: one byte per cell, 8 cells per row
            int rows = abyte0.length / 8;
            // The grid gets one row per 8 bytes; the placement loop below reads rows 0 to 8, so
            // the file needs at least 72 bytes.
            board = new int[rows][8];
            int offset = 0;
            for (k = 0; k < rows; k++) {
                for (int k1 = 0; k1 < 8; k1++) {
                    board[k][k1] = abyte0[offset];
                    offset++;
                }

            }

            System.gc();
        } catch (Exception _ex) {}
        gemCount = 0;
        // Scans from the bottom row up and the right column leftward; each cell above 1 becomes a
        // crystal in the next free slot, in state 5 so it checks for matches on its first frame.
        // For example, row 3 column 2 is drawn at (41, 44).
        for (int k = 8; k >= 0; k--) {
            for (int l = 7; l >= 0; l--)
                if (board[k][l] > 1) {
                    gemType[gemCount] = board[k][l];
                    column[gemCount] = l;
                    row[gemCount] = k;
                    gemX[gemCount] = l * cellSize + 17;
                    gemY[gemCount] = k * cellSize + 8;
                    active[gemCount] = true;
                    fallOffset[gemCount] = 0;
                    gemState[gemCount] = 5;
                    gemCount++;
                }

        }

        spawnReady = true;
        screen = 0;
        menuState = 0;
        menuCursorY = 24;
        menuCursor = 1;
    }

    /**
     * Loads the score table if the store has records. Record k holds an int score and a UTF name
     * for table index k - 1. A 500-byte buffer is reused for each record, and reset rewinds the
     * stream to its start before the next read.
     */
    private void loadScores() {
        int j = 0;
        try {
            scoreStore = RecordStore.openRecordStore(scoreStoreName, true);
        } catch (Exception _ex) {}
        try {
            j = scoreStore.getNumRecords();
        } catch (Exception _ex) {}
        if (j != 0) {
            try {
                byte abyte0[] = new byte[500];
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                DataInputStream datainputstream = new DataInputStream(
                        bytearrayinputstream);
                for (int k = 1; k <= scoreStore.getNumRecords(); k++) {
                    scoreStore.getRecord(k, abyte0, 0);
                    scoreValues[k - 1] = datainputstream.readInt();
                    scoreNames[k - 1] = datainputstream.readUTF();
                    bytearrayinputstream.reset();
                }

                bytearrayinputstream.close();
                datainputstream.close();
            } catch (Exception _ex) {}
            try {
                scoreStore.closeRecordStore();
            } catch (Exception _ex) {}
            // The best entry sets topScore and the default name, and nameLetters is rebuilt so
            // editing starts from that name.
            topScore = scoreValues[0];
            playerName = scoreNames[0];
            nameChars = playerName.toCharArray();
            for (int l = 0; l < 5; l++) {
                char c = nameChars[l];
                for (int i1 = 0; i1 < fontChars.length; i1++)
                    if (c == fontChars[i1]) nameLetters[l] = i1;

            }

        }
    }

    /**
     * Loads progress and options. Record k holds savedState[k - 1] followed by one flag: record 1
     * music, 2 sound, 3 vibration. Saved progress beyond level 1 enables continue and puts the
     * menu cursor on it.
     */
    private void loadOptions() {
        int j = 0;
        try {
            stateStore = RecordStore.openRecordStore(stateStoreName, true);
        } catch (Exception _ex) {}
        try {
            j = stateStore.getNumRecords();
        } catch (Exception _ex) {}
        if (j != 0) {
            try {
                byte abyte0[] = new byte[500];
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                DataInputStream datainputstream = new DataInputStream(
                        bytearrayinputstream);
                for (int k = 1; k <= stateStore.getNumRecords(); k++) {
                    stateStore.getRecord(k, abyte0, 0);
                    savedState[k - 1] = datainputstream.readInt();
                    boolean flag = datainputstream.readBoolean();
                    switch (k) {
                        case 1:
                            musicOn = flag;
                            break;

                        case 2:
                            soundOn = flag;
                            break;

                        case 3:
                            vibraOn = flag;
                            break;
                    }
                    bytearrayinputstream.reset();
                }

                bytearrayinputstream.close();
                datainputstream.close();
            } catch (Exception _ex) {}
            try {
                stateStore.closeRecordStore();
            } catch (Exception _ex) {}
        }
        // Both shownScore and score take the saved score, so a continued game counts on from it.
        if (savedState[0] > 1) {
            savedLevel = savedState[0];
            shownScore = savedState[1];
            score = savedState[1];
            canContinue = true;
            menuCursorY = 24;
            menuCursor = 1;
        } else {
            canContinue = false;
            menuCursorY = 12;
            menuCursor = 0;
        }
    }

    public final void run() {
        // Each pass requests a repaint of the whole screen and sleeps frameDelay ms; exceptions
        // are ignored so the loop keeps running.
        while (running) {
            try {
                repaint(0, 0, screenWidth, screenHeight);
                Thread.sleep(frameDelay);
            } catch (Exception _ex) {}
        }
    }

    /**
     * Advances one crystal by one frame and draws it. States: 0 rise in the feed column, 1 move
     * out to column 4, 2 held by the player, 3 dropped, 4 falling, 5 match check, 6 scoring, 7
     * burst, 8 game-over animation, 9 clear animation. The game-over and clear flags override each
     * crystal's state on every frame.
     */
    private synchronized void drawGem(Graphics graphics, int k) {
        if (gameOver) gemState[k] = 8;
        if (levelCleared) gemState[k] = 9;
        switch (gemState[k]) {
            case 0:
                // rising up the feed column
                if (row[k] > 0 && board[row[k] - 1][column[k]] == 0) {
                    board[row[k]][column[k]] = 0;
                    gemY[k] -= fallStep;
                    fallOffset[k] += fallStep;
                    if (fallOffset[k] == cellSize) {
                        fallOffset[k] = 0;
                        row[k]--;
                        board[row[k]][column[k]] = gemType[k];
                    }
                }
                // Only one crystal at a time is let out of row 0, since the flag is consumed here.
                if (row[k] == 0 && spawnReady) {
                    gemState[k] = 1;
                    spawnReady = false;
                }
                break;

            case 1:
                // Presses made before the crystal is held are discarded. It moves one column a
                // frame from 0 to 4; its cell is cleared and no new one is written, so it is off
                // the grid until it lands.
                dropPressed = false;
                if (column[k] < 4) {
                    board[row[k]][column[k]] = 0;
                    gemX[k] += cellSize;
                    column[k]++;
                }
                // The hold timer starts when the crystal reaches column 4.
                if (column[k] == 4) {
                    gemState[k] = 2;
                    dropTimer[k] = dropDelay;
                }
                break;

            case 2:
                // controlled by the player until dropped or the timer runs out
                if (rightPressed && column[k] < 7) {
                    gemX[k] += cellSize;
                    column[k]++;
                    rightPressed = false;
                }
                if (leftPressed && column[k] > 1) {
                    gemX[k] -= cellSize;
                    column[k]--;
                    leftPressed = false;
                }
                // The timer counts down once a frame: at blinkTime the crystal starts to blink,
                // and at 0 the drop happens by itself.
                if (dropTimer[k] > 0) dropTimer[k]--;
                if (dropTimer[k] == blinkTime) blinking[k] = true;
                if (dropTimer[k] == 0) dropPressed = true;
                // Blinking flips the kind between its even value and the next odd one every frame.
                if (blinking[k]) switch (gemType[k]) {
                    case 2:
                        gemType[k] = 3;
                        break;

                    case 3:
                        gemType[k] = 2;
                        break;

                    case 4:
                        gemType[k] = 5;
                        break;

                    case 5:
                        gemType[k] = 4;
                        break;

                    case 6:
                        gemType[k] = 7;
                        break;

                    case 7:
                        gemType[k] = 6;
                        break;

                    case 8:
                        gemType[k] = 9;
                        break;

                    case 9:
                        gemType[k] = 8;
                        break;

                    case 10:
                        gemType[k] = 11;
                        break;

                    case 11:
                        gemType[k] = 10;
                        break;

                    case 12:
                        gemType[k] = 13;
                        break;

                    case 13:
                        gemType[k] = 12;
                        break;
                }
                // A drop waits while a burst plays; it counts the piece, marks the last one, and
                // resets the timer and all key flags.
                if (dropPressed && dropAllowed) {
                    gemState[k] = 3;
                    piecesLeft--;
                    if (piecesLeft == 0) lastGem[k] = true;
                    dropTimer[k] = dropDelay;
                    blinking[k] = false;
                    rightPressed = false;
                    leftPressed = false;
                    dropPressed = false;
                }
                break;

            case 3:
                // The crystal returns to its even kind, so the grid and the match check see the
                // base kind.
                switch (gemType[k]) {
                    case 3:
                        gemType[k] = 2;
                        break;

                    case 5:
                        gemType[k] = 4;
                        break;

                    case 7:
                        gemType[k] = 6;
                        break;

                    case 9:
                        gemType[k] = 8;
                        break;

                    case 11:
                        gemType[k] = 10;
                        break;

                    case 13:
                        gemType[k] = 12;
                        break;
                }
                // With the cell below row 0 empty, the crystal falls and the next may be fed,
                // unless this is the last piece or the level is ending. Otherwise it stays in row
                // 0, and a match check there without a match ends the game.
                if (board[row[k] + 1][column[k]] == 0) {
                    if (!lastGem[k] && !levelEnding) spawnReady = true;
                    gemState[k] = 4;
                } else {
                    board[row[k]][column[k]] = gemType[k];
                    gemState[k] = 5;
                    pieceLanded = true;
                }
                break;

            case 4:
                // falling
                if (row[k] < 8 && board[row[k] + 1][column[k]] == 0) {
                    board[row[k]][column[k]] = 0;
                    gemY[k] += fallStep;
                    fallOffset[k] += fallStep;
                    if (fallOffset[k] == cellSize) {
                        fallOffset[k] = 0;
                        row[k]++;
                    }
                } else {
                    board[row[k]][column[k]] = gemType[k];
                    gemState[k] = 5;
                }
                break;

            case 5:
                // look for neighbours of the same kind
                matchCount[k] = 0;
                if (row[k] >= 2 && board[row[k]][column[k]] == gemType[k]
                        && board[row[k] - 1][column[k]] == gemType[k]
                        && board[row[k] - 2][column[k]] == gemType[k])
                    matchCount[k] = 3;
                if (row[k] <= 6 && board[row[k]][column[k]] == gemType[k]
                        && board[row[k] + 1][column[k]] == gemType[k]
                        && board[row[k] + 2][column[k]] == gemType[k]) matchCount[k] = 3;
                if (row[k] >= 1 && row[k] <= 7
                        && board[row[k] - 1][column[k]] == gemType[k]
                        && board[row[k]][column[k]] == gemType[k]
                        && board[row[k] + 1][column[k]] == gemType[k]) matchCount[k] = 3;
                if (column[k] >= 3 && board[row[k]][column[k]] == gemType[k]
                        && board[row[k]][column[k] - 1] == gemType[k]
                        && board[row[k]][column[k] - 2] == gemType[k]) matchCount[k] = 3;
                if (column[k] <= 5 && board[row[k]][column[k]] == gemType[k]
                        && board[row[k]][column[k] + 1] == gemType[k]
                        && board[row[k]][column[k] + 2] == gemType[k]) matchCount[k] = 3;
                if (column[k] >= 2 && column[k] <= 6
                        && board[row[k]][column[k] - 1] == gemType[k]
                        && board[row[k]][column[k]] == gemType[k]
                        && board[row[k]][column[k] + 1] == gemType[k]) matchCount[k] = 3;
                // The left and right checks stop at columns 1 and 7, so the feed column in column
                // 0 never counts as a neighbour.
                if (row[k] >= 1 && board[row[k] - 1][column[k]] == gemType[k]) {
                    matchCount[k]++;
                    if (column[k] <= 6 && board[row[k] - 1][column[k] + 1] == gemType[k])
                        matchCount[k]++;
                    if (column[k] >= 2 && board[row[k] - 1][column[k] - 1] == gemType[k])
                        matchCount[k]++;
                }
                if (row[k] <= 7 && board[row[k] + 1][column[k]] == gemType[k]) {
                    matchCount[k]++;
                    if (column[k] <= 6 && board[row[k] + 1][column[k] + 1] == gemType[k])
                        matchCount[k]++;
                    if (column[k] >= 2 && board[row[k] + 1][column[k] - 1] == gemType[k])
                        matchCount[k]++;
                }
                if (column[k] >= 2 && board[row[k]][column[k] - 1] == gemType[k]) {
                    matchCount[k]++;
                    if (row[k] <= 7 && board[row[k] + 1][column[k] - 1] == gemType[k])
                        matchCount[k]++;
                    if (row[k] >= 1 && board[row[k] - 1][column[k] - 1] == gemType[k])
                        matchCount[k]++;
                }
                if (column[k] <= 6 && board[row[k]][column[k] + 1] == gemType[k]) {
                    matchCount[k]++;
                    if (row[k] <= 7 && board[row[k] + 1][column[k] + 1] == gemType[k])
                        matchCount[k]++;
                    if (row[k] >= 1 && board[row[k] - 1][column[k] + 1] == gemType[k])
                        matchCount[k]++;
                }
                if (matchCount[k] >= 2) {
                    gemState[k] = 6;
                    break;
                }
                // Without a match in row 0 the game is over. Other crystals go back to state 4,
                // which lands again at once and returns here, so resting crystals repeat the check
                // every two frames and react to new neighbours or lost support.
                if (row[k] == 0) gameOver = true;
                else if (!lastGem[k]) gemState[k] = 4;
                else {
                    // The last piece landing without a match starts the end of the level.
                    levelEnding = true;
                    lastGem[k] = false;
                }
                // While the level ends, a crystal resting on something or on the bottom row counts
                // as settled; one with space below falls again.
                if (levelEnding) {
                    if (row[k] <= 7) {
                        if (board[row[k] + 1][column[k]] > 0) settled[k] = true;
                        else {
                            settled[k] = false;
                            gemState[k] = 4;
                        }
                    } else settled[k] = true;
                }
                break;

            // pointsDigit maps kinds 2,4,...,12 to 1..6 for the score popup. The points themselves
            // are level*10 + pointsDigit, as the popup shows; for example, kind 6 on level 2 earns
            // 23.
            case 6:
                switch (gemType[k]) {
                    case 2:
                        pointsDigit = 1;
                        break;

                    case 4:
                        pointsDigit = 2;
                        break;

                    case 6:
                        pointsDigit = 3;
                        break;

                    case 8:
                        pointsDigit = 4;
                        break;

                    case 10:
                        pointsDigit = 5;
                        break;

                    case 12:
                        pointsDigit = 6;
                        break;
                }
                // Drops pause until the burst ends; the kind becomes the first burst frame and the
                // popup starts at the crystal.
                dropAllowed = false;
                gemPoints[k] = level * 10 + pointsDigit;
                score += gemPoints[k];
                gemType[k] = 14;
                pointsX[k] = gemX[k];
                pointsY[k] = gemY[k];
                showPoints[k] = true;
                pointsVisible = true;
                vibratePending = true;
                gemState[k] = 7;
                break;

            case 7:
                // burst animation
                board[row[k]][column[k]] = 100;
                pointsY[k]--;
                switch (gemType[k]) {
                    case 14:
                        gemType[k] = 15;
                        break;

                    case 15:
                        gemType[k] = 16;
                        break;

                    case 16:
                        gemType[k] = 17;
                        break;

                    case 17:
                        gemType[k] = 18;
                        break;

                    case 18:
                        gemType[k] = 19;
                        break;

                    case 19:
                        // After frames 14 to 18 the burst reaches 19: the cell and slot are freed,
                        // all popups hide, and drops are allowed again.
                        board[row[k]][column[k]] = 0;
                        active[k] = false;
                        showPoints[k] = false;
                        pointsVisible = false;
                        // If the dropped piece landed directly, the next piece is fed now that the
                        // burst is done, unless the level is ending.
                        if (pieceLanded && !lastGem[k] && !levelEnding) {
                            pieceLanded = false;
                            spawnReady = true;
                        }
                        if (lastGem[k]) levelEnding = true;
                        dropAllowed = true;
                        break;
                }
                break;

            case 8:
                // Shows frames 20 to 25; on the seventh frame the game-over screen opens with a
                // transition. Every active crystal runs this, so the first to get there switches
                // the screen.
                switch (animFrame[k]) {
                    case 0:
                        gemType[k] = 20;
                        break;

                    case 1:
                        gemType[k] = 21;
                        break;

                    case 2:
                        gemType[k] = 22;
                        break;

                    case 3:
                        gemType[k] = 23;
                        break;

                    case 4:
                        gemType[k] = 24;
                        break;

                    case 5:
                        gemType[k] = 25;
                        break;

                    case 6:
                        screen = 1;
                        menuState = 8;
                        fading = true;
                        break;
                }
                animFrame[k]++;
                break;

            case 9:
                // Flashes burst frames 14, 15 and 16 three times, then reports the level complete
                // on the tenth frame.
                switch (animFrame[k]) {
                    case 0:
                        gemType[k] = 14;
                        break;

                    case 1:
                        gemType[k] = 15;
                        break;

                    case 2:
                        gemType[k] = 16;
                        break;

                    case 3:
                        gemType[k] = 14;
                        break;

                    case 4:
                        gemType[k] = 15;
                        break;

                    case 5:
                        gemType[k] = 16;
                        break;

                    case 6:
                        gemType[k] = 14;
                        break;

                    case 7:
                        gemType[k] = 15;
                        break;

                    case 8:
                        gemType[k] = 16;
                        break;

                    case 9:
                        levelComplete = true;
                        break;
                }
                animFrame[k]++;
                break;
        }
        // Every state ends here, drawing the image named by the current kind.
        graphics.drawImage(gameImages[gemType[k]], gemX[k], gemY[k], anchor);
    }

    /**
     * Puts the new name and best score at the top and moves each older entry down one place,
     * dropping the seventh. For example, [900, 500, ...] with a new 1200 becomes [1200, 900, 500,
     * ...]. The store is then deleted and written again, one record per entry in table order, so
     * record k matches index k - 1 for loadScores.
     */
    private void saveScores() {
        try {
            scoreStore.closeRecordStore();
        } catch (Exception _ex) {}
        oldNames[0] = scoreNames[0];
        oldNames[1] = scoreNames[1];
        oldNames[2] = scoreNames[2];
        oldNames[3] = scoreNames[3];
        oldNames[4] = scoreNames[4];
        oldNames[5] = scoreNames[5];
        oldScores[0] = scoreValues[0];
        oldScores[1] = scoreValues[1];
        oldScores[2] = scoreValues[2];
        oldScores[3] = scoreValues[3];
        oldScores[4] = scoreValues[4];
        oldScores[5] = scoreValues[5];
        scoreNames[0] = playerName;
        scoreValues[0] = topScore;
        scoreNames[1] = oldNames[0];
        scoreNames[2] = oldNames[1];
        scoreNames[3] = oldNames[2];
        scoreNames[4] = oldNames[3];
        scoreNames[5] = oldNames[4];
        scoreNames[6] = oldNames[5];
        scoreValues[1] = oldScores[0];
        scoreValues[2] = oldScores[1];
        scoreValues[3] = oldScores[2];
        scoreValues[4] = oldScores[3];
        scoreValues[5] = oldScores[4];
        scoreValues[6] = oldScores[5];
        try {
            RecordStore.deleteRecordStore(scoreStoreName);
        } catch (Exception _ex) {}
        try {
            scoreStore = RecordStore.openRecordStore(scoreStoreName, true);
        } catch (Exception _ex) {}
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(
                    bytearrayoutputstream);
            for (int i = 0; i < scoreValues.length; i++) {
                dataoutputstream.writeInt(scoreValues[i]);
                dataoutputstream.writeUTF(scoreNames[i]);
                dataoutputstream.flush();
                // The buffer holds exactly one record after the flush and is reset after each add.
                byte abyte0[] = bytearrayoutputstream.toByteArray();
                scoreStore.addRecord(abyte0, 0, abyte0.length);
                bytearrayoutputstream.reset();
            }

            bytearrayoutputstream.close();
            dataoutputstream.close();
        } catch (Exception _ex) {}
        try {
            scoreStore.closeRecordStore();
        } catch (Exception _ex) {}
    }

    /**
     * Writes three records, each holding savedState[i] and option flag i, in the order loadOptions
     * reads them. savedState[2] is cleared to 0 first, and the store is deleted and created again
     * so the records start at 1.
     */
    private void saveOptions() {
        try {
            stateStore.closeRecordStore();
        } catch (Exception _ex) {}
        optionFlags[0] = musicOn;
        optionFlags[1] = soundOn;
        optionFlags[2] = vibraOn;
        savedState[2] = 0;
        // The level written here is the one that progress must go beyond to be saved again.
        savedLevel = savedState[0];
        try {
            RecordStore.deleteRecordStore(stateStoreName);
        } catch (Exception _ex) {}
        try {
            stateStore = RecordStore.openRecordStore(stateStoreName, true);
        } catch (Exception _ex) {}
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(
                    bytearrayoutputstream);
            for (int i = 0; i < optionFlags.length; i++) {
                dataoutputstream.writeInt(savedState[i]);
                dataoutputstream.writeBoolean(optionFlags[i]);
                dataoutputstream.flush();
                byte abyte0[] = bytearrayoutputstream.toByteArray();
                stateStore.addRecord(abyte0, 0, abyte0.length);
                bytearrayoutputstream.reset();
            }

            bytearrayoutputstream.close();
            dataoutputstream.close();
        } catch (Exception _ex) {}
        try {
            stateStore.closeRecordStore();
        } catch (Exception _ex) {}
    }
}
