package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dispatcher {
    public static void dispatch(int target, int code) {
    }

    public static void flush() {
    }

    public static boolean isReady() {
        return true;
    }

    public static int currentTarget() {
        return 0;
    }

    public static int resultCode() {
        return 0;
    }

    public static void setDelay(int frames) {
    }

    public static void drawOverlay(Graphics graphics) {
    }
}
