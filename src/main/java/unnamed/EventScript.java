package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a numbered event for the title screen: 0 is the new game's intro, 2 to 4 a chapter's
 * result. Its pages are Task.menuTexts2[event], shown one by one in a balloon over the
 * character's room. TitleScreen calls this class statically and draws the characters itself at
 * the stage offset, so the event runs in a task of its own that the calls steer.
 */
public final class EventScript {
    /**
     * The scene's y offset: it starts at the timer's delay and counts down to 0, so the room
     * rises into place before the first page.
     */
    public static int stage;
    private static Player player;
    private static boolean visible;
    private static int score;

    private EventScript() {
    }

    /**
     * Starts the event after delay frames of the room rising.
     */
    public static void setTimer(int delay, int event) {
        if (player == null) {
            player = new Player();
            // One task is made and reused; setTimer on a running event starts it over from its
            // room.
            player.addTask(player, 16384);
        }
        player.event = event;
        player.timer = delay;
        player.selection = 0;
        // The room starts delay pixels low and rises a pixel a frame as the timer counts down.
        stage = delay;
    }

    /**
     * The chapters cleared so far, drawn as a row of ten marks; 0 draws no row.
     */
    public static void setScore(int value) {
        score = value;
    }

    public static void setVisible(boolean on) {
        visible = on;
    }

    public static void reset() {
        score = 0;
    }

    public static boolean isDone() {
        return player == null;
    }

    /**
     * Ends the event at once; its task leaves the task list after its next update.
     */
    public static void stop() {
        if (player != null) {
            player.requestRemoval();
            player = null;
        }
        Task.currentText = null;
    }

    public static void draw(Graphics graphics) {
        if (visible && player != null) {
            player.paint(graphics);
        }
    }

    private static final class Player extends Task {
        int event;
        int timer;

        public void update() {
            // After stop() the old task still gets one update before it leaves, and must do
            // nothing in it.
            if (this != player) {
                return;
            }
            switch (selection) {
                case 0:
                    // The character of the current chapter stands in its room.
                    Task.setMpVarRS();
                    loadBackground(1);
                    loadNkImage(0, Task.currentRs, 1);
                    Task.personCount[0] = Task.currentRs;
                    Task.pos2[0][0] = 120;
                    Task.pos2[0][1] = 178;
                    Task.personFlag[0] = false;
                    Task.panX = 0;
                    setSlotLayer(0);
                    setKind(0, 0);
                    Task.startTransition(0);
                    selection = 1;
                    break;
                case 1:
                    if (timer > 0) {
                        timer--;
                    } else {
                        String[] pages = Task.menuTexts2[event];
                        StringBuffer text = new StringBuffer(pages[0]);
                        for (int i = 1; i < pages.length; i++) {
                            // "%p" between pages makes the text show them one at a time.
                            text.append("%p").append(pages[i]);
                        }
                        Task.currentCaption = null;
                        setTextAndReset(text.toString());
                        selection = 2;
                    }
                    stage = timer;
                    break;
                case 2:
                    // Goes on to phase 3 when the last page is read.
                    advanceTextInput(3);
                    break;
                case 3:
                    Task.startTransition(1);
                    selection = 4;
                    break;
                case 4:
                    if (Task.isTransitionDone()) {
                        // stop() nulls player, so isDone() turns true only after the closing wipe.
                        stop();
                    }
                    break;
            }
        }

        /**
         * Nothing goes through the draw list; TitleScreen paints the event by EventScript.draw.
         */
        public void draw(Graphics graphics) {
        }

        void paint(Graphics graphics) {
            drawBackground(graphics, 1, 0, 30 + stage, false);
            // Cleared chapters are filled marks, the rest outlines; a score above 10 fills all
            // ten. The row spans x 42 to 198.
            for (int i = 0; i < 10 && score > 0; i++) {
                Renderer.setColor(graphics, i < score ? 16745661 : 16777215);
                if (i < score) {
                    Task.gameGraphics.fillRect(graphics, 42 + i * 16, 10 + stage, 12, 12);
                } else {
                    Task.gameGraphics.drawRect(graphics, 42 + i * 16, 10 + stage, 12, 12, 20);
                }
            }
            if (selection == 2) {
                drawBalloon(graphics, 120, Task.pos2[0][1], null, Task.currentText, isTextPending());
            }
        }
    }
}
