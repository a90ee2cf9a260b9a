package game.engine.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen shown while the game canvas loads its art and maps: the splash image, once loaded,
 * and a bar of the steps done.
 */
public class Loader extends Canvas {

    /** The steps that loading reports; the last one ends it. */
    private static final int STEPS = 6;

    private int progress;

    public void setProgress(int step) {
        progress = step;
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        if (BaseCanvas.splashImage != null) {
            g.drawImage(BaseCanvas.splashImage, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);
        }

        g.setColor(0x0);
        g.drawRect(10, height - 20, width - 21, 8);
        g.fillRect(10, height - 20, (width - 20) * progress / STEPS, 8);
    }
}
