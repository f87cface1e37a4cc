package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The errand rules: a job's delay, its result codes and what an arrival hides.
 */
public class DispatcherTest {
    @BeforeClass
    public static void boot() {
        // Waiting for a key, the title has read the save, so the cat's texts can be made.
        Emulator.start();
    }

    @Test
    public void aSearchAnswersAfterItsDelayAndFindsNothingElsewhere() {
        Task.score2 = 50;
        Dispatcher.dispatch(5, 1);
        Dispatcher.setDelay(3);
        // With a delay of 3, isReady answers false three times and true on the fourth call.
        for (int i = 0; i < 3; i++) {
            assertFalse(Dispatcher.isReady());
        }
        assertTrue(Dispatcher.isReady());
        // Result 0 is the search that found nothing. The target stays the zone asked for.
        assertEquals(0, Dispatcher.resultCode());
        assertEquals(5, Dispatcher.currentTarget());
    }

    @Test
    public void aNeighbourWhoLeftIsNotMet() {
        // Bit 13 is set only for this case and cleared at the end, so later tests start without
        // it.
        Task.setBitLong(13);
        Dispatcher.dispatch(30, 14);
        // flush ends the delay at once.
        Dispatcher.flush();
        assertTrue(Dispatcher.isReady());
        assertEquals(1, Dispatcher.resultCode());
        // The target falls back to the current mode.
        assertEquals(Task.currentMode, Dispatcher.currentTarget());
        Task.clearBitLong(13);
    }

    @Test
    public void anArrivalSometimesHidesSomethingUnderAnEntry() {
        Task.score1 = -1;
        // An arrival hides something only sometimes, so zone 7 is tried up to 200 times until
        // score1 is set.
        for (int i = 0; i < 200 && Task.score1 < 0; i++) {
            Dispatcher.dispatch(7, 20);
            Dispatcher.flush();
            assertEquals(0, Dispatcher.resultCode());
        }
        assertEquals(7, Task.score1);
        // Zone 7 lists two entries by day (0, 1) and two at night (10, 11).
        assertTrue(Task.score2 == 0 || Task.score2 == 1 || Task.score2 == 10 || Task.score2 == 11);
        // Only one thing is hidden at a time.
        for (int i = 0; i < 20; i++) {
            // Twenty more arrivals in zone 8 must leave the hidden thing in zone 7.
            Dispatcher.dispatch(8, 20);
            Dispatcher.flush();
        }
        assertEquals(7, Task.score1);
    }
}
