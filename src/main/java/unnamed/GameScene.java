package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScene extends Task {
    public static int lightOffsetY;

    public void update() {
    }

    public void draw(Graphics graphics) {
    }
}
