package game.engine.core;

import javax.microedition.lcdui.Display;

/**
 * The game loop. Each interval, while not paused, it steps every active Actor once and repaints
 * the canvas. The step runs on the display's event thread, so it takes its turn with the keys
 * and the paints.
 */
public class GameLoop implements Runnable {

    private final BaseCanvas canvas;
    private final Display display;

    private long interval = 100L;
    private boolean paused = true;
    private boolean pending;
    private Thread thread;

    private final Runnable tick = new Runnable() {
        public void run() {
            pending = false;
            if (!paused) {
                Actor.stepAll();
                canvas.repaint();
            }
        }
    };

    GameLoop(BaseCanvas canvas, Display display) {
        this.canvas = canvas;
        this.display = display;
    }

    public void setInterval(long ms) {
        interval = ms;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        while (true) {
            // A step still waiting on the event thread is not queued twice.
            if (!paused && !pending) {
                pending = true;
                display.callSerially(tick);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
