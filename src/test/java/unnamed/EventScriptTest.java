package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A chapter ends at home and its result plays at the title, below ten chapters and at ten, each
 * running on to a new chapter.
 */
public class EventScriptTest {
    /**
     * Pages through the result event with the select key; returns the pages as they were shown.
     */
    private static String pages() {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The result's text is up and the home scene has gone.
                return Task.currentText != null && Task.currentText.length() > 0
                        && Emulator.find(GameScene.class) == null;
            }
        }, 30000);
        StringBuffer shown = new StringBuffer();
        // At most 30 pages, so a script that never ends fails on the assert below instead of
        // hanging.
        for (int i = 0; i < 30 && !EventScript.isDone(); i++) {
            // Each page is followed by '|'.
            shown.append(Task.currentText).append('|');
            Emulator.press(Emulator.FIRE);
        }
        assertTrue(EventScript.isDone());
        return shown.toString();
    }

    @Test
    public void chapterResultsLeadToNewChapters() {
        TitleScreen title = Emulator.start();
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(title, 41);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForSelection(title, 60);

        // Full friendship clears the chapter when the home opens: the third of ten, so the result
        // mode follows, then a new chapter and the title's panel.
        int chapter = Task.currentRs;
        // flagByte counts finished chapters: 2 here, 3 once this one clears. Slot 5 at 1000 is
        // full friendship.
        Task.flagByte = 2;
        Task.getItemSlots()[5] = 1000;
        Emulator.press(Emulator.SOFT_LEFT);
        String shown = pages();
        // The Java literal holds a backslash and an n, as the script's text does, not a newline.
        assertTrue(shown, shown.indexOf("完成了３章，\\n還有７章") >= 0);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Task mode = Emulator.find(ModeGame.class);
                // subIndex 11 is the result mode that follows the pages.
                return mode != null && mode.subIndex == 11;
            }
        }, 30000);
        // The result box opens from behind the pages' black fade.
        Emulator.frames(10);
        assertTrue(Task.transitionDone && Task.transitionType == 0);
        // Each press moves on until the result mode has left the list.
        while (Emulator.find(ModeGame.class) != null) {
            Emulator.press(Emulator.FIRE);
        }
        title = (TitleScreen) Emulator.find(TitleScreen.class);
        Emulator.waitForSelection(title, 41);
        assertEquals(3, Task.flagByte);
        // The new chapter picks a different currentRs.
        assertTrue(Task.currentRs != chapter);

        // Continue, and the character leaves with no friendship left; at ten chapters the count
        // starts again and so does the title.
        assertEquals(1, title.cursor);
        chapter = Task.currentRs;
        // At 10 the count goes back to 0 and the title returns to its key wait, 31, not the panel
        // at 41.
        Task.flagByte = 10;
        Task.getItemSlots()[5] = 0;
        Emulator.press(Emulator.FIRE);
        shown = pages();
        assertTrue(shown, shown.indexOf("全部完成了") >= 0);
        title = (TitleScreen) Emulator.find(TitleScreen.class);
        Emulator.waitForSelection(title, 31);
        assertEquals(0, Task.flagByte);
        assertTrue(Task.currentRs != chapter);
    }
}
