/*
 * Checks Task's fixed-point angle, square root and stepping helpers on a plain TitleScreen
 * instance, with no emulator started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Task's fixed-point geometry: a circle is 4096 units, so straight up is 1024.
 */
public class FixedMathTest {
    private final Task task = new TitleScreen();

    @Test
    public void anglesFollowTheQuadrants() {
        assertEquals(0, task.atan2(0, 1));
        assertEquals(512, task.atan2(1, 1));
        assertEquals(1024, task.atan2(1, 0));
        assertEquals(2048, task.atan2(0, -1));
        assertEquals(2560, task.atan2(-1, -1));
        assertEquals(3072, task.atan2(-1, 0));
        // The arguments are y then x: atan(10/38) is about 14.7 degrees, and 14.7 / 360 * 4096 is
        // about 167.7, which comes out as 168.
        assertEquals(168, task.atan2(10, 38));
        // Both deltas are 100, so the direction is an eighth of a circle.
        assertEquals(512, task.angleBetween(20, 30, 120, 130));
    }

    @Test
    public void distancesAreWholeSquareRoots() {
        assertEquals(0, task.sqrt(0));
        // Square roots are rounded down, so the root of 3 is 1.
        assertEquals(1, task.sqrt(3));
        assertEquals(100, task.sqrt(10000));
        assertEquals(5, task.distance(3, -4));
        assertEquals(270, task.distanceBetween(-20, 178, 250, 178));
    }

    @Test
    public void stepTowardArrivesWithinOneStep() {
        int[] pos = { -20, 178 };
        int last = pos[0];
        // Each call must move strictly nearer without passing 120; the 140 units are covered in 35
        // steps of 4 before it returns true.
        while (!task.stepToward(pos, 120, 178, 4)) {
            assertTrue(pos[0] > last && pos[0] < 120);
            assertEquals(178, pos[1]);
            last = pos[0];
        }
        assertEquals(120, pos[0]);
        // A walker that comes in from the right, at the selection screen's faster step.
        pos[0] = 270;
        last = pos[0];
        // The 150 units are not a multiple of 8: after 18 steps the walker is 6 away, and the last
        // call must land exactly on 120.
        while (!task.stepToward(pos, 120, 178, 8)) {
            assertTrue(pos[0] < last && pos[0] > 120);
            assertEquals(178, pos[1]);
            last = pos[0];
        }
        assertEquals(120, pos[0]);
    }
}
