package game.engine.core;

import java.util.Random;
import java.util.Vector;

/**
 * A character on the board: its position in pixels on the map and whether it is in play. The game
 * loop steps every active actor, in the order they were made.
 */
public abstract class Actor {

    /** Every actor made */
    protected static final Vector actors = new Vector();

    /** The board that the actors report to */
    protected static BaseCanvas board;

    private static final Random random = new Random();

    protected int x;
    protected int y;
    protected boolean active;

    protected Actor() {
        actors.addElement(this);
    }

    public static void setBoard(BaseCanvas canvas) {
        board = canvas;
    }

    /** A random int from 0 to n-1 */
    public static int randomIndex(int n) {
        return random.nextInt(n);
    }

    /** A random int between -n and n, both excluded */
    public static int randomInt(int n) {
        return random.nextInt(2 * n - 1) - (n - 1);
    }

    /** Steps every active actor once */
    public static void stepAll() {
        for (int i = 0; i < actors.size(); ++i) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.active) {
                actor.step();
            }
        }
    }

    /** Whether a size x size actor at x, y would be inside the board's map */
    protected static boolean isInside(int x, int y, int size) {
        return x >= 0 && y >= 0 && x + size <= board.getPixelWidth() && y + size <= board.getPixelHeight();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** One step of the game loop */
    protected abstract void step();
}
