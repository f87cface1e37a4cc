package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EventScript {
    public static int stage;

    public static void setTimer(int delay, int event) {
    }

    public static void setScore(int score) {
    }

    public static void setVisible(boolean visible) {
    }

    public static void reset() {
    }

    public static boolean isDone() {
        return true;
    }

    public static void stop() {
    }

    public static void draw(Graphics graphics) {
    }
}
