/*
 * Runs the game's cooperative tasks and holds the state they share. Tasks sit in one static doubly
 * linked list sorted by update priority, and runTasks calls update on each in turn. Tasks that
 * want to be drawn insert themselves into a second list, sorted by draw priority, during that
 * update; drawTasks then paints that list and empties it, so init must run first and runTasks must
 * precede drawTasks in each frame. The same class keeps the save state in static fields and
 * serializes it to a record store, loads images and patches their palettes from pack files,
 * animates and draws layered sprites from frame tables, and pages message text. It also provides
 * menu, trigonometry, clock, sound and screen-wipe helpers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses implement update and draw. The instance fields carry per-task menu state, while
 * nearly all game data is static and so is shared by every task.
 */
public abstract class Task implements GameConstants {
	/**
	 * Head of the update list, kept in ascending updatePriority; runTasks starts each frame from
	 * here.
	 */
	private static Task firstTask;

	/**
	 * Head of the draw list for the current frame only: runTasks empties it, tasks add themselves
	 * during update, and drawTasks consumes it.
	 */
	private static Task drawList;

	private Task prevTask;

	private Task nextTask;

	/**
	 * Link to the next task in the draw list. It is cleared before each update and after drawing,
	 * so links from the previous frame are dropped.
	 */
	private Task nextDraw;

	/**
	 * Lower values run earlier. A new task goes after all existing tasks with an equal value, so
	 * equal priorities run in the order they were added.
	 */
	private int updatePriority;

	/**
	 * Follows the same ordering rule as updatePriority, applied to the draw list: lower values
	 * paint first and so end up underneath.
	 */
	private int drawPriority;

	/**
	 * Deferred removal flag: the task stays linked until runTasks finishes its current update, so
	 * a task can remove itself from inside update without breaking the walk.
	 */
	private boolean pendingRemoval = false;

	/**
	 * Set by addTaskWithPriority to the task that created this one.
	 */
	public Task parent = null;

	public int selection = 0;

	public int cursor = 0;

	/**
	 * Third argument of addTaskWithPriority; finishTalk and setStateNext use it to pass a start-up
	 * variant to the new task.
	 */
	public int subIndex = 0;

	public int focusIndex = 0;

	public int holdFlags = 0;

	public int frameTick = 0;

	public boolean loaded = false;

	public static int stateNone = 0;

	public static int stateActive = 1;

	public static int stateIdle = 0;

	public static int stateDefault = 1;

	/**
	 * Set by init; it supplies frameCount, keys, fontHeight and the clock used throughout.
	 */
	public static Game game;

	/**
	 * Renderer taken from the game's scene in init; every drawing helper here goes through it.
	 */
	public static Renderer gameGraphics;

	public static boolean bgmOn = true;

	public static boolean soundOn = true;

	private static int bgmTrack = 0;

	private static int bgmSlots = 3;

	static byte[][] bgmData;

	static byte[][] seData;

	/**
	 * Track currently requested, or -1 when none; playBgm ignores a request for the same track.
	 */
	public static int currentBgm = -1;

	private static int bgmLoopCount = -1;

	/**
	 * readFile and writeFile treat only this name as the record store; every other name is read as
	 * a resource.
	 */
	private static String saveStoreName = "save";

	/**
	 * Default read length for the record store, and the fixed record size that writeFile rewrites
	 * in full.
	 */
	private static int fileReadSize = 4096;

	/**
	 * Scratch copy of the whole record, used by writeFile to read the record, overlay new bytes
	 * and write it back.
	 */
	private static final byte[] rmsBuffer = new byte[4096];

	public static int tickCount = 0;

	public static Image imgBgPattern;

	public static Image imgBalloon;

	public static Image imgFrame;

	public static Image imgEdge;

	public static Image imgFrame2;

	public static Image imgBar;

	public static Image imgSkin;

	public static Image imgWeather;

	public static Image imgChat;

	public static Image imgIcons;

	public static Image heartImage;

	public static Image banner;

	public static Image imgNumbers;

	public static Image imgCursor;

	public static Image imgMenu;

	public static Image imgGauge;

	public static Image imgLight;

	public static Image imgRain;

	public static Image imgSnow;

	public static Image imgShadow;

	public static Image[] imgWindow = new Image[4];

	/**
	 * Indexed by furniture id minus 60 in loadFurnitureImage.
	 */
	public static Image[] furnitureImages = new Image[21];

	public static Image[] imgsHeart = new Image[4];

	public static Image[] personImages = new Image[3];

	public static Image[] itemImages = new Image[2];

	public static Image[] neighbourImages = new Image[3];

	public static Image[] namedImages = new Image[3];

	/**
	 * Per-slot image sets for the third layer; each sprite part picks its image by index from the
	 * slot's row.
	 */
	public static Image[][] imgPerson = new Image[3][3];

	public static Image[] bgImages = new Image[3];

	public static Image[] bgImages2 = new Image[3];

	public static Image[] sceneImages = new Image[8];

	public static Image[] imgArray = new Image[1];

	public static Image imgTop;

	public static Image[] imgItems = new Image[4];

	public static Image iconM01Image;

	public static Image imgSpare;

	public static Image imgSpare2;

	public static Image iconCImage;

	public static Image iconChkOffImage;

	public static String[] menuTexts;

	public static String[][] eventTexts;

	public static String[][] talkTexts;

	public static String[][] menuTexts2;

	public static String[] menuNames;

	public static String[] labelNames;

	public static String[] wordNames;

	public static int volumeLevel = 2;

	public static int soundMode = 2;

	public static boolean vibrationOn = true;

	public static boolean hasSave;

	public static boolean saveVersion;

	public static String playerName;

	/**
	 * 64 unlock flags, tested with isUnlocked and counted by countUnlocked.
	 */
	public static long unlockBits;

	public static long clearBits;

	public static byte flagByte;

	public static byte currentMode;

	/**
	 * Bit flags; bit currentMode + 16 records night mode separately for each mode. saveFirst
	 * starts it at a fixed pattern.
	 */
	public static int itemBits;

	/**
	 * 32 day flags. The index is taken modulo 32, so flag 60 and flag 28 share a bit.
	 */
	public static int flagBits;

	public static int money;

	public static int dayTotal;

	public static int startDay;

	public static int lastDay;

	public static int dayPrev;

	public static int minuteCount;

	public static int weekTotal;

	/**
	 * Tested with isFlagSet; initStats zeroes it for each new chapter.
	 */
	public static int eventBits;

	public static int rewardBits;

	public static short score1;

	public static short score2;

	public static long playTime;

	public static int visitCount;

	public static byte bonusCount;

	public static byte hourTicks;

	public static byte extraCount;

	public static byte extraCount2;

	/**
	 * Packs two counters: a step in bits 0-2 (getStateStep) and a level in bits 4-6 (getLevel).
	 */
	public static byte stateByte;

	/**
	 * Kept non-negative by addStep. It also picks the 10-pixel column of one scene overlay in
	 * drawBackground.
	 */
	public static byte stepCount;

	/**
	 * Index 0 is today's weather and index 1 the next day's; advanceDay shifts 1 into 0. The value
	 * selects weather icons, names and palette variants.
	 */
	public static byte[] weather = new byte[2];

	/**
	 * Randomized per chapter by initStats; slots 6-8 and slots 9-11 each hold three distinct
	 * picked indices.
	 */
	public static int[] saveInts = new int[13];

	/**
	 * 128 flag bits, read and written by isBitSet, setBitSet and clearBitSet; clearLowFlags resets
	 * bits 0-15 and clearHighFlags bits 16-95.
	 */
	public static int[] flagArray = new int[4];

	/**
	 * Current character flags. setCharSeen also mirrors each set bit into charSeen, which
	 * clearCharFlag does not touch.
	 */
	public static int[] charFlags = new int[4];

	public static int[] charSeen = new int[4];

	public static int[] charFlagsB = new int[4];

	public static int[] charFlagsC = new int[4];

	public static int[][] tableIdx = new int[3][4];

	public static int[][] tableCols = new int[2][4];

	public static int[] bandFlags = new int[16];

	public static int[] rewardArray = new int[6];

	/**
	 * Written with writeUTF, which cannot take null, so saveClear fills every entry with an empty
	 * string before any save.
	 */
	public static String[] memos = new String[72];

	public static String[] labelTexts = new String[96];

	public static String[] labelTexts2 = new String[96];

	public static int[][] stageTable = new int[96][4];

	/**
	 * One-based room number: getItemSlots returns roomData[currentRs - 1], so 0 would index -1.
	 */
	public static int currentRs;

	/**
	 * Ten rooms of eleven ints. Slot 0 is a bit set; slot 1 is a state that tickRoom sets to 0-2
	 * and other code compares with values up to 9; slots 2 and 4 are tick counters; slot 3 is a
	 * level clamped to 0-9; slot 5 is a value clamped to 0-1000; slot 6 is the hour stamp of the
	 * last positive change; slots 8 and 9 hold item ids plus one.
	 */
	public static int[][] roomData = new int[10][11];

	/**
	 * Two strings per room, saved with writeUTF and therefore reset to empty strings by saveClear.
	 */
	public static String[][] roomNames = new String[10][2];

	public static int[] personCount = new int[3];

	public static int[][] pos2 = new int[3][2];

	public static int[] personKind = new int[3];

	public static int[][] personEffect = new int[3][2];

	public static boolean[] personFlag = new boolean[3];

	public static boolean noHead;

	public static int dayTicks;

	public static int weekTicks;

	public static int[] roomCount = new int[10];

	public static long[] dayLog = new long[10];

	public static boolean endFlag;

	/**
	 * Animation record per slot, with the same layout in all three layer arrays: [0] sprite set,
	 * [1] animation (-1 for none), [2] speed, [3] time accumulator, [4] position in the frame
	 * list, [5] current frame, [6] flags, where bit 0 means loop and bit 1 means finished.
	 */
	public static int[][] leftLayer = new int[3][7];

	/**
	 * Frame geometry: frameSets[set][animation][frame] is a flat list of 8-int sprite parts, as
	 * read by drawSprite.
	 */
	public static int[][][][] frameSets;

	/**
	 * Timing: frameIndex[set][animation] is a list of (frame, duration) pairs, stepped by
	 * advanceFrame.
	 */
	public static int[][][] frameIndex;

	public static int[] neighbourIds = new int[3];

	public static int[][] pos1 = new int[3][2];

	public static int[] dayCounter = new int[3];

	public static boolean[] neighbourFacesRight = new boolean[3];

	public static int[] weekCounter = new int[3];

	public static int[] visitCounts = new int[30];

	public static int[][] rightLayer = new int[3][7];

	public static final String[] itemNames = new String[30];

	public static final String[] itemDescs = new String[30];

	public static int[] lightKind = new int[3];

	public static int[][] personPos3 = new int[3][2];

	public static int[] lightTimer = new int[3];

	public static boolean[] lightFlagArr = new boolean[3];

	public static int[][] thirdLayer = new int[3][7];

	public static int[] extraFlags = new int[2];

	/**
	 * Bits 0-2 hide person slots and bits 3-5 hide neighbour slots in drawAll.
	 */
	public static int hiddenMask;

	public static boolean debugFlag;

	public static boolean hideHud;

	public static int targetPos;

	public static int baseY;

	public static boolean focusLocked;

	public static boolean useImageBackground;

	public static boolean playerNameSet;

	public static boolean playerNameUpdated;

	public static String currentText;

	public static String currentCaption;

	/**
	 * 0-2 picks a person slot and 3-5 a neighbour slot; only that sprite receives the talking flag
	 * in drawAll.
	 */
	public static int highlightIndex;

	public static int[][] choiceTable;

	/**
	 * Menu slide offset, moved in steps of 12 between 0 and 48 by tickFade.
	 */
	public static int scrollOffset;

	public static boolean menuOpen;

	/**
	 * menuSel and menuFlag are the values the menu shows; menuSel2 and menuFlag2 are requested
	 * values that tickFade copies over once the menu has slid out.
	 */
	public static boolean menuSel;

	public static boolean menuSel2;

	public static boolean menuFlag;

	public static boolean menuFlag2;

	public static boolean moving;

	/**
	 * Two option lists built by buildChoices; choiceValues holds, at the same position, the value
	 * for each id.
	 */
	public static int[][] choiceIds = new int[2][];

	public static int[][] choiceValues = new int[2][];

	/**
	 * Horizontal scroll subtracted from sprite and background x positions; tickLight eases it
	 * toward its target.
	 */
	public static int panX;

	public static int wanderDir;

	public static boolean quickMode;

	public static boolean slowMode;

	public static boolean stillMode;

	public static int[] animTimers = new int[8];

	public static boolean flagOn;

	public static int sway;

	public static int[][] tempChoices = new int[2][32];

	public static int menuPage;

	/**
	 * Replacement strings for the tokens listed in GameConstants.iconKeys, filled by setMpVarRS
	 * and setMpVarNo.
	 */
	public static String[] messageParams = new String[15];

	/**
	 * Numbers substituted for the tokens in GameConstants.sceneKeys; slot 0 prints half-width
	 * digits and the rest print full-width digits.
	 */
	public static int[] messageNums = new int[8];

	/**
	 * Two-digit number from the last "&nn" in a parsed message, or -1 when the message had none.
	 */
	public static int pendingSymbol;

	/**
	 * Paging state for the message. messageStart begins the current page, messageEnd is the reveal
	 * cursor (-1 once the text is finished), and messageBreak marks that the last call stopped at
	 * a page break.
	 */
	private static String messageText;

	private static int messageStart;

	private static int messageEnd;

	private static boolean messageBreak;

	/**
	 * Frames spent waiting at a page end while fast-forwarding; advanceText moves on after more
	 * than 20.
	 */
	private static int holdCounter;

	private static boolean fastForward = false;

	private static boolean waitingKey = false;

	private static boolean textPending = false;

	public static boolean preferLeft = false;

	public static boolean extraMoveFlag = false;

	public static boolean spareMoveFlag = false;

	public static int lastTick = 0;

	/**
	 * Shared read buffer for loadImage and loadFile. Each load overwrites the last, so an image
	 * must be decoded before the next read.
	 */
	public static byte[] fileBuffer = new byte[40960];

	/**
	 * Holds the raw image file that loadFileAndPalette reads and readPalette patches;
	 * getSaveBuffer hands it to loadImageBytes.
	 */
	private static byte[] saveBuffer = new byte[40960];

	/**
	 * The whole palette pack loaded by loadPalette; readPalette looks entries up in it by name.
	 */
	private static byte[] paletteBuffer = new byte[30720];

	/**
	 * Holds one palette entry extracted from the pack. An entry larger than this makes
	 * readPackEntry fail and return 0.
	 */
	private static byte[] tempBuffer = new byte[1088];

	private static String formatBuffer;

	private static Random random = new Random();

	/**
	 * Wipe state machine read by tickTransition: 10 starts a wipe, 11 runs it, 20 is idle, and 0
	 * marks the wipe done at once.
	 */
	public static int transitionState = 0;

	public static int transitionType = 0;

	/**
	 * Progress of the running wipe, from 0 to 255; transitionStep is the bar size derived from it
	 * for drawTransition.
	 */
	public static int transitionValue = 0;

	public static int transitionStep;

	public static int transitionRate;

	public static boolean transitionDone;

	/**
	 * Percentage applied to every setVolume value; at 100 it leaves the value unchanged.
	 */
	private static int volumeBase = 100;

	public static boolean muted = false;

	// quarter sine wave, one entry per degree from 0 to 90
	public static int[] sineTable = { 0, 46, 94, 142, 190, 238, 284, 332, 380,
			426, 474, 520, 566, 614, 660, 706, 752, 798, 842, 888, 932, 978,
			1022, 1066, 1110, 1152, 1196, 1238, 1280, 1322, 1364, 1406, 1446,
			1486, 1526, 1566, 1604, 1642, 1680, 1718, 1754, 1790, 1826, 1862,
			1896, 1930, 1964, 1996, 2028, 2060, 2090, 2122, 2150, 2180, 2208,
			2236, 2262, 2288, 2314, 2340, 2364, 2388, 2410, 2432, 2454, 2474,
			2494, 2512, 2530, 2548, 2566, 2580, 2596, 2610, 2624, 2636, 2648,
			2660, 2670, 2680, 2688, 2696, 2704, 2710, 2714, 2720, 2724, 2726,
			2728, 2730, 2730 };

	/**
	 * Must run before runTasks, which assumes a non-null head. The given task becomes the only
	 * list entry, and the 4096 written first is replaced at once by i.
	 */
	public static void init(Task task, int i, Game g) {
		Task.firstTask = task;
		task.prevTask = null;
		task.nextTask = null;
		task.updatePriority = 4096;
		task.updatePriority = i;
		Task.game = g;
		gameGraphics = g.scene;
	}

	/**
	 * Updates each task from head to tail. A task added during this walk with a priority at or
	 * above the current task's is inserted after it and still runs this frame; a task inserted
	 * earlier in the list waits until the next frame. An exception from update is logged, and the
	 * walk continues with the next task.
	 */
	public static void runTasks() {
		// Cleared first because tasks rebuild the draw list from scratch while they update.
		Task.drawList = null;
		Task t = Task.firstTask;

		do {
			try {
				t.nextDraw = null;
				t.update();
			} catch (Throwable e) {
				Log.error(new StringBuffer().append("task err:").append(e)
						.toString());
			}

			// unlink leaves this task's own nextTask in place, so reading it afterwards still
			// continues the walk.
			if (t.pendingRemoval) {
				t.unlink();
				t = t.nextTask;
			} else {
				t = t.nextTask;
			}
		} while (t != null);

	}

	/**
	 * Paints the list built during runTasks in ascending drawPriority, clearing each link after
	 * use so no stale link remains for the next frame.
	 */
	public static void drawTasks(Graphics graphics) {
		Task t = Task.drawList;

		while (t != null) {
			t.draw(graphics);
			Task done = t;
			t = t.nextDraw;
			done.nextDraw = null;
		}

	}

	public Task addTask(Task task, int i) {
		return addTaskWithPriority(task, i, 0);
	}

	/**
	 * Inserts the task into the sorted list and returns it. Walking past every entry whose
	 * priority is at most i keeps equal priorities in insertion order: with 4096 and 16384
	 * present, 8192 goes between them and another 16384 goes after the existing one. A value below
	 * the head's priority becomes the new head.
	 */
	public Task addTaskWithPriority(Task task, int i, int sub) {
		task.updatePriority = i;
		task.parent = this;
		task.subIndex = sub;

		if (Task.firstTask == null) {
			Task.firstTask = task;
			task.prevTask = null;
			task.nextTask = null;
		} else if (Task.firstTask.updatePriority <= i) {
			Task prev;
			for (prev = Task.firstTask; prev.nextTask != null
					&& prev.nextTask.updatePriority <= i; prev = prev.nextTask) {
			}

			task.prevTask = prev;
			task.nextTask = prev.nextTask;
			prev.nextTask = task;
			if (task.nextTask != null) {
				task.nextTask.prevTask = task;
			}

			return task;
		} else {
			task.prevTask = null;
			task.nextTask = Task.firstTask;
			Task.firstTask.prevTask = task;
			Task.firstTask = task;
		}

		return task;
	}

	public void requestRemoval() {
		pendingRemoval = true;
	}

