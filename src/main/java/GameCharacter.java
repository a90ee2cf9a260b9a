import game.engine.core.Actor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A character in the maze: the player (type 1) or an enemy (type 2). A character turns and
 * changes pace only on a whole cell, so it is on the tile grid at every turn.
 */
class GameCharacter extends Actor {

    private static final int PLAYER = 1;

    // The four ways, up, down, left and right; the index also picks the frame pair
    private static final int[] WAY_X = {0, 0, -1, 1};
    private static final int[] WAY_Y = {-1, 1, 0, 0};

    /** The round's map, grid[row][column]: '1' wall, ' ' open, 2 exit, 10 goal, 11-14 pickups */
    public static byte[][] grid = new byte[24][24];
    public static int goalColumn;
    public static int goalRow;

    /** Pixels a step: speed to walk, maxSpeed for an enemy that chases the player */
    public static int speed = 4;
    public static int maxSpeed = 8;

    private static GameCharacter player;

    private final int type;

    private int spawnColumn;
    private int spawnRow;

    private int way = -1;
    private int pace;
    private int frame;
    private int facing;
    private int heldWay = -1;

    private boolean showingMap;
    private boolean caught;
    private boolean returning;
    private boolean chasing;

    public GameCharacter(int type) {
        this.type = type;
        if (type == PLAYER) {
            player = this;
        }
    }

    /** Clears the round: out of play, no goal, standing still */
    public void reset() {
        active = false;
        caught = false;
        returning = false;
        chasing = false;
        showingMap = false;
        heldWay = -1;
        way = -1;
    }

    /** Puts the character in play: the player on its spawn, an enemy on an open cell away from it */
    public void activate() {
        if (type == PLAYER) {
            spawnColumn = MapScreen.playerSpawnColumn;
            spawnRow = MapScreen.playerSpawnRow;
        } else {
            do {
                spawnColumn = randomIndex(24);
                spawnRow = randomIndex(24);
            } while (grid[spawnRow][spawnColumn] != ' '
                    || Math.abs(spawnColumn - player.getColumn()) + Math.abs(spawnRow - player.getRow()) < 8);
        }
        toSpawn();
        active = true;
    }

    // Stands the character on its spawn cell
    private void toSpawn() {
        x = spawnColumn * MapScreen.tileSize;
        y = spawnRow * MapScreen.tileSize;
        way = -1;
    }

    // Whether the character stands on a whole cell
    private boolean isOnCell() {
        return x % MapScreen.tileSize == 0 && y % MapScreen.tileSize == 0;
    }

    protected void step() {
        if (isOnCell()) {
            if (type == PLAYER) {
                way = isOpen(heldWay) ? heldWay : -1;
                pace = speed;
            } else {
                chooseWay();
            }
        }

        if (way >= 0) {
            x += WAY_X[way] * pace;
            y += WAY_Y[way] * pace;
            facing = way;
            frame = 1 - frame;

            if (type == PLAYER) {
                caught = false;
                if (isOnCell()) {
                    enterCell(getColumn(), getRow());
                }
            }
        }

        if (type != PLAYER && player.active && !player.caught
                && getColumn() == player.getColumn() && getRow() == player.getRow()) {
            player.catchPlayer();
        }
    }

    // An enemy chases the player it sees at maxSpeed, else takes a random open way, not straight back
    // unless at a dead end
    private void chooseWay() {
        chasing = seesPlayer();
        if (chasing) {
            int dx = player.getColumn() - getColumn();
            int dy = player.getRow() - getRow();
            way = (dx < 0) ? 2 : (dx > 0) ? 3 : (dy < 0) ? 0 : (dy > 0) ? 1 : -1;
            pace = maxSpeed;
            return;
        }

        int back = (way < 0) ? -1 : (way ^ 1);
        int[] ways = new int[4];
        int count = 0;
        for (int i = 0; i < 4; ++i) {
            if (i != back && isOpen(i)) {
                ways[count++] = i;
            }
        }
        way = (count > 0) ? ways[randomIndex(count)] : back;
        pace = speed;
    }

