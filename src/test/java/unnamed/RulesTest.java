/*
 * Calls Task's rule methods directly on the running game: the screen transition's step count, how
 * message templates fill their tokens, the weather drawn in summer, and the ranges of the room
 * counters. Most tests pause the frame loop with state 2 so it cannot change the state being
 * checked, and resume it in finally so a failed assertion does not leave the game paused for the
 * next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the screens rest on, run through Task's own code in the running game.
 */
public class RulesTest {
    /**
     * The title task from Emulator.start, used for the instance methods.
     */
    private static Task task;

    @BeforeClass
    public static void boot() {
        task = Emulator.start();
    }

    @Test
    public void aTransitionFinishesWithinItsSteps() throws Exception {
        // With the loop paused the test takes the frame loop's steps itself.
        AppHost.setState(2);
        // The sleep lets a frame already under way end before the test steps by hand.
        Thread.sleep(100);
        try {
            Task.startTransition(1);
            Task.tickTransition();
            // One tick is not enough; four complete transition 1.
            assertFalse(Task.isTransitionDone());
            for (int i = 0; i < 3; i++) {
                Task.tickTransition();
            }
            assertTrue(Task.isTransitionDone());
        } finally {
            // Transition 0 is restored so the next test starts with no transition under way.
            Task.startTransition(0);
            AppHost.setState(1);
        }
    }

    @Test
    public void messagesFillTheirTokens() {
        Task.weather[0] = 2;
        Task.setMpVarRS(0);
        Task.messageNums[0] = 12;
        Task.messageNums[1] = 34;
        // Weather 2 and the two numbers fill the template; the numbers appear once in ASCII digits
        // and once in full-width digits.
        assertEquals("小白說下雨12３４", Task.parseMessage("Pn說$wn0nt"));
        Task.setMpVarNo(27);
        assertEquals("流浪狗小黃呢", Task.parseMessage("Nn$e"));
        // A leading &07 is not shown; its value 7 is kept in pendingSymbol.
        assertEquals("好", Task.parseMessage("&07好"));
        assertEquals(7, Task.pendingSymbol);
        // A talk with the cat after a neighbour's words speaks with the cat's words.
        Task.currentRs = 1;
        Task.currentMode = 5;
        task.startTalk();
        assertEquals("小白：「這裡真好玩喵！」", Task.nextTextBreak());
    }

    @Test
    public void weatherFollowsTheSeasonsRates() {
        AppHost.setState(2);
        try {
            Calendar july = Calendar.getInstance();
            july.set(Calendar.MONTH, Calendar.JULY);
            Game.instance.now = july;
            // 300 draws give any snow result many chances to appear.
            for (int i = 0; i < 300; i++) {
                int weather = task.randomWeather();
                // Summer has no snow.
                assertTrue(weather >= 0 && weather <= 2);
            }
        } finally {
            AppHost.setState(1);
        }
    }

    @Test
    public void roomCountersKeepTheirRanges() {
        AppHost.setState(2);
        try {
            Task.currentRs = 1;
            int[] slots = Task.getItemSlots();
            slots[1] = 1;
            slots[2] = 0;
            slots[3] = 9;
            slots[4] = 0;
            // 251 ticks take slot 4 past 250 once.
            for (int i = 0; i < 251; i++) {
                task.tickRoom();
                assertTrue(slots[1] >= 0 && slots[1] <= 2);
            }
            // Slot 4 passed 250 once: slot 3 took one step toward 5.
            assertEquals(8, slots[3]);
            assertEquals(0, slots[4]);

            slots[5] = 990;
            slots[1] = 0;
            // 990 + 20 is held at 1000, and the call stamps slot 6 with the current hour count.
            task.addMoodFlag(20, true);
            assertEquals(1000, slots[5]);
            assertEquals(task.hoursSinceEpoch(), slots[6]);
            slots[1] = 2;
            slots[5] = 3;
            // With slot 1 at 2, adding 0 still brings the mood from 3 to 0.
            task.addMoodFlag(0, true);
            assertEquals(0, slots[5]);
        } finally {
            AppHost.setState(1);
        }
    }
}
