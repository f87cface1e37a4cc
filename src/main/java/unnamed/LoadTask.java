package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The first task: loads the game's data from the jar one step a frame while the host shows the
 * loading bar, then starts the title screen and removes itself.
 */
public class LoadTask extends Task {
    private static final int stepCount = 3;

    private ProgressTracker tracker;

    public void update() {
        if (tracker == null) {
            tracker = ((AppHost) game.app.getScreenManager()).tracker;
            tracker.maxValue = stepCount;
            ProgressTracker.setEnabled(true);
        }
        switch (selection) {
        case 0:
            loadTexts();
            break;
        case 1:
            // The first start has no save store: make one with a new game's defaults.
            if (!loadSystem()) {
                createSaveFile();
                saveInit();
                saveSystem();
                saveGame(false);
            }
            break;
        default:
            ProgressTracker.setEnabled(false);
            addTaskWithPriority(new TitleScreen(), 16384, 0);
            requestRemoval();
            return;
        }
        selection++;
        tracker.increment(null);
    }

    public void draw(Graphics graphics) {
    }

    /**
     * Reads the "text" resource: each line names a table, with [row] for a table of rows, then an
     * index or a range first-last, then the entry.
     */
    static void loadTexts() {
        String all;
        try {
            DataInputStream stream = Resources.openStream("text");
            byte[] bytes = new byte[stream.available()];
            stream.readFully(bytes);
            stream.close();
            all = new String(bytes, "UTF-8");
        } catch (Exception e) {
            Log.error(new StringBuffer().append("text:").append(e).toString());
            return;
        }
        String[] lines = ParamLoader.split(all, '\n');
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int space = line.indexOf(' ');
            int space2 = line.indexOf(' ', space + 1);
            String name = line.substring(0, space);
            String range = line.substring(space + 1, space2);
            String text = line.substring(space2 + 1);
            int row = -1;
            int bracket = name.indexOf('[');
            if (bracket > 0) {
                row = Integer.parseInt(name.substring(bracket + 1, name.length() - 1));
                name = name.substring(0, bracket);
            }
            int dash = range.indexOf('-');
            int first = Integer.parseInt(dash < 0 ? range : range.substring(0, dash));
            int last = dash < 0 ? first : Integer.parseInt(range.substring(dash + 1));
            for (int index = last; index >= first; index--) {
                putText(name, row, index, text);
            }
        }
    }

    private static void putText(String name, int row, int index, String text) {
        if (name.equals("menuTexts")) {
            menuTexts = put(menuTexts, index, text);
        } else if (name.equals("menuNames")) {
            menuNames = put(menuNames, index, text);
        } else if (name.equals("labelNames")) {
            labelNames = put(labelNames, index, text);
        } else if (name.equals("wordNames")) {
            wordNames = put(wordNames, index, text);
        } else if (name.equals("eventTexts")) {
            eventTexts = put(eventTexts, row, index, text);
        } else if (name.equals("talkTexts")) {
            talkTexts = put(talkTexts, row, index, text);
        } else if (name.equals("menuTexts2")) {
            menuTexts2 = put(menuTexts2, row, index, text);
        } else if (name.equals("itemNames")) {
            itemNames[index] = text;
        } else if (name.equals("itemDescs")) {
            itemDescs[index] = text;
        } else if (name.equals("nameSlots")) {
            nameSlots[index] = text;
        } else if (name.equals("itemSlots")) {
            itemSlots[index] = text;
        } else if (name.equals("dialogLines")) {
            dialogLines[index] = text;
        } else if (name.equals("listLines")) {
            listLines[index] = text;
        } else if (name.equals("menuLabels")) {
            menuLabels[index] = text;
        } else if (name.equals("buttonLabels")) {
            buttonLabels[index] = text;
        } else if (name.equals("optionLabels")) {
            optionLabels[row][index] = text;
        } else if (name.equals("weatherNames")) {
            weatherNames[index] = text;
        } else {
            Log.error(new StringBuffer().append("text: no table ").append(name).toString());
        }
    }

    private static String[] put(String[] array, int index, String text) {
        if (array == null || index >= array.length) {
            String[] bigger = new String[index + 1];
            if (array != null) {
                System.arraycopy(array, 0, bigger, 0, array.length);
            }
            array = bigger;
        }
        array[index] = text;
        return array;
    }

    private static String[][] put(String[][] table, int row, int index, String text) {
        if (table == null || row >= table.length) {
            String[][] bigger = new String[row + 1][];
            if (table != null) {
                System.arraycopy(table, 0, bigger, 0, table.length);
            }
            table = bigger;
        }
        table[row] = put(table[row], index, text);
        return table;
    }
}
