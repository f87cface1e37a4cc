/*
 * Counts progress steps toward maxValue and clamps the count there. It calls the owner's
 * refreshProgress each time the percentage reaches the next 10 percent mark.
 */
package unnamed;

public class ProgressTracker {
    public AppHost owner;
    public int maxValue;
    public int count;
    public int nextThreshold;
    public static boolean enabled;

    public void onThreshold() {
        owner.refreshProgress();
    }

    /**
     * Registers one progress step; every further 10 percent triggers onThreshold().
     * @param year ignored
     */
    public void increment(Object year) {
        count++;
        if (count > maxValue) {
            count = maxValue;
        }

        // Example: with maxValue 40 and nextThreshold 10, the fourth step gives 10 percent, fires
        // once and moves the mark to 20.
        int currentPercent = (count * 100) / maxValue;
        if (currentPercent >= nextThreshold) {
            nextThreshold += 10;
            onThreshold();
        }
    }

    public static void setEnabled(boolean val) {
        enabled = val;
    }
}
