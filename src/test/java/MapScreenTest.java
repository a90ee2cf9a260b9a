/*
 * Plays the maze game end to end inside MicroEmulator with no window: the MIDlet is started once,
 * its MapScreen taken from the display, and the game loop held paused so that each test advances
 * the game itself with Actor.stepAll and direct paint calls into an off-screen buffer. Keys are
 * queued on the event thread through onEventThread and awaited, so they take their turn as on a
 * phone. The screen, player, enemies and statics such as GameCharacter.grid are shared by all
 * tests, so most tests begin with newGame or endGame, and restore puts back the statics a test may
 * change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.engine.core.Actor;
import game.engine.core.BaseCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game's jobs, through the MIDlet started in MicroEmulator with no window. The game loop is
 * paused; the tests step the characters and paint the canvas as the loop does.
 */
public class MapScreenTest {

    private static Display display;
    private static MapScreen screen;
    /**
     * Read from MapScreen's private fields "player" and "enemies" by reflection.
     */
    private static GameCharacter player;
    private static GameCharacter[] enemies;
    /**
     * Same size as the screen; pixel paints into it and reads one pixel back.
     */
    private static Image buffer;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Loads MazeMidlet through the system class loader, so this test reaches the same
        // GameCharacter and MapScreen statics that the game uses.
        Headless.main(new String[] {"--appclassloader", "system", "MazeMidlet"});
        display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // The Loader is current while the canvas is built, and startApp makes the canvas current
        // only afterwards, so this polls up to 100 times, 50 ms apart, about 5 s.
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof MapScreen); ++i) {
            Thread.sleep(50);
        }
        screen = (MapScreen) display.getCurrent();
        buffer = Image.createImage(screen.getWidth(), screen.getHeight());
        // Only the tests step the actors; the empty flush lets any tick already queued run, and a
        // tick does nothing once paused.
        screen.gameLoop.setPaused(true);
        onEventThread(() -> { });
        player = (GameCharacter) field("player").get(screen);
        enemies = (GameCharacter[]) field("enemies").get(screen);
    }

    @After
    public void restore() {
        // Puts back the initial values that the speed, goal and timeout tests change.
        BaseCanvas.trialMode = true;
        GameCharacter.speed = 4;
        GameCharacter.maxSpeed = 8;
    }

    @Test
    public void startShowsTheIntro() {
        endGame();
        assertTrue(screen.showingIntro);
        assertTrue(BaseCanvas.splashImage != null && MapScreen.introImages[1] != null);
        // The intro paint leaves white in the corner and 0xc0c0c0 at 88, 88.
        assertEquals(0xffffff, pixel(2, 2));
        assertEquals(0xc0c0c0, pixel(88, 88));
    }

    @Test
    public void leftAndRightPickTheSpeedPair() {
        endGame();
        // In the intro, RIGHT picks 8 and 16 and LEFT picks 4 and 8; maxSpeed is twice speed in
        // both.
        key(Canvas.RIGHT);
        assertEquals(8, GameCharacter.speed);
        assertEquals(16, GameCharacter.maxSpeed);
        key(Canvas.LEFT);
        assertEquals(4, GameCharacter.speed);
        assertEquals(8, GameCharacter.maxSpeed);
    }

    @Test
    public void fireStartsAGameWithTheStartMessageThenTheRound() throws Exception {
        endGame();
        key(Canvas.FIRE);
        assertFalse(screen.showingIntro);
        assertEquals(3, screen.lives);
        assertEquals(0, screen.score);
        // Enemies stay out of play until the start message has been painted.
        assertFalse(isActive(enemies[0]));
        paintStartMessage();
        assertTrue(isActive(enemies[0]));
        assertTrue(player.isSeekingGoal());
    }

    @Test
    public void aGameStartedLongAfterTheLastKeepsItsClock() throws Exception {
        endGame();
        // Two minutes back, past the 61 s the timeout test uses, yet the new game must still start
        // at round 1 with all three lives.
        field("roundStartTime").setLong(screen, System.currentTimeMillis() - 120000L);
        newGame();
        assertEquals(3, screen.lives);
        assertEquals(1, field("roundNumber").getInt(screen));
        assertFalse(screen.showingIntro);
    }

    @Test
    public void resetBoardPlacesExitsGoalAndPickupsOnEveryMap() throws Exception {
        newGame();
        Method resetBoard = MapScreen.class.getDeclaredMethod("resetBoard", new Class[0]);
        resetBoard.setAccessible(true);
        for (int map = 0; map < 6; ++map) {
            resetBoard.invoke(screen, new Object[0]);
            // Indexed by cell value; only values under 15 are counted, so the wall '1' (49) and
            // the open ' ' (32) are skipped.
            int[] counts = new int[15];
            for (int row = 0; row < 24; ++row) {
                for (int column = 0; column < 24; ++column) {
                    int cell = GameCharacter.grid[row][column];
                    if (cell == 2) {
                        assertTrue(row == 0 || row == 23 || column == 0 || column == 23);
                    }
                    if (cell < 15) {
                        counts[cell]++;
                    }
                }
            }
            assertEquals(1, counts[2]);
            // The player spawns on the single exit.
            assertEquals(2, GameCharacter.grid[MapScreen.playerSpawnRow][MapScreen.playerSpawnColumn]);
            assertEquals(10, GameCharacter.grid[GameCharacter.goalRow][GameCharacter.goalColumn]);
            // The goal lies in rows and columns 7 to 17, the middle of the 24 by 24 grid.
            assertTrue(GameCharacter.goalRow >= 7 && GameCharacter.goalRow <= 17);
            assertTrue(GameCharacter.goalColumn >= 7 && GameCharacter.goalColumn <= 17);
            for (int pickup = 10; pickup <= 14; ++pickup) {
                assertEquals(1, counts[pickup]);
            }
        }
    }

    @Test
    public void formatNumberPadsWithZeros() {
        assertEquals("00730", BaseCanvas.formatNumber(730, 5));
        assertEquals("00000", BaseCanvas.formatNumber(0, 5));
        // The loop only inserts, so a value longer than the digits comes back whole.
        assertEquals("123456", BaseCanvas.formatNumber(123456, 5));
    }

    @Test
    public void wallsAndTheEdgeStopThePlayerWhichTurnsOnWholeCells() {
        newGame();
        corridor();
        // Column -1 is off the map, so isOpen fails and x stays 0.
        press(Canvas.LEFT);
        steps(1);
        assertEquals(0, player.getX());
        release(Canvas.LEFT);

        // At 4 pixels a step, six steps reach x 24, halfway between columns 1 and 2.
        press(Canvas.RIGHT);
        steps(6);
        assertEquals(24, player.getX());
        release(Canvas.RIGHT);
        // Down is held mid-cell, so the player goes on right, 28 then 32, a whole cell at column
        // 2, where the wall below stops it.
        press(Canvas.DOWN);
        steps(3);
        assertEquals(32, player.getX());
        assertEquals(80, player.getY());
        release(Canvas.DOWN);

        // The view stops at the map's left edge and 8 pixels down, under the HUD
        assertEquals(0xffffff, pixel(32 + 8, 80 + 8 + 8));
    }

    @Test
    public void fireHeldShowsTheMinimap() {
        newGame();
        // The minimap is centred, and the same offset is used for x and y.
        int offset = (screen.getWidth() - 24 * MapScreen.cellSize)/2;
        press(Canvas.FIRE);
        assertTrue(player.isShowingMap());
        assertEquals(0xff0000, pixel(offset + 1, offset + 1));
        release(Canvas.FIRE);
        assertFalse(player.isShowingMap());
        assertFalse(0xff0000 == pixel(offset + 1, offset + 1));
    }

    @Test
    public void aPickupScoresAndLeavesTheMap() {
        newGame();
        corridor();
        GameCharacter.grid[5][1] = 11;
        press(Canvas.RIGHT);
        // Four 4-pixel steps carry the player from x 0 to 16, exactly column 1, where enterCell
        // scores 100 and clears the cell.
        steps(4);
        release(Canvas.RIGHT);
        assertEquals(100, screen.score);
        assertEquals(' ', GameCharacter.grid[5][1]);
        int[] rgb = new int[1];
        // enterCell filled the pickup's tile with 0x0 on the map image, so its centre reads black.
        MapScreen.mapImage.getRGB(rgb, 0, 1, 16 + 8, 80 + 8, 1, 1);
        assertEquals(0, rgb[0] & 0xffffff);
    }

    @Test
    public void theGoalThenAnExitScoresAndStartsTheNextRound() throws Exception {
        // With the trial off, reaching the exit leads to the next round, not the intro.
        BaseCanvas.trialMode = false;
        newGame();
        corridor();
        GameCharacter.grid[5][2] = 10;

        // Back on the exit without the goal: the round goes on
        walk(Canvas.RIGHT, 4);
        // Out to column 1 and back to the exit at column 0; without the goal, returning is false,
        // so enterCell ignores the exit.
        walk(Canvas.LEFT, 4);
        assertEquals(1, field("roundNumber").getInt(screen));

        // Eight steps reach column 2 and take the goal; eight back reach the exit, where onSafe
        // ends the round.
        walk(Canvas.RIGHT, 8);
        assertTrue(player.isReturning());
        walk(Canvas.LEFT, 8);
        assertEquals(2, field("roundNumber").getInt(screen));
        assertTrue(screen.score >= 500 + 10 * 58);
        paintStartMessage();
        assertTrue(isActive(enemies[0]) && isActive(enemies[1]));

        // The board that restart builds here must hold two exits.
        screen.restart();
        int exits = 0;
        for (int row = 0; row < 24; ++row) {
            for (int column = 0; column < 24; ++column) {
                exits += (GameCharacter.grid[row][column] == 2) ? 1 : 0;
            }
        }
        assertEquals(2, exits);
    }

    @Test
    public void anEnemySpotsChasesAndCatchesThePlayerOnce() {
        newGame();
        corridor();
        // activate picks an open cell at least 8 cells from the player; in the corridor that is
        // row 5, columns 8 to 22, always in the player's line of sight.
        enemies[0].activate();
        steps(1);
        assertTrue(player.isAlerted());
        chase();
        assertTrue(player.isCaught());
        assertEquals(2, screen.lives);
        // catchPlayer sends the player back to its spawn.
        assertEquals(0, player.getColumn());

        // Caught, it is not caught again until it moves
        steps(1);
        // seesPlayer and the catch both skip a caught player, so standing still costs no life.
        assertEquals(2, screen.lives);
        // Once the player moves, its step clears caught and the enemy can catch it again.
        press(Canvas.RIGHT);
        chase();
        assertEquals(1, screen.lives);
    }

    @Test
    public void theRoundEndsWhenTimeRunsOut() throws Exception {
        BaseCanvas.trialMode = false;
        newGame();
        field("roundStartTime").setLong(screen, System.currentTimeMillis() - 61000L);
        // A single paint lets the round time out, costing a life and moving to round 2.
        pixel(0, 0);
        assertEquals(2, screen.lives);
        assertEquals(2, field("roundNumber").getInt(screen));
    }

    @Test
    public void theClockStopsWhileHidden() throws Exception {
        newGame();
        long start = field("roundStartTime").getLong(screen);
        // As the emulator pauses and resumes the MIDlet when its window is iconified and restored
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        // pauseApp hides the canvas, which pauses the loop; startApp shows it again.
        midlet.pauseApp();
        Thread.sleep(1100);
        midlet.startApp();
        // showNotify unpaused the loop, so it is paused and flushed again.
        screen.gameLoop.setPaused(true);
        onEventThread(() -> { });
        // The start time moved forward by the hidden time, so that time is not counted.
        assertTrue(field("roundStartTime").getLong(screen) - start >= 1000);
    }

    @Test
    public void theLastLifeLostEndsTheGameAndANewOneStarts() {
        newGame();
        corridor();
        // With one life left, the catch ends the game.
        screen.lives = 1;
        enemies[0].activate();
        chase();
        assertTrue(screen.showingIntro);
        key(Canvas.FIRE);
        assertFalse(screen.showingIntro);
        assertEquals(3, screen.lives);
    }

    @Test
    public void aTrialGameEndsAfterTheFirstRound() {
        newGame();
        corridor();
        // The goal at column 1 is taken on the way out and the exit reached on the way back;
        // trialMode is true again after restore.
        GameCharacter.grid[5][1] = 10;
        walk(Canvas.RIGHT, 4);
        walk(Canvas.LEFT, 4);
        assertTrue(screen.showingIntro);
    }

    // Ends any game: restart reaches gameOver with no lives left
    private static void endGame() {
        if (!screen.showingIntro) {
            screen.lives = 0;
            screen.restart();
        }
        // Also flushes when the intro is already shown, so queued work is done before the test
        // reads state.
        onEventThread(() -> { });
    }

    // From the intro, FIRE, then the start message's paints
    private static void newGame() {
        endGame();
        key(Canvas.FIRE);
        paintStartMessage();
    }

    // The start message's 10 paints, and the one that starts the round
    private static void paintStartMessage() {
        for (int i = 0; i < 11; ++i) {
            // The pixel is not read; only the paint matters.
            pixel(0, 0);
        }
    }

    // Walls but row 5, columns 1 to 22; the player on an exit at its left end, no enemy in play
    private static void corridor() {
        for (int row = 0; row < 24; ++row) {
            for (int column = 0; column < 24; ++column) {
                // Column 23 stays a wall, so the corridor ends at column 22.
                GameCharacter.grid[row][column] = (byte) ((row == 5 && column < 23) ? ' ' : '1');
            }
        }
        GameCharacter.grid[5][0] = 2;
        for (int i = 0; i < enemies.length; ++i) {
            // reset takes each enemy out of play, clearing any chase state.
            enemies[i].reset();
        }
        // activate reads the spawn from these fields, so they are set first.
        MapScreen.playerSpawnColumn = 0;
        MapScreen.playerSpawnRow = 5;
        // Clears caught and returning left over from an earlier test.
        player.reset();
        player.activate();
    }

    private static void chase() {
        int lives = screen.lives;
        // Bounded at 100 steps; with 16-pixel cells, as y 80 for row 5 shows, an enemy at maxSpeed
        // 8 from column 22 needs about 44 steps.
        for (int i = 0; i < 100 && screen.lives == lives; ++i) {
            steps(1);
        }
    }

    private static void walk(int action, int count) {
        press(action);
        steps(count);
        release(action);
    }

    private static void steps(int count) {
        for (int i = 0; i < count; ++i) {
            // Each call steps every active actor once, in creation order, as one loop tick does
            // without its repaint.
            Actor.stepAll();
        }
    }

    private static void key(int action) {
        press(action);
        release(action);
    }

    private static void press(int action) {
        // The action is turned into this device's key code and handed to the canvas as the phone
        // would.
        onEventThread(() -> screen.keyPressed(screen.getKeyCode(action)));
    }

    private static void release(int action) {
        onEventThread(() -> screen.keyReleased(screen.getKeyCode(action)));
    }

    // Runs the action on the event thread, as the phone runs keys, then waits for it and for what
    // it queued there, such as a repaint
    private static void onEventThread(Runnable action) {
        final Object done = new Object();
        // The monitor is held before queueing, so the notify cannot run before wait releases it
        // and is never missed.
        synchronized (done) {
            display.callSerially(action);
            // callSerially runs in order, so this runs after action.
            display.callSerially(() -> {
                synchronized (done) {
                    done.notify();
                }
            });
            try {
                // The wait is bounded at 5 s in case the event thread never gets to it.
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Paints the canvas and reads one of its pixels
    private static int pixel(int x, int y) {
        // Called directly on the test thread, so whatever the paint does to the game runs here.
        screen.paint(buffer.getGraphics());
        int[] rgb = new int[1];
        buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xffffff;
    }

    private static boolean isActive(GameCharacter character) throws Exception {
        // active is protected in another package, so it is read by reflection.
        Field active = Actor.class.getDeclaredField("active");
        active.setAccessible(true);
        return active.getBoolean(character);
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField sees only MapScreen's own fields, not inherited ones.
        Field field = MapScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
