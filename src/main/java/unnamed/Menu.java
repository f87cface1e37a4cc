/*
 * Base class for screens: subclasses supply onShow, update and paint. The base turns host commands
 * into writes on a per-screen Controllable input buffer, reached through getState. It also keeps
 * the two soft-key labels in static fields shared by every screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Menu {
    public final NyanSpace app;
    private Controllable state = new RingBuffer();
    /**
     * Static, so labels set by one screen stay in effect for all screens until the next
     * setMessage.
     */
    public static String leftLabel = "";
    public static String rightLabel = "";

    public Menu(NyanSpace app) {
        this.app = app;
    }

    public final NyanSpace getApp() {
        return app;
    }

    public Controllable getState() {
        return state;
    }

    public final int getWidth() {
        return AppHost.getScreenWidth();
    }

    public final int getHeight() {
        return AppHost.getScreenHeight();
    }

    public abstract void onShow();

    public void setShown(boolean shown) {
        if (shown) {
            onShow();
        }
    }

    /**
     * The argument is not read: commands 512 and 513 both reset the input buffer.
     */
    public final void setActive(boolean active) {
        state.reset();
    }

    public void setMessage(String left, String right) {
        leftLabel = left;
        rightLabel = right;
        getApp().getScreenManager().setLabels(left, right);
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    public void render(Graphics g) {
        paint(g);
    }

    public void commitFrame() {
        app.getScreenManager().flushFrame();
    }

    /**
     * Command 1 queues a key id, 2 stores a count, 512 and 513 reset the buffer, and any other
     * command is dropped.
     */
    public void handleCommand(int command, int value, String payload) {
        switch (command) {
            case 1:
                // Both writers lock state, so a key write and a count write never interleave.
                synchronized (state) {
                    state.addKey(value);
                }
                break;
            case 2:
                synchronized (state) {
                    state.setCount(value);
                }
                break;
            case 512:
                setActive(true);
                break;
            case 513:
                setActive(false);
                break;
            default:
                break;
        }
    }
}