	/**
	 * Calls onRemoved before relinking the neighbours. The branches cover a sole entry, the head,
	 * and a middle or tail entry; the removed task keeps its own links.
	 */
	private void unlink() {
		pendingRemoval = false;
		onRemoved();
		if (prevTask == null && nextTask == null) {
			Task.firstTask = null;
		} else if (prevTask == null) {
			Task.firstTask = this.nextTask;
			this.nextTask.prevTask = null;
		} else {
			this.prevTask.nextTask = this.nextTask;
			if (this.nextTask != null) {
				this.nextTask.prevTask = this.prevTask;
			}
		}

	}

	/**
	 * Ignored once removal is requested. Insertion follows the same rule as the update list, so
	 * equal drawPriority values draw in call order. There is no check for an existing entry, so a
	 * task should add itself at most once per frame.
	 */
	public void addToDrawList(int i) {
		if (!pendingRemoval) {
			drawPriority = i;
			if (Task.drawList == null) {
				nextDraw = null;
				Task.drawList = this;
			} else if (Task.drawList.drawPriority <= i) {
				Task prev;
				for (prev = Task.drawList; prev.nextDraw != null
						&& prev.nextDraw.drawPriority <= i; prev = prev.nextDraw) {
				}

				this.nextDraw = prev.nextDraw;
				prev.nextDraw = this;
			} else {
				this.nextDraw = Task.drawList;
				Task.drawList = this;
			}
		}

	}

	public void onRemoved() {
	}

	public abstract void update();

	public abstract void draw(Graphics graphics);

	/**
	 * Reads name + ".img" from resources into fileBuffer and decodes it; returns null when
	 * decoding throws.
	 */
	public static Image loadImage(String s) {
		String s1 = new StringBuffer().append(s).append(".img").toString();
		Log.debug(new StringBuffer().append("createImage:").append(s1).toString());
		readFile(s1, fileBuffer);
		try {
			return Renderer.createImage(fileBuffer);
		} catch (Throwable e) {
			Log.error(new StringBuffer().append("createImage:").append(e).toString());
			return null;
		}
	}

	public static Image loadImageBytes(byte[] bs) {
		Log.debug(new StringBuffer().append("createImage[").append(bs).append("]")
				.toString());
		try {
			return Renderer.createImage(bs);
		} catch (Throwable e) {
			Log.error(new StringBuffer().append("createImage[buff]:").append(e)
					.toString());
			return null;
		}
	}

	/**
	 * Loads the images for background i in two passes: the first fills the base layers and the
	 * second the overlays. In the second pass, later flag checks overwrite sceneImages[0]: with
	 * flags 91 and 90 both set the nk05 image wins, and any of flags 86-88 replaces both.
	 */
	public void loadBackground(int i) {
		switch (i) {
		case 0:
			bgImages2[0] = loadImage("bg00");
			sceneImages[0] = loadImage("bg00_scr");
			break;
		case 1:
			bgImages2[0] = loadImage("bg01a");
			break;
		// Three palette variants of each base image are made by decoding the file bytes, then
		// patching the same bytes with the next palette entry and decoding again.
		case 5:
			loadFileAndPalette("bg05b.img", null);
			bgImages[0] = loadImageBytes(getSaveBuffer());
			readPalette("bg05b_2");
			bgImages[1] = loadImageBytes(getSaveBuffer());
			readPalette("bg05b_3");
			bgImages[2] = loadImageBytes(getSaveBuffer());
			loadFileAndPalette("bg05a.img", null);
			bgImages2[0] = loadImageBytes(getSaveBuffer());
			readPalette("bg05a_2");
			bgImages2[1] = loadImageBytes(getSaveBuffer());
			readPalette("bg05a_3");
			bgImages2[2] = loadImageBytes(getSaveBuffer());
			break;
		case 6:
			loadBgImages(i, null, bgImages2);
			break;
		case 8:
		case 12:
			bgImages[0] = loadImage(formatText("bg%02db", i));
			bgImages2[0] = loadImage(formatText("bg%02da", i));
			break;
		default:
			loadBgImages(i, bgImages, bgImages2);
			break;
		}
		switch (i) {
		case 0:
			sceneImages[0] = loadImage("bg00_scr");
			break;
		case 1:
			if (isBitSet(91)) {
				sceneImages[0] = loadImage("nk02_it00");
			}
			if (isBitSet(90)) {
				sceneImages[0] = loadImage("nk05_it00");
			}
			if (isBitSet(89)) {
				sceneImages[1] = loadImage("nk05_it01");
			}
			if (isBitSet(86) || isBitSet(87) || isBitSet(88)) {
				sceneImages[0] = loadImage("touhin01");
			}
			break;
		case 3:
			sceneImages[1] = loadImage("dog");
			imgPerson[0][0] = loadImage("rocket");
			this.setLayerC(0, 1, 0);
			break;
		case 7:
			sceneImages[0] = loadImage("nk01_it00");
			break;
		// Months are grouped in twos: month 7 gives (7 - 1) / 2 = 3 and "eigapos03", while months
		// 11 and 12 give 5, which loads nothing.
		case 8: {
			int i1 = (this.getMonth() - 1) / 2;
			sceneImages[0] = i1 < 5 ? loadImage(formatText("eigapos%02d",
					i1)) : null;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Chooses between a plain image and a palette-patched one, based on the time-period edge value
	 * and today's weather. Clear weather with edge 1 loads bg%02db and bg%02da directly. Otherwise
	 * the file is patched with an entry named from the edge value, with a "k" suffix when the
	 * weather is not clear. Example: scene 4, clear weather, edge 2 patches bg04b.img with entry
	 * "bg04b_2"; rainy weather with edge 1 uses "bg04b_k".
	 */
	public void loadBgImages(int i, Image[] images, Image[] images1) {
		int i1 = GameConstants.edgeTable[this.getTimePeriod()];
		String s = "bg%02db_%1dk";
		String s1 = "bg%02da_%1dk";
		String s2 = "bg%02dc_%1dk";
		if (weather[0] == 0) {
			if (i1 == 1) {
				if (images != null) {
					images[0] = loadImage(formatText("bg%02db", i));
				}
				if (images1 != null) {
					images1[0] = loadImage(formatText("bg%02da", i));
				}
				if (i == 3) {
					images1[1] = loadImage("bg03c");
				}
				return;
			}

			s = "bg%02db_%1d";
			s1 = "bg%02da_%1d";
			s2 = "bg%02dc_%1d";
		} else if (i1 == 1) {
			s = "bg%02db_k";
			s1 = "bg%02da_k";
			s2 = "bg%02dc_k";
		}
		if (images != null) {
			loadFileAndPalette(formatText("bg%02db.img", i), formatText(s,
					i, i1));
			images[0] = loadImageBytes(getSaveBuffer());
		}
		if (images1 != null) {
			loadFileAndPalette(formatText("bg%02da.img", i), formatText(s1, i, i1));
			images1[0] = loadImageBytes(getSaveBuffer());
			if (i == 3) {
				loadFileAndPalette("bg03c.img", formatText(s2, i, i1));
				images1[1] = loadImageBytes(getSaveBuffer());
			}
		}
	}

	public void clearSlots() {
		for (int i = 0; i < bgImages.length; ++i) {
			bgImages[i] = null;
			bgImages2[i] = null;
		}

		for (int i = 0; i < sceneImages.length; ++i) {
			sceneImages[i] = null;
		}

	}

	/**
	 * Loads only when day flag i is set. The slot is i - 60, so i must lie in 60-80 for the
	 * 21-entry array.
	 */
	public void loadFurnitureImage(int i) {
		if (isDayFlag(i)) {
			furnitureImages[i - 60] = loadImage(formatText("bg01_it%d",
					itemImageNumber(i)));
		}
	}

	public static void loadPalette(String s) {
		readFile(s, paletteBuffer);
	}

	/**
	 * A palette entry starts with three ints: an unused one, the destination offset in the image
	 * file, and the byte count. Bytes from offset 12 onward are copied over the file at that
	 * offset; with offset 41 and count 48, bs[41..88] receives bs1[12..59]. Errors are logged and
	 * may leave bs partly written.
	 */
	public static void copyPalette(byte[] bs, byte[] bs1) {
		try {
			DataInputStream stream = new DataInputStream(
					new ByteArrayInputStream(bs1));
			stream.readInt();
			int readInt1 = stream.readInt();
			int i = stream.readInt() + 12;
			int i1 = 12;
			int i2 = readInt1;
			while (i1 < i) {
				bs[i2] = bs1[i1];
				++i1;
				++i2;
			}
		} catch (Throwable e) {
			Log.error(new StringBuffer().append("PaletteWrite:").append(e)
					.toString());
		}
	}

	/**
	 * The file must be in saveBuffer before the palette patch, hence the read comes first; with s1
	 * null the bytes stay as read.
	 */
	public static void loadFileAndPalette(String s, String s1) {
		readFile(s, saveBuffer);
		if (s1 != null) {
			readPalette(s1);
		}
	}

	/**
	 * Requires loadPalette to have filled paletteBuffer with the pack that contains s. If the
	 * entry is absent, tempBuffer keeps the previous entry, which is then applied again.
	 */
	public static void readPalette(String s) {
		readPackEntry(paletteBuffer, s, tempBuffer);
		copyPalette(saveBuffer, tempBuffer);
	}

	/**
	 * Returns the buffer itself, so the next loadFileAndPalette overwrites what a caller holds.
	 */
	public static byte[] getSaveBuffer() {
		return saveBuffer;
	}

	public void saveInit() {
		Log.debug("saveInit");
		this.saveClear();
	}

	/**
	 * Resets the settings and all per-save tables to defaults, then hands off to saveFirst for the
	 * game-progress fields.
	 */
	public void saveClear() {
		Log.debug("saveClear");
		volumeLevel = 2;
		soundMode = 2;
		vibrationOn = true;
		dayTotal = this.periodsSinceEpoch();
		playTime = 0L;
		visitCount = 0;
		clearArray(charSeen);
		clearArray(charFlagsB);
		clearArray(charFlagsC);

		for (int i = 0; i < tableIdx.length; ++i) {
			clearArray(tableIdx[i]);
		}

		for (int i = 0; i < tableCols.length; ++i) {
			clearArray(tableCols[i]);
		}

		clearArray(bandFlags);
		clearArray(rewardArray);

		for (int i = 0; i < memos.length; ++i) {
			memos[i] = "";
		}

		for (int i = 0; i < 10; ++i) {
			clearArray(roomData[i]);
			roomNames[i][0] = "";
			roomNames[i][1] = "";
			roomCount[i] = 0;
		}

		clearArray(visitCounts);
		this.saveFirst();
	}

	/**
	 * Sets the starting progress: the default player name, a fixed item bit pattern, two fresh
	 * weather rolls, and a chapter start for room 7 through startChapter, which also sets
	 * currentRs.
	 */
	public void saveFirst() {
		Log.debug("saveFirst");
		hasSave = false;
		playerName = "使用者";
		unlockBits = 0L;
		clearBits = 0L;
		currentMode = 1;
		itemBits = -260033;
		flagBits = 0;
		flagByte = 0;
		money = 0;
		weather[0] = this.randomWeather();
		weather[1] = this.randomWeather();
		stepCount = 0;
		clearArray(flagArray);
		clearArray(charFlags);

		// Value slot 5 of every room starts at 100.
		for (int i = 0; i < 10; ++i) {
			roomData[i][5] = 100;
		}

		this.startChapter(7);
		clearArray(extraFlags);
	}

	/**
	 * Rolls the chapter's random stats. Slot 0 lands in 40-59, and slot 12 in 200-398 and is
	 * always even. Slots 6-8 and 9-11 take the first three entries of a shuffled 0-29 and 0-9, so
	 * each group holds three distinct indices.
	 */
	public void initStats() {
		eventBits = 0;
		saveInts[0] = 40 + randomInt(20);
		saveInts[2] = 0;
		saveInts[1] = randomInt(3);
		saveInts[3] = randomInt(6);
		saveInts[4] = randomInt(50);
		saveInts[5] = randomInt(20);
		saveInts[12] = (100 + randomInt(100)) * 2;
		int[] is = new int[30];
		this.fillIdentity(is);
		this.shuffleArray(is);

		for (int i = 0; i < 3; ++i) {
			saveInts[6 + i] = is[i];
		}

		int[] is1 = new int[10];
		this.fillIdentity(is1);
		this.shuffleArray(is1);

		for (int i = 0; i < 3; ++i) {
			saveInts[9 + i] = is1[i];
		}

	}

	public void saveSystem() {
		Log.debug("saveSystem");
		this.writeSystem(true);
	}

	/**
	 * Writes the settings header at offset 0 of the save record. It holds four single-byte fields,
	 * truncated to the 32 bytes reserved ahead of the game data that saveGame writes at offset 32.
	 */
	private void writeSystem(boolean present) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream stream1 = new DataOutputStream(stream);
			stream1.writeBoolean(present);
			stream1.writeByte(volumeLevel);
			stream1.writeByte(soundMode);
			stream1.writeBoolean(vibrationOn);
			stream1.flush();
			stream1.close();
			byte[] bs = stream.toByteArray();
			int i = 32;
			Log.debug(new StringBuffer().append(" :").append(bs.length).toString());
			if (i > bs.length) {
				i = bs.length;
			}

			writeFile("save", 0, bs, 0, i);
			stream.close();
		} catch (Exception e) {
			Log.error(new StringBuffer().append("err Save.saveSystem:").append(e)
					.toString());
		}

	}

	/**
	 * Serializes the game state after the 32-byte settings header. The field order is the save
	 * format: loadSave reads the same fields in the same order, so any change here must be
	 * mirrored there. The data plus header must fit the 4096-byte record; otherwise writeFile's
	 * copy fails and nothing is stored. loadSave reads back at most 3552 bytes.
	 */
	public void saveGame(boolean markSaved) {
		Log.debug("save");
		if (markSaved) {
			hasSave = true;
		}

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream stream1 = new DataOutputStream(stream);
			stream1.writeBoolean(hasSave);
			stream1.writeBoolean(saveVersion);
			stream1.writeLong(unlockBits);
			stream1.writeLong(clearBits);
			stream1.writeByte(flagByte);
			stream1.writeInt(itemBits);
			stream1.writeInt(flagBits);
			stream1.writeInt(money);
			stream1.writeInt(dayTotal);
			stream1.writeInt(startDay);
			stream1.writeInt(lastDay);
			stream1.writeInt(dayPrev);
			stream1.writeInt(minuteCount);
			stream1.writeInt(weekTotal);
			stream1.writeInt(eventBits);
			stream1.writeInt(rewardBits);
			stream1.writeShort(score1);
			stream1.writeShort(score2);
			stream1.writeLong(playTime);
			stream1.writeInt(visitCount);
			stream1.writeByte(bonusCount);
			stream1.writeByte(hourTicks);
			stream1.writeByte(extraCount);
			stream1.writeByte(extraCount2);
			stream1.writeByte(stateByte);
			stream1.writeByte(stepCount);
			stream1.writeByte(weather[0]);
			stream1.writeByte(weather[1]);
			stream1.writeUTF(playerName);
			this.writeInts(stream1, saveInts);
			this.writeInts(stream1, flagArray);
			this.writeInts(stream1, charFlags);
			this.writeInts(stream1, charSeen);
			this.writeInts(stream1, charFlagsB);
			this.writeInts(stream1, charFlagsC);

			for (int i = 0; i < tableIdx.length; ++i) {
				this.writeInts(stream1, tableIdx[i]);
			}

			for (int i = 0; i < tableCols.length; ++i) {
				this.writeInts(stream1, tableCols[i]);
			}

			this.writeInts(stream1, bandFlags);
			this.writeInts(stream1, rewardArray);

			for (int i = 0; i < memos.length; ++i) {
				stream1.writeUTF(memos[i]);
			}

			stream1.writeInt(currentRs);

			for (int i = 0; i < roomData.length; ++i) {
				this.writeInts(stream1, roomData[i]);

				for (int i1 = 0; i1 < 2; ++i1) {
					stream1.writeUTF(roomNames[i][i1]);
				}
			}

			this.writeInts(stream1, roomCount);
			this.writeInts(stream1, visitCounts);
			this.writeInts(stream1, extraFlags);

			for (int i = 0; i < dayLog.length; ++i) {
				stream1.writeLong(dayLog[i]);
			}

			Log.debug(new StringBuffer().append(" staDay=").append(startDay)
					.append(":rsID=").append(currentRs).append(" PlayTime=")
					.append(playTime).toString());
			stream1.flush();
			stream1.close();
			byte[] bs = stream.toByteArray();
			Log.debug(new StringBuffer().append(" save file size=").append(bs.length)
					.toString());
			writeFile("save", 32, bs, 0, bs.length);
			stream.close();
		} catch (Exception e) {
			Log.error(new StringBuffer().append("err Save.save:").append(e)
					.toString());
		}

	}

	/**
	 * Writes every element with no length prefix, so readInts must be given arrays of the same
	 * size.
	 */
	private void writeInts(DataOutputStream stream, int[] is) {
		try {
			for (int i = 0; i < is.length; ++i) {
				stream.writeInt(is[i]);
			}
		} catch (Exception e) {
			Log.error(new StringBuffer().append("err Save.save:").append(e)
					.toString());
		}

	}

	/**
	 * Reads the 32-byte header. The first boolean says whether settings were ever written, and
	 * only then are they loaded. applySettings runs either way, and a read failure returns false.
	 */
	public boolean loadSystem() {
		Log.debug("loadSystem");
		byte[] bs = new byte[32];
		try {
			readFile("save", bs, 0, 32);
			ByteArrayInputStream stream = new ByteArrayInputStream(bs);
			DataInputStream stream1 = new DataInputStream(stream);
			boolean readBoolean = stream1.readBoolean();
			if (readBoolean) {
				volumeLevel = stream1.readByte();
				soundMode = stream1.readByte();
				vibrationOn = stream1.readBoolean();
			}
			ModeGame.applySettings();

			stream1.close();
			stream.close();
			return readBoolean;
		} catch (Exception e) {
			Log.error(new StringBuffer().append("err Save.loadSystem:").append(e)
					.toString());
			return false;
		}
	}

