import game.engine.core.BaseCanvas;
import game.engine.core.GameMidlet;

/** The MIDlet that the JAR's manifest starts */
public class MazeMidlet extends GameMidlet {

    protected BaseCanvas createCanvas() {
        return new MapScreen(this);
    }
}
