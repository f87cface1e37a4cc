package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The field's errands. A job sends the cat to a place: a zone (its mode number) with a code, 21
 * when the field is entered, 20 once it is shown, or the value of an entry of the zone's special
 * list; or a neighbour (target 30) with the neighbour's id. flush() ends the job at once;
 * setDelay(frames) makes it take that many frames, which isReady() counts, one a call. A job
 * ends with the zone the cat is in and a result code, and the overlay shows what it found.
 */
public final class Dispatcher {
    private static final int neighbour = 30;
    private static final int shown = 20;
    /**
     * A result stays on screen for about three seconds.
     */
    private static final int messageFrames = 45;

    private static int target;
    private static int code;
    private static int result;
    private static boolean queued;
    private static int delay;
    private static int length;
    private static String message;
    private static int messageEnd;

    public static void dispatch(int jobTarget, int jobCode) {
        target = jobTarget;
        code = jobCode;
        queued = true;
        // A new job drops the last result's text and any delay left, so setDelay must come after
        // dispatch.
        delay = 0;
        message = null;
    }

    public static void flush() {
        finish();
    }

    public static void setDelay(int frames) {
        length = frames;
        delay = frames;
        // The job's text goes up with the bar when it starts.
        show(30);
    }

    public static boolean isReady() {
        // setDelay(3) gives false for three calls and finishes the job on the fourth.
        if (delay > 0) {
            delay--;
            return false;
        }
        // finish clears queued, so later calls return true without finishing again.
        if (queued) {
            finish();
        }
        return true;
    }

    /**
     * A neighbour is met where the cat already is.
     */
    public static int currentTarget() {
        return target == neighbour ? Task.currentMode : target;
    }

    public static int resultCode() {
        return result;
    }

    private static void finish() {
        queued = false;
        result = 0;
        if (target == neighbour) {
            // A neighbour marked as gone is not there to meet.
            if (Task.isBitLong(code - 1)) {
                result = 1;
                Task.setMpVarNo(code - 1);
                show(29);
            }
        } else if (code == shown) {
            // While nothing is hidden, one field in four hides something under one of the entries
            // of its special list, which opens that list here.
            if (Task.score1 < 0 && Task.randomInt(4) == 0) {
                int dayEntries = GameConstants.transitionTable[target * 2].length;
                int nightEntries = GameConstants.transitionTable[target * 2 + 1].length;
                int pick = Task.randomInt(dayEntries + nightEntries);
                // A non-negative score1 means something is hidden, so no other field hides until
                // it goes negative again.
                Task.score1 = (short) target;
                // Night entries are coded from 10: with 4 day and 3 night entries, pick 5 gives 5
                // - 4 + 10 = 11. Codes stay below 20, the shown code, only while the night list
                // has at most 10 entries.
                Task.score2 = (short) (pick < dayEntries ? pick : pick - dayEntries + 10);
                show(28);
            }
        } else if (code < shown) {
            // A searched entry finds what is hidden under it.
            result = code == Task.score2 ? 1 : 0;
            show(result == 1 ? 26 : 27);
        }
    }

    private static void show(int text) {
        // The neighbour's name, if any, is set before; this sets the cat's.
        Task.setMpVarRS();
        message = Task.parseMessage(Task.menuTexts[text]);
        messageEnd = Task.game.frameCount + messageFrames;
    }

    /**
     * A box at the top of the field with the running job and a bar that fills as it goes, or
     * with the job's result for a while after it ends.
     */
    public static void drawOverlay(Graphics graphics) {
        // Painting may come between two steps of a job, so it reads each field once.
        String text = message;
        int left = delay;
        // The box stays while the bar runs, then until messageEnd.
        if (text == null || left <= 0 && Task.game.frameCount >= messageEnd) {
            return;
        }
        String[] lines = Task.splitLines(text);
        int lineHeight = Task.game.fontHeight + 2;
        int y = 44;
        // The box is 8 pixels taller while the bar row shows.
        Task.drawBox(graphics, 24, 36, 192, lines.length * lineHeight + (left > 0 ? 30 : 22), 0);
        Renderer.setColor(graphics, 0);
        for (int i = 0; i < lines.length; i++) {
            Task.gameGraphics.drawString(graphics, lines[i], 120, y, 1);
            y += lineHeight;
        }
        if (left > 0) {
            Renderer.setColor(graphics, 0xff8080);
            // left > 0 only after setDelay with more than 0 frames, so length is never 0 here:
            // length 30 with 15 left fills 80 of 160 pixels.
            Task.gameGraphics.fillRect(graphics, 40, y + 2, 160 * (length - left) / length, 4);
        }
    }
}