	/**
	 * Reads the game data block that follows the 32-byte header, in the order saveGame wrote it.
	 * On an exception, fields read before it keep their new values and the rest keep their old
	 * ones.
	 */
	public void loadSave() {
		Log.debug("load");
		byte[] bs = new byte[3552];
		try {
			readFile("save", bs, 32, 3552);
			ByteArrayInputStream stream = new ByteArrayInputStream(bs);
			DataInputStream stream1 = new DataInputStream(stream);
			hasSave = stream1.readBoolean();
			saveVersion = stream1.readBoolean();
			unlockBits = stream1.readLong();
			clearBits = stream1.readLong();
			flagByte = stream1.readByte();
			itemBits = stream1.readInt();
			flagBits = stream1.readInt();
			money = stream1.readInt();
			dayTotal = stream1.readInt();
			startDay = stream1.readInt();
			lastDay = stream1.readInt();
			dayPrev = stream1.readInt();
			minuteCount = stream1.readInt();
			weekTotal = stream1.readInt();
			eventBits = stream1.readInt();
			rewardBits = stream1.readInt();
			score1 = stream1.readShort();
			score2 = stream1.readShort();
			playTime = stream1.readLong();
			visitCount = stream1.readInt();
			bonusCount = stream1.readByte();
			hourTicks = stream1.readByte();
			extraCount = stream1.readByte();
			extraCount2 = stream1.readByte();
			stateByte = stream1.readByte();
			stepCount = stream1.readByte();
			weather[0] = stream1.readByte();
			weather[1] = stream1.readByte();
			playerName = stream1.readUTF();
			this.readInts(stream1, saveInts);
			this.readInts(stream1, flagArray);
			this.readInts(stream1, charFlags);
			this.readInts(stream1, charSeen);
			this.readInts(stream1, charFlagsB);
			this.readInts(stream1, charFlagsC);

			for (int i = 0; i < tableIdx.length; ++i) {
				this.readInts(stream1, tableIdx[i]);
			}

			for (int i = 0; i < tableCols.length; ++i) {
				this.readInts(stream1, tableCols[i]);
			}

			this.readInts(stream1, bandFlags);
			this.readInts(stream1, rewardArray);

			for (int i = 0; i < memos.length; ++i) {
				memos[i] = stream1.readUTF();
			}

			currentRs = stream1.readInt();

			for (int i = 0; i < roomData.length; ++i) {
				this.readInts(stream1, roomData[i]);

				for (int i1 = 0; i1 < 2; ++i1) {
					roomNames[i][i1] = stream1.readUTF();
				}
			}

			this.readInts(stream1, roomCount);
			this.readInts(stream1, visitCounts);
			this.readInts(stream1, extraFlags);

			for (int i = 0; i < dayLog.length; ++i) {
				dayLog[i] = stream1.readLong();
			}

			Log.debug(new StringBuffer().append(" staDay=").append(startDay)
					.append(":rsID=").append(currentRs).append(" PlayTime=")
					.append(playTime).toString());
			stream1.close();
			stream.close();
		} catch (Exception e) {
			Log.error(new StringBuffer().append("err Save.load:").append(e)
					.toString());
		}

	}

	/**
	 * An error is logged here and the caller continues, reading its next field from wherever the
	 * stream stopped.
	 */
	private void readInts(DataInputStream stream, int[] is) {
		try {
			for (int i = 0; i < is.length; ++i) {
				is[i] = stream.readInt();
			}
		} catch (Exception e) {
			Log.error(new StringBuffer().append("err Save.load:").append(e)
					.toString());
		}

	}

	/**
	 * Loads a person image into slot i. When bit i2 of the fixed mask 0xeedc is set and today's
	 * weather is not clear, the "k" palette entry for id i1 is applied to the file; otherwise the
	 * image loads unpatched. Slot 0 with an id below 11 also refreshes the item overlays.
	 */
	public void loadNkImage(int i, int i1, int i2) {
		boolean flag = true;
		if ((0xeedc & 1 << i2) != 0 && weather[0] != 0) {
			loadFileAndPalette(formatText("nk%02d.img", i1), formatText(
					"nk%02dk", i1));
			personImages[i] = loadImageBytes(getSaveBuffer());
			flag = false;
		}
		if (flag) {
			personImages[i] = loadImage(formatText("nk%02d", i1));
		}
		if (i == 0 && i1 < 11) {
			this.loadItemImages();
		}
	}

	/**
	 * Loads a neighbour image into slot i, choosing a base file and whether to patch it. Ids 2 and
	 * 28 or above use their own file. Ids from 14 whose spriteTable row has a nonzero second
	 * column share nnk14.img, while id 14 itself loads plainly. Other ids from 3 to 27 patch
	 * nnk01.img with their own entry, so id 5 becomes nnk01.img plus "nnk05". The weather rule of
	 * loadNkImage switches to the "k" entry on the chosen base.
	 */
	public void loadNnk(int i, int i1, int i2) {
		boolean flag = true;
		String s = "nnk%02d";
		int i3 = 1;
		if (i1 != 2 && i1 < 28) {
			if (i1 >= 14 && GameConstants.spriteTable[i1 - 1][1] != 0) {
				i3 = 14;
				if (i1 > 14) {
					flag = false;
				}
			} else if (i1 > 1 && i1 < 28) {
				flag = false;
			}
		} else {
			i3 = i1;
		}

		if ((0xeedc & 1 << i2) != 0 && weather[0] != 0) {
			flag = false;
			s = "nnk%02dk";
		}
		if (flag) {
			neighbourImages[i] = loadImage(formatText("nnk%02d", i1));
		} else {
			loadFileAndPalette(formatText("nnk%02d.img", i3), formatText(s, i1));
			neighbourImages[i] = loadImageBytes(getSaveBuffer());
		}

	}

	/**
	 * Item slots 8 and 9 of the current room hold an item id plus one, so 0 means empty; a stored
	 * 6 loads "it005".
	 */
	public void loadItemImages() {
		for (int i = 0; i < 2; ++i) {
			if (getItemSlots()[8 + i] > 0) {
				itemImages[i] = loadImage(formatText("it%03d",
						getItemSlots()[8 + i] - 1));
			} else {
				itemImages[i] = null;
			}
		}

	}

	public void releaseNkImages() {
		for (int i = 0; i < personImages.length; ++i) {
			personImages[i] = null;
			neighbourImages[i] = null;
		}

		itemImages[0] = null;
		itemImages[1] = null;
	}

	public void loadFile(String s) {
		readFile(s, fileBuffer);
	}

	/**
	 * Marks every slot empty; -1 in a layer's animation field makes advanceFrame and the draw
	 * methods skip it.
	 */
	public void resetPersons() {
		for (int i = 0; i < 3; ++i) {
			personCount[i] = 0;
			neighbourIds[i] = 0;
			lightKind[i] = -1;
			personEffect[i][0] = -1;
			personEffect[i][1] = -1;
			leftLayer[i][1] = -1;
			rightLayer[i][1] = -1;
			thirdLayer[i][1] = -1;
		}

		noHead = false;
	}

	/**
	 * Plays animation i of the current room's sprite set on person slot 0, at speed 1 and looping.
	 */
	public void setSlotLayer(int i) {
		this.setLayerA(0, currentRs, i, 1, true);
	}

	/**
	 * Resets the record only when the set, animation or speed differs, so calling it every frame
	 * with the same values does not restart the animation.
	 */
	public void setLayerA(int i, int i1, int i2, int i3, boolean z1) {
		if (leftLayer[i][0] != i1 || leftLayer[i][1] != i2
				|| leftLayer[i][2] != i3) {
			this.setLayerD(i1, i2, i3, z1, leftLayer[i]);
		}
	}

	public void setLayerB(int i, int i1, int i2, int i3, boolean z1) {
		if (rightLayer[i][0] != i1 || rightLayer[i][1] != i2
				|| rightLayer[i][2] != i3) {
			this.setLayerD(i1, i2, i3, z1, rightLayer[i]);
		}
	}

	public void setLayerC(int i, int i1, int i2) {
		this.setThirdLayer(i, i1, i2, true);
	}

	/**
	 * Compares only set and animation; the speed is fixed at 1.
	 */
	public void setThirdLayer(int i, int i1, int i2, boolean z1) {
		if (thirdLayer[i][0] != i1 || thirdLayer[i][1] != i2) {
			this.setLayerD(i1, i2, 1, z1, thirdLayer[i]);
		}
	}

	/**
	 * Restarts the record: timing, frame position and current frame go to 0, and the flags keep
	 * only the loop bit, which clears the finished bit.
	 */
	private void setLayerD(int i, int i1, int i2, boolean z1, int[] is) {
		is[0] = i;
		is[1] = i1;
		is[2] = i2;
		is[3] = 0;
		is[4] = 0;
		is[5] = 0;
		is[6] = z1 ? 1 : 0;
	}

	/**
	 * Advances all nine records once. The frame-index row chosen here must match the one the draw
	 * methods use: left layers use their set, right layers use row 0 except sets 28 and 30 (rows
	 * 12 and 13), and third layers use their set plus 14.
	 */
	public void advanceLayers() {
		for (int i = 0; i < 3; ++i) {
			this.advanceFrame(leftLayer[i], frameIndex[leftLayer[i][0]]);
			int i1 = 0;
			if (rightLayer[i][0] == 28) {
				i1 = 12;
			}
			if (rightLayer[i][0] == 30) {
				i1 = 13;
			}
			this.advanceFrame(rightLayer[i], frameIndex[i1]);
			this.advanceFrame(thirdLayer[i], frameIndex[thirdLayer[i][0] + 14]);
		}
	}

	/**
	 * Steps one record by one tick. The accumulator grows by the speed, and once it reaches the
	 * current pair's duration the position moves to the next pair. With pairs {4,2, 5,3} at speed
	 * 1, frame 4 shows for two ticks and frame 5 for three. At the end bit 1 is set, and the
	 * position either holds on the last pair or, with the loop bit, returns to the first.
	 */
	private void advanceFrame(int[] is, int[][] is1) {
		int i = is[1];
		if (i >= 0 && i < is1.length) {
			if (is[3] >= is1[i][is[4] + 1]) {
				is[3] = 0;
				is[4] += 2;
				if (is[4] >= is1[i].length) {
					is[4] -= 2;
					is[6] |= 2;
					if ((is[6] & 1) != 0) {
						is[4] = 0;
					}
				}
			}
			is[5] = is1[i][is[4] + 0];
			is[3] += is[2];
		}
	}

	/**
	 * The finished bit is cleared only by setLayerD, so for a looping animation it stays set after
	 * the first pass.
	 */
	public boolean isLayerDone(int i) {
		return (leftLayer[i][6] & 2) != 0;
	}

	public boolean isLayerDoneB(int i) {
		return (thirdLayer[i][6] & 2) != 0;
	}

	public void setKind(int i, int i1) {
		personKind[i] = i1;
		this.updateEffect(i);
	}

	/**
	 * The kind comes from delayTable, indexed by slot 1 of room i1 (one-based).
	 */
	public void setKindByItem(int i, int i1) {
		int i2 = roomData[i1 - 1][1];
		personKind[i] = GameConstants.delayTable[i2];
		this.updateEffect(i);
	}

