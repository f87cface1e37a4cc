package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game played as a user: the intro, the home, a talk, saving and going out.
 */
public class GameSceneTest {
    /**
     * Waits for the home scene in the given room, idle at selection 31.
     */
    private static GameScene home(final int sub) {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Task t = Emulator.find(GameScene.class);
                return t != null && t.subIndex == sub && t.selection == 31;
            }
        }, 30000);
        return (GameScene) Emulator.find(GameScene.class);
    }

    @Test
    public void newGameTalkSaveAndGoOut() {
        Task title = Emulator.start();
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(title, 41);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Task.currentText != null && Task.currentText.length() >= 3;
            }
        }, 30000);
        assertTrue(Task.currentText, Task.currentText.startsWith("某一天"));
        // The left soft key skips the whole intro event in one press.
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(EventScript.isDone());

        GameScene home = home(2);
        assertEquals(1, Task.currentMode);
        // The new game's character is the first one in personCount.
        assertEquals(Task.currentRs, Task.personCount[0]);

        // The first talk of a day is answered: its text, then the talk mode it leads to, played
        // with that mode's keys, and home again.
        for (int i = 0; i < 10 && Emulator.find(ModeGame.class) == null; i++) {
            Emulator.press(Emulator.FIRE);
        }
        int sub = Emulator.find(ModeGame.class).subIndex;
        // Each talk mode has its own key: 1 takes the left soft key, 2 takes left, the rest take
        // select. Select after each press moves past any text.
        int key = sub == 1 ? Emulator.SOFT_LEFT : sub == 2 ? Emulator.LEFT : Emulator.FIRE;
        for (int i = 0; i < 20 && Emulator.find(ModeGame.class) != null; i++) {
            Emulator.press(key);
            if (Emulator.find(ModeGame.class) != null) {
                Emulator.press(Emulator.FIRE);
            }
        }
        Emulator.waitForSelection(home, 31);
        // One talk has been counted for the day.
        assertEquals(1, Task.bonusCount);

        // The last entry goes to the player's room, where the left soft key saves. Each home sets
        // the chapter's words for the texts: below 500 friendship the player is called by one.
        Task.messageParams[4] = null;
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        home = home(3);
        assertEquals(0, Task.currentMode);
        assertEquals(Task.messageParams[9], Task.messageParams[4]);
        Task.money = 1234;
        Task.playerName = "阿明";
        int startDay = Task.startDay;
        Emulator.press(Emulator.SOFT_LEFT);
        // Up moves the question to yes and select saves. 51 is the note shown after the save.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(home, 51);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(home, 31);
        // The question starts on no, which saves nothing.
        Task.money = 99;
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(home, 31);
        // Blanked so loadSave has to bring the saved values back.
        Task.playerName = "";
        Task.startDay = 0;
        home.loadSave();
        assertEquals(1234, Task.money);
        assertEquals("阿明", Task.playerName);
        assertEquals(startDay, Task.startDay);

        // Back in the character's room the left soft key goes out.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        home(1);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Task t = Emulator.find(ModeGame.class);
                return t != null && t.subIndex == 15 && Emulator.find(GameScene.class) == null;
            }
        }, 30000);
        // Going out sets mode 2, with the out mode (subIndex 15) running.
        assertEquals(2, Task.currentMode);
    }
}
