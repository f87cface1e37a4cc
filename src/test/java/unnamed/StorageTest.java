/*
 * Writes a game and then the settings through Task, resets every value it wrote, and reads both
 * back to show that the settings write kept the game record. boot leaves the frame loop paused
 * with state 2 for the whole class so it cannot change Task's fields between steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The save store through Task's own code: the 32-byte system header and the game record share
 * one record, each write keeping the other part.
 */
public class StorageTest {
    private static Task task;

    @BeforeClass
    public static void boot() {
        task = Emulator.start();
        AppHost.setState(2);
    }

    @Test
    public void aSavedGameAndSettingsReadBack() {
        Task.currentRs = 3;
        Task.money = 4321;
        Task.playerName = "阿明";
        Task.startDay = 1234;
        // With currentRs 3 the item slots are roomData[2], which is why slot 5 reads back there as
        // 640.
        Task.getItemSlots()[5] = 640;
        task.saveGame(true);
        Task.vibrationOn = false;
        Task.volumeLevel = 7;
        task.saveSystem();

        // Each value differs from the saved one, so every assert proves a read.
        Task.currentRs = 1;
        Task.money = 0;
        Task.playerName = null;
        Task.startDay = 0;
        Task.roomData[2][5] = 0;
        Task.hasSave = false;
        Task.vibrationOn = true;
        Task.volumeLevel = 2;

        assertTrue(task.loadSystem());
        assertFalse(Task.vibrationOn);
        assertEquals(7, Task.volumeLevel);
        task.loadSave();
        assertTrue(Task.hasSave);
        assertEquals(3, Task.currentRs);
        assertEquals(4321, Task.money);
        assertEquals("阿明", Task.playerName);
        assertEquals(1234, Task.startDay);
        assertEquals(640, Task.roomData[2][5]);
    }

    @Test
    public void aMissingResourceReadsNothing() {
        byte[] buffer = { 7, 7 };
        // A missing file returns 0 and leaves the buffer as it was.
        assertEquals(0, Task.readFile("nothing.img", buffer));
        assertEquals(7, buffer[0]);
    }
}
