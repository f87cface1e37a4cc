/*
 * Drives the running game through its keys to open each mode the way the screens do, and checks
 * what the mode changes in Task's state. The tests share one game and run in name order. Each ends
 * by closing its mode, and waitClosed then waits until no ModeGame remains and the title is back
 * at selection 41, the state the next test starts from. Modes are opened either from the title
 * panel with openFromPanel, or by pausing the frame loop and changing the title's state directly
 * before resuming it, as openUnderTitle, openShop and the last test do.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The modes as their callers open them: each does its job on the keys and returns to the screen
 * that opened it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModeGameTest {
    private static TitleScreen title;

    @BeforeClass
    public static void boot() {
        title = Emulator.start();
        Emulator.press(Emulator.FIRE);
        // Selection 41 is the title state from which the tests open every mode.
        Emulator.waitForSelection(title, 41);
    }

    /**
     * Opens the title panel's entry at the cursor and returns the mode it started.
     */
    private static ModeGame openFromPanel(int entry) {
        // At most four presses are made; the cursor is not checked again before FIRE.
        for (int i = 0; i < 4 && title.cursor != entry; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        ModeGame mode = (ModeGame) Emulator.waitForTask(ModeGame.class);
        // Selection 1 is where the tests begin sending keys to a mode.
        Emulator.waitForSelection(mode, 1);
        return mode;
    }

    /**
     * Adds a mode under the title as a waiting parent, the way the screens do.
     */
    private static ModeGame openUnderTitle(int subIndex) {
        // State 2 pauses the frame loop so the title can be changed between frames; state 1
        // resumes it.
        AppHost.setState(2);
        // Selection 90 with loaded cleared is also the state openShop leaves the title in after
        // finishTalk.
        title.selection = 90;
        title.loaded = false;
        // The sub-index picks the mode's job; 0 is the rock-paper-scissors game of test e.
        ModeGame mode = (ModeGame) title.addTaskWithPriority(new ModeGame(), 16384, subIndex);
        AppHost.setState(1);
        return mode;
    }

    private static void waitClosed() {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.find(ModeGame.class) == null;
            }
        }, 10000);
        Emulator.waitForSelection(title, 41);
    }

    @Test
    public void aSettingsAreKeptInTheSystemHeader() {
        // Entry 3 of the panel opens sub-index 12, the settings.
        ModeGame mode = openFromPanel(3);
        assertEquals(12, mode.subIndex);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertFalse(Task.soundOn);
        Emulator.press(Emulator.SOFT_LEFT);
        waitClosed();

        // Overwriting the in-memory settings first means the asserted values can only come from
        // the stored header.
        Task.volumeLevel = 0;
        Task.soundMode = 0;
        Task.soundOn = true;
        assertTrue(title.loadSystem());
        assertEquals(3, Task.volumeLevel);
        assertEquals(3, Task.soundMode);
        assertTrue(Task.bgmOn);
        assertFalse(Task.soundOn);
    }

    private static NameInputBox openNameBox(ModeGame mode) {
        // FIRE on the name entry moves the mode to selection 10 and puts the name box on the
        // display.
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(mode, 10);
        return (NameInputBox) Display.getDisplay(NyanSpace.instance).getCurrent();
    }

    @Test
    public void bTheNameBoxSetsTheName() {
        ModeGame mode = openFromPanel(3);
        // Three steps down reach the name entry.
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        NameInputBox box = openNameBox(mode);
        box.setString("阿花");
        // Cancel empties the box and stays on selection 10; OK on the empty box then gives the
        // default name.
        box.commandAction(box.cancelCommand, box);
        assertEquals("", box.getString());
        assertEquals(10, mode.selection);
        box.commandAction(box.okCommand, box);
        Emulator.waitForSelection(mode, 1);
        assertEquals("使用者", Task.playerName);

        box = openNameBox(mode);
        box.setString("小明");
        box.commandAction(box.okCommand, box);
        Emulator.waitForSelection(mode, 1);
        assertFalse(Task.playerNameUpdated);
        Emulator.press(Emulator.SOFT_LEFT);
        waitClosed();

        // Clearing the name makes the check rest on what closing the mode saved.
        Task.playerName = null;
        title.loadSave();
        assertEquals("小明", Task.playerName);
    }

    @Test
    public void cTheCollectionSortsNeighboursByVisits() {
        // Neighbour 2 has more visits than neighbour 5, so it is listed first: 7 before 3.
        Task.visitCounts[5] = 3;
        Task.visitCounts[2] = 7;
        ModeGame mode = openFromPanel(2);
        assertEquals(10, mode.subIndex);
        assertEquals(2, mode.order[0]);
        assertEquals(5, mode.order[1]);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SOFT_LEFT);
        waitClosed();
    }

    /**
     * Opens the feeding list, with its shop pages, as a talk at home does when the cat is hungry.
     */
    private static void openShop(int money) {
        AppHost.setState(2);
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MINUTE, 5);
        Game.instance.now = now;
        Task.money = money;
        int[] slots = Task.getItemSlots();
        slots[1] = 1;
        // Slot 5 starts at 100 so the feeding test can check the exact rise.
        slots[5] = 100;
        // With these values finishTalk opens the feeding list, sub-index 1, once the loop resumes.
        title.finishTalk();
        title.selection = 90;
        AppHost.setState(1);
        ModeGame mode = (ModeGame) Emulator.waitForTask(ModeGame.class);
        assertEquals(1, mode.subIndex);
        Emulator.waitForSelection(mode, 1);
    }

    @Test
    public void dFeedingCostsTheFoodsPrice() {
        openShop(10);
        int[] slots = Task.getItemSlots();
        // The second food costs 15: not enough.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(10, Task.money);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // The first food costs all 10.
        assertEquals(0, Task.money);
        // 5 + price / 5, and the temper turns good.
        assertEquals(107, slots[5]);
        assertEquals(0, slots[1]);
        Emulator.press(Emulator.FIRE);
        waitClosed();
    }

    @Test
    public void dHeadwearIsWornAtOnce() {
        openShop(10);
        // LEFT turns to the headwear page, whose first item costs 10.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, Task.money);
        // Slot 8 holds the worn item, and its image is loaded at once into itemImages.
        assertEquals(1, Task.getItemSlots()[8]);
        assertNotNull(Task.itemImages[0]);
        Emulator.press(Emulator.FIRE);
        waitClosed();
    }

    @Test
    public void dFurnitureGoesIntoTheRoom() {
        openShop(14);
        // RIGHT turns to the furniture page; 14 - 10 leaves 4.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, Task.money);
        assertTrue(Task.isDayFlag(60));
        assertNotNull(Task.furnitureImages[0]);
        Emulator.press(Emulator.FIRE);
        waitClosed();
    }

    @Test
    public void eAGameOfRockPaperScissorsWithANeighbour() {
        // Mood and level are read before the game so the change can be measured.
        int[] slots = Task.getItemSlots();
        slots[1] = 1;
        int mood = slots[5];
        int level = Task.getLevel();
        ModeGame mode = openUnderTitle(0);
        Emulator.waitForSelection(mode, 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(mode, 1);
        Emulator.press(Emulator.FIRE);
        // Rock until the neighbour plays something else: a tie says so and plays again.
        while (Task.getLevel() == level) {
            Emulator.waitForSelection(mode, 2);
            Emulator.press(Emulator.FIRE);
            Emulator.waitForSelection(mode, 1);
            Emulator.press(Emulator.FIRE);
        }
        // A win raises the level by exactly one.
        assertEquals(level + 1, Task.getLevel());
        // The mood rises 10 when mode.rival is 1 and 3 otherwise; from 107 with rival 1 it becomes
        // 117.
        assertEquals(mood + (mode.rival == 1 ? 10 : 3), slots[5]);
        Emulator.press(Emulator.FIRE);
        waitClosed();
    }

    @Test
    public void fGoingOutOpensTheChosenZone() {
        AppHost.setState(2);
        // setStateNext(2) opens the going-out list, sub-index 15.
        title.setStateNext(2);
        AppHost.setState(1);
        ModeGame mode = (ModeGame) Emulator.waitForTask(ModeGame.class);
        assertEquals(15, mode.subIndex);
        Emulator.waitForSelection(mode, 1);
        // The third entry opens the field of mode 5, and the list closes before the field runs.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForTask(SelectionScreen.class);
        assertEquals(5, Task.currentMode);
        assertNull(Emulator.find(ModeGame.class));
    }
}
