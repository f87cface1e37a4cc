package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base screen. handleCommand writes the input state that subclasses read.
 */
public abstract class Menu {
    public final NyanSpace app;
    private Controllable state = new RingBuffer();
    /**
     * These labels are static, so they are shared by every Menu instance.
     */
    public static String topText = "";
    public static String bottomText = "";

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
        app.getScreenManager();
        return AppHost.getScreenWidth();
    }

    public final int getHeight() {
        app.getScreenManager();
        return AppHost.getScreenHeight();
    }

    public abstract void onShow();

    public void setShown(boolean shown) {
        if (shown) {
            onShow();
        }
    }

    /**
     * active is ignored: commands 512 and 513 both just reset the input state.
     */
    public final void setActive(boolean active) {
        state.reset();
    }

    public void setMessage(String top, String bottom) {
        topText = top;
        bottomText = bottom;
        getApp().getScreenManager().setLabels(top, bottom);
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    public void render(Graphics g) {
        paint(g);
    }

    public void commitFrame() {
        app.getScreenManager().flushFrame();
    }

    public void handleCommand(int command, int value, String payload) {
        switch (command) {
            case 1:
                // Both writers lock state, so a phase write and a count write never interleave.
                synchronized (state) {
                    state.setPhase(value);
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
