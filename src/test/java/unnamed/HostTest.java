package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The host as a user meets it: keys reach the game, the soft key labels follow the screen, a pause
 * and a resume leave it running, and answering yes to the exit question ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostTest {
    /**
     * Shared by the tests, which run in name order: b needs a to end at 31, and c ends the MIDlet,
     * so it must come last.
     */
    private static TitleScreen title;

    @BeforeClass
    public static void boot() {
        title = Emulator.start();
    }

    @Test
    public void a_keysMoveTheTitlePanel() {
        assertEquals("退出", Menu.leftLabel);
        assertEquals("玩更多", Menu.rightLabel);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(title, 41);
        assertEquals("返回", Menu.leftLabel);
        assertEquals(0, title.cursor);
        // Without a save, continue (1) is stepped over.
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, title.cursor);
        Emulator.press(Emulator.LEFT);
        assertEquals(0, title.cursor);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForSelection(title, 31);
    }

    @Test
    public void b_pauseStopsTheFramesAndResumeGoesOn() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        // 300 ms lets a frame already under way finish before counting.
        Thread.sleep(300);
        int paused = Game.instance.frameCount;
        Thread.sleep(500);
        // No frame is run for 500 ms while paused.
        assertEquals(paused, Game.instance.frameCount);
        MIDletBridge.getMIDletAccess().startApp();
        Emulator.frames(5);
        // After resume the state is 1 again.
        assertEquals(1, AppHost.getState());
    }

    @Test
    public void c_yesToTheExitQuestionEndsTheMidlet() {
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForSelection(title, 35);
        // The question starts on no; up moves to yes.
        Emulator.press(Emulator.UP);
        assertEquals(0, title.frameTick);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return AppHost.getState() == 0;
            }
        }, 10000);
        // Yes also leaves pendingNext set.
        assertTrue(Game.instance.pendingNext);
    }
}