    // Same row or column as the player in play, with no wall between
    private boolean seesPlayer() {
        if (!player.active || player.caught) {
            return false;
        }
        int column = getColumn();
        int row = getRow();
        int toColumn = player.getColumn();
        int toRow = player.getRow();
        if (column != toColumn && row != toRow) {
            return false;
        }
        while (column != toColumn || row != toRow) {
            if (grid[row][column] == '1') {
                return false;
            }
            column += (toColumn > column) ? 1 : (toColumn < column) ? -1 : 0;
            row += (toRow > row) ? 1 : (toRow < row) ? -1 : 0;
        }
        return true;
    }

    // Whether the next cell that way is on the map and not a wall
    private boolean isOpen(int way) {
        if (way < 0) {
            return false;
        }
        int column = getColumn() + WAY_X[way];
        int row = getRow() + WAY_Y[way];
        int size = MapScreen.tileSize;
        return isInside(column * size, row * size, size) && grid[row][column] != '1';
    }

    // The player takes the goal or a pickup, or gets away through an exit with the goal
    private void enterCell(int column, int row) {
        byte cell = grid[row][column];

        if (cell >= 10 && cell <= 14) {
            if (cell == 10) {
                returning = true;
            } else {
                board.addScore(100);
            }
            grid[row][column] = ' ';

            int size = MapScreen.tileSize;
            MapScreen.mapGraphics.setColor(0x0);
            MapScreen.mapGraphics.fillRect(column * size, row * size, size, size);

            size = MapScreen.cellSize;
            MapScreen.minimapGraphics.setColor(0x0);
            MapScreen.minimapGraphics.fillRect(column * size, row * size, size, size);
        } else if (cell == 2 && returning) {
            board.onSafe(this);
        }
    }

    // Caught: back to the spawn, standing, until the player moves again
    private void catchPlayer() {
        caught = true;
        toSpawn();
        board.onDestroyed(this);
    }

    public void draw(Graphics g, int mapX, int mapY) {
        if (!active) {
            return;
        }
        Image[] images = (type == PLAYER) ? MapScreen.heroImages : MapScreen.enemyImages;
        g.drawImage(images[facing * 2 + frame], mapX + x, mapY + y, Graphics.TOP | Graphics.LEFT);
    }

    public int getColumn() {
        return (x + MapScreen.tileSize/2) / MapScreen.tileSize;
    }

    public int getRow() {
        return (y + MapScreen.tileSize/2) / MapScreen.tileSize;
    }

    public boolean isShowingMap() {
        return showingMap;
    }

    public boolean isCaught() {
        return caught;
    }

    /** Whether an enemy chases the player */
    public boolean isAlerted() {
        for (int i = 0; i < actors.size(); ++i) {
            GameCharacter character = (GameCharacter) actors.elementAt(i);
            if (character.active && character.chasing) {
                return true;
            }
        }
        return false;
    }

    /** The player is in play */
    public boolean isSeekingGoal() {
        return active && !caught;
    }

    /** The player has the goal and heads for an exit */
    public boolean isReturning() {
        return returning;
    }

    public void onKeyPressed(int action) {
        int way = toWay(action);
        if (action == Canvas.FIRE) {
            showingMap = true;
        } else if (way >= 0) {
            heldWay = way;
        }
    }

    public void onKeyReleased(int action) {
        if (action == Canvas.FIRE) {
            showingMap = false;
        } else if (heldWay >= 0 && toWay(action) == heldWay) {
            heldWay = -1;
        }
    }

    private static int toWay(int action) {
        switch (action) {
        case Canvas.UP:
            return 0;
        case Canvas.DOWN:
            return 1;
        case Canvas.LEFT:
            return 2;
        case Canvas.RIGHT:
            return 3;
        default:
            return -1;
        }
    }
}
