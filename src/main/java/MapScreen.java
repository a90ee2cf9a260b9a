/*
 * Runs a 24x24 tile chase game on a canvas. The constructor loads a sprite sheet and six text maps
 * into static images and grids, then starts the loop. Each round follows the same order: resetGame
 * or restart calls configureRound and then resetBoard, which rebuilds GameCharacter.grid, the
 * world image and the minimap. paint shows the start message for ten frames, then startGame
 * activates the enemies. onSafe and onDestroyed change score and lives and call restart, which
 * either builds the next board or ends the game. Shared state is kept in public statics: grid,
 * goal cell, spawn cells and images.
 */
import game.engine.core.Actor;
import game.engine.core.BaseCanvas;
import game.engine.core.GameMidlet;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MapScreen extends BaseCanvas {

    private static final int MAP_COUNT = 6;

    /**
     * Pixel size of one minimap cell; the constructor recomputes it so that 24 cells fit the
     * screen.
     */
    public static int cellSize = 4;
    /**
     * Pixel size of a world tile and of every sprite frame cut from the sheet; world pixels are
     * grid index times this value.
     */
    public static int tileSize = 16; 
    
    /**
     * minScrollX/Y are the lowest map offsets drawWorld allows. For a 176-wide screen: 88 - 384 +
     * (176/16)/2*16 = 88 - 384 + 80 = -216.
     */
    private static int minScrollX, minScrollY, centerX, centerY;
    /**
     * Top-left corner that centers the minimap on the screen.
     */
    private static int offsetX, offsetY;

    public static Image hudIcon;


    public static Image[] introImages = new Image[2];

    public static Image[] guardImages = new Image[10];
    public static Image[] heroImages = new Image[10];
    public static Image[] enemyImages = new Image[10];
    public static Image[] tileImages = new Image[11];
    
    public static Image mapImage;
    public static Graphics mapGraphics; 
    
    public static Image minimapImage;
    public static Graphics minimapGraphics;
    

    /**
     * Holds the raw map characters, '1' for a wall and ' ' for open floor, for each of the six
     * maps; resetBoard copies one map into GameCharacter.grid.
     */
    private static byte[][][] mapData = new byte[MAP_COUNT][24][24];
    
    public static int[] spawnColumns = new int[4];
    public static int[] spawnRows = new int[4];
    public static int playerSpawnColumn;
    public static int playerSpawnRow;
    
    
    private final int mapWidth;
    private final int mapHeight;
    private final GameCharacter player;
    private final GameCharacter enemies[] = new GameCharacter[3];

    private final Image backBuffer;
    private final Graphics backGraphics;
    
    
    /**
     * Start of the 60-second round timer; startGame resets it and showNotify moves it forward by
     * the time spent hidden.
     */
    private long roundStartTime;
    /**
     * Holds the moment the canvas was hidden, and in showNotify briefly holds the hidden duration;
     * 0 means not hidden.
     */
    private long pauseTime;
    
    private int roundNumber;

    /**
     * True only while the start message shows; key events are ignored then, and drawStartMessage
     * clears it.
     */
    private boolean inGame = false;
    private int countdown = 0;
    /**
     * Frame counter that switches the HUD arrow between preferring the horizontal and the vertical
     * axis.
     */
    private int animFrame;
    
    /**
     * 1 or 2, set by configureRound; in mode 2 resetBoard marks a second exit cell.
     */
    private int mode = 1;
    
    /**
     * Index of the map resetBoard uses next; resetBoard advances it, wrapping from 5 to 0.
     */
    private int mapIndex = 0;


	private static final String[] mapNames = {
        "map1",
        "map2",
        "map3",
        "map4",
        "map5",
        "map6"
    };


    public MapScreen(GameMidlet midlet) {
        super(midlet);
        gameLoop.setInterval(100L);

        loadAssets();

        mapWidth = 24 * tileSize;
        mapHeight = 24 * tileSize;

        mapImage = Image.createImage(mapWidth, mapHeight);
        mapGraphics = mapImage.getGraphics();


        backBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();

        // The cell size is the smaller of width/24 and height/24. On a 176x208 screen that gives 7
        // and 8, so 7, and the offsets below give (176-168)/2 = 4 and (208-168)/2 = 20.
        cellSize = getWidth()/24;
        int heightCells = getHeight()/24;
        if (heightCells < cellSize) {
            cellSize = heightCells;
        }
        offsetX = (getWidth() - 24 * cellSize)/2;
        offsetY = (getHeight() - 24 * cellSize)/2;

        centerX = screenWidth/2;
        centerY = screenHeight/2;

        minScrollX = centerX - mapWidth + (screenWidth /tileSize)/2 * tileSize;
        minScrollY = centerY - mapHeight + (screenHeight/tileSize)/2 * tileSize;

        minimapImage = Image.createImage(24 * cellSize, 24 * cellSize);
        minimapGraphics = minimapImage.getGraphics();


        // The board is set before the characters are built, and the characters exist before the
        // loop starts painting.
        Actor.setBoard(this);
        player = new GameCharacter(1);

        for (int i = 0; i < enemies.length; ++i) {
            enemies[i] = new GameCharacter(2);
        }

        loader.setProgress(6);
        gameLoop.setPaused(false);
        gameLoop.start();


    }


    
    public void loadAssets() {
        try {
            Thread.yield();
            
            // The intro sheet is stacked as 100x100 frames; each copy moves it up by 100 pixels,
            // giving two intro frames and the splash image.
            Image introSheet = Image.createImage("/intro.png");
            introImages[0] = Image.createImage(100, 100);
            introImages[0].getGraphics().drawImage(introSheet, 0, 0, Graphics.TOP | Graphics.LEFT);
            introImages[1] = Image.createImage(100, 100);
            introImages[1].getGraphics().drawImage(introSheet, 0, -100, Graphics.TOP | Graphics.LEFT);
            BaseCanvas.splashImage = Image.createImage(100, 100);
            BaseCanvas.splashImage.getGraphics().drawImage(introSheet, 0, -200, Graphics.TOP | Graphics.LEFT);
            
            Image stuff = Image.createImage("/stuff.png");
    
            loader.setProgress(1);
            Thread.yield();
    
            // stuff.png is laid out in 16-pixel rows: tiles, hero, guard, then enemy, with frame i
            // at x = -16*i.
            for (int i = 0; i < 10; ++i) {
                tileImages[i] = Image.createImage(tileSize, tileSize);
                tileImages[i].getGraphics().drawImage(stuff, - tileSize * i, 0, Graphics.TOP | Graphics.LEFT);
    
                heroImages[i] = Image.createImage(tileSize, tileSize);
                heroImages[i].getGraphics().drawImage(stuff, - tileSize * i, -tileSize, Graphics.TOP | Graphics.LEFT);
                
                guardImages[i] = Image.createImage(tileSize, tileSize);
                guardImages[i].getGraphics().drawImage(stuff, - tileSize * i, -2 * tileSize, Graphics.TOP | Graphics.LEFT);
    
                enemyImages[i] = Image.createImage(tileSize, tileSize);
                enemyImages[i].getGraphics().drawImage(stuff, - tileSize * i, -3 * tileSize, Graphics.TOP | Graphics.LEFT);
            }
            
            loader.setProgress(2);
            Thread.yield();
    
            tileImages[10] = Image.createImage(tileSize, tileSize);
            tileImages[10].getGraphics().drawImage(stuff, - tileSize * 10, 0, Graphics.TOP | Graphics.LEFT);
    
            hudIcon = guardImages[0];
    
            loader.setProgress(3);
            Thread.yield();
    
            // One buffer is reused for all six maps. parseMap needs 576 accepted characters plus
            // any separators.
            byte[] buf = new byte[623];
            
            for (int map = 0; map < MAP_COUNT; ++map) {
                // A missing or short map file only prints the error, and loading goes on with the
                // next map.
                try {
                    
                    InputStream is = getClass().getResourceAsStream(mapNames[map]);
                    // One read may return only part of the file, so reads go on until the file
                    // ends or the buffer is full.
                    int length = 0;
                    int n;
                    while (length < buf.length && (n = is.read(buf, length, buf.length - length)) > 0) {
                        length += n;
                    }
                    is.close();
                    
                    parseMap(buf, map);
                    
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
    
            loader.setProgress(4);
            Thread.yield();


        } catch (Exception e) {
            System.out.println(e);
        }
    }

    // Copies the '1' and ' ' characters of a map file into a 24x24 grid, skipping everything else
    private void parseMap(byte[] data, int map) {
        // count moves through the raw bytes while i and j advance only on accepted characters. For
        // example, in "1 1\n" the newline is skipped. If the data runs out first, the index goes
        // past the array and loadAssets catches the exception.
        int count = 0;
        for (int i = 0; i < 24; ++i) {
            for (int j = 0; j < 24;) {

                if (data[count] != '1' && data[count] != ' ') {
                    ++count;
                    continue;
                }
                
                mapData[map][i][j] = data[count];

                ++count;
                ++j;
                
            }
        }
    }
    
    private void resetBoard() {
        for (int i = 0; i < 24; ++i) {
            for (int j = 0; j < 24; ++j) { //grid[row][col]
                GameCharacter.grid[i][j] = mapData[mapIndex][i][j];
            }
        }
        
        // Advancing here means each restart plays the next map in turn.
        mapIndex = (mapIndex + 1) % MAP_COUNT;
        
        int top = 0x0, bottom = 0x0, left = 0x0, right = 0x0;
        
        // The search scans row 1, row 22, column 1 and column 22 for their first open cell and
        // records the spawn on the matching border row or column (0 or 23). Because of else-if,
        // the bottom or right test is skipped at the index where the top or left entry was found.
        // An entry that finds nothing keeps its previous static value.
        for (int i = 0; i < 24; ++i) {
            
            if (GameCharacter.grid[1][i] == ' ' && top == 0) {
                spawnColumns[0] = i;
                spawnRows[0] = 0;
                top = 1;
            } else if (GameCharacter.grid[22][i] == ' ' && bottom == 0) {
                spawnColumns[1] = i;
                spawnRows[1] = 23;
                bottom = 1;
            }
            
            if (GameCharacter.grid[i][1] == ' ' && left == 0) {
                spawnColumns[2] = 0;
                spawnRows[2] = i;
                left = 1;
            } else if (GameCharacter.grid[i][22] == ' ' && right == 0) {
                spawnColumns[3] = 23;
                spawnRows[3] = i;
                right = 1;
            }
        }

        int playerSpawnIndex = Actor.randomIndex(4);
        playerSpawnColumn = spawnColumns[playerSpawnIndex];
        playerSpawnRow = spawnRows[playerSpawnIndex];
        // The value 2 marks an exit cell. It cannot clash with ' ' (32) or '1' (49). Later markers
        // use 10 to 14.
        GameCharacter.grid[playerSpawnRow][playerSpawnColumn] = 2;
   
        if (mode == 2) {
            // Mode 2 also opens the next spawn entry, for example entry 3 pairs with entry 0.
            int x = (playerSpawnIndex + 1) % 4;
            GameCharacter.grid[spawnRows[x]][spawnColumns[x]] = 2;
        }

        mapGraphics.setColor(0x0);
        mapGraphics.fillRect(0, 0, mapWidth, mapHeight);

        minimapGraphics.setColor(0x0);
        minimapGraphics.fillRect(0, 0, 24*cellSize, 24*cellSize);
        minimapGraphics.setColor(0xff0000);

        for (int i = 0; i < 24; ++i) {

            int row = i * cellSize;
            int y = i * tileSize;

            for (int j = 0; j < 24; ++j) {

                // Walls use tile 9 and red minimap squares; exits use tile 10 and a white outline.
                if (GameCharacter.grid[i][j] == '1') {

                    mapGraphics.drawImage(tileImages[9], j * tileSize, y, Graphics.TOP | Graphics.LEFT);

                    minimapGraphics.fillRect(j * cellSize, row, cellSize, cellSize);

                } else if (GameCharacter.grid[i][j] == 2) {

                    mapGraphics.drawImage(tileImages[10], j * tileSize, y, Graphics.TOP | Graphics.LEFT);

                    minimapGraphics.setColor(0xffffff);
                    minimapGraphics.drawRect(j * cellSize, row, cellSize - 1, cellSize - 1);
                    minimapGraphics.setColor(0xff0000);

                }
            }
        }

        int x, y;
        // Retries until a random cell around the center (offset 12 plus randomInt(6)) is open. The
        // loop has no exit if that area holds no open cell.
        do {
            x = Actor.randomInt(6) + 12;
            y = Actor.randomInt(6) + 12;
            
            if (GameCharacter.grid[y][x] == ' ') {
                
                GameCharacter.goalColumn = x;
                GameCharacter.goalRow = y;
                
                // x and y are scaled to minimap pixels for the two green lines, then restored from
                // the goal fields for the world tile.
                x *= cellSize;
                y *= cellSize;
                minimapGraphics.setColor(0x00ff00);
                minimapGraphics.drawLine(x, y + 1, x, y + cellSize - 1);
                minimapGraphics.drawLine(x + 2, y + 1, x + 2, y + cellSize - 1);
                
                x = GameCharacter.goalColumn;
                y = GameCharacter.goalRow;
                mapGraphics.drawImage(tileImages[0], x * tileSize, y * tileSize, Graphics.TOP | Graphics.LEFT);
                GameCharacter.grid[y][x] = 10;
                
                break;
            }
        } while (true);

        // Places four items on random open cells, with grid values 11 to 14 and tiles 1 to 4. Each
        // is drawn as a yellow square on the minimap.
        for (int i = 1; i <= 4; ++i) {
            do {
                x = Actor.randomIndex(24);
                y = Actor.randomIndex(24);
            } while (GameCharacter.grid[y][x] != ' ');

            minimapGraphics.setColor(0xffcc33);
            minimapGraphics.fillRect(x * cellSize, y * cellSize, cellSize - 1, cellSize - 1);

            mapGraphics.drawImage(tileImages[i], x * tileSize, y * tileSize, Graphics.TOP | Graphics.LEFT);
            GameCharacter.grid[y][x] = (byte)(10 + i);
        }
        System.out.println("resetBoard -done");
    }

    protected void resetGame() {
        System.out.println("--------game start---------");
        
        System.out.println("resetGame");
        
        // score and lives are set after the superclass reset, so these values are the ones in
        // effect.
        super.resetGame();
        
        score = 0;
        lives = 3;

        for (int i = 0; i < enemyCount; ++i) {
            enemies[i].reset();
        }

        player.reset();
        
        roundStartTime = System.currentTimeMillis();
        countdown = 0;
        inGame = true;
        roundNumber = 1;

        // configureRound must run before resetBoard, which reads mode; mapIndex is then randomized
        // so the first board is a random map.
        configureRound();

        mapIndex = Actor.randomIndex(MAP_COUNT);

        resetBoard();

        player.activate();
        
        System.out.println("resetGame - done");
    }

    /** Prepare for the next level */
    public void restart() {
        System.out.println("reStart " + lives);
        
        roundStartTime = System.currentTimeMillis();
        pauseTime = 0L;

        countdown = 0;
        inGame = true;

        // The round is advanced before configureRound, so the enemy count and mode already match
        // the new round when enemies are reset.
        roundNumber++;

        configureRound();

        for (int i = 0; i < enemyCount; ++i) {
            enemies[i].reset();
        }

        player.reset();

        // The game ends when no lives remain, or in trial mode once round 2 is reached. Then no
        // board is built, inGame stays false and lives is pinned to 0.
        if (lives <= 0  || (roundNumber == 2 && BaseCanvas.trialMode)) {
            
            System.out.println("--------here----------");
            
            try {
                gameOver();
            } catch (Throwable t) {
                System.out.println(t);
                t.printStackTrace();
            }

            System.out.println("--------game over----------");
            
            inGame = false;
            lives = 0;
            return;
        }

        resetBoard();

        player.activate();
        
        System.out.println("reStart -done");
    }

    // Starts the round timer and the enemies
    private void startGame() {
        System.out.println("startGame " + lives);
        // Resetting the timer here keeps the start-message frames out of the 60 seconds.
        roundStartTime = System.currentTimeMillis();
        pauseTime = 0L;

        for (int i = 0; i < enemyCount; ++i) {
            enemies[i].activate();
        }
        System.out.println("startGame -done");
    }

    private void configureRound() {
        
        // Round 1 has one enemy in mode 1, round 2 two enemies in mode 1, round 3 two enemies in
        // mode 2, and round 4 onward three enemies in mode 2. Three is the length of the enemies
        // array.
        if (roundNumber == 1) {
            enemyCount = 1;
            mode = 1;
        } else if (roundNumber == 2) {
            enemyCount = 2;
            mode = 1;
        } else if (roundNumber == 3) {
            enemyCount = 2;
            mode = 2;
        } else {
            enemyCount = 3;
            mode = 2;
        }
    }

    protected void paint(Graphics g) {
        // The painting flag makes a paint that starts while another is running return at once.
        if (painting) {
            return;
        }
        
        painting = true;

        // There are three states: the start message over the world, the intro, or play. In play,
        // the minimap or the scrolling world is shown, depending on the player.
        if (inGame) {

            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            backGraphics.setColor(0x0);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);

            drawWorld(backGraphics);
            drawHud(backGraphics);
            drawStartMessage(backGraphics);

        } else if (showingIntro) {
            drawIntro(backGraphics);
        } else {
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            backGraphics.setColor(0x0);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            if (player.isShowingMap()) {
                backGraphics.drawImage(minimapImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

                backGraphics.setColor(0xfffc11);
                
                for (int i = 0; i < enemyCount; ++i) {
                    // Markers are inset by one pixel inside each cell so that wall and exit marks
                    // stay visible around them.
                    backGraphics.fillRect(enemies[i].getColumn() * cellSize + offsetX + 1, enemies[i].getRow() * cellSize + offsetY + 1, cellSize - 2, cellSize - 2);
                }
                
                backGraphics.setColor(0xffffff);
                backGraphics.fillRect(player.getColumn() * cellSize + offsetX + 1, player.getRow() * cellSize + offsetY + 1, cellSize - 2, cellSize - 2);

                
            } else {
                drawWorld(backGraphics);
                drawHud(backGraphics);
            }
        }

        // The whole frame is built off-screen and then copied in one draw.
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        painting = false;
    }

    // Draw the map with the player on it
    private void drawWorld(Graphics g) {

        // The player is kept centered until the map edge is reached. For example, a player at x=40
        // with centerX 88 gives 48, which is clamped to 0. The top bound is tileSize instead of 0,
        // which leaves room for the 16-pixel HUD strip.
        int mapX = centerX - player.getX();
        int mapY = centerY - player.getY();

        if (mapX > 0) {
            mapX = 0;
        } else if (mapX < minScrollX) {
            mapX = minScrollX;
        }

        if (mapY > tileSize) {
            mapY = tileSize;
        } else if (mapY < minScrollY) {
            mapY = minScrollY;
        }

        // The clip keeps the world below the HUD strip.
        g.setClip(0, 16, screenWidth, screenHeight - 14);

        g.drawImage(mapImage, mapX, mapY, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < enemyCount; ++i) {
            enemies[i].draw(g, mapX, mapY);
        }

        player.draw(g, mapX, mapY);
    }

    // Draws the timer and other stuff
    private void drawHud(Graphics g) {
        g.setClip(0, 0, screenWidth, 16);

        g.setColor(0xffffff);
        g.setFont(GameMidlet.smallFont);
        g.drawString(BaseCanvas.formatNumber(score, 5), 0, 0, Graphics.TOP | Graphics.LEFT);

        
        Image statusIcon = null;

        // Caught takes priority over alerted, and alerted over the goal arrow. Tiles 5 to 8 point
        // right, left, up and down.
        if (player.isCaught()) {
            statusIcon = tileImages[4];
        } else if (player.isAlerted()) {
            statusIcon = tileImages[2];
        } else if (player.isSeekingGoal()) {
                
                int goalX = GameCharacter.goalColumn;
                int goalY = GameCharacter.goalRow;
                
                // While returning, the arrow points to the player's spawn cell instead of the
                // goal.
                if (player.isReturning()) {
                    goalX = playerSpawnColumn;
                    goalY = playerSpawnRow;
                }
                
                int playerX = player.getColumn(); //grid coords
                int playerY = player.getRow();
                
                // Point towards the target, alternating which axis is preferred
                if (animFrame++ < 5) {
                    if (goalX > playerX) {
                        statusIcon = tileImages[5];
                    } else if (goalX < playerX) {
                        statusIcon = tileImages[6];
                    } else if (goalY < playerY) {
                        statusIcon = tileImages[7];
                    } else {
                        statusIcon = tileImages[8];
                    }
                } else {
                    if (goalY < playerY) {
                        statusIcon = tileImages[7];
                    } else if (goalY > playerY) {
                        statusIcon = tileImages[8];
                    } else if (goalX > playerX) {
                        statusIcon = tileImages[5];
                    } else {
                        statusIcon = tileImages[6];
                    }
                    if (animFrame > 10) {
                        animFrame = 0;
                    }
                }

        }
        if (statusIcon != null) {
            g.drawImage(statusIcon, screenWidth - 20, 0, Graphics.TOP | Graphics.RIGHT);
        }
        g.drawImage(hudIcon, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawString("" + lives, screenWidth - 16, 0, Graphics.TOP | Graphics.RIGHT);

        // Integer seconds mean the display reaches 0 at 60 s and the round expires at 61 s, when
        // timeLeft is -1. onSafe(null) then counts as a non-player escape: a life is lost and a
        // restart follows.
        long timeLeft = 60  - ((System.currentTimeMillis() - roundStartTime)/1000);
        if (timeLeft < 0) {
            onSafe(null);
        } else {    
            g.setFont(GameMidlet.smallFont);
            g.drawString("" + timeLeft, centerX, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Show the start message, then start the round
    private void drawStartMessage(Graphics g) {

        // Shows the message for ten frames, with countdown going from 0 to 9. The eleventh call
        // clears inGame and starts the enemies.
        if (countdown++ < 10) {
            g.setColor(0xffffff);
            g.setFont(GameMidlet.largeFont);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawString(GameMidlet.startMessage, centerX, centerY - 10, Graphics.TOP | Graphics.HCENTER);
        } else {
            countdown = 0;
            inGame = false;
            startGame();
        }
    }
    
    private void drawIntro(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // A result of 0 from randomInt(5) shows the first intro frame, otherwise the second, so
        // the intro flickers between them.
        if (Actor.randomInt(5) == 0) {
            g.drawImage(introImages[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(introImages[1], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected void keyReleased(int keyCode) {

        if (inGame) {
            return;
        }
        player.onKeyReleased(toAction(keyCode));
    }

    protected void keyPressed(int keyCode) {

        if (inGame) {
            return;
        }
        int action = toAction(keyCode);
                
        // On the intro, FIRE starts the game. RIGHT and LEFT pick the speed pair 8/16 or 4/8.
        if (showingIntro && action == FIRE) {
            commandAction(GameMidlet.startCommand, this);
        } else if (showingIntro && action == RIGHT) {
            GameCharacter.speed = 8;
            GameCharacter.maxSpeed = 16;
        } else if (showingIntro && action == LEFT) {
            GameCharacter.speed = 4;
            GameCharacter.maxSpeed = 8;
        } else {
            player.onKeyPressed(action);
        }
    }

    protected void hideNotify() {
        super.hideNotify();
        // Keeps the first hide time, so repeated hides do not shorten the pause.
        if (pauseTime == 0L) {
            pauseTime = System.currentTimeMillis();
        }
    }

    protected void showNotify() {
        super.showNotify();
        // Turns the hide time into the paused length and shifts the timer by it. For example,
        // hidden at 10000 and shown at 13000 moves roundStartTime forward by 3000.
        pauseTime = System.currentTimeMillis() - pauseTime;
        roundStartTime += pauseTime;
        pauseTime = 0L;
    }

    /** Called when a character gets away safely. */
    public void onSafe(Actor character) {

		if (character == player) {
            System.out.println("roman safe");
            // The player scores ten points per second left plus 500. For example, 42 seconds left
            // gives 420 + 500 = 920. A negative remainder counts as 0.
            int secondsLeft = (int) (60L - (System.currentTimeMillis() - roundStartTime)/1000);
            addScore((secondsLeft < 0) ? 0 : secondsLeft * 10);
            addScore(500);
        } else {
            System.out.println("crook safe");
            --lives;
        }

        // Every escape ends the round, whether the player scores or a life is lost.
        restart();
    }

    /** Called when a character is destroyed. */
    public void onDestroyed(Actor character) {
        if (character == player) {

            System.out.println("destroyed roman");

            lives--;

        } else {
            System.out.println("destroyed crook");
        }
        // Destruction restarts only when no lives remain, and restart then ends the game.
        // Otherwise the round continues.
        if (lives <= 0) {
            restart();
        }
    }

    public int getPixelWidth() {
        // The world image is 24 tiles of 16 pixels, 384 pixels on each side.
        return mapImage.getWidth();
    }

    public int getPixelHeight() {
        return mapImage.getHeight();
    }
}
