package unnamed;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: starts the MIDlet once in MicroEmulator's headless mode inside this JVM (Maven runs
 * each test class in a JVM of its own), and presses keys through the emulator's display as a user
 * does.
 */
public final class Emulator {
    /**
     * Key codes handed as they are to the emulator's keyPressed and keyReleased.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    public interface Condition {
        boolean holds();
    }

    /**
     * Set once per JVM. start is synchronized, so callers racing in still launch a single MIDlet.
     */
    private static boolean started;

    private Emulator() {
    }

    /**
     * Starts the game and waits until loading is over and the title waits for a key; returns the
     * title screen.
     */
    public static synchronized TitleScreen start() {
        if (!started) {
            started = true;
            // Headless runs on its own thread, so this method can go on to wait for the title.
            new Thread(new Runnable() {
                public void run() {
                    // The system class loader makes the tests read the same Task and Game statics
                    // the game writes. The screen is 240x320, with properties from the jad.
                    org.microemu.app.Headless.main(new String[] { "--usesystemclassloader",
                            "--resizableDevice", "240", "320", "--propertiesjad",
                            "src/main/jad/NyanSpace.jad", "unnamed.NyanSpace" });
                }
            }).start();
        }
        // Every call waits, even after the first start. Loading gets 60 s to reach selection 31.
        waitFor(new Condition() {
            public boolean holds() {
                Task title = find(TitleScreen.class);
                return title != null && title.selection == 31;
            }
        }, 60000);
        return (TitleScreen) find(TitleScreen.class);
    }

    public static void waitFor(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            // The condition is checked before the deadline, so one that holds late still passes.
            // It is polled every 20 ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /**
     * Waits until the game has run n more frames.
     */
    public static void frames(int n) {
        // The target is taken before waiting. The timeout grows by 200 ms a frame: 2 frames give
        // 20400 ms.
        final int target = Game.instance.frameCount + n;
        waitFor(new Condition() {
            public boolean holds() {
                return Game.instance.frameCount >= target;
            }
        }, 20000 + n * 200L);
    }

    /**
     * Presses and releases a key, then lets two frames pass so the game has read it.
     */
    public static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        frames(2);
    }

    /**
     * The first task of the given class in the game's task list, or null.
     */
    public static Task find(Class type) {
        try {
            // The list's private links are read by reflection. A renamed field ends in a
            // RuntimeException.
            Field first = Task.class.getDeclaredField("firstTask");
            Field next = Task.class.getDeclaredField("nextTask");
            first.setAccessible(true);
            next.setAccessible(true);
            for (Task t = (Task) first.get(null); t != null; t = (Task) next.get(t)) {
                if (type.isInstance(t)) {
                    return t;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until a task of the given class is in the list and returns it.
     */
    public static Task waitForTask(final Class type) {
        waitFor(new Condition() {
            public boolean holds() {
                return find(type) != null;
            }
        }, 30000);
        return find(type);
    }

    /**
     * Waits until the task's state machine reaches the given selection.
     */
    public static void waitForSelection(final Task task, final int selection) {
        waitFor(new Condition() {
            public boolean holds() {
                return task.selection == selection;
            }
        }, 30000);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
