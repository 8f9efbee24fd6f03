import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the one game canvas on the first startApp and makes it
 * current, again on every later startApp.
 */
public final class Animagic extends MIDlet {
    public static Display display;
    private CrystalCanvas canvas;

    protected void startApp() {
        // Set again on every start; the tests find the canvas through this field.
        display = Display.getDisplay(this);
        // Kept across pause and restart, so a later startApp shows the same game.
        if (canvas == null) canvas = new CrystalCanvas(this);
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Ends the MIDlet through the host.
     */
    public final void quit() {
        notifyDestroyed();
    }
}
