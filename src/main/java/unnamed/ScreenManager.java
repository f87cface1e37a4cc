package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The screen side of the host: which Menu is shown, its input state, the frame flush, the
 * interruption flag after the canvas was hidden or the MIDlet paused, and the sound tracks.
 */
public class ScreenManager extends AppHost {
    /**
     * Sound effects 0-8, then the music tracks 9-17.
     */
    public Sound[] sounds = new Sound[18];
    /**
     * The mode that asked for the player's name.
     */
    public ModeGame mode;

    boolean interrupted;
    private Menu menu;
    private boolean focused = true;

    public ScreenManager(NyanSpace app) {
    }

    public void show(Menu m) {
        menu = m;
        // Showing a menu turns state 2 into 1. Every other state is kept.
        if (getState() == 2) {
            setState(1);
        }
        // The game canvas is made current again, which also brings it back after another
        // Displayable was shown.
        Display.getDisplay(midlet).setCurrent(gameCanvas);
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Resets the shown menu's input state (commands 512 and 513).
     */
    public void setActive(boolean active) {
        if (menu != null) {
            // 512 when active, 513 otherwise. Without a menu nothing is sent.
            menu.handleCommand(active ? 512 : 513, 0, null);
        }
    }

    /**
     * The labels are drawn by the game in its bottom bar, so the canvas is just asked to repaint.
     */
    public void setLabels(String left, String right) {
        gameCanvas.repaint();
    }

    public void flushFrame() {
        gameCanvas.repaint();
        // serviceRepaints blocks until the pending paint has run, so the frame is on screen when
        // this returns.
        gameCanvas.serviceRepaints();
    }

    /**
     * A paused game keeps its last frame on screen.
     */
    public void pauseTick() {
        flushFrame();
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void clearInterrupted() {
        interrupted = false;
    }

    public void keepAwake(boolean on) {
        // The backlight is flashed for 2500 ms, and only while focused.
        if (on && focused) {
            Display.getDisplay(midlet).flashBacklight(2500);
        }
    }

    public void setFocused(boolean focus) {
        focused = focus;
    }

    public int getSpeedPercent() {
        return speedPercent;
    }

    public void release() {
        // Every track is closed before the menu is dropped.
        Sound.stopAll();
        menu = null;
    }
}
