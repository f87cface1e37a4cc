/*
 * Ties the MIDlet to one full-screen canvas and runs a fixed-rate frame loop. attach must come
 * before run, which stores the screen manager in the static host, marks the state running and
 * starts a thread on it. The loop here updates host's current Menu about every 66 ms until the
 * state is 0 or the title's exit is confirmed. The canvas sends paints and mapped key presses to
 * that Menu, or draws the loading bar while ProgressTracker is enabled.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The host side of the MIDlet: the full-screen canvas that is shown, the frame loop that updates
 * the shown Menu, and the loop's state (0 stopped, 1 running, 2 paused).
 */
public class AppHost implements Runnable {
    public static MIDlet midlet;
    public static Canvas gameCanvas;

    /**
     * One frame lasts 66 ms, about 15 frames a second; run sleeps out the rest of each frame and
     * measures any overrun against it.
     */
    private static final int frameMillis = 66;
    private static ScreenManager host;
    private static int state;

    public final ProgressTracker tracker = new ProgressTracker();
    private ProgressBar progressBar;
    protected int speedPercent = 100;

    public AppHost() {
        tracker.owner = this;
    }

    public static void attach(MIDlet m) {
        midlet = m;
        gameCanvas = new GameCanvas();
        gameCanvas.setFullScreenMode(true);
    }

    /**
     * Starts the frame loop; it shows the game first.
     */
    public static void run(ScreenManager manager) {
        host = manager;
        // Set before the thread starts, so the loop condition sees running from the first frame.
        state = 1;
        new Thread(manager).start();
    }

    public static int getState() {
        return state;
    }

    public static void setState(int s) {
        state = s;
        // Before run, host is null and only the state changes.
        if (s == 2 && host != null) {
            host.interrupted = true;
        }
    }

    public static int getScreenWidth() {
        return gameCanvas.getWidth();
    }

    public static int getScreenHeight() {
        return gameCanvas.getHeight();
    }

    public static void logError(String s) {
        Log.error(s);
    }

    public Displayable getView() {
        return gameCanvas;
    }

    /**
     * Draws the loading bar at once with the tracker's percentage.
     */
    public void refreshProgress() {
        gameCanvas.repaint();
        // serviceRepaints blocks until the queued paint has run, so the bar shows the new value
        // even while the calling thread is busy loading.
        gameCanvas.serviceRepaints();
    }

    public void run() {
        ((NyanSpace) midlet).showStartup();
        while (state != 0) {
            long start = System.currentTimeMillis();
            Menu menu = host.getMenu();
            // While paused (state 2) the loop keeps its timing but skips updates; a null menu is
            // skipped the same way.
            if (state == 1 && menu != null) {
                menu.update();
            }
            if (Game.instance != null && Game.instance.pendingNext) {
                // The title's exit question was answered yes.
                ((NyanSpace) midlet).destroyApp(true);
                break;
            }
            long elapsed = System.currentTimeMillis() - start;
            // Example: a 99 ms frame gives 99 * 100 / 66 = 150, and any frame within 66 ms gives
            // 100.
            speedPercent = (int) Math.max(100, elapsed * 100 / frameMillis);
            try {
                // At least 1 ms, so even an overrunning frame sleeps before the next one.
                Thread.sleep(Math.max(1, frameMillis - elapsed));
            } catch (InterruptedException e) {
            }
        }
    }

    void paint(Graphics g) {
        if (ProgressTracker.enabled) {
            // Built on the first loading paint, since it needs the canvas size.
            if (progressBar == null) {
                progressBar = new ProgressBar(getScreenWidth(), getScreenHeight(), "載入中", "請稍候");
            }
            // Example: 15 of 30 steps gives 50; max(1, ...) keeps a zero maxValue from dividing by
            // zero, and the return keeps the menu from drawing under the bar.
            progressBar.draw(g, tracker.count * 100 / Math.max(1, tracker.maxValue));
            return;
        }
        Menu menu = host == null ? null : host.getMenu();
        if (menu != null) {
            menu.render(g);
        }
    }

    /**
     * Phone keys 0-9 are ids 0-9; the arrows and select are the ids of keys 2, 8, 4, 6 and 5; the
     * soft keys are ids 17 (left) and 18 (right).
     */
    static int keyId(int keyCode, int action) {
        // Digit keys report their character codes, so '7' (55) becomes 7.
        if (keyCode >= '0' && keyCode <= '9') {
            return keyCode - '0';
        }
        if (keyCode == -6) {
            return 17;
        }
        if (keyCode == -7) {
            return 18;
        }
        switch (action) {
        case Canvas.UP:
            return 2;
        case Canvas.DOWN:
            return 8;
        case Canvas.LEFT:
            return 4;
        case Canvas.RIGHT:
            return 6;
        case Canvas.FIRE:
            return 5;
        default:
            return -1;
        }
    }

    private static final class GameCanvas extends Canvas {
        protected void paint(Graphics g) {
            if (host != null) {
                host.paint(g);
            }
        }

        protected void keyPressed(int keyCode) {
            int action = 0;
            try {
                // getGameAction throws for a code that is not a valid key; action then stays 0,
                // which matches no case in keyId, so only digits and soft keys get through.
                action = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
            int id = keyId(keyCode, action);
            Menu menu = host == null ? null : host.getMenu();
            // Unmapped keys (-1) and presses before a menu exists are dropped.
            if (id >= 0 && menu != null) {
                menu.handleCommand(1, id, null);
            }
        }

        protected void keyRepeated(int keyCode) {
            keyPressed(keyCode);
        }

        protected void hideNotify() {
            if (host != null) {
                // Losing the display flags the manager the same way setState(2) does.
                host.interrupted = true;
            }
        }
    }
}
