package game.engine.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. It creates the game canvas once, which shows its loader while it loads, and
 * then shows the canvas. While the MIDlet is paused the canvas is hidden.
 */
public abstract class GameMidlet extends MIDlet {

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /** The text shown at the start of each round */
    public static String startMessage = "Get ready!";

    /** The command that starts a game from the intro */
    public static Command startCommand = new Command("Start", Command.SCREEN, 1);

    private BaseCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = createCanvas();
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            canvas.showNotify();
        }
    }

    /** Creates the game canvas; the start class says which one */
    protected abstract BaseCanvas createCanvas();

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
