package unnamed;

import javax.microedition.lcdui.Graphics;

public class ModeGame extends Task {
    public void update() {
    }

    public void draw(Graphics graphics) {
    }
}
