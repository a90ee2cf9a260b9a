package game.engine.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The game canvas's base: the score, the lives, the game loop and the loader, the intro with its
 * start command, and what the game tells the engine.
 */
public abstract class BaseCanvas extends Canvas implements CommandListener {

    public static Image splashImage;

    /** The trial restriction: a trial game ends after its first round. */
    public static boolean trialMode = true;

    public final int screenWidth;
    public final int screenHeight;

    public final GameLoop gameLoop;
    public final Loader loader;

    /** Set while a paint runs */
    public boolean painting;

    /** True until a game starts, and again once it is over */
    public boolean showingIntro = true;

    public int score;
    public int lives;
    public int enemyCount;

    public BaseCanvas(GameMidlet midlet) {
        screenWidth = getWidth();
        screenHeight = getHeight();

        Display display = Display.getDisplay(midlet);
        gameLoop = new GameLoop(this, display);
        loader = new Loader();
        display.setCurrent(loader);

        addCommand(GameMidlet.startCommand);
        setCommandListener(this);
    }

    /** The value with zeros before it, to the given number of digits */
    public static String formatNumber(int value, int digits) {
        StringBuffer text = new StringBuffer(String.valueOf(value));
        while (text.length() < digits) {
            text.insert(0, '0');
        }
        return text.toString();
    }

    public void addScore(int points) {
        score += points;
    }

    /** The key's game action, or 0 */
    public int toAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == GameMidlet.startCommand) {
            resetGame();
        }
    }

    /** Leaves the intro for a new game */
    protected void resetGame() {
        showingIntro = false;
        removeCommand(GameMidlet.startCommand);
    }

    /** Brings the intro back, with its start command */
    protected void gameOver() {
        showingIntro = true;
        addCommand(GameMidlet.startCommand);
    }

    protected void hideNotify() {
        gameLoop.setPaused(true);
    }

    protected void showNotify() {
        gameLoop.setPaused(false);
    }

    /** Called when a character gets away safely */
    public abstract void onSafe(Actor character);

    /** Called when a character is destroyed */
    public abstract void onDestroyed(Actor character);

    /** The map's width in pixels */
    public abstract int getPixelWidth();

    /** The map's height in pixels */
    public abstract int getPixelHeight();
}
