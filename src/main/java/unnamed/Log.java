package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Writes the game's log as plain lines on standard output.
 */
public final class Log {
    private Log() {
    }

    public static void print(String s) {
        System.out.println(s);
    }

    public static void write(String s) {
        System.out.println(s);
    }

    public static void debug(String s) {
        System.out.println(s);
    }

    /**
     * Only errors carry a prefix; print, write and debug produce identical lines.
     */
    public static void error(String s) {
        System.out.println("ERROR " + s);
    }

    /**
     * Called once a frame; the log shows nothing on screen, so there is nothing to update.
     */
    public static void update(Game game) {
    }

    /**
     * Draws nothing, so painting needs no setup or restore.
     */
    public static void beginPaint(Graphics g, Renderer renderer) {
    }

    public static void endPaint() {
    }
}
