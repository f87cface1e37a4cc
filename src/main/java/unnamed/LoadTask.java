/*
 * Runs once at start-up as a task that does one numbered loading step per update, then advances
 * selection and bumps the screen manager's progress tracker, so the host repaints a bar that
 * reaches 100% after 30 steps. The first update enables the tracker, which makes AppHost draw the
 * bar instead of a menu. The step past the last disables the tracker, adds the title screen as a
 * task and removes this one. The static readers beside it parse the text and animation resources
 * into Task's shared tables, growing the text arrays as indexes appear.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The first task: loads the game's data from the jar one step a frame while the host shows the
 * loading bar, then starts the title screen and removes itself. The steps are the texts, the
 * save, the palette pack, the animation tables, the two sound packs and the shared images.
 */
public class LoadTask extends Task {
    /**
     * Equal to the count of load steps 0-29, so the bar reaches 100% when step 29 finishes, and
     * the update after it ends the task.
     */
    private static final int stepCount = 30;

    private ProgressTracker tracker;

    public void update() {
        // Done on the first update, before any step runs: the maximum is set and the bar turned
        // on, so the first paint shows 0%.
        if (tracker == null) {
            tracker = game.app.getScreenManager().tracker;
            tracker.maxValue = stepCount;
            ProgressTracker.setEnabled(true);
        }
        switch (selection) {
        case 0:
            loadTexts();
            break;
        case 1:
            // The first start has no save store (reading one would fail): make one with a new
            // game's defaults. Otherwise the game is read, as the title needs its chapter.
            if (!hasSaveStore() || !loadSystem()) {
                // Reached too when the store exists but loadSystem reports failure, so that case
                // also starts over from defaults; because of the short-circuit, loadSystem is only
                // tried when the store exists.
                createSaveFile();
                saveInit();
                saveSystem();
                saveGame(false);
            } else {
                loadSave();
            }
            break;
        case 2:
            loadPalette("palette");
            break;
        case 3:
            // This new String uses the platform's default encoding, unlike the texts, which are
            // decoded as UTF-8.
            loadAnimations(new String(readResource("anim")));
            break;
        case 4:
            setSeData(readResource("se"));
            putSounds(seData, 0);
            break;
        case 5:
            setBgmData(readResource("bgm"));
            putSounds(bgmData, 9);
            break;
        case 6:
            imgFrame = loadImage("frame");
            break;
        case 7:
            imgEdge = loadImage("frame_edge");
            break;
        case 8:
            imgNumbers = loadImage("frame_num");
            break;
        case 9:
            imgBalloon = loadImage("balloon");
            break;
        case 10:
            imgFrame2 = loadImage("name_tag");
            break;
        case 11:
            heartImage = loadImage("heart");
            break;
        case 12:
            imgChat = loadImage("icon_chat");
            break;
        case 13:
            imgIcons = loadImage("icon_symbol");
            break;
        case 14:
            imgWeather = loadImage("icon_weather");
            break;
        case 15:
            banner = loadImage("banner");
            break;
        case 16:
            imgBgPattern = loadImage("bg_pattern");
            break;
        case 17:
            imgGauge = loadImage("gauge");
            break;
        case 18:
            imgLight = loadImage("light");
            break;
        case 19:
            imgRain = loadImage("rain");
            break;
        case 20:
            imgSnow = loadImage("snow");
            break;
        case 21:
            imgShadow = loadImage("shadow");
            break;
        case 22:
        case 23:
        case 24:
        case 25:
            // The room's window by day, evening, night and in bad weather.
            imgWindow[selection - 22] = loadImage(formatText("window%d", selection - 22));
            break;
        case 26:
        case 27:
        case 28:
        case 29:
            // Likewise steps 26-29 load heart0 to heart3 into slots 0 to 3.
            imgsHeart[selection - 26] = loadImage(formatText("heart%d", selection - 26));
            break;
        default:
            // Reached at selection 30. The bar is switched off first so the host draws menus
            // again, then the title replaces this task; the return skips the increment, leaving
            // the count at 30.
            ProgressTracker.setEnabled(false);
            addTaskWithPriority(new TitleScreen(), 16384, 0);
            requestRemoval();
            return;
        }
        // Only a finished step moves on, so the tracker count follows selection one to one.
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
            // If decoding fails, the error is logged and every text table stays as it was.
            all = new String(readResource("text"), "UTF-8");
        } catch (Exception e) {
            Log.error(new StringBuffer().append("text:").append(e).toString());
            return;
        }
        String[] lines = ParamLoader.split(all, '\n');
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Blank lines and lines starting with # are comments.
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            // A line is the name, a space, an index or range, a space, then the text; the text
            // runs to the end of the line and may hold spaces, e.g. menuTexts 3-5 Hello world.
            int nameEnd = line.indexOf(' ');
            int rangeEnd = line.indexOf(' ', nameEnd + 1);
            String name = line.substring(0, nameEnd);
            String range = line.substring(nameEnd + 1, rangeEnd);
            String text = line.substring(rangeEnd + 1);
            int row = -1;
            int bracket = name.indexOf('[');
            // Example: eventTexts[2] gives row 2 and name eventTexts; a name without a bracket
            // keeps row -1.
            if (bracket > 0) {
                row = Integer.parseInt(name.substring(bracket + 1, name.length() - 1));
                name = name.substring(0, bracket);
            }
            int dash = range.indexOf('-');
            int first = Integer.parseInt(dash < 0 ? range : range.substring(0, dash));
            int last = dash < 0 ? first : Integer.parseInt(range.substring(dash + 1));
            // Filling from the highest index down lets a growable table grow once: menuTexts 3-5
            // on a 2-entry array grows it to 6 entries at index 5, and 4 and 3 then fit.
            for (int index = last; index >= first; index--) {
                putText(name, row, index, text);
            }
        }
    }

    private static void putText(String name, int row, int index, String text) {
        // menuTexts through menuTexts2 grow to fit and are reassigned from put. The rest are
        // written in place, so their arrays must already exist and be large enough, and only
        // optionLabels uses the row.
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
        } else if (name.equals("labelTexts")) {
            labelTexts[index] = text;
        } else if (name.equals("labelTexts2")) {
            labelTexts2[index] = text;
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
            // An unknown table name is logged, that line is dropped and the load goes on.
            Log.error(new StringBuffer().append("text: no table ").append(name).toString());
        }
    }

    private static String[] put(String[] array, int index, String text) {
        // Grows to exactly index + 1 entries and copies the old ones; skipped indexes stay null,
        // e.g. length 3 and index 5 give length 6 with 3 and 4 null. Callers must keep the
        // returned array, which may be a new one.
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
        // Rows grow the same way; a new row starts as null, and the one-dimensional put creates it
        // since it accepts null.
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

    private static boolean hasSaveStore() {
        // listRecordStores returns null when the suite has no stores at all; only a store named
        // save counts.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals("save")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The whole of a resource, or nothing when it is missing.
     */
    static byte[] readResource(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataInputStream stream = Resources.openStream(name);
            byte[] buffer = new byte[1024];
            // Reads 1 KB at a time until read reports the end; an exception part-way is logged
            // with the resource name, and the bytes read before it are still returned.
            for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            stream.close();
        } catch (Exception e) {
            Log.error(new StringBuffer().append(name).append(":").append(e).toString());
        }
        return bytes.toByteArray();
    }

    /**
     * Sound effects go to sounds 0-8 and the music to 9-17, where playSe and playBgm play them.
     */
    private static void putSounds(byte[][] clips, int first) {
        Sound[] sounds = game.app.getScreenManager().sounds;
        for (int i = 0; i < clips.length; i++) {
            // Fills the manager's shared sound table from index first onwards, one new Sound per
            // clip.
            sounds[first + i] = new Sound(clips[i]);
        }
    }

    /**
     * Reads the "anim" resource (its format is at its top) into frameSets and frameIndex. An
     * animation's frames are shared arrays, read and never written.
     */
    static void loadAnimations(String all) {
        String[] lines = ParamLoader.split(all, '\n');
        Hashtable frames = new Hashtable();
        int[] frame = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() == 0 || lines[i].charAt(0) == '#') {
                continue;
            }
            String[] words = ParamLoader.split(lines[i], ' ');
            // sets must come before any anim line: it allocates 32 empty animation slots for each
            // set.
            if (words[0].equals("sets")) {
                int sets = Integer.parseInt(words[1]);
                frameSets = new int[sets][32][][];
                frameIndex = new int[sets][32][];
            } else if (words[0].equals("frame")) {
                // frame name count makes count parts of 8 values each, with the last value of
                // every part preset to 8; count 2 gives 16 ints with 8 at positions 7 and 15. It
                // becomes the frame that the following part lines write to.
                frame = new int[Integer.parseInt(words[2]) * 8];
                for (int flags = 7; flags < frame.length; flags += 8) {
                    frame[flags] = 8;
                }
                frames.put(words[1], frame);
            } else if (words[0].equals("part")) {
                // part i v0..v7 overwrites the 8 values of part i in the most recent frame, so
                // part lines must follow their frame line; part 1 writes positions 8 to 15.
                int at = Integer.parseInt(words[1]) * 8;
                for (int k = 0; k < 8; k++) {
                    frame[at + k] = Integer.parseInt(words[2 + k]);
                }
            } else if (words[0].equals("anim")) {
                // In anim sets anims name:n ..., every word after the third names an earlier frame
                // and a number. list keeps the frames in order, and pairs keeps each one's
                // position and number: a:4 b:2 gives {0, 4, 1, 2}. A name not yet defined leaves
                // null in list.
                int count = words.length - 3;
                int[][] list = new int[count][];
                int[] pairs = new int[count * 2];
                for (int k = 0; k < count; k++) {
                    int colon = words[3 + k].indexOf(':');
                    list[k] = (int[]) frames.get(words[3 + k].substring(0, colon));
                    pairs[k * 2] = k;
                    pairs[k * 2 + 1] = Integer.parseInt(words[3 + k].substring(colon + 1));
                }
                int[] sets = range(words[1]);
                int[] anims = range(words[2]);
                // Every set and animation in both inclusive ranges gets the same two arrays; 0-1 3
                // stores them at [0][3] and [1][3].
                for (int set = sets[0]; set <= sets[1]; set++) {
                    for (int anim = anims[0]; anim <= anims[1]; anim++) {
                        frameSets[set][anim] = list;
                        frameIndex[set][anim] = pairs;
                    }
                }
            }
        }
    }

    /**
     * "first-last" or a single number, as {first, last}.
     */
    private static int[] range(String s) {
        // Example: 2-5 gives {2, 5}, and 7 gives {7, 7}.
        int dash = s.indexOf('-');
        int first = Integer.parseInt(dash < 0 ? s : s.substring(0, dash));
        return new int[] { first, dash < 0 ? first : Integer.parseInt(s.substring(dash + 1)) };
    }
}