	/**
	 * Chooses the effect shown over person i: [0] is the symbol type and [1] a countdown that
	 * drawLayer lowers on each draw. Nothing is set when personCount is 11 or more. Animation 10
	 * gives type 0 with a countdown of 16777215. Otherwise the kind's last two digits choose the
	 * effect, and kind 4 shows one only when its hundreds digit is 0.
	 */
	private void updateEffect(int i) {
		personEffect[i][0] = -1;
		personEffect[i][1] = -1;
		if (personCount[i] < 11) {
			if (leftLayer[i][1] == 10) {
				personEffect[i][0] = 0;
				personEffect[i][1] = 16777215;
			} else {
				switch (personKind[i] % 100) {
				case 1:
					personEffect[i][0] = 1;
					personEffect[i][1] = 10;
					break;
				case 3:
					personEffect[i][0] = 2;
					personEffect[i][1] = 14;
					break;
				case 4:
					if (personKind[i] / 100 == 0) {
						personEffect[i][0] = 3;
						personEffect[i][1] = 11;
					}
					break;
				case 5:
				case 10:
					personEffect[i][0] = 4;
					personEffect[i][1] = 14;
					break;
				case 8:
					personEffect[i][0] = 5;
					personEffect[i][1] = 7;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Draws person slot i at (i1, i2). The visible-part mask comes from computeEffect; set 3 folds
	 * animation numbers from 24 up back by 24, and set 11 uses layerMaskB instead. Only slot 0
	 * without noHead gets item overlays. Set 6 from animation 24 redraws two body parts on top
	 * instead of one.
	 */
	public void drawLayer(Graphics graphics, int i, int i1, int i2,
			boolean z1, boolean z2) {
		int i3 = leftLayer[i][0];
		int i4 = leftLayer[i][1];
		if (i4 >= 0 && i4 < frameSets[i3].length) {
			int i5 = i4;
			if (i3 == 3 && i4 >= 24) {
				i5 -= 24;
			}
			int mask = this.computeEffect(i5, personKind[i], z2);
			if (i3 == 11) {
				mask = this.layerMaskB(i4, personKind[i], z2);
			}
			int i6 = 1;
			if (i3 == 6 && i4 >= 24) {
				i6 = 2;
			}
			this.drawSprite(graphics, personImages[i], i != 0 || noHead ? null
					: itemImages, personEffect[i], frameSets[i3][i4][leftLayer[i][5]], i1, i2, z1, mask, i6);
			// The countdown falls by one per draw and stops at -1, where drawSprite no longer
			// shows the effect.
			if (personEffect[i][1] >= 0) {
				--personEffect[i][1];
			}
		}
	}

	/**
	 * Draws neighbour slot i, using the same set-to-row mapping as advanceLayers. Row 0 takes
	 * computeEffect's mask, and rows 12 and 13 replace it with their own masks. The neighbour's
	 * kind comes from dayCounter.
	 */
	public void drawLayerB(Graphics graphics, int i, int i1, int i2,
			boolean z1, boolean z2) {
		int i3 = 0;
		if (rightLayer[i][0] == 28) {
			i3 = 12;
		}
		if (rightLayer[i][0] == 30) {
			i3 = 13;
		}
		int i4 = rightLayer[i][1];
		if (i4 >= 0 && i4 < frameSets[i3].length) {
			int mask = this.computeEffect(i4, dayCounter[i], z2);
			if (i3 != 0) {
				mask = -1;
			}
			if (i3 == 12) {
				mask = this.layerMaskC(i4, dayCounter[i], z2);
			}
			if (i3 == 13) {
				mask = this.layerMaskD(i4, dayCounter[i], z2);
			}
			this.drawSprite(graphics, neighbourImages[i], null,
					null, frameSets[i3][i4][rightLayer[i][5]], i1, i2, z1, mask, 0);
		}
	}

	/**
	 * Draws one frame from a flat list of 8-int parts: [0] is the kind (0 body, 1 anchor for item
	 * overlays and effects, 2 shadow), [1,2] the offset, [3,4] the source corner, [5,6] the size,
	 * and [7] flags, where bit 3 hides the part and bits 0-1 mark it flipped. Bit n of i2 enables
	 * part n. With z1 the sprite is mirrored: x becomes i - offset - width, and each part's flip
	 * is inverted.
	 */
	private void drawSprite(Graphics graphics, Image image, Image[] images,
			int[] is, int[] is1, int i, int i1, boolean z1, int i2, int i3) {
		int i4 = is1.length / 8;
		if (!z1) {
			// Walking parts from last to first paints part 0 last, so it ends up on top.
			for (int i5 = i4 - 1; i5 >= 0; --i5) {
				if (is1[i5 * 8 + 0] == 0 && (is1[i5 * 8 + 7] & 8) == 0
						&& (i2 & 1 << i5) != 0) {
					// The trailing 20 matches MIDP's TOP|LEFT anchor, and drawRegion's 2 matches
					// the MIDP Sprite mirror transform.
					if ((is1[i5 * 8 + 7] & 3) == 0) {
						gameGraphics.drawClip(graphics, image, i
								+ is1[i5 * 8 + 1], i1 + is1[i5 * 8 + 2], is1[i5
								* 8 + 3], is1[i5 * 8 + 4], is1[i5 * 8 + 5], is1[i5 * 8 + 6], 20);
					} else {
						gameGraphics.drawRegion(graphics, image, is1[i5 * 8 + 3],
								is1[i5 * 8 + 4], is1[i5 * 8 + 5],
								is1[i5 * 8 + 6], 2, i + is1[i5 * 8 + 1], i1
										+ is1[i5 * 8 + 2], 20);
					}
				}
				if (is1[i5 * 8 + 0] == 2 && (is1[i5 * 8 + 7] & 8) == 0
						&& (i2 & 1 << i5) != 0) {
					gameGraphics.drawClip(graphics, imgShadow, i + is1[i5 * 8 + 1], i1
							+ is1[i5 * 8 + 2], is1[i5 * 8 + 3], is1[i5 * 8 + 4],
							is1[i5 * 8 + 5], is1[i5 * 8 + 6], 20);
				}
			}
			for (int i5 = i4 - 1; i5 >= 0; --i5) {
				if (is1[i5 * 8 + 0] == 1) {
					if (images != null && (is1[i5 * 8 + 7] & 8) == 0
							&& (i2 & 1 << i5) != 0) {
						for (int i6 = 1; i6 >= 0; --i6) {
							if (images[i6] != null) {
								if ((is1[i5 * 8 + 7] & 3) == 0) {
									gameGraphics.drawClip(graphics, images[i6], i
											+ is1[i5 * 8 + 1],
											i1 + is1[i5 * 8 + 2], is1[i5 * 8
													+ 3], is1[i5 * 8 + 4], is1[i5
													* 8 + 5],
											is1[i5 * 8 + 6], 20);
								} else {
									gameGraphics.drawRegion(graphics, images[i6],
											is1[i5 * 8 + 3], is1[i5 * 8 + 4],
											is1[i5 * 8 + 5], is1[i5 * 8 + 6], 2,
											i + is1[i5 * 8 + 1], i1
													+ is1[i5 * 8 + 2], 20);
								}
							}

						}

					}
					// The symbol's position depends on the countdown is[1]. Type 1 shifts 2 pixels
					// on odd counts. Type 2 places a mirrored pair (is[1] % 5) * 2 pixels in from
					// each side, at a height taken from sin. Type 3 bobs through 0, 2, 4, 2
					// pixels. Type 4 sits is[1] - 5 pixels higher while is[1] exceeds 5. Type 5
					// shifts 3 pixels per step of is[1] % 4.
					if (is != null && is[1] >= 0) {
						switch (is[0]) {
						case 1: {
							int i6 = is[1] % 2 * 2;
							this.drawSymbol(graphics, 3, i + is1[i5 * 8 + 1] + 24 + i6,
									i1 + is1[i5 * 8 + 2] + 10 - i6, false);
							break;
						}
						case 2: {
							int i6 = is[1] % 5 * 2;
							int i7 = i1 + is1[i5 * 8 + 2] + 32 - 10
									* this.sin(i6 * 100) / 4096;
							this.drawSymbol(graphics, 4, i + is1[i5 * 8 + 1] - 8 + i6,
									i7, false);
							this.drawSymbol(graphics, 4, i + is1[i5 * 8 + 1] + 30 - i6,
									i7, true);
							break;
						}
						case 3: {
							int i6 = is[1] % 4;
							int i7 = i6 < 3 ? i6 : 1;
							this.drawSymbol(graphics, 2, i + is1[i5 * 8 + 1] + 44, i1
									+ is1[i5 * 8 + 2] + 12 - i7 * 2,
									false);
							break;
						}
						case 4: {
							int i6 = is[1] < 5 ? 0 : is[1] - 5;
							this.drawSymbol(graphics, 0, i + is1[i5 * 8 + 1] + 30, i1
									+ is1[i5 * 8 + 2] + 12 - i6, true);
							break;
						}
						case 5: {
							int i6 = is[1] % 4 * 3;
							this.drawSymbol(graphics, 5, i + is1[i5 * 8 + 1] + 42 - i6,
									i1 + is1[i5 * 8 + 2] + 12, true);
							break;
						}
						default:
							break;
						}

					}
				}

			}

			// The first i3 visible body parts, counted from part 0, are drawn again so they cover
			// the item overlays.
			if (i3 > 0) {
				for (int i5 = 0; i5 < i4; ++i5) {
					if (is1[i5 * 8 + 0] == 0 && (is1[i5 * 8 + 7] & 8) == 0
							&& (i2 & 1 << i5) != 0) {
						if ((is1[i5 * 8 + 7] & 3) == 0) {
							gameGraphics.drawClip(graphics, image, i
									+ is1[i5 * 8 + 1], i1 + is1[i5 * 8 + 2], is1[i5
									* 8 + 3], is1[i5 * 8 + 4], is1[i5 * 8 + 5],
									is1[i5 * 8 + 6], 20);
						} else {
							gameGraphics.drawRegion(graphics, image, is1[i5 * 8 + 3],
									is1[i5 * 8 + 4], is1[i5 * 8 + 5],
									is1[i5 * 8 + 6], 2, i + is1[i5 * 8 + 1], i1
											+ is1[i5 * 8 + 2], 20);
						}
						--i3;
						if (i3 <= 0) {
							break;
						}
					}
				}
			}

		} else {
			// Mirrored pass: x is measured back from i by offset plus width, and each flip flag
			// has the opposite effect from the unmirrored pass.
			for (int i5 = i4 - 1; i5 >= 0; --i5) {
				if (is1[i5 * 8 + 0] == 0 && (is1[i5 * 8 + 7] & 8) == 0
						&& (i2 & 1 << i5) != 0) {
					if ((is1[i5 * 8 + 7] & 3) == 0) {
						gameGraphics.drawRegion(graphics, image, is1[i5 * 8 + 3],
								is1[i5 * 8 + 4], is1[i5 * 8 + 5],
								is1[i5 * 8 + 6], 2, i - is1[i5 * 8 + 1]
										- is1[i5 * 8 + 5], i1 + is1[i5 * 8 + 2], 20);
					} else {
						gameGraphics.drawClip(graphics, image, i - is1[i5 * 8 + 1]
								- is1[i5 * 8 + 5], i1 + is1[i5 * 8 + 2],
								is1[i5 * 8 + 3], is1[i5 * 8 + 4],
								is1[i5 * 8 + 5], is1[i5 * 8 + 6], 20);
					}
				}
			}
			for (int i5 = i4 - 1; i5 >= 0; --i5) {
				if (is1[i5 * 8 + 0] == 1) {
					if (images != null && (is1[i5 * 8 + 7] & 8) == 0
							&& (i2 & 1 << i5) != 0) {
						for (int i6 = 1; i6 >= 0; --i6) {
							if (images[i6] != null) {
								if ((is1[i5 * 8 + 7] & 3) == 0) {
									gameGraphics.drawRegion(graphics, images[i6],
											is1[i5 * 8 + 3], is1[i5 * 8 + 4],
											is1[i5 * 8 + 5], is1[i5 * 8 + 6], 2,
											i - is1[i5 * 8 + 1]
													- is1[i5 * 8 + 5], i1
													+ is1[i5 * 8 + 2], 20);
								} else {
									gameGraphics.drawClip(graphics, images[i6], i
											- is1[i5 * 8 + 1]
											- is1[i5 * 8 + 5], i1
											+ is1[i5 * 8 + 2], is1[i5 * 8 + 3],
											is1[i5 * 8 + 4], is1[i5 * 8 + 5],
											is1[i5 * 8 + 6], 20);
								}
							}

						}

					}
					if (is != null && is[1] >= 0) {
						switch (is[0]) {
						case 1: {
							int i6 = is[1] % 2 * 2;
							this.drawSymbol(graphics, 3, i + is1[i5 * 8 + 1] + 6 - i6,
									i1 + is1[i5 * 8 + 2] + 10 - i6, false);
							break;
						}
						case 2: {
							int i6 = is[1] % 5 * 2;
							int i7 = i1 + is1[i5 * 8 + 2] + 32 - 10
									* this.sin(i6 * 100) / 4096;
							this.drawSymbol(graphics, 4, i + is1[i5 * 8 + 1] + 40 - i6,
									i7, true);
							this.drawSymbol(graphics, 4, i + is1[i5 * 8 + 1] + i6, i7,
									false);
							break;
						}
						case 3: {
							int i6 = is[1] % 4;
							int i7 = i6 < 3 ? i6 : 1;
							this.drawSymbol(graphics, 2, i + is1[i5 * 8 + 1] - 14, i1
									+ is1[i5 * 8 + 2] + 12 - i7 * 2,
									false);
							break;
						}
						case 4: {
							int i6 = is[1] < 5 ? 0 : is[1] - 5;
							this.drawSymbol(graphics, 0, i + is1[i5 * 8 + 1] - 2, i1
									+ is1[i5 * 8 + 2] + 12 - i6, false);
							break;
						}
						case 5: {
							int i6 = is[1] % 4 * 3;
							this.drawSymbol(graphics, 5, i + is1[i5 * 8 + 1] - 12 + i6,
									i1 + is1[i5 * 8 + 2] + 12, false);
							break;
						}
						default:
							break;
						}

					}
				}

			}

			if (i3 > 0) {
				for (int i5 = 0; i5 < i4; ++i5) {
					if (is1[i5 * 8 + 0] == 0 && (is1[i5 * 8 + 7] & 8) == 0
							&& (i2 & 1 << i5) != 0) {
						if ((is1[i5 * 8 + 7] & 3) == 0) {
							gameGraphics.drawRegion(graphics, image, is1[i5 * 8 + 3],
									is1[i5 * 8 + 4], is1[i5 * 8 + 5],
									is1[i5 * 8 + 6], 2, i - is1[i5 * 8 + 1]
											- is1[i5 * 8 + 5], i1
											+ is1[i5 * 8 + 2], 20);
						} else {
							gameGraphics.drawClip(graphics, image, i - is1[i5 * 8 + 1]
									- is1[i5 * 8 + 5], i1 + is1[i5 * 8 + 2],
									is1[i5 * 8 + 3], is1[i5 * 8 + 4],
									is1[i5 * 8 + 5], is1[i5 * 8 + 6], 20);
						}
						--i3;
						if (i3 <= 0) {
							break;
						}
					}
				}
			}

		}
		// Type 0 effect: in the first 6 of every 24 counts a symbol slides in diagonally by 5 -
		// count pixels, using icon 15 for counts 0-4 and icon 16 for count 5.
		if (is != null && is[0] == 0) {
			int i5 = is[1] % 24;
			if (i5 < 6) {
				int i6 = i5 < 5 ? 15 : 16;
				int i7 = 5 - i5;
				this.drawSymbol(graphics, i6, i + 16 + i7, i1 - 24 - i7, false);
			}
		}
	}

	/**
	 * Builds a part mask for animations 0, 1, 3 and 9; any other animation shows every part. The
	 * kind's last two digits pick a row of 7 in offsetTable, and its hundreds digit picks a column
	 * group of 3. All 21 bits from i7 are cleared, and only bits i7 + 20 - i5 and i7 + 8 - i6 are
	 * set: animation 0 (i7 = 1) with i5 = 3 and i6 = 2 keeps bits 18 and 7. With z1, the second
	 * entry alternates each frame.
	 */
	private int computeEffect(int i, int i1, boolean z1) {
		int i2 = -1;
		int i3 = i1 / 100 * 3;
		int i4 = i1 % 100;
		switch (i) {
		case 0:
		case 1:
		case 3:
		case 9: {
			int i5 = GameConstants.offsetTable[i4 * 7 + i3 + 0];
			int i6 = GameConstants.offsetTable[i4 * 7 + i3 + 1 + (z1 ? game.frameCount % 2 : 0)];
			int i7 = 3;
			if (i == 0) {
				i7 = 1;
			}
			if (i == 9) {
				i7 = 2;
			}
			// One chance in 30 per call to replace entry 0, 8 or 11 with 7.
			if ((i5 == 0 || i5 == 8 || i5 == 11) && randomInt(30) == 0) {
				i5 = 7;
			}
			i2 = i2 & ~(2097151 << i7)
					| (1 << i7 + 20 - i5 | 1 << i7 + 8 - i6);
			break;
		}
		default:
			break;
		}

		return i2;
	}

	/**
	 * Applies only to animation 24 with a kind below 4: bits 1-5 are cleared, and two bits chosen
	 * from rowLengths are set.
	 */
	private int layerMaskB(int i, int i1, boolean z1) {
		int i2 = -1;
		if (i == 24 && i1 < 4) {
			i2 = i2
					& ~0x3e
					| (1 << GameConstants.rowLengths[i1 * 3 + 0] | 1 << GameConstants.rowLengths[i1 * 3 + 1
							+ (z1 ? game.frameCount % 2 : 0)]);
		}
		return i2;
	}

	/**
	 * For animations 0 and 1 with a kind below 4, nine bits from base 1 or 6 are cleared and two
	 * bits picked from columnLengths are set. There is a 1-in-30 chance of forcing the first pick
	 * to 3.
	 */
	private int layerMaskC(int i, int i1, boolean z1) {
		int i2 = -1;
		if (i <= 1 && i1 < 4) {
			int i3 = GameConstants.columnLengths[i1 * 3 + 0];
			int i4 = GameConstants.columnLengths[i1 * 3 + 1 + (z1 ? game.frameCount % 2 : 0)];
			int i5 = i == 0 ? 1 : 6;
			if (randomInt(30) == 0) {
				i3 = 3;
			}
			i2 = i2 & ~(511 << i5)
					| (1 << i3 + i5 | 1 << i4 + i5);
		}
		return i2;
	}

	/**
	 * For animations 0 and 1 with a kind below 2, bits 7-11 are cleared and one bit picked from
	 * pairOffsets is set, alternating each frame when z1 is set.
	 */
	private int layerMaskD(int i, int i1, boolean z1) {
		int i2 = -1;
		if (i <= 1 && i1 < 2) {
			i2 = i2 & ~0xf80
					| 1 << GameConstants.pairOffsets[i1 * 3 + 1 + (z1 ? game.frameCount % 2 : 0)];
		}
		return i2;
	}

	/**
	 * Keeps the last two digits and randomly sets the hundreds digit to 0 or 1, so 305 becomes 5
	 * or 105.
	 */
	public int randomizeId(int i) {
		return i % 100 + randomInt(2) * 100;
	}

	/**
	 * Third-layer draw: the set plus 14 selects the frame table, matching advanceLayers.
	 */
	public void drawSpriteSetAt(Graphics graphics, int i, int i1, int i2,
			boolean z1, int i3) {
		int i4 = thirdLayer[i][0] + 14;
		int i5 = thirdLayer[i][1];
		if (i5 >= 0 && i5 < frameSets[i4].length) {
			this.drawSpriteSet(graphics, imgPerson[i],
					frameSets[i4][i5][thirdLayer[i][5]], i1, i2, z1, i3);
		}
	}

	/**
	 * Works like drawSprite without part kinds: field [0] of each part indexes images, and parts
	 * are drawn from last to first.
	 */
	private void drawSpriteSet(Graphics graphics, Image[] images, int[] is,
			int i, int i1, boolean z1, int i2) {
		int i3 = is.length / 8;
		if (!z1) {
			for (int i4 = i3 - 1; i4 >= 0; --i4) {
				if ((is[i4 * 8 + 7] & 8) == 0 && (i2 & 1 << i4) != 0) {
					int i5 = is[i4 * 8 + 0];
					if ((is[i4 * 8 + 7] & 3) == 0) {
						gameGraphics.drawClip(graphics, images[i5], i
								+ is[i4 * 8 + 1], i1 + is[i4 * 8 + 2], is[i4
								* 8 + 3], is[i4 * 8 + 4], is[i4 * 8 + 5], is[i4
								* 8 + 6], 20);
					} else {
						gameGraphics.drawRegion(graphics, images[i5], is[i4 * 8 + 3],
								is[i4 * 8 + 4], is[i4 * 8 + 5], is[i4 * 8 + 6],
								2, i + is[i4 * 8 + 1], i1 + is[i4 * 8 + 2], 20);
					}
				}
			}

		} else {
			for (int i4 = i3 - 1; i4 >= 0; --i4) {
				if ((is[i4 * 8 + 7] & 8) == 0 && (i2 & 1 << i4) != 0) {
					int i5 = is[i4 * 8 + 0];
					if ((is[i4 * 8 + 7] & 3) == 0) {
						gameGraphics.drawRegion(graphics, images[i5], is[i4 * 8 + 3],
								is[i4 * 8 + 4], is[i4 * 8 + 5], is[i4 * 8 + 6],
								2, i - is[i4 * 8 + 1] - is[i4 * 8 + 5], i1
										+ is[i4 * 8 + 2], 20);
					} else {
						gameGraphics.drawClip(graphics, images[i5],
								i - is[i4 * 8 + 1] - is[i4 * 8 + 5],
								i1 + is[i4 * 8 + 2], is[i4 * 8 + 3],
								is[i4 * 8 + 4], is[i4 * 8 + 5],
								is[i4 * 8 + 6], 20);
					}
				}
			}
		}
	}

	public void drawScroll(Graphics graphics, int i, int i1) {
		i -= 11;
		i1 -= 5;
		int i2 = 23;
		int i3 = 8;
		int[] is = new int[12];
		is[0] = (i + 0) * 8 + 1;
		is[1] = (i1 + 0) * 8 + 1;
		is[2] = 0;
		is[3] = (i + i2) * 8 + 1;
		is[4] = (i1 + 0) * 8 + 1;
		is[5] = 0;
		is[6] = (i + i2) * 8 + 1;
		is[7] = (i1 + i3) * 8 + 1;
		is[8] = 0;
		is[9] = (i + 0) * 8 + 1;
		is[10] = (i1 + i3) * 8 + 1;
		is[11] = 0;
		int[] is1 = new int[8];
		is1[0] = 0;
		is1[1] = 0;
		is1[2] = i2;
		is1[3] = 0;
		is1[4] = i2;
		is1[5] = i3;
		is1[6] = 0;
		is1[7] = i3;
	}

	/**
	 * Starts chapter i in room i (one-based). Logs, timestamps and counters restart from the
	 * current clock, reward bits 0 and 1 are set, and score1 becomes -1. The room's slots 1-10 are
	 * cleared and then given starting values, and three flags in slot 0's bit set are cleared.
	 */
	public void startChapter(int i) {
		saveVersion = false;
		currentRs = i;
		dayLog[i - 1] = 0L;
		startDay = this.daysSinceEpoch();
		lastDay = startDay;
		dayPrev = startDay;
		minuteCount = this.minutesSinceEpoch();
		weekTotal = this.periodsSinceEpoch();
		bonusCount = 0;
		hourTicks = 0;
		extraCount = 0;
		extraCount2 = 0;
		stateByte = 0;
		clearBits = 0L;
		rewardBits = 0;
		setEventBit(0);
		setEventBit(1);
		score1 = -1;
		this.initStats();
		clearArray(charFlagsC);
		int[] is = getItemSlots();
		for (int i1 = 1; i1 < 11; ++i1) {
			is[i1] = 0;
		}
		is[1] = 1;
		is[3] = 5;
		is[5] = 100;
		clearBit(is, 24);
		clearBit(is, 22);
		clearBit(is, 23);
		is[10] = 0;
	}

	public void resetLights() {
		for (int i = 0; i < 3; ++i) {
			lightKind[i] = -1;
		}

	}

	/**
	 * Kinds 0-2 each load one fixed image; other kinds load nothing.
	 */
	public void loadLightImage(int i) {
		if (lightKind[i] >= 0) {
			switch (lightKind[i]) {
			case 0:
				namedImages[i] = loadImage("nyassy");
				break;
			case 1:
				namedImages[i] = loadImage("dog");
				break;
			case 2:
				namedImages[i] = loadImage("rocket");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Draws each active light at its position minus panX. Kind 2 draws a 17x68 region with
	 * transform 5, the MIDP 90-degree rotation. Kind 3 combines images 0 and 1, and kind 1 draws
	 * nothing.
	 */
	public void drawHeartRow(Graphics graphics) {
		for (int i = 0; i < 3; ++i) {
			if (lightKind[i] >= 0) {
				switch (lightKind[i]) {
				case 1:
					break;
				case 2:
					gameGraphics.drawRegion(graphics, namedImages[i], 133, 0, 17, 68,
							5, personPos3[i][0] - panX, personPos3[i][1], 20);
					break;
				case 3:
					gameGraphics.drawImage(graphics, namedImages[0], personPos3[i][0]
							- panX, personPos3[i][1], 20);
					gameGraphics.drawRegion(graphics, namedImages[1], 133, 0, 17, 68,
							5, personPos3[i][0] + 20 - panX, personPos3[i][1]
									+ 27, 20);
					break;
				default:
					gameGraphics.drawImage(graphics, namedImages[i],
							personPos3[i][0] - panX, personPos3[i][1], 20);
					break;
				}

			}
		}
	}

	/**
	 * Draws the scene's characters in depth order: light images first, then persons with y under
	 * 182, then neighbours, then persons with y of 182 or more, so those overlap the neighbours.
	 * The talking flag is true only while text is still revealing and not paused at a page break,
	 * and only for the highlighted slot.
	 */
	public void drawAll(Graphics graphics, int i) {
		for (int i1 = 0; i1 < 3; ++i1) {
			if (neighbourIds[i1] > 0 && (hiddenMask & 1 << 3 + i1) == 0) {
				this.drawScroll(graphics, pos1[i1][0] - panX, pos1[i1][1]
						+ i);
			}
			if (personCount[i1] > 0 && (hiddenMask & 1 << i1) == 0) {
				this.drawScroll(graphics, pos2[i1][0] - panX, pos2[i1][1]
						+ i);
			}
		}

		this.drawHeartRow(graphics);
		boolean flag = false;
		if (currentText != null && currentCaption != null) {
			flag = !textEnded() && !textBreak();
		}
		for (int i1 = 0; i1 < 3; ++i1) {
			if (personCount[i1] > 0 && (hiddenMask & 1 << i1) == 0
					&& pos2[i1][1] < 182) {
				this.drawLayer(graphics, i1, pos2[i1][0] - panX, pos2[i1][1]
						+ i, personFlag[i1], highlightIndex == i1 ? flag : false);
			}
		}

		for (int i1 = 0; i1 < 3; ++i1) {
			if (neighbourIds[i1] > 0 && (hiddenMask & 1 << 3 + i1) == 0) {
				this.drawLayerB(graphics, i1, pos1[i1][0] - panX, pos1[i1][1]
						+ i, neighbourFacesRight[i1], highlightIndex == i1 + 3 ? flag : false);
			}
		}

		for (int i1 = 0; i1 < 3; ++i1) {
			if (personCount[i1] > 0 && (hiddenMask & 1 << i1) == 0
					&& pos2[i1][1] >= 182) {
				this.drawLayer(graphics, i1, pos2[i1][0] - panX, pos2[i1][1]
						+ i, personFlag[i1], highlightIndex == i1 ? flag : false);
			}
		}

	}

	public void loadItemIcons() {
		imgItems[0] = loadImage("sh_it_kaburi");
		imgItems[1] = loadImage("sh_it_syoku");
		imgItems[2] = loadImage("sh_it_choudo");
		imgItems[3] = loadImage("sh_it_system");
	}

	public void releaseItemIcons() {
		for (int i = 0; i < imgItems.length; ++i) {
			imgItems[i] = null;
		}

	}

	/**
	 * The id's category comes from levelSteps, and its offset within the category is laid out in
	 * 20-pixel cells, gridSizes wide. With a grid width of 5, offset 7 draws the cell at (40, 20).
	 */
	public void drawItemIcon(Graphics graphics, int i, int i1, int i2) {
		int type = itemTypeOf(i2);
		int i3 = i2 - GameConstants.levelSteps[type];
		int i4 = i3 % GameConstants.gridSizes[type] * 20;
		int i5 = i3 / GameConstants.gridSizes[type] * 20;
		gameGraphics.drawClip(graphics, imgItems[type], i, i1, i4, i5, 20, 20, 20);
	}

	public void drawMenu(Graphics graphics, String s, int i, int i1, int i2,
			int i3, int i4) {
		this.drawMenu(graphics, s, GameConstants.yesNoStrings, i, i1, i2, i3, i4);
	}

	/**
	 * Draws a box with optional title lines and options. The options start where the longest one,
	 * at 12 pixels per character, would be centred. Lines are spaced fontHeight + 1 apart, and the
	 * block is centred assuming 14 pixels per line. The selected option gets the pulsing band and
	 * red text.
	 */
	public void drawMenu(Graphics graphics, String s, String[] ss, int i,
			int i1, int i2, int i3, int i4) {
		int i5 = ss.length;
		int i6 = 0;
		for (int i7 = 0; i7 < ss.length; ++i7) {
			if (i6 < ss[i7].length()) {
				i6 = ss[i7].length();
			}
		}

		drawBox(graphics, i1, i2, i3, i4 + 20, 0);
		String[] ss1 = null;
		if (s != null) {
			ss1 = splitLines(s);
			i5 += ss1.length;
		}
		int i7 = i1 + (i3 - i6 * 12) / 2;
		int i8 = i2 + (i4 - i5 * 14) / 2 + 1;
		if (ss1 != null) {
			Renderer.setColor(graphics, 0);
			for (int i9 = 0; i9 < ss1.length; ++i9) {
				gameGraphics.drawString(graphics, ss1[i9], i1 + i3 / 2, i8 - 3, 1);
				i8 += game.fontHeight + 1;
			}

		}
		for (int i9 = 0; i9 < ss.length; ++i9) {
			Renderer.setColor(graphics, 0);
			if (i9 == i) {
				this.drawAt(graphics, i1 + 4, i8 - 3, i7 - 18
						- (i1 + 4), i3 - 8);
				Renderer.setColor(graphics, 16711680);
			}
			gameGraphics.drawString(graphics, ss[i9], i7, i8, 20);
			i8 += game.fontHeight + 1;
		}

	}

	/**
	 * Draws a pulsing highlight rectangle one text line tall; a bubble is added at offset i2
	 * unless i2 is negative.
	 */
	public void drawAt(Graphics graphics, int i, int i1, int i2, int i3) {
		this.setPulseColor(graphics);
		gameGraphics.drawRect(graphics, i, i1, i3, game.fontHeight + 2, 20);
		if (i2 >= 0) {
			this.drawBubble(graphics, i + i2, i1 + 1, 1);
		}
	}

	/**
	 * Triangle wave over 24 frames: the step rises from 0 to 12 and falls back, then is scaled by
	 * 3. Frame 6 gives (255, 150, 207) and frame 12 gives (255, 168, 225).
	 */
	public void setPulseColor(Graphics graphics) {
		int i = game.frameCount % 24;
		int i1 = (i <= 12 ? i : 24 - i) * 3;
		Renderer.setColor(graphics, 255, 132 + i1, 189 + i1);
	}

	public void drawBand(Graphics graphics, int i) {
		this.setPulseColor(graphics);
		gameGraphics.drawRect(graphics, 71, i, 97, game.fontHeight + 2, 20);
		this.drawBubble(graphics, 60, i - 1, 0);
		this.drawBubble(graphics, 165, i - 1, 0);
	}

	/**
	 * Cells in imgChat are 16 pixels apart; cell 11 and above are drawn 28 pixels wide.
	 */
	public void drawBubble(Graphics graphics, int i, int i1, int i2) {
		int i3 = i2 < 11 ? 16 : 28;
		gameGraphics.drawClip(graphics, imgChat, i, i1, i2 * 16, 0, i3, 16, 20);
	}

	public void drawMessageBox(Graphics graphics, String s) {
		drawBox(graphics, 30, 96, 180, 48, 0);
		Renderer.setColor(graphics, 0);
		gameGraphics.drawString(graphics, s, 120, 114, 1);
	}

	/**
	 * Draws a nine-slice box from a 48x48 corner of one image: corners, edges and a tiled
	 * interior, all in 16-pixel tiles. Width and height should be multiples of 16 and at least 32,
	 * or the last tiles overlap. Styles 0-2 choose the image; any other style leaves it null.
	 */
	public static void drawBox(Graphics graphics, int i, int i1, int i2,
			int i3, int i4) {
		int i5 = 0;
		int i6 = 0;
		Image image = null;
		switch (i4) {
		case 0:
			image = imgFrame;
			break;
		case 1:
			image = imgEdge;
			break;
		case 2:
			image = imgNumbers;
			break;
		default:
			break;
		}

		gameGraphics.drawClip(graphics, image, i + 0, i1 + 0, i5, i6, 16, 16, 20);

		for (int i7 = 16; i7 < i2 - 16; i7 += 16) {
			gameGraphics.drawClip(graphics, image, i + i7, i1 + 0, i5 + 16, i6, 16, 16,
					20);
		}

		gameGraphics.drawClip(graphics, image, i + i2 - 16, i1 + 0, i5 + 32, i6, 16,
				16, 20);

		for (int i7 = 16; i7 < i3 - 16; i7 += 16) {
			gameGraphics.drawClip(graphics, image, i + 0, i1 + i7, i5, i6 + 16, 16, 16,
					20);

			for (int i8 = 16; i8 < i2 - 16; i8 += 16) {
				gameGraphics.drawClip(graphics, image, i + i8, i1 + i7, i5 + 16, i6
						+ 16, 16, 16, 20);
			}

			gameGraphics.drawClip(graphics, image, i + i2 - 16, i1 + i7, i5 + 32, i6
					+ 16, 16, 16, 20);
		}

		gameGraphics.drawClip(graphics, image, i + 0, i1 + i3 - 16, i5, i6 + 32, 16, 16,
				20);

		for (int i7 = 16; i7 < i2 - 16; i7 += 16) {
			gameGraphics.drawClip(graphics, image, i + i7, i1 + i3 - 16, i5 + 16, i6
					+ 32, 16, 16, 20);
		}

		gameGraphics.drawClip(graphics, image, i + i2 - 16, i1 + i3 - 16, i5 + 32, i6
				+ 32, 16, 16, 20);
	}

	public void drawBalloon(Graphics graphics, int i, int i1, String s,
			String s1, boolean z1) {
		this.drawBalloonC(graphics, 16, 49, i, i1, s, s1, z1);
	}

	/**
	 * Draws nothing when s1 is null. The balloon is built from 10- and 22-pixel strips in three
	 * rows, with a name tab for s sized by its length in character cells. With z1 set, a heart
	 * blinks on and off every four frames.
	 */
	public void drawBalloonC(Graphics graphics, int i, int i1, int i2, int i3,
			String s, String s1, boolean z1) {
		if (s1 != null) {
			gameGraphics.drawClip(graphics, imgBalloon, i, i1 + 7, 0, 0, 10, 24,
					20);
			gameGraphics.drawClip(graphics, imgBalloon, i, i1 + 20, 0, 0, 10, 43,
					20);
			gameGraphics.drawClip(graphics, imgBalloon, i, i1 + 45, 0, 0, 10, 43,
					20);
			for (int i4 = 0; i4 < 8; ++i4) {
				gameGraphics.drawClip(graphics, imgBalloon, i + 10 + 22 * i4, i1 + 7,
						5, 0, 22, 43, 20);
				gameGraphics.drawClip(graphics, imgBalloon, i + 10 + 22 * i4, i1 + 20,
						5, 0, 22, 43, 20);
				gameGraphics.drawClip(graphics, imgBalloon, i + 10 + 22 * i4, i1 + 45,
						5, 0, 22, 43, 20);
			}

			gameGraphics.drawClip(graphics, imgBalloon, i + 10 + 176, i1 + 7, 5, 0, 14,
					43, 20);
			gameGraphics.drawClip(graphics, imgBalloon, i + 197, i1 + 7, 22, 0, 10, 43,
					20);
			gameGraphics.drawClip(graphics, imgBalloon, i + 10 + 176, i1 + 20, 5, 0,
					14, 43, 20);
			gameGraphics.drawClip(graphics, imgBalloon, i + 197, i1 + 20, 22, 0, 10, 43,
					20);
			gameGraphics.drawClip(graphics, imgBalloon, i + 10 + 176, i1 + 45, 5, 0,
					14, 43, 20);
			gameGraphics.drawClip(graphics, imgBalloon, i + 197, i1 + 45, 22, 0, 10, 43,
					20);
			Renderer.setColor(graphics, 0);
			gameGraphics.fillRect(graphics, i + 4, i1 + 20, 199, 45);
			if (s != null) {
				int length = s.length();
				if (length > 0) {
					gameGraphics.drawClip(graphics, imgFrame2, i + 9, i1 - 17, 0, 0, 8,
							17, 20);
					gameGraphics.drawClip(graphics, imgFrame2, i + 9, i1 - 3, 0, 6, 8,
							10, 20);
					for (int i4 = 0; i4 < length; ++i4) {
						gameGraphics.drawClip(graphics, imgFrame2, i + 17 + i4
								* (game.charWidth + 2), i1 - 17, 8, 0, game.charWidth + 2, 17, 20);
						gameGraphics.drawClip(graphics, imgFrame2, i + 17 + i4
								* (game.charWidth + 2), i1 - 3, 8, 6, game.charWidth + 2, 10, 20);
					}

					gameGraphics.drawClip(graphics, imgFrame2, i + 9 + length
							* (game.charWidth + 2), i1 - 17, 24, 0,
							game.charWidth + 2, 17, 20);
					gameGraphics.drawClip(graphics, imgFrame2, i + 9 + length
							* (game.charWidth + 2), i1 - 3, 24, 6, game.charWidth + 2, 10, 20);
				}

			}
			if (i2 >= 0 && s != null) {
				int i4 = i1 + 43;
				if (i3 < i4 + 6) {
					i3 = i4 + 6;
				}
				if (i3 > i4 + 21) {
					i3 = i4 + 21;
				}
				int i5 = i3 - i4;
			}
			if (z1 && (game.frameCount & 4) != 0) {
				gameGraphics.drawImage(graphics, heartImage, i + 192, i1 + 25 + 20 + 25,
						20);
			}
			Renderer.setColor(graphics, 254, 235, 183);
			if (s != null) {
				gameGraphics.drawString(graphics, s, i + 20 - 5, i1 - 10 - 3 + 2, 20);
			}
			String[] ss = splitLines(s1);
			for (int i4 = 0; i4 < ss.length; ++i4) {
				gameGraphics.drawString(graphics, ss[i4], i + 8, i1 + 14 + i4
						* (game.fontHeight + 1), 20);
			}

		}
	}

	/**
	 * Offsets by 6, then limits the result to 18-210, so 10 gives 18 and 300 gives 210.
	 */
	public int clampLeft(int i) {
		i -= 6;
		if (i < 18) {
			i = 18;
		}
		if (i > 210) {
			i = 210;
		}
		return i;
	}

	public void drawTitle(Graphics graphics, String s) {
		gameGraphics.drawImage(graphics, banner, 24, 10, 20);
		Renderer.setColor(graphics, 0);
		gameGraphics.drawString(graphics, s, 120, 13, 1);
	}

	public void drawName(Graphics graphics, int i, int i1, String s) {
		Renderer.setColor(graphics, 0);
		gameGraphics.drawString(graphics, s, i + 62, i1, 1);
	}

	/**
	 * Draws the currency label, then the amount right-aligned in 7 characters, so 1234 prints as
	 * ":   1234".
	 */
	public void drawMoney(Graphics graphics, int i, int i1, int i2) {
		Renderer.setColor(graphics, 16711680);
		gameGraphics.drawString(graphics, "喵元", i, i1, 20);
		gameGraphics.drawString(graphics, formatText(":%7d", i2), i + 36, i1,
				20);
	}

	/**
	 * 60-pixel tiles scroll down one pixel per frame and wrap every 60 frames; starting one row
	 * above the screen keeps the top covered.
	 */
	public void drawBgPattern(Graphics graphics) {
		int i = game.frameCount % 60;
		for (int i1 = 0; i1 < 240; i1 += 60) {
			for (int i2 = 0; i2 <= 240; i2 += 60) {
				gameGraphics.drawImage(graphics, imgBgPattern, i1, i2 - 60 + i, 20);
			}
		}
	}

	/**
	 * Clear weather shows icon 4 when (period + 2) % 8 < 4, which covers periods 6, 7, 0 and 1,
	 * hours 18 to 5. The day count is days since startDay plus one, padded to two characters.
	 */
	public void drawHeader(Graphics graphics) {
		if (!hideHud) {
			byte b = weather[0];
			if (b == 0 && (this.getTimePeriod() + 2) % 8 < 4) {
				b = 4;
			}

			gameGraphics.drawClip(graphics, imgWeather, 5, 1, GameConstants.orderTable[b] * 28, 0,
					28, 28, 20);
			Renderer.setColor(graphics, 16777215);
			gameGraphics.drawString(graphics,
					new StringBuffer()
							.append("第")
							.append(padNumber(
									this.daysSinceEpoch() - startDay + 1, 2))
							.append("天").toString(), 34, 9, 20);
			gameGraphics.drawString(graphics, GameConstants.menuLabels[currentMode * 2], 232, 9, 8);
		}
	}

	/**
	 * Draws background i with the horizontal pan i1 clamped to 0-120 and the vertical offset i2;
	 * when z1 is set, scene overlays follow. The default layout draws the variant chosen by
	 * wanderDir.
	 */
	public void drawBackground(Graphics graphics, int i, int i1, int i2, boolean z1) {
		if (i1 < 0) {
			i1 = 0;
		}
		if (i1 > 120) {
			i1 = 120;
		}
		switch (i) {
		case 0:
			gameGraphics.drawImage(graphics, bgImages2[0], 0, i2, 20);
			gameGraphics.drawImageTransformed(graphics, bgImages2[0], 120, i2, 2, 20);
			break;
		case 1:
			gameGraphics.drawImage(graphics, bgImages2[0], 0, i2, 20);
			break;
		case 3:
			for (int i3 = 0; i3 < 4; ++i3) {
				gameGraphics.drawImageTransformed(graphics, bgImages2[1], i3 * 101 - i1, i2,
						i3 % 2 == 0 ? 0 : 2, 20);
			}
			gameGraphics.drawImage(graphics, bgImages[0], -i1, i2, 20);
			gameGraphics.drawImage(graphics, bgImages2[0], 120 - i1, i2, 20);
			break;
		case 6:
			gameGraphics.drawImage(graphics, bgImages2[0], 0 - i1, i2, 20);
			gameGraphics.drawImageTransformed(graphics, bgImages2[0], 180 - i1, i2, 2, 20);
			break;
		case 9:
			gameGraphics.drawImage(graphics, bgImages2[0], 0 - i1, i2, 20);
			gameGraphics.drawImageTransformed(graphics, bgImages2[0], 180 - i1, i2, 2, 20);
			gameGraphics.drawImage(graphics, bgImages[0], 174 - i1, i2 + 7, 20);
			break;
		default:
			gameGraphics.drawImage(graphics, bgImages[wanderDir], -i1, i2, 20);
			gameGraphics.drawImage(graphics, bgImages2[wanderDir], 120 - i1, i2, 20);
			break;
		}

		if (z1) {
			// In scene 1, each set flag among 86-88 draws the shared image 20 pixels higher, and
			// flag 85 alternates between a pair of heart images every frame, switching pairs every
			// 6000 frames. In scene 3, the flag-83 sprite shows a fixed cell except during 10 of
			// every 80 frames, when it alternates cells every two frames.
			switch (i) {
			case 0: {
				if (animTimers[0] > 0) {
					gameGraphics.drawClip(graphics, sceneImages[0], 92, i2 + 33,
							56 * (animTimers[0] - 1), 0, 56, 35, 20);
				}
				Renderer.setColor(graphics, 140, 220, 240);
				int i3 = animTimers[1] % 36 + i2 + 33;
				gameGraphics.drawLine(graphics, 91, i3 - 1, 149, i3);
				break;
			}
			case 1: {
				int i3 = GameConstants.flagTable[this.getTimePeriod()];
				if (weather[0] > 0) {
					i3 = 3;
				}
				gameGraphics.drawImage(graphics, imgWindow[i3], 54, i2 + 39, 20);
				this.drawLight(graphics, GameScene.lightOffsetY);
				if (isBitSet(91)) {
					gameGraphics.drawImage(graphics, sceneImages[0], 32, i2 + 123, 20);
				}
				if (isBitSet(90)) {
					gameGraphics.drawClip(graphics, sceneImages[0], 0, i2 + 104, 50, 0,
							35, 20, 20);
					gameGraphics.drawClip(graphics, sceneImages[0], 13, i2 + 93,
							stepCount * 10, 0, 10, 20, 20);
				}
				if (isBitSet(89)) {
					gameGraphics.drawImage(graphics, sceneImages[1], 18, i2 + 113,
							20);
				}
				for (int i4 = 0; i4 < 3; ++i4) {
					if (isBitSet(86 + i4)) {
						gameGraphics.drawImage(graphics, sceneImages[0], 0,
								i2 + 100 - i4 * 20, 20);
					}
				}
				if (isBitSet(85)) {
					int i4 = game.frameCount / 6000 % 2 * 2 + game.frameCount % 2;
					gameGraphics.drawImage(graphics, imgsHeart[i4], 206, i2 + 75,
							20);
				}
				break;
			}
			case 3:
				this.drawRocket(graphics, i1, i2);
				if (isBitSet(83)) {
					int i3 = 38;
					if (game.frameCount / 10 % 8 == 0) {
						i3 = game.frameCount / 2 % 2 * 38;
					}
					gameGraphics.drawClip(graphics, sceneImages[1], 80 - i1, i2 + 120,
							i3, 0, 38, 38, 20);
				}
				break;
			case 7:
				if (isBitSet(92)) {
					gameGraphics.drawImage(graphics, sceneImages[0], 286 - i1,
							i2 + 96, 20);
				}
				break;
			case 8:
				if (sceneImages[0] != null) {
					for (int i3 = 0; i3 < 2; ++i3) {
						gameGraphics.drawImage(graphics, sceneImages[0],
								250 - i1 + i3 * 53, i2 + 6, 20);
					}
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * The sway value both moves the light right and narrows it, so at 40 only 6 pixels of width
	 * remain.
	 */
	public void drawLight(Graphics graphics, int i) {
		gameGraphics.drawClip(graphics, imgLight, 92 + sway, 55 + i, 0, 0,
				46 - sway, 93, 20);
	}

	/**
	 * Part 10 is always shown; parts 0-9 show when character flags 81-90 are set.
	 */
	public void drawRocket(Graphics graphics, int i, int i1) {
		int i2 = 1024;
		for (int i3 = 0; i3 < 10; ++i3) {
			if (isCharFlag(81 + i3)) {
				i2 |= 1 << i3;
			}
		}

		this.drawSpriteSetAt(graphics, 0, 305 - i, i1 + 122, false,
				i2);
	}

	/**
	 * Draws only when bit i of the fixed mask 0xeedc is set. Rain (2) and snow (3) tile 60-pixel
	 * columns over a 160-pixel band, drawn as two clips so the band wraps. Rain falls 9 pixels per
	 * frame; snow falls 4 while drifting sideways one pixel per frame.
	 */
	public void drawWeather(Graphics graphics, int i, int i1) {
		if ((0xeedc & 1 << i) != 0) {
			if (weather[0] == 2) {
				for (int i2 = 0; i2 < 360; i2 += 60) {
					int i3 = i2 - i1;
					if (i3 > -60 && i3 < 240) {
						int i4 = (game.frameCount * 9 + i2) % 160;
						gameGraphics.drawClip(graphics, imgRain, i3, 30 + i4, 0, 0, 60,
								160 - i4, 20);
						if (i4 > 0) {
							gameGraphics.drawClip(graphics, imgRain, i3, 30, 0,
									160 - i4, 60, i4, 20);
						}
					}
				}

			}
			if (weather[0] == 3) {
				for (int i2 = 0; i2 <= 360; i2 += 60) {
					int i3 = i2 - i1 - game.frameCount % 60;
					if (i3 > -60 && i3 < 240) {
						int i4 = game.frameCount * 4 % 160;
						gameGraphics.drawClip(graphics, imgSnow, i3, 30 + i4, 0, 0, 60,
								160 - i4, 20);
						if (i4 > 0) {
							gameGraphics.drawClip(graphics, imgSnow, i3, 30, 0,
									160 - i4, 60, i4, 20);
						}
					}
				}

			}
		}
	}

	public void drawFrameSimple(Graphics graphics, Image image, int i, int i1,
			int[] is) {
		this.drawFrameSimple(graphics, image, i, i1, is, null, 0);
	}

	/**
	 * Entries encode kind * 10 + icon. Kind 0 draws a 32-pixel icon cell, or image1 for icon i2;
	 * kinds 1 and 2 draw a 19-pixel separator, with kind 2 mirrored. The row is centred on x 120,
	 * so {3, 10, 5} is 83 pixels wide and starts at 79. Entry i gets a red frame when i1 is 0.
	 */
	public void drawFrameSimple(Graphics graphics, Image image, int i, int i1,
			int[] is, Image image1, int i2) {
		int length = is.length;
		int i3 = 0;
		for (int i4 = 0; i4 < length; ++i4) {
			i3 += is[i4] / 10 == 0 ? 32 : 19;
		}

		int i4 = 120 - i3 / 2;
		int i5 = 201 + i1;
		int i6 = image.getWidth() / 32;
		int i7 = i4;
		for (int i8 = 0; i8 < length; ++i8) {
			int i9 = is[i8] / 10;
			int i10 = is[i8] % 10;
			int i11 = i10 % i6 * 32;
			int i12 = i10 / i6 * 32;
			if (i == i8 && i1 == 0) {
				Renderer.setColor(graphics, 16711680);
				gameGraphics.drawRect(graphics, i7, i5, i9 == 0 ? 32 : 19, 32,
						20);
			}
			switch (i9) {
			case 0:
				if (image1 != null && i2 == i10) {
					gameGraphics.drawImage(graphics, image1, i7, i5, 20);
				} else {
					gameGraphics.drawClip(graphics, image, i7, i5, i11, i12, 32, 32, 20);
				}
				i7 += 32;
				break;
			case 1:
				gameGraphics.drawClip(graphics, image, i7, i5, i6 * 32, 0, 19, 32,
						20);
				i7 += 19;
				break;
			case 2:
				gameGraphics.drawRegion(graphics, image, i6 * 32, 0, 19, 32, 2, i7, i5,
						20);
				i7 += 19;
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Icons are 16-pixel cells, nine per row, so icon 15 is at (96, 16).
	 */
	public void drawSymbol(Graphics graphics, int i, int i1, int i2,
			boolean z1) {
		if (!z1) {
			gameGraphics.drawClip(graphics, imgIcons, i1, i2, i % 9 * 16, i / 9 * 16,
					16, 16, 20);
		} else {
			gameGraphics.drawRegion(graphics, imgIcons, i % 9 * 16, i / 9 * 16, 16, 16, 2,
					i1, i2, 20);
		}
	}

	public void drawFrame(Graphics graphics, int i, int i1, int i2, int i3,
			int i4, int i5) {
		int[] is = new int[12];
		is[0] = 1;
		is[1] = 1;
		is[2] = 0;
		is[3] = i2 * 8 + 1;
		is[4] = 1;
		is[5] = 0;
		is[6] = i2 * 8 + 1;
		is[7] = i3 * 8 + 1;
		is[8] = 0;
		is[9] = 1;
		is[10] = i3 * 8 + 1;
		is[11] = 0;
		int[] is1 = new int[1];
		is1[0] = i4;
	}

	/**
	 * Java masks an int shift count to its low 5 bits, so in these int-based helpers flags 32 and
	 * up alias flags 0-31.
	 */
	public static boolean isFlagSet(int i) {
		return (eventBits & 1 << i) != 0;
	}

	public static void setFlag(int i) {
		eventBits |= 1 << i;
	}

	public static boolean isUnlocked(int i) {
		return (unlockBits & 1L << i) != 0L;
	}

	public static void unlock(int i) {
		unlockBits |= 1L << i;
	}

	public static int countUnlocked() {
		int i = 0;
		for (int i1 = 0; i1 < 64; ++i1) {
			if (isUnlocked(i1)) {
				++i;
			}
		}

		return i;
	}

	public static boolean isItemSet(int i) {
		return (itemBits & 1 << i) != 0;
	}

	public static void setItem(int i) {
		itemBits |= 1 << i;
	}

	public static void clearItem(int i) {
		itemBits &= ~(1 << i);
	}

	/**
	 * Night mode is stored per mode in itemBits, at bit currentMode + 16.
	 */
	public static boolean isNightMode() {
		return isItemSet(currentMode + 16);
	}

	public static void setNightMode(boolean on) {
		if (on) {
			setItem(currentMode + 16);
		} else {
			clearItem(currentMode + 16);
		}
	}

	/**
	 * Flag i lives in word i / 32 at bit i % 32, so flag 95 is bit 31 of flagArray[2]; valid flags
	 * are 0-127.
	 */
	public static boolean isBitSet(int i) {
		return (flagArray[i / 32] & 1 << i % 32) != 0;
	}

	public static void setBitSet(int i) {
		flagArray[i / 32] |= 1 << i % 32;
	}

	public static void clearBitSet(int i) {
		flagArray[i / 32] &= ~(1 << i % 32);
	}

	public static void clearLowFlags() {
		for (int i = 0; i < 16; ++i) {
			flagArray[i / 32] &= ~(1 << i % 32);
		}

	}

	/**
	 * Also resets stepCount.
	 */
	public static void clearHighFlags() {
		for (int i = 16; i < 96; ++i) {
			flagArray[i / 32] &= ~(1 << i % 32);
		}

		stepCount = 0;
	}

	/**
	 * stepCount is a byte, so a sum over 127 wraps negative and is then set to 0 here.
	 */
	public void addStep(int i) {
		stepCount += i;
		if (stepCount < 0) {
			stepCount = 0;
		}
	}

	/**
	 * Finds the first category whose upper step exceeds i and renumbers the id within it, adding
	 * 100 per category, so an id in category 2 becomes 200 + (i - levelSteps[2]). Ids beyond the
	 * last step come back unchanged.
	 */
	public static int itemImageNumber(int i) {
		for (int i1 = 0; i1 < 4; ++i1) {
			if (i < GameConstants.levelSteps[i1 + 1]) {
				return i - GameConstants.levelSteps[i1] + i1 * 100;
			}
		}

		return i;
	}

	public static int itemTypeOf(int i) {
		int i1 = 0;
		if (i >= GameConstants.levelSteps[1]) {
			i1 = 1;
		}
		if (i >= GameConstants.levelSteps[2]) {
			i1 = 2;
		}
		if (i >= GameConstants.levelSteps[3]) {
			i1 = 3;
		}
		return i1;
	}

	public static boolean isCharFlag(int i) {
		return (charFlags[i / 32] & 1 << i % 32) != 0;
	}

	/**
	 * Counts each of characters 81-90 in flagByte the first time it is set; the check runs before
	 * the bit is set, so repeats are not counted.
	 */
	public static void setCharSeen(int i) {
		if (i >= 81 && i <= 90 && !isCharFlag(i)) {
			++flagByte;
		}
		charFlags[i / 32] |= 1 << i % 32;
		charSeen[i / 32] |= 1 << i % 32;
	}

	public static void clearCharFlag(int i) {
		charFlags[i / 32] &= ~(1 << i % 32);
	}

	public static boolean isCharSeen(int i) {
		return (charSeen[i / 32] & 1 << i % 32) != 0;
	}

	/**
	 * The index is taken modulo 32.
	 */
	public static boolean isDayFlag(int i) {
		return (flagBits & 1 << i % 32) != 0;
	}

	public static void setDayFlag(int i) {
		flagBits |= 1 << i % 32;
	}

	public static void clearDayFlag(int i) {
		flagBits &= ~(1 << i % 32);
	}

	/**
	 * These helpers use only is[0], so the index must be 0-31.
	 */
	public static boolean hasBit(int[] is, int i) {
		return (is[0] & 1 << i) != 0;
	}

	public static void setBit(int[] is, int i) {
		is[0] |= 1 << i;
	}

	public static void clearBit(int[] is, int i) {
		is[0] &= ~(1 << i);
	}

	public static boolean isBitLong(int i) {
		return (clearBits & 1 << i) != 0L;
	}

	public static void setBitLong(int i) {
		clearBits |= (long) (1 << i);
	}

	public static void clearBitLong(int i) {
		clearBits &= (long) ~(1 << i);
	}

	public static boolean isEventBit(int i) {
		return (rewardBits & 1 << i) != 0;
	}

	public static void setEventBit(int i) {
		rewardBits |= 1 << i;
	}

	public static void clearEventBit(int i) {
		rewardBits &= ~(1 << i);
	}

	/**
	 * Example: 0x23 is step 3, level 2; advanceStep turns it into 0x24, and advanceLevel then into
	 * 0x34.
	 */
	public static int getStateStep() {
		return stateByte & 7;
	}

	public static void advanceStep() {
		stateByte = (byte) ((stateByte & 7) + 1 | stateByte & 0x70);
	}

	public static int getLevel() {
		return (stateByte & 0x70) >> 4;
	}

	public static void advanceLevel() {
		stateByte = (byte) (stateByte & 7 | (stateByte & 0x70) + 16);
	}

	/**
	 * Counts the times a visit went on to play together.
	 */
	public static void addPlayCount() {
		++extraCount;
	}

	public static boolean canAfford(int i) {
		return i <= money;
	}

	/**
	 * The balance is clamped to 0-99999.
	 */
	public static void addMoney(int i) {
		money += i;
		if (money < 0) {
			money = 0;
		}
		if (money > 99999) {
			money = 99999;
		}
	}

	/**
	 * The month picks a season: March-May 0, June-August 1, September-November 2,
	 * December-February 3. The season selects four percentages in spawnTable, which are summed as
	 * a running total; January gives (1 - 3 + 12) % 12 / 3 = 3, which starts at entry 12. The
	 * first weather whose running total exceeds the roll wins, and rolls beyond the total give 0.
	 */
	public byte randomWeather() {
		int roll = randomInt(100);
		int i = 0;
		int i1 = ((this.getMonth() - 3) + 12) % 12 / 3 * 4;
		for (int i2 = 0; i2 < 4; ++i2) {
			i += GameConstants.spawnTable[i1 + i2];
			if (roll < i) {
				return (byte) i2;
			}
		}

		return 0;
	}

	/**
	 * On the next consecutive day, tomorrow's weather shifts into today and a new forecast is
	 * rolled. A longer gap rolls both values. The same day or an earlier clock keeps the weather
	 * but still records the day.
	 */
	public void advanceDay() {
		int dayNow = this.daysSinceEpoch();
		if (dayNow == lastDay + 1) {
			weather[0] = weather[1];
			weather[1] = this.randomWeather();
		} else if (dayNow > lastDay) {
			weather[0] = this.randomWeather();
			weather[1] = this.randomWeather();
		}
		lastDay = dayNow;
	}

	/**
	 * Returns the live row, not a copy, so writes change the room.
	 */
	public static int[] getItemSlots() {
		return roomData[currentRs - 1];
	}

	/**
	 * Slot 4 counts to 251 and then moves slot 3 one step toward 5. Slot 2 counts to the room's
	 * threshold and then rerolls slot 1: 0 when the roll is under the first probability, 2 when it
	 * falls in the top share given by the third, otherwise 1. The row is slot 3 / 2 * 3, so level
	 * 7 uses entries 9-11.
	 */
	public void tickRoom() {
		int[] is = getItemSlots();
		++is[4];
		if (is[4] > 250) {
			is[4] = 0;
			if (is[3] != 5) {
				is[3] += is[3] < 5 ? 1 : -1;
			}
		}
		++is[2];
		int i = GameConstants.stageTable[currentRs - 1][2];
		int i1 = GameConstants.thresholds[i];
		if (is[2] > i1) {
			is[2] = 0;
			int roll = randomInt(100);
			int i2 = is[3] / 2 * 3;
			is[1] = 1;
			if (roll < GameConstants.probabilityTable[i2 + 0]) {
				is[1] = 0;
			}
			if (roll >= 100 - GameConstants.probabilityTable[i2 + 2]) {
				is[1] = 2;
			}
			this.setKindByItem(0, currentRs);
			Log.debug(new StringBuffer().append("chgTem:").append(is[1]).toString());
		}
	}

	public void adjustTemperLevel(int i) {
		int[] is = getItemSlots();
		is[3] += i;
		if (is[3] < 0) {
			is[3] = 0;
		}
		if (is[3] > 9) {
			is[3] = 9;
		}
	}

	/**
	 * Restarts the slot-2 counter. States 0-2 shift by i and are clamped; states 3-7 snap to 1 for
	 * i >= 0 or 2 otherwise; 8 and up stay unchanged.
	 */
	public void setBalance(int i) {
		int[] is = getItemSlots();
		is[2] = 0;
		if (is[1] < 8) {
			if (is[1] <= 2) {
				is[1] += i;
				if (is[1] < 0) {
					is[1] = 0;
				}
				if (is[1] > 2) {
					is[1] = 2;
				}
			} else {
				is[1] = i >= 0 ? 1 : 2;
			}
		}
	}

	public void addMood(int i) {
		this.addMoodFlag(i, false);
	}

	/**
	 * With z1, state 0 adds 4 and state 2 subtracts 4, so -30 becomes -34 in state 2. The value is
	 * clamped to 0-1000, and the hour is stamped whenever it stays above 0.
	 */
	public void addMoodFlag(int i, boolean z1) {
		int[] is = getItemSlots();
		if (z1) {
			switch (is[1]) {
			case 0:
				i += 4;
				break;
			case 2:
				i -= 4;
				break;
			default:
				break;
			}

		}
		is[5] += i;
		if (is[5] < 0) {
			is[5] = 0;
		}
		if (is[5] > 1000) {
			is[5] = 1000;
		}
		if (is[5] > 0) {
			is[6] = this.hoursSinceEpoch();
		}
	}

	/**
	 * Collects indices 0 to i-1 whose bit is clear and picks one at random; returns -1 when all
	 * are used.
	 */
	public int pickFreeIndex(int[] is, int i) {
		int[] is1 = new int[i];
		int i1 = 0;
		for (int i2 = 0; i2 < i; ++i2) {
			if (!isIndexUsed(is, i2)) {
				is1[i1] = i2;
				++i1;
			}
		}

		if (i1 > 0) {
			return is1[randomInt(i1)];
		}
		return -1;
	}

	public static boolean isIndexUsed(int[] is, int i) {
		return (is[i / 32] & 1 << i % 32) != 0;
	}

	public static void markIndexUsed(int[] is, int i) {
		is[i / 32] |= 1 << i % 32;
	}

	public static void clearArray(int[] is) {
		for (int i = 0; i < is.length; ++i) {
			is[i] = 0;
		}

	}

	/**
	 * Splits on real newlines and on the two characters backslash-n. A single trailing empty line
	 * is dropped, so "ab\ncd\n" gives two lines, while "" gives one empty line. More than 64 lines
	 * overflow the array.
	 */
	public static String[] splitLines(String s) {
		String[] ss = new String[64];
		int i = 0;
		ss[i] = "";
		for (int i1 = 0; i1 < s.length(); ++i1) {
			String s1 = s.substring(i1);
			if (s1.startsWith("\n")) {
				++i;
				ss[i] = "";
			} else if (s1.startsWith("\\n")) {
				++i;
				ss[i] = "";
				++i1;
			} else {
				ss[i] = new StringBuffer().append(ss[i])
						.append(s1.substring(0, 1)).toString();
			}
		}

		if (ss[i].length() == 0 && i > 0) {
			--i;
		}
		String[] ss1 = new String[i + 1];
		for (int i1 = 0; i1 < i + 1; ++i1) {
			ss1[i1] = ss[i1];
		}

		return ss1;
	}

	/**
	 * Expands a message. "&nn" sets pendingSymbol and is removed; parameter tokens become
	 * messageParams entries and number tokens become messageNums values. Each token is treated as
	 * two characters long by the single extra skip. A non-numeric "&" pair throws
	 * NumberFormatException to the caller.
	 */
	public static String parseMessage(String s) {
		String s1 = "";
		pendingSymbol = -1;
		for (int i = 0; i < s.length(); ++i) {
			String s2 = s.substring(i);
			if (s2.startsWith("&")) {
				pendingSymbol = Integer.parseInt(s2.substring(1, 3));
				i += 2;
			} else {
				int param = findParamToken(s2);
				if (param >= 0) {
					s1 = new StringBuffer().append(s1).append(messageParams[param])
							.toString();
					++i;
				} else {
					int num = findNumberToken(s2);
					if (num >= 0) {
						if (num == 0) {
							s1 = new StringBuffer().append(s1)
									.append(messageNums[num]).toString();
						} else {
							s1 = new StringBuffer()
									.append(s1)
									.append(toFullWidthDigits(String
											.valueOf(messageNums[num]))).toString();
						}
						++i;
					} else {
						s1 = new StringBuffer().append(s1).append(s2.substring(0, 1))
								.toString();
					}
				}
			}
		}

		return s1;
	}

	private static int findParamToken(String s) {
		for (int i = 0; i < 15; ++i) {
			if (s.startsWith(GameConstants.iconKeys[i])) {
				return i;
			}
		}

		return -1;
	}

	private static int findNumberToken(String s) {
		for (int i = 0; i < 8; ++i) {
			if (s.startsWith(GameConstants.sceneKeys[i])) {
				return i;
			}
		}

		return -1;
	}

	public static void setMpVarRS() {
		setMpVarRS(currentRs - 1);
	}

	/**
	 * Fills the parameters for room i (zero-based): its name, one of two fixed words chosen by bit
	 * i of the fixed mask 0x6c1, six strings from itemSlots starting at i * 6, and today's weather
	 * name. Slot 4 copies slot 9, which the loop has just refreshed, until the room's slot 5
	 * reaches 500, and then uses the player's name.
	 */
	public static void setMpVarRS(int i) {
		Log.debug(new StringBuffer().append("setMpVarRS:").append(i).toString());
		messageParams[5] = GameConstants.nameSlots[i];
		messageParams[7] = (0x6c1 & 1 << i) == 0 ? "男" : "女";
		int i1 = i * 6;
		for (int i2 = 8; i2 < 14; ++i2) {
			messageParams[i2] = GameConstants.itemSlots[i1];
			++i1;
		}

		messageParams[4] = roomData[i][5] < 500 ? messageParams[9] : playerName;
		messageParams[14] = GameConstants.weatherNames[weather[0]];
	}

	/**
	 * Uses the same layout for neighbour i, with the word chosen by spriteTable[i][1] and six
	 * strings from listLines at row spriteTable[i][0]; slot 4 is left as it was.
	 */
	public static void setMpVarNo(int i) {
		Log.debug(new StringBuffer().append("setMpVarNo:").append(i).toString());
		messageParams[5] = GameConstants.nameSlots[currentRs - 1];
		messageParams[6] = GameConstants.dialogLines[i];
		messageParams[7] = GameConstants.spriteTable[i][1] == 0 ? "男" : "女";
		int i1 = GameConstants.spriteTable[i][0] * 6;
		for (int i2 = 8; i2 < 14; ++i2) {
			messageParams[i2] = GameConstants.listLines[i1];
			++i1;
		}

		messageParams[14] = GameConstants.weatherNames[weather[0]];
	}

	/**
	 * Rewinds paging to the start of the text; nextText or nextTextBreak then reveal it.
	 */
	public static void setMessage(String text) {
		messageText = text;
		messageStart = 0;
		messageEnd = 0;
		messageBreak = false;
	}

	/**
	 * Reveals one more character per call, returning the page so far. When the cursor passes a
	 * "%p", the page up to it is returned as finished and the next page starts after the marker.
	 * For "ab%pcd", successive calls give "", "a", "ab", "ab" (break), "", "c", then "cd" with the
	 * text ended.
	 */
	public static String nextText() {
		String s = messageText.substring(messageStart);
		messageBreak = false;
		if (messageEnd >= 0) {
			if (messageEnd < messageText.length()) {
				if (messageEnd > 0
						&& messageText.substring(messageEnd - 1).startsWith(
								"%p")) {
					String s1 = messageText.substring(messageStart,
							messageEnd - 1);
					messageStart = messageEnd + 1;
					messageEnd = messageStart;
					messageBreak = true;
					return s1;
				}
				s = messageText.substring(messageStart, messageEnd);
				++messageEnd;
			} else {
				messageEnd = -1;
			}

		}
		return s;
	}

	public static boolean textBreak() {
		return messageBreak;
	}

	public static boolean textEnded() {
		return messageEnd < 0;
	}

	/**
	 * Jumps to the end of the current page. It scans from just behind the cursor for "%p", returns
	 * the whole page, and starts the next page after the marker; with no marker left it returns
	 * the rest and ends the text.
	 */
	public static String nextTextBreak() {
		int i = messageEnd;
		if (i >= 0) {
			if (i > 0) {
				--i;
			}

			for (; i < messageText.length(); ++i) {
				if (messageText.substring(i).startsWith("%p")) {
					String s = messageText.substring(messageStart, i);
					messageStart = i + 2;
					messageEnd = messageStart;
					messageBreak = true;
					return s;
				}
			}
		}
		messageEnd = -1;
		return messageText.substring(messageStart);
	}

	public void setTextAndReset(String s) {
		setMessage(parseMessage(s));
		waitingKey = false;
		textPending = false;
	}

	public boolean advanceTextInput(int nextSelection) {
		return this.advanceText(nextSelection, true);
	}

	/**
	 * Per-frame text driver that returns true once the text has ended; nothing moves until the
	 * screen transition is done. A trigger is the key bit 0x10000, or, when fast-forwarding, more
	 * than 20 frames spent waiting at a page end. A trigger after the text has ended clears it if
	 * asked and sets selection. A trigger while a page is still revealing completes the page at
	 * once. A trigger while waiting at a break releases the wait so the next page starts. Without
	 * a trigger, one more character appears.
	 */
	public boolean advanceText(int nextSelection, boolean clearWhenDone) {
		textPending = false;
		if (isTransitionDone()) {
			int i = 0;
			if (fastForward) {
				if (textEnded() || waitingKey) {
					++holdCounter;
					if (holdCounter > 20) {
						i = 1;
						holdCounter = 0;
					}
				} else {
					holdCounter = 0;
				}
			} else {
				if ((game.keys & 0x10000) != 0) {
					i = 1;
				}
				holdCounter = 0;
			}
			if (i != 0) {
				if (textEnded()) {
					if (clearWhenDone) {
						currentText = null;
					}
					this.selection = nextSelection;
					return true;
				}
				if (!waitingKey) {
					currentText = nextTextBreak();
					if (textBreak()) {
						waitingKey = true;
					}
					return textEnded();
				}
				waitingKey = false;
			}
			if (!waitingKey) {
				currentText = nextText();
			}
			if (textBreak()) {
				waitingKey = true;
			}
		}
		// textPending marks that the reader now waits, either at a break or at the end.
		textPending = textEnded() || textBreak();
		return textEnded();
	}

	public boolean setFastForward(boolean z1) {
		fastForward = z1;
		return z1;
	}

	public boolean isTextPending() {
		return textPending && !fastForward;
	}

	/**
	 * Maps ASCII digits onto the full-width forms U+FF10-U+FF19, so "42" becomes "４２"; other
	 * characters pass through.
	 */
	public static String toFullWidthDigits(String s) {
		StringBuffer buffer = new StringBuffer(s);
		for (int i = 0; i < s.length(); ++i) {
			char charAt = s.charAt(i);
			if (charAt >= '0' && charAt <= '9') {
				buffer.setCharAt(i, (char) (charAt - 48 + 65296));
			}
		}

		return buffer.toString();
	}

	/**
	 * Pads with the ideographic space U+3000.
	 */
	public static String padNumber(int i, int i1) {
		return formatPadded(i, i1, "　");
	}

	/**
	 * Negative values print as 0. Digits come from digitStrings, lowest first, and the result is
	 * left-padded with s until its length reaches i1.
	 */
	private static String formatPadded(int i, int i1, String s) {
		String s1 = "";
		if (i <= 0) {
			i = 0;
		}
		do {
			s1 = new StringBuffer().append(GameConstants.digitStrings[i % 10]).append(s1).toString();
			i /= 10;
		} while (i != 0);
		for (; i1 > s1.length(); s1 = new StringBuffer().append(s).append(s1)
				.toString()) {
		}
		return s1;
	}

	/**
	 * A minimal printf: each "%" takes the next of up to three arguments and supports an optional
	 * 0 flag and a width before "d". formatText("bg%02db_%1d", 4, 2) gives "bg04b_2", and a width
	 * of 1 adds no padding. A conversion other than d consumes an argument but prints nothing, and
	 * a "%" at the end of s throws StringIndexOutOfBoundsException.
	 */
	public static String formatText(String s, int i, int i1, int i2) {
		formatBuffer = "";
		int i3 = 0;
		int i4 = 0;
		for (int i5 = 0; i5 < s.length(); ++i5) {
			String s1 = s.substring(i5, i5 + 1);
			if (s1.equals("%")) {
				switch (i4) {
				case 0:
					i3 = i;
					break;
				case 1:
					i3 = i1;
					break;
				case 2:
					i3 = i2;
					break;
				default:
					break;
				}

				++i4;
				boolean flag = false;
				int i7 = 1;
				++i5;
				String s2 = s.substring(i5, i5 + 1);
				if (s2.equals("0")) {
					flag = true;
					++i5;
					s2 = s.substring(i5, i5 + 1);
				}
				for (int i8 = 1; i8 < 10; ++i8) {
					if (s2.equals(String.valueOf(i8))) {
						i7 = i8;
						++i5;
						s2 = s.substring(i5, i5 + 1);
					}
				}

				if (s2.equals("d")) {
					String s3 = String.valueOf(i3);
					int i8 = i7 - s3.length();
					if (i8 > 0) {
						for (int i9 = 0; i9 < i8; ++i9) {
							s3 = new StringBuffer().append(flag ? "0" : " ")
									.append(s3).toString();
						}
					}
					formatBuffer = new StringBuffer().append(formatBuffer)
							.append(s3).toString();
				}
			} else {
				formatBuffer = new StringBuffer().append(formatBuffer)
						.append(s1).toString();
			}
		}

		return formatBuffer;
	}

	public static String formatText(String s, int i, int i1) {
		return formatText(s, i, i1, 0);
	}

	public static String formatText(String s, int i) {
		return formatText(s, i, 0, 0);
	}

	/**
	 * Clears the sign bit so the result lies in 0 to i-1; an i of 0 throws ArithmeticException.
	 */
	public static int randomInt(int i) {
		return (random.nextInt() & Integer.MAX_VALUE) % i;
	}

	public void fillIdentity(int[] is) {
		for (int i = 0; i < is.length; ++i) {
			is[i] = i;
		}

	}

	public void shuffleArray(int[] is) {
		this.shuffleSwap(is, is.length);
	}

	/**
	 * Performs 64 swaps, visiting positions 0 to i-1 in turn and exchanging each with a random
	 * one.
	 */
	public void shuffleSwap(int[] is, int i) {
		for (int i1 = 0; i1 < 64; ++i1) {
			int i2 = i1 % i;
			int j = randomInt(i);
			int i3 = is[i2];
			is[i2] = is[j];
			is[j] = i3;
		}
	}

	/**
	 * Selection sort on a copy: is1 receives the original indices in order of descending value,
	 * with ties keeping the lower index first, so {3, 9, 5} gives {1, 2, 0}. is1 must be at least
	 * as long as is.
	 */
	public void sortByValue(int[] is, int[] is1) {
		int[] is2 = new int[is.length];
		for (int i = 0; i < is2.length; ++i) {
			is2[i] = is[i];
		}
		this.fillIdentity(is1);
		for (int i = 0; i < is2.length - 1; ++i) {
			int i1 = is2[i];
			int i2 = i;
			for (int i3 = i + 1; i3 < is2.length; ++i3) {
				if (i1 < is2[i3]) {
					i1 = is2[i3];
					i2 = i3;
				}
			}

			int i3 = is2[i];
			is2[i] = is2[i2];
			is2[i2] = i3;
			int i4 = is1[i];
			is1[i] = is1[i2];
			is1[i2] = i4;
		}
	}

	public void moveCursor(int i) {
		cursor = this.moveSelection(i, cursor);
	}

	/**
	 * Up (0x1000) and down (0x8000) wrap around i entries, so with 4 entries, up from 0 gives 3.
	 * Sound effect 2 is requested on any change. When both keys are held, down undoes up.
	 */
	public int moveSelection(int i, int i1) {
		int i2 = i1;
		if ((game.keys & 0x1000) != 0) {
			i1 = (i1 + i - 1) % i;
		}
		if ((game.keys & 0x8000) != 0) {
			i1 = (i1 + i + 1) % i;
		}
		if (i1 != i2) {
			playSe(2);
		}
		return i1;
	}

	/**
	 * Uses the same keys without wrapping or sound, keeping the value within 0 to i-1.
	 */
	public int clampSelectionSilently(int i, int i1) {
		if ((game.keys & 0x1000) != 0 && i1 > 0) {
			--i1;
		}
		if ((game.keys & 0x8000) != 0 && i1 < i - 1) {
			++i1;
		}
		return i1;
	}

	public int clampSelection(int i, int i1) {
		int i2 = i1;
		if ((game.keys & 0x1000) != 0 && i1 > 0) {
			--i1;
		}
		if ((game.keys & 0x8000) != 0 && i1 < i - 1) {
			++i1;
		}
		if (i1 != i2) {
			playSe(2);
		}
		return i1;
	}

	public void moveCursorHorizontal(int i) {
		cursor = this.moveSelectionHorizontal(i, cursor);
	}

	/**
	 * Left (0x2000) and right (0x4000) counterpart of moveSelection, with the same wrapping.
	 */
	public int moveSelectionHorizontal(int i, int i1) {
		int i2 = i1;
		if ((game.keys & 0x2000) != 0) {
			i1 = (i1 + i - 1) % i;
		}
		if ((game.keys & 0x4000) != 0) {
			i1 = (i1 + i + 1) % i;
		}
		if (i1 != i2) {
			playSe(2);
		}
		return i1;
	}

	/**
	 * Returns 1 for up and 2 for down; down wins when both are held.
	 */
	public int keyDirVertical() {
		int i = 0;
		if ((game.keys & 0x1000) != 0) {
			i = 1;
		}
		if ((game.keys & 0x8000) != 0) {
			i = 2;
		}
		return i;
	}

	public int keyDirHorizontal() {
		int i = 0;
		if ((game.keys & 0x2000) != 0) {
			i = 1;
		}
		if ((game.keys & 0x4000) != 0) {
			i = 2;
		}
		return i;
	}

	/**
	 * Moves a window of i2 rows starting at i so that index i1 is inside it: with a window of 5
	 * starting at 0, index 7 moves the start to 3.
	 */
	public int keepInWindow(int i, int i1, int i2) {
		if (i > i1) {
			i = i1;
		}
		if (i + (i2 - 1) < i1) {
			i = i1 - (i2 - 1);
		}
		return i;
	}

	/**
	 * Slides the menu 12 per frame between 0 and 48. A pending selection change slides it out,
	 * swaps in the requested values at 48, and slides it back in. At 0 the menu closes and the
	 * soft-key labels are set from menuSel. While moving it only slides out; otherwise it slides
	 * back to 0.
	 */
	public void tickFade() {
		if (moving) {
			if (scrollOffset < 48) {
				scrollOffset += 12;
			}
		} else if (menuOpen) {
			if (menuSel != menuSel2 || menuFlag != menuFlag2) {
				if (scrollOffset < 48) {
					scrollOffset += 12;
				} else {
					menuSel = menuSel2;
					menuFlag = menuFlag2;
				}
			} else if (scrollOffset > 0) {
				scrollOffset -= 12;
			} else {
				menuOpen = false;
				if (menuSel) {
					game.setMessage("返回", " ");
				} else {
					game.setMessage("保存", "設定");
				}
			}
		} else if (scrollOffset > 0) {
			scrollOffset -= 12;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}
	}

	public int[] currentChoices() {
		return this.getChoiceIds(menuFlag);
	}

	public int[] getChoiceIds(boolean z1) {
		return choiceIds[z1 ? 1 : 0];
	}

	public int getChoiceCount(boolean z1) {
		return choiceIds[z1 ? 1 : 0].length;
	}

	public int getChoiceValue(boolean z1, int i) {
		return choiceValues[z1 ? 1 : 0][i];
	}

	/**
	 * Builds the two option lists from transitionTable for the current mode; each value is the
	 * entry's position, plus 10 for the second list. In modes above 1, each list gains an extra
	 * entry with value -1: id 20 is appended to the first list and id 10 prepended to the second.
	 * tempChoices holds at most 32 entries per list.
	 */
	public void buildChoices() {
		menuSel = false;
		moving = false;
		for (int i = 0; i < 2; ++i) {
			int[] is = GameConstants.transitionTable[currentMode * 2 + i];
			int i1 = 0;
			for (int i2 = 0; i2 < is.length; ++i2) {
				int i3 = i2 + i * 10;
				tempChoices[0][i1] = is[i2];
				tempChoices[1][i1] = i3;
				++i1;
			}

			if (currentMode <= 1) {
				choiceIds[i] = new int[i1];
				choiceValues[i] = new int[i1];
				for (int i2 = 0; i2 < i1; ++i2) {
					choiceIds[i][i2] = tempChoices[0][i2];
					choiceValues[i][i2] = tempChoices[1][i2];
				}

			} else {
				choiceIds[i] = new int[i1 + 1];
				choiceValues[i] = new int[i1 + 1];
				if (i == 0) {
					for (int i2 = 0; i2 < i1; ++i2) {
						choiceIds[i][i2] = tempChoices[0][i2];
						choiceValues[i][i2] = tempChoices[1][i2];
					}

					choiceIds[i][i1] = 20;
					choiceValues[i][i1] = -1;
				} else {
					choiceIds[i][0] = 10;
					choiceValues[i][0] = -1;
					for (int i2 = 0; i2 < i1; ++i2) {
						choiceIds[i][i2 + 1] = tempChoices[0][i2];
						choiceValues[i][i2 + 1] = tempChoices[1][i2];
					}
				}
			}
		}
	}

	/**
	 * The edge entry is 0 in night mode and the last entry of the first list otherwise.
	 */
	public int lastChoice() {
		return isNightMode() ? 0 : this.getChoiceCount(false) - 1;
	}

	public boolean isLastChoice(int i) {
		return i == (menuFlag ? 0 : this.getChoiceCount(false) - 1);
	}

	/**
	 * Requests a menu change; tickFade applies menuSel2 and menuFlag2 after sliding the menu out.
	 */
	public void startEvent(boolean targetSel, int cursorIndex) {
		game.setMessage(" ", " ");
		menuOpen = true;
		menuSel2 = targetSel;
		menuFlag2 = isNightMode();
		this.cursor = cursorIndex;
	}

	/**
	 * Picks the opening line of a talk. In mode 1 each call adds to hourTicks; from the fourth
	 * call the alternative event has a chance of 64 percent plus 12 per extra call (76 at the
	 * fifth), unless slot 1 is 2 or more or flag 95 is set. Without the event the line follows
	 * slot 1, with 9 read as 8 and flag 95 forcing 9; with it the room's mood drops and kind 5 is
	 * shown. Modes from 3 index nine lines per room.
	 */
	public void startTalk() {
		setMpVarRS();
		playSe(0);
		game.setMessage(" ", " ");
		currentCaption = null;
		String s1;
		if (currentMode == 0) {
			s1 = menuTexts[33];
		} else if (currentMode == 1) {
			++hourTicks;
			int i = 0;
			if (hourTicks >= 4) {
				int i1 = 64 + (hourTicks - 4) * 12;
				i = randomInt(100) < i1 ? 1 : 0;
			}
			int i1 = getItemSlots()[1];
			if (i1 >= 2 || isBitSet(95)) {
				i = 0;
			}
			if (i == 0) {
				if (bonusCount <= 3) {
					this.adjustTemperLevel(2);
				}
				if (i1 == 9) {
					i1 = 8;
				}
				if (isBitSet(95)) {
					i1 = 9;
				}
				s1 = eventTexts[0][i1];
			} else {
				this.addMoodFlag(-30, true);
				this.setBalance(2);
				this.setKind(0, 5);
				currentCaption = GameConstants.nameSlots[currentRs - 1];
				highlightIndex = 0;
				s1 = menuTexts[80];
			}
		} else {
			currentCaption = GameConstants.nameSlots[currentRs - 1];
			highlightIndex = 0;
			s1 = eventTexts[1][(currentRs - 1) * 9 + (currentMode - 3)];
		}
		this.setTextAndReset(s1);
	}

	/**
	 * Starts a new ModeGame according to which third of the hour the minute falls in: minutes
	 * 0-19, 20-39 and 40-59 pass 1, 2 and 5. The state step advances unless slot 1 is 4, and
	 * person 0 returns to animation 0. Returns that third as 0-2.
	 */
	public int finishTalk() {
		playSe(0);
		game.setMessage(" ", " ");
		int i = this.getMinute() / 20;
		switch (i) {
		case 0:
			this.addTaskWithPriority(new ModeGame(), 16384, 1);
			break;
		case 1:
			this.addTaskWithPriority(new ModeGame(), 16384, 2);
			break;
		case 2:
			this.addTaskWithPriority(new ModeGame(), 16384, 5);
			break;
		default:
			break;
		}
		if (getItemSlots()[1] != 4) {
			advanceStep();
		}
		this.setSlotLayer(0);
		moving = true;
		loaded = false;
		return i;
	}

	/**
	 * Switches to mode i by adding its task, then rolls the weather forward and marks this task
	 * for removal, which runTasks performs after the current update.
	 */
	public void setStateNext(int i) {
		currentMode = (byte) i;
		switch (i) {
		case 0:
			this.addTaskWithPriority(new GameScene(), 16384, 3);
			break;
		case 1:
			this.addTaskWithPriority(new GameScene(), 16384, 1);
			break;
		case 2:
			this.addTaskWithPriority(new ModeGame(), 8192, 15);
			break;
		default:
			this.addTask(new SelectionScreen(), 16384);
			break;
		}
		this.advanceDay();
		this.requestRemoval();
	}

	/**
	 * Integer square root through the fixed-point class, dropping 16 fraction bits.
	 */
	public int sqrt(int i) {
		return (int) (Fixed.sqrt(new Fixed(i)).value() >> 16);
	}

	/**
	 * Takes degrees as any int and folds the angle into 0-90 for the table: 200 reads entry 20
	 * negated, and -30 becomes 330, which reads entry 30 negated.
	 */
	public int sin(int i) {
		int i1 = i % 360;
		if (i1 < 0) {
			i1 = 360 + i1;
		}
		if (i1 <= 90) {
			return sineTable[i1];
		}
		if (i1 <= 180) {
			return sineTable[180 - i1];
		}
		if (i1 <= 270) {
			return -sineTable[i1 - 180];
		}
		return -sineTable[360 - i1];
	}

	public int cos(int i) {
		return this.sin(i + 90);
	}

	/**
	 * Returns the angle of (x = i1, y = i) on a 4096-unit circle. A zero i1 gives 0, 1024 or 3072
	 * directly. A negative i1 adds half a circle, and negative results wrap, so i = -1, i1 = 1
	 * gives 3584.
	 */
	public int atan2(int i, int i1) {
		if (i1 == 0) {
			if (i == 0) {
				return 0;
			}
			if (i > 0) {
				return 1024;
			}
			if (i < 0) {
				return 3072;
			}
		}
		long l = i * 65536L / i1;
		// Fixed-point radians (65536 = 1.0) are converted to a circle of 4096 units, so straight up
		// (i>0, i1=0) is 1024. The value 205887 is half the divisor and makes the division round.
		int i2 = (int) ((Fixed.atan(new Fixed(l)).value() * 4096 + 205887) / 411775);
		if (i1 < 0) {
			i2 += 2048;
		}
		if (i2 < 0) {
			i2 += 4096;
		}
		return i2;
	}

	public int absInt(int i) {
		return Math.abs(i);
	}

	public int distanceBetween(int i, int i1, int i2, int i3) {
		return this.distance(i2 - i, i3 - i1);
	}

	public int distance(int i, int i1) {
		return this.sqrt(i * i + i1 * i1);
	}

	public int angleBetween(int i, int i1, int i2, int i3) {
		return this.atan2(i3 - i1, i2 - i);
	}

	/**
	 * Moves is by i1 units along angle i in degrees; the y step is doubled here and left plain in
	 * moveXYSmall.
	 */
	public void moveXY(int[] is, int i, int i1) {
		is[0] += i1 * this.cos(i) / 4096;
		is[1] += i1 * this.sin(i) * 2 / 4096;
	}

	public void moveXYSmall(int[] is, int i, int i1) {
		is[0] += i1 * this.cos(i) / 4096;
		is[1] += i1 * this.sin(i) / 4096;
	}

	/**
	 * Snaps to the target and returns true when it is closer than one step.
	 */
	public boolean stepToward(int[] is, int i, int i1, int i2) {
		if (this.distanceBetween(is[0], is[1], i, i1) < i2) {
			is[0] = i;
			is[1] = i1;
			return true;
		}
		// The 4096-unit angle is turned into the sin table's degrees: 1024 gives 90.
		int i3 = this.angleBetween(is[0], is[1], i, i1) * 360 / 4096;
		if (preferLeft) {
			this.moveXY(is, i3, i2);
		} else {
			this.moveXYSmall(is, i3, i2);
		}
		return false;
	}

	/**
	 * This gives 8 periods of 3 hours.
	 */
	public int getTimePeriod() {
		return game.now.get(Calendar.HOUR_OF_DAY) / 3;
	}

	public int getMinute() {
		return game.now.get(Calendar.MINUTE);
	}

	public int currentSecond() {
		return game.now.get(Calendar.SECOND);
	}

	public int getHour() {
		return game.now.get(Calendar.HOUR_OF_DAY);
	}

	public int getDay() {
		return game.now.get(Calendar.DAY_OF_MONTH);
	}

	public int getMonth() {
		return game.now.get(Calendar.MONTH) + 1;
	}

	/**
	 * Adds the zone's raw offset so the count changes at local midnight; getRawOffset excludes
	 * daylight saving time.
	 */
	public int daysSinceEpoch() {
		return (int) ((game.now.getTime().getTime() + game.now.getTimeZone()
				.getRawOffset()) / 86400000L);
	}

	/**
	 * Counts three-hour periods, the same length as getTimePeriod's.
	 */
	public int periodsSinceEpoch() {
		return (int) ((game.now.getTime().getTime() + game.now.getTimeZone()
				.getRawOffset()) / 10800000L);
	}

	public int hoursSinceEpoch() {
		return (int) ((game.now.getTime().getTime() + game.now.getTimeZone()
				.getRawOffset()) / 3600000L);
	}

	public int minutesSinceEpoch() {
		return (int) ((game.now.getTime().getTime() + game.now.getTimeZone()
				.getRawOffset()) / 60000L);
	}

	/**
	 * Eases panX a quarter of the gap per frame toward 120 in night mode, 60 in quick mode or 40
	 * in slow mode (slow wins), and otherwise toward 0; from 0 toward 120 it goes 30, 52, 69. In
	 * mode 1, sway moves 10 per frame toward 40 or 0. In mode 5, wanderDir is rerolled on every
	 * fifth frame with a 75 percent chance.
	 */
	public void tickLight() {
		if (currentMode > 1) {
			int i = isNightMode() ? 120 : 0;
			if (quickMode) {
				i = 60;
			}
			if (slowMode) {
				i = 40;
			}
			if (panX != i) {
				panX += (i - panX) / 4;
				if (this.absInt(i - panX) <= 2) {
					panX = i;
				}
			}
		}
		switch (currentMode) {
		case 1: {
			int i = flagOn ? 40 : 0;
			if (sway < i) {
				sway += 10;
			}
			if (sway > i) {
				sway -= 10;
			}
			break;
		}
		case 5:
			if (game.frameCount % 5 == 0 && randomInt(100) < 75) {
				wanderDir = randomInt(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blob format: a short count, that many short lengths, then the data blocks in order. Resets
	 * currentBgm so the next playBgm request is not skipped.
	 */
	public static void setBgmData(byte[] bs) {
		DataInputStream stream = new DataInputStream(
				new ByteArrayInputStream(bs));
		try {
			short readShort = stream.readShort();
			int[] is = new int[readShort];
			for (int i = 0; i < readShort; ++i) {
				is[i] = stream.readShort();
			}
			bgmData = new byte[readShort][];
			for (int i = 0; i < readShort; ++i) {
				bgmData[i] = new byte[is[i]];
				stream.read(bgmData[i], 0, is[i]);
			}
		} catch (Throwable e) {
			Log.error(new StringBuffer().append("bgmSetErr:").append(e).toString());
		}
		currentBgm = -1;
	}

	/**
	 * A request for the current track is ignored. The track and loop count are recorded even when
	 * music is off, but only tracks from 9 up are started, through the screen manager's sound
	 * list.
	 */
	public static void playBgm(int track, int loopCount) {
		if (currentBgm == track) {
			return;
		}
		currentBgm = track;
		bgmLoopCount = loopCount;
		if (bgmOn) {
			if (currentBgm >= 9) {
				Game.nyanSpace.getScreenManager().sounds[track].play(bgmLoopCount);
			}
		}
	}

	public static void stopBgm() {
		if (currentBgm > -1) {
			Sound.stop();
		}
	}

	/**
	 * Uses the same blob format as setBgmData.
	 */
	public static void setSeData(byte[] bs) {
		DataInputStream stream = new DataInputStream(
				new ByteArrayInputStream(bs));
		try {
			short readShort = stream.readShort();
			int[] is = new int[readShort];
			for (int i = 0; i < readShort; ++i) {
				is[i] = stream.readShort();
			}
			seData = new byte[readShort][];
			for (int i = 0; i < readShort; ++i) {
				seData[i] = new byte[is[i]];
				stream.read(seData[i], 0, is[i]);
			}

		} catch (Throwable e) {
			Log.error(new StringBuffer().append("seSetErr:").append(e).toString());
		}
	}

	/**
	 * Only effects 3-8 play, once each; other ids do nothing.
	 */
	public static void playSe(int i) {
		if (!soundOn) {
			return;
		}
		if (i >= 3 && i <= 8) {
			Game.nyanSpace.getScreenManager().sounds[i].play(1);
		}
	}

	/**
	 * The argument is ignored; each call vibrates for 300.
	 */
	public void vibrate(int i) {
		if (vibrationOn) {
			Sound.setVibration(true);
			Sound.vibrate(300);
		}
	}

	public static int readFile(String s, byte[] bs) {
		return readFile(s, bs, 0, -1, false);
	}

	public static int readFile(String s, byte[] bs, int i, int i1) {
		return readFile(s, bs, i, i1, false);
	}

	/**
	 * Other names are opened as resources and read with one read into bs, returning the byte
	 * count, or 0 on any error. The save name is read from the record store: i bytes are skipped
	 * one by one, then up to i1 bytes (4096 when i1 is negative), capped at bs's length, are read.
	 * The return value is that requested length, not the number of bytes actually read.
	 */
	private static int readFile(String s, byte[] bs, int i, int i1,
			boolean flag) {
		int i2 = 0;
		try {
			if (!s.equals(saveStoreName)) {
				try {
					Log.debug(new StringBuffer().append("File.read:").append(s)
							.toString());
					StreamConnection connection = Connector
							.openConnection(new StringBuffer().append("resource:///")
									.append(s).toString());
					DataInputStream stream = connection.openDataInputStream();
					i2 = stream.read(bs);
					Log.debug(new StringBuffer().append("     Jar:size:")
							.append(i2).toString());
					stream.close();
					connection.close();
				} catch (Throwable e) {
				}
				return i2;
			}
			Log.debug(new StringBuffer().append("File.read:").append(s).toString());
			i2 = fileReadSize;
			if (i1 >= 0) {
				i2 = i1;
			}
			StreamConnection connection = Connector
					.openConnection(new StringBuffer().append("rms://").append(s).toString());
			DataInputStream stream = connection.openDataInputStream();
			if (i2 > bs.length) {
				i2 = bs.length;
			}
			if (i <= 0) {
				stream.read(bs, 0, i2);
				Log.debug(new StringBuffer().append("     RecordStore:size:")
						.append(i2).toString());
			} else {
				for (int i3 = 0; i3 < i; ++i3) {
					stream.read();
				}
				stream.read(bs, 0, i2);
				Log.debug(new StringBuffer().append("     RecordStore:skip:")
						.append(i).append(":size:").append(i2).toString());
			}

			stream.close();
			connection.close();
		} catch (Throwable e) {
			Log.error(new StringBuffer().append("File.read:").append(s).append(":")
					.append(e).toString());
		}
		return i2;
	}

	/**
	 * Pack layout: an int count, count ints of sizes, count UTF names, then the entries back to
	 * back. An entry's offset is the sum of the sizes before it, so with sizes {100, 48} the
	 * second entry skips 100 bytes and reads 48. Returns the bytes read, or 0 when the entry is
	 * absent or on error.
	 */
	public static int readPackEntry(byte[] bs, String s, byte[] bs1) {
		Log.debug(new StringBuffer().append("File.readPack:").append(s).toString());
		try {
			DataInputStream stream = new DataInputStream(
					new ByteArrayInputStream(bs));
			int readInt = stream.readInt();
			if (readInt > 0) {
				int[] is = new int[readInt];
				for (int i = 0; i < readInt; ++i) {
					is[i] = stream.readInt();
				}
				String[] ss = new String[readInt];
				for (int i = 0; i < readInt; ++i) {
					ss[i] = stream.readUTF();
				}
				int i = 0;
				for (int i1 = 0; i1 < readInt; ++i1) {
					if (s.equals(ss[i1])) {
						stream.skip(i);
						return stream.read(bs1, 0, is[i1]);
					}
					i += is[i1];
				}

				return 0;
			}
		} catch (Throwable e) {
			Log.error(new StringBuffer().append("File.readPack:").append(s)
					.append(":").append(e).toString());
		}

		return 0;
	}

	/**
	 * Acts only on the save name. The whole 4096-byte record is read, bs[i1..i1+i2) is copied over
	 * it at offset i, and the record is written back. Errors inside that sequence are dropped
	 * without logging.
	 */
	public static void writeFile(String s, int i, byte[] bs, int i1, int i2) {
		Log.debug(new StringBuffer().append("File.write:").append(s).append(":")
				.append(i).append(":").append(i1).append(":").append(i2)
				.toString());
		try {
			if (s.equals(saveStoreName)) {
				StreamConnection connection = Connector
						.openConnection(new StringBuffer().append("rms://").append(s)
								.toString());
				try {
					DataInputStream stream = connection.openDataInputStream();
					stream.read(rmsBuffer, 0, fileReadSize);
					stream.close();
					System.arraycopy(bs, i1, rmsBuffer, i, i2);
					DataOutputStream stream1 = connection.openDataOutputStream();
					stream1.write(rmsBuffer, 0, fileReadSize);
					stream1.flush();
					stream1.close();
				} catch (Throwable e) {
				}
				connection.close();
			}
		} catch (Throwable e) {
			Log.error(new StringBuffer().append("File.write:").append(s).append(":")
					.append(i2).append(":").append(e).toString());
		}
	}

	/**
	 * Creates the record with a single zero byte.
	 */
	public static void createSaveFile() {
		String name = saveStoreName;
		byte[] bs = new byte[1];
		int i = 0;
		int i1 = 1;
		Log.debug(new StringBuffer().append("Task.create:").append(name).toString());
		bs[0] = 0;
		try {
			if (name.equals(saveStoreName)) {
				StreamConnection connection = Connector
						.openConnection(new StringBuffer().append("rms://").append(name)
								.toString());
				DataOutputStream stream = connection.openDataOutputStream();
				stream.write(bs, i, i1);
				stream.flush();
				stream.close();
				connection.close();
			}
		} catch (Throwable e) {
			Log.error(new StringBuffer().append("Task.create:").append(name)
					.append(":").append(i1).append(":").append(e).toString());
		}
	}

	public static boolean isTransitionDone() {
		return transitionDone;
	}

	/**
	 * Types 1, 3 and 5 close the screen, so it is kept black after they finish.
	 */
	private static boolean leavesScreenBlack(int i) {
		switch (i) {
		case 1:
		case 3:
		case 5:
			return true;
		default:
			return false;
		}
	}

	public static void startTransition(int i) {
		startWipe(i, 4);
	}

	/**
	 * The rate makes the wipe take about i1 frames at 100 percent speed; startTransition's 4 gives
	 * a rate of 64.
	 */
	public static void startWipe(int i, int i1) {
		transitionType = i;
		transitionRate = 256 / i1;
		transitionState = 10;
	}

	/**
	 * Advances the wipe once per call. At rate 64 and full speed the value goes 64, 128, 192, 255,
	 * and a type 1 wipe gets steps 2, 4, 6, 7. Types 0, 2 and 4 shrink their bars as the value
	 * grows; types 1, 3 and 5 grow them.
	 */
	public static void tickTransition() {
		switch (transitionState) {
		case 0:
			transitionDone = true;
			transitionState = 20;
			break;
		case 10:
			transitionValue = 0;
			transitionDone = false;
			transitionState = 11;
			// falls through to run the first step right away
		case 11:
			// Scaled by the screen manager's speed percentage, so a lower percentage lengthens the
			// wipe.
			transitionValue += transitionRate * NyanSpace.instance.getScreenManager().getSpeedPercent() / 100;
			if (transitionValue > 255) {
				transitionValue = 255;
				transitionDone = true;
				transitionState = 20;
			}
			switch (transitionType) {
			case 0:
				transitionStep = (256 - transitionValue) * 8 / 256;
				break;
			case 1:
				transitionStep = transitionValue * 8 / 256;
				break;
			case 2:
			case 4:
				transitionStep = (256 - transitionValue) * 20 / 256;
				break;
			case 3:
			case 5:
				transitionStep = transitionValue * 20 / 256;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * After finishing, closing types keep the screen black. While running, types 0 and 1 draw
	 * vertical bars centred in 16-pixel columns, types 2 and 5 draw bars anchored to the bottom of
	 * each 20-pixel band, types 3 and 4 anchor them to the top, and type 6 draws a full white
	 * screen.
	 */
	public static void drawTransition(Graphics graphics) {
		if (transitionDone) {
			if (leavesScreenBlack(transitionType)) {
				Renderer.setColor(graphics, 0);
				gameGraphics.fillRect(graphics, 0, 0, 240, 240);
			}
		} else {
			Renderer.setColor(graphics, 0);
			switch (transitionType) {
			case 0:
			case 1:
				for (int i = 0; i < 240; i += 16) {
					gameGraphics.fillRect(graphics, i + 8 - transitionStep, 0,
							transitionStep * 2, 240);
				}

				break;
			case 2:
			case 5:
				for (int i = 0; i < 240; i += 20) {
					gameGraphics.fillRect(graphics, 0, i + 20 - transitionStep, 240,
							transitionStep);
				}

				break;
			case 3:
			case 4:
				for (int i = 0; i < 240; i += 20) {
					gameGraphics.fillRect(graphics, 0, i, 240,
							transitionStep);
				}

				break;
			case 6:
				Renderer.setColor(graphics, 16777215);
				gameGraphics.fillRect(graphics, 0, 0, 240, 240);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Clamps the volume to 0-100, and 0 mutes. Leaving the muted state calls play(0) on sound 17
	 * through the screen manager.
	 */
	public static void setVolume(int i) {
		if (i <= 0) {
			i = 0;
		}
		if (i > 100) {
			i = 100;
		}
		if (i != 0) {
			Sound.setMute(false);
			Sound.setVolume(i * (volumeBase * 100 / 100) / 100);
			if (muted) {
				Game.nyanSpace.getScreenManager().sounds[17].play(0);
				muted = false;
			}
		} else {
			Sound.setMute(true);
			muted = true;
		}
	}

}
