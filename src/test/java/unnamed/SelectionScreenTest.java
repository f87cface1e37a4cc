/*
 * Walks one field screen, zone 5, through a day's use in name order, all tests sharing the field
 * that boot opens. boot pauses the loop, sets score1 and asks the title for state 5 before
 * resuming, then waits for a SelectionScreen at selection 31, the state the tests treat as the
 * field's idle menu. hold pauses the loop before any direct change to Task's fields; waitForMenu
 * waits until the menu is idle with no scroll and no open sub-menu, and waitForField waits for a
 * field other than the one given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A field as a player goes through it: zone 5 (the river), where neighbour 30 is by day at
 * every hour and someone at night too.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SelectionScreenTest {
    private static SelectionScreen field;

    @BeforeClass
    public static void boot() {
        TitleScreen title = Emulator.start();
        hold();
        // Something is hidden elsewhere, so this field's special entry stays closed for now.
        Task.score1 = 11;
        title.setStateNext(5);
        AppHost.setState(1);
        field = waitForField(null);
    }

    /**
     * Stops the frame loop so the test may change the game's state.
     */
    private static void hold() {
        AppHost.setState(2);
        try {
            // The sleep lets a frame under way end after the pause.
            Thread.sleep(150);
        } catch (InterruptedException e) {
        }
    }

    private static SelectionScreen waitForField(final Task old) {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Task t = Emulator.find(SelectionScreen.class);
                // Comparing with old keeps the wait from ending on the field being left.
                return t != null && t != old && t.selection == 31;
            }
        }, 30000);
        return (SelectionScreen) Emulator.find(SelectionScreen.class);
    }

    private static void waitForMenu() {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return field.selection == 31 && Task.scrollOffset == 0 && !Task.menuOpen;
            }
        }, 30000);
    }

    @Test
    public void aFieldShowsThePeopleOfTheHour() {
        // Shift binds looser than minus, so this is 1 << (7 - period); period 2 gives bit 32.
        int bit = 1 << 7 - field.getTimePeriod();
        assertEquals(30, Task.neighbourIds[0]);
        // Ids are one-based and spriteTable rows zero-based, so id 30 would be row 29.
        int night = Task.neighbourIds[1] - 1;
        // Column 4 holds the zone and column 5 a mask with one bit per time period.
        assertEquals(5, GameConstants.spriteTable[night][4]);
        assertTrue((GameConstants.spriteTable[night][5] & bit) != 0);
    }

    @Test
    public void bTheArrowSlidesToTheDayMenu() {
        assertTrue(Task.isNightMode());
        // Entry 10 of the night menu starts the slide.
        assertEquals(10, Task.choiceTable[1][field.cursor]);
        Emulator.press(Emulator.FIRE);
        // most holds the largest offset seen, so the wait ends only after the slide reaches 48 and
        // comes back to 0.
        final int[] most = {0};
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                most[0] = Math.max(most[0], Task.scrollOffset);
                return most[0] == 48 && Task.scrollOffset == 0;
            }
        }, 5000);
        assertFalse(Task.isNightMode());
        assertFalse(Task.menuFlag);
        // After the slide the same cursor stands on entry 20 of the day menu.
        assertEquals(20, Task.choiceTable[0][field.cursor]);
    }

    @Test
    public void cAVisitMeetsTheNeighbour() {
        waitForMenu();
        // The closed special entry is stepped over.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        assertEquals(1, field.cursor);
        Emulator.press(Emulator.FIRE);
        // Result code 0 with target 5 records a visit in zone 5; neighbour 30 is counted at index
        // 29.
        assertEquals(0, Dispatcher.resultCode());
        assertEquals(5, Dispatcher.currentTarget());
        assertEquals(1, Task.visitCounts[29]);
        assertTrue(field.selection == 43 || field.selection == 51 || field.selection == 52);
        // A talk, or the question of a ride, which is answered no.
        while (field.selection != 31) {
            // Selection 30 moves on by itself, so only frames pass.
            if (field.selection == 30) {
                Emulator.frames(1);
            } else {
                // At selection 52 the first frame takes DOWN to answer no; every other state is
                // moved on with FIRE.
                Emulator.press(field.selection == 52 && field.frameTick == 0 ? Emulator.DOWN : Emulator.FIRE);
            }
        }
    }

    @Test
    public void dTheSpecialEntryFindsWhatIsHidden() {
        hold();
        // score1 at 5 with score2 at 0 opens the special entry.
        Task.score1 = 5;
        Task.score2 = 0;
        AppHost.setState(1);
        waitForMenu();
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        waitForMenu();
        assertTrue(Task.menuSel);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        int money = Task.money;
        Emulator.press(Emulator.FIRE);
        waitForMenu();
        assertEquals(1, Dispatcher.resultCode());
        assertTrue(Task.money > money);
        // Finding it pays out and sets score1 to -1, which closes the entry again.
        assertEquals(-1, Task.score1);
        assertFalse(Task.menuSel);
    }

    @Test
    public void eSavingWritesWhatLoadSaveReads() {
        int money = Task.money;
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.UP);
        // SOFT_LEFT, UP and FIRE save, leaving the field at selection 41.
        Emulator.press(Emulator.FIRE);
        assertEquals(41, field.selection);
        hold();
        // Money is cleared so the assert passes only if loadSave reads the saved value.
        Task.money = 0;
        field.loadSave();
        AppHost.setState(1);
        assertEquals(money, Task.money);
        // FIRE leaves selection 41 before the next test.
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void fMovingOpensTheFieldOfAnotherZone() {
        waitForMenu();
        // Steps right until the cursor stands on entry 3 of the day menu, the move.
        while (Task.choiceTable[0][field.cursor] != 3) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(Emulator.waitForTask(ModeGame.class), 1);
        // The second entry of the move list leads to the field of mode 6.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Task next = waitForField(field);
        assertEquals(6, Task.currentMode);
        assertEquals(null, Emulator.find(ModeGame.class));
        assertTrue(next != field);
    }
}
