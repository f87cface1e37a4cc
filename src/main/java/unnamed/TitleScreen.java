/*
 * Runs the title sequence as a per-frame state machine keyed on the inherited selection field:
 * update() advances it one frame, and draw() picks what to paint from the state's tens group
 * (selection / 10 * 10). Case 0 either replays a result script (subIndex 2 or 3) or goes to case
 * 1, which loads images and picks a random background, three walkers and three neighbours, then
 * fades into a title loop where six walkers cross eight lanes. A key press opens a panel whose
 * cursor chooses a start option; each option ends by adding a GameScene or ModeGame task. Walker
 * positions, facings, kinds and ids live in static Task arrays that the layer and drawing helpers
 * also read. selection, cursor, frameTick, holdFlags, subIndex and loaded are inherited fields
 * that carry values from one frame to the next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen extends Task {
    private final int modeIdle = 0;
    /**
     * Equals the load case, so stateResultClose setting selection to it reruns the whole title
     * load.
     */
    private final int modeActive = 1;
    /**
     * draw() groups these states by tens: 20-22 show the splash image, 30-38 the title, 40-47 the
     * panel, and 60-61 and 70-72 the event script. A new state must keep its tens digit inside the
     * group it should draw as.
     */
    private final int stateWaitShort = 20;
    private final int stateWaitStart = 21;
    private final int stateWaitReady = 22;
    private final int stateSelectStart = 30;
    private final int stateSelectBlink = 31;
    private final int stateSelectEnd = 32;
    private final int stateExitConfirm = 35;
    private final int stateExit = 36;
    private final int stateFocusFade = 37;
    private final int stateFocusEnd = 38;
    private final int statePanelOpen = 40;
    private final int statePanelHold = 41;
    private final int statePanelClose = 42;
    private final int statePanelSwitch = 43;
    private final int statePanelReturn = 44;
    private final int stateRetryPrompt = 45;
    private final int stateRetryWait = 46;
    private final int stateRetryEnd = 47;
    private final int stateGameStart = 60;
    private final int stateGameWait = 61;
    private final int stateResultOpen = 70;
    private final int stateResultHold = 71;
    private final int stateResultClose = 72;
    private final int stateFinalWait = 90;

    /**
     * stepValues and panOffsets are parallel arrays indexed by one random pick, so both must
     * keep the same length.
     */
    private final int[] stepValues = {6, 7, 8, 9, 10, 11};
    private final int[] panOffsets = {60, 120, 60, 60, 120, 90};
    /**
     * Passed to drawFrameSimple for the panel icons.
     */
    private final int[] iconIndexes = {0, 1, 2, 3};
    /**
     * Layer poses picked at random while the panel character stands at its target.
     */
    private final int[] idlePoses = {0, 3, 9, 10};
    /**
     * Used both as the kinds of the walkers and as the kind passed to setKind for the main
     * character; index 0 gives a zero value.
     */
    private final int[] walkerKinds = {0, 4, 6, 9, 11, 12};
    private final int[] shakeOffsets = {2, -1, 1, -2};
    /**
     * Shuffled in place each time case 1 runs, so the order carries over between loads. The first
     * three entries become Task.neighbourIds; because all 19 entries differ, those three differ
     * too as long as the shuffle only reorders them.
     */
    private int[] candidateIds = {
            1, 3, 4, 5, 7, 8, 9, 11, 12, 14,
            18, 19, 20, 22, 23, 24, 25, 26, 27
    };

    private Image nyanMeisaiImage;
    private Image backgroundImage;
    private Image titleLogoImage;
    private Image titleDenpaImage;
    private Image gModeLogoImage;
    private Image nextButtonImage;
    private Image iconM02Image;
    private Image iconLoadOffImage;
    private Image pressKeyImage = null;

    /**
     * Background id and pan offset for the title, both taken from one random index.
     */
    private int selectedId;
    private int selectedPanX;
    /**
     * Chapter names shown in the panel for cursor 0 and 1.
     */
    private String[] labels = new String[2];
    /**
     * Ids of the three walkers, read back by statePanelClose after the panel has changed walker 0.
     */
    private int[] lastSlots = new int[3];
    /**
     * Frames until the idle panel character picks a new pose.
     */
    private int countdown;
    /**
     * Per-walker frames to wait before moving. Indexes 0-2 are the Task.personCount walkers and
     * 3-5 the Task.neighbourIds walkers; the next three arrays use the same split.
     */
    private int[] waitTimers = new int[6];
    /**
     * Frames left in a one-off pose. The walker does not move while this is above 0, and the
     * walking animation is set again when it reaches 0.
     */
    private int[] blinkTimers = new int[6];
    /**
     * Pixels moved per frame.
     */
    private int[] slotSpeeds = new int[6];
    /**
     * Lane held by each walker, or -1 for none.
     */
    private int[] slotIndexes = new int[6];
    /**
     * One entry per lane, holding the walker index plus 1 so that 0 means free. draw() paints
     * lanes in index order, so a walker on a higher lane (larger y) is painted over one on a lower
     * lane.
     */
    private int[] slotOccupancy = new int[8];

    /**
     * True until the panel character first reaches targetPos. stateSelectEnd sets it again, so
     * each panel opening starts with pose 0.
     */
    private boolean firstFrame = true;

    /**
     * Frees the walker images and slots, then drops every image reference this task loaded.
     */
    public void onRemoved() {
        releaseNkImages();
        clearSlots();
        nyanMeisaiImage = null;
        backgroundImage = null;
        titleLogoImage = null;
        titleDenpaImage = null;
        gModeLogoImage = null;
        nextButtonImage = null;
        iconM02Image = null;
        iconLoadOffImage = null;
        pressKeyImage = null;
    }

    /**
     * Advances one frame. Most states wait on Task.isTransitionDone() before moving on. The walker and
     * panel animation blocks after the switch run in every frame whose state falls in their range.
     */
    public void update() {
        // Only read by the result branch of case 0, at index 5.
        int[] values = Task.getItemSlots();
        if (!Task.game.started) {
            Task.game.started = true;
        }
        switch (selection) {
            case 0:
                Log.write("--Task--:Title");
                Task.debugFlag = false;
                // Replays the result script instead of loading the title. This needs
                // Task.currentRs >= 1, because dayLog is indexed by currentRs - 1.
                if (subIndex == 2 || subIndex == 3) {
                    Log.write(new StringBuffer().append("友好度4:").append(Task.currentRs).append(":").append(values[5]).toString());
                    Task.setMpVarRS();
                    Task.messageParams[2] = Task.playerName;
                    Task.messageNums[1] = Task.flagByte;
                    Task.messageNums[2] = 10 - Task.flagByte;
                    // Rounds to the nearest hundred: 149 gives 199 / 100 = 1, and 150 gives 2.
                    Task.messageNums[3] = (values[5] + 50) / 100;
                    // For a dayLog value of 90000 this gives 2, and the next line gives 90000 /
                    // 600 = 150, 150 % 60 = 30.
                    Task.messageNums[4] = (int) (Task.dayLog[Task.currentRs - 1] / 36000L);
                    Task.messageNums[5] = (int) (Task.dayLog[Task.currentRs - 1] / 600L % 60L);
                    Task.messageNums[6] = Task.countUnlocked();
                    resetPersons();
                    // For example, subIndex 3 with flagByte 4 gives 4, while any flagByte of 10 or
                    // more gives 3.
                    int stepIndex = subIndex == 2 ? 2 : 4;
                    if (Task.flagByte >= 10) {
                        stepIndex = 3;
                    }
                    EventScript.setTimer(50, stepIndex);
                    EventScript.setScore(Task.flagByte);
                    EventScript.setVisible(true);
                    selection = stateResultOpen;
                    break;
                }
                selection = 1;
                break;
            case 1: {
                loadSave();
                Task.stopBgm();
                Task.game.showBackground = true;
                Task.game.bgIndex = 16777215;
                nyanMeisaiImage = Task.loadImage("nyan_meisai");
                titleLogoImage = Task.loadImage("title_logo");
                titleDenpaImage = Task.loadImage("title_denpa");
                gModeLogoImage = Task.loadImage("G-modeLogoData");
                nextButtonImage = Task.loadImage("next");
                iconM02Image = Task.loadImage("icon_m02");
                iconLoadOffImage = Task.loadImage("icon_load_off");
                pressKeyImage = Task.loadImage("pressKey");
                Task.panX = 0;
                Task.wanderDir = 0;
                Task.quickMode = false;
                // One index for both arrays keeps each background id paired with its pan offset.
                int index = Task.randomInt(stepValues.length);
                selectedId = stepValues[index];
                selectedPanX = panOffsets[index];
                loadBackground(selectedId);
                // weather[0] is held at 0 while the walker and neighbour images load, and is
                // restored at the end of this case.
                byte savedWeather = Task.weather[0];
                Task.weather[0] = 0;
                resetPersons();
                // Without a save, the main walker id is 7.
                Task.personCount[0] = Task.hasSave ? Task.currentRs : 7;
                lastSlots[0] = Task.personCount[0];
                loadNkImage(0, Task.personCount[0], selectedId);
                setLayerA(0, Task.personCount[0], 0, 1, true);
                // Fills the pool with ids 1..10 except the main walker's id and 7. That gives 9
                // ids when the main walker is 7 and 8 otherwise, so 9 entries fit either case.
                // shuffleSwap gets the count i, so only the filled entries are passed on.
                int[] pool = new int[9];
                int i = 0;
                for (int j = 1; j < 11; j++) {
                    if (Task.personCount[0] != j && j != 7) {
                        pool[i] = j;
                        i++;
                    }
                }
                shuffleSwap(pool, i);
                // Walkers 1 and 2 take the first two pooled ids, so the three walkers never share
                // an id and only walker 0 can be 7.
                for (int j = 1; j < 3; j++) {
                    Task.personCount[j] = pool[j - 1];
                    lastSlots[j] = Task.personCount[j];
                    loadNkImage(j, Task.personCount[j], selectedId);
                }
                shuffleArray(candidateIds);
                for (int j = 0; j < 3; j++) {
                    Task.neighbourIds[j] = candidateIds[j];
                    Log.write(new StringBuffer().append("nya=").append(Task.neighbourIds[j]).toString());
                    loadNnk(j, Task.neighbourIds[j], selectedId);
                }
                labels[0] = GameConstants.nameSlots[6];
                labels[1] = GameConstants.nameSlots[Task.currentRs - 1];
                Task.weather[0] = savedWeather;
                // On a reload after the result path, the splash and title fades are skipped;
                // stateSelectEnd still waits on Task.isTransitionDone() before opening the panel.
                if (subIndex == 2 || subIndex == 3) {
                    backgroundImage = Task.loadImage("bg00");
                    selection = stateSelectEnd;
                    break;
                }
                // Splash frames counted after the fade-in. Starting from 30, holdFlags reaches -1
                // on the 31st frame after the transition is done.
                holdFlags = 30;
                Task.startTransition(0);
                selection = stateWaitShort;
                break;
            }
            case stateWaitShort:
                if (Task.isTransitionDone()) {
                    // With subIndex 1, bit 65536 zeroes the counter, so the decrement below ends
                    // the wait on this frame.
                    if (subIndex == 1 && (Task.game.keys & 65536) != 0) {
                        holdFlags = 0;
                    }
                    holdFlags--;
                    if (holdFlags < 0) {
                        Task.startTransition(1);
                        selection = stateWaitStart;
                        break;
                    }
                }
                break;
            case stateWaitStart:
                if (Task.isTransitionDone()) {
                    // Loaded while transition 1 covers the screen; the panel draws it later.
                    backgroundImage = Task.loadImage("bg00");
                    selection = stateWaitReady;
                    break;
                }
                break;
            case stateWaitReady:
                if (Task.isTransitionDone()) {
                    Task.game.bgIndex = 0;
                    // Clears every lane so the walkers' first respawns can pick any lane.
                    for (int i = 0; i < slotOccupancy.length; i++) {
                        slotOccupancy[i] = 0;
                    }
                    for (int i = 0; i < 3; i++) {
                        setLayerA(i, Task.personCount[i], 0, 1, true);
                        waitTimers[i] = Task.randomInt(10);
                        blinkTimers[i] = 0;
                        slotIndexes[i] = -1;
                        slotSpeeds[i] = 4;
                        // Walkers start at x -20 facing left, so their first move gives -24, which
                        // is below -20. That forces the respawn branch to set speed, side, kind
                        // and lane, after a delay of 0 to 9 frames from waitTimers.
                        Task.pos2[i][0] = -20;
                        Task.personFlag[i] = false;
                        Task.personEffect[i][0] = -1;
                        Task.personEffect[i][1] = -1;
                    }
                    for (int i = 0; i < 3; i++) {
                        setLayerB(i, Task.neighbourIds[i], 0, 1, true);
                        waitTimers[i + 3] = Task.randomInt(10);
                        slotIndexes[i + 3] = -1;
                        slotSpeeds[i + 3] = 4;
                        Task.pos1[i][0] = -20;
                        Task.neighbourFacesRight[i] = false;
                    }
                    Task.startTransition(0);
                    selection = stateSelectStart;
                    break;
                } else {
                    break;
                }
            // With no break here, a finished transition falls into stateSelectBlink on the same
            // frame, so keys are checked at once.
            case stateSelectStart:
                if (Task.isTransitionDone()) {
                    Task.game.setMessage("退出", "玩更多");
                    Task.playBgm(9, 0);
                    selection = stateSelectBlink;
                } else {
                    break;
                }
            case stateSelectBlink:
                // Bits are tested in order: 131072, then 262144, then any bit under 131071 (bits 0
                // to 16, which includes 65536).
                if ((Task.game.keys & 131072) != 0) {
                    Task.playSe(2);
                    Task.game.setMessage(" ", " ");
                    // frameTick 1 preselects the second menu entry; stateExitConfirm exits only on
                    // entry 0.
                    frameTick = 1;
                    selection = stateExitConfirm;
                    break;
                } else if ((Task.game.keys & 262144) != 0) {
                    Sound.stopAll();
                    try {
                        // Opens the address in the app property "surl", waits 2000 ms, then ends
                        // the MIDlet. The return skips the walker step and addToDrawList.
                        AppHost.midlet.platformRequest(AppHost.midlet.getAppProperty("surl"));
                        Thread.sleep(2000L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppHost.midlet.notifyDestroyed();
                    return;
                } else if ((Task.game.keys & 131071) != 0) {
                    Task.playSe(0);
                    Task.game.setMessage(" ", " ");
                    Task.startTransition(1);
                    selection = stateSelectEnd;
                    break;
                } else {
                    // The cursor ranges over 4 entries. Without a save, entry 1 is skipped: the
                    // cursor goes to 0 when keyDirHorizontal() returns 1, and to 2 otherwise.
                    moveCursorHorizontal(4);
                    if (!Task.hasSave && cursor == 1) {
                        cursor = keyDirHorizontal() == 1 ? 0 : 2;
                        break;
                    } else {
                        break;
                    }
                }
            case stateSelectEnd:
                if (Task.isTransitionDone()) {
                    Task.game.bgIndex = 0;
                    firstFrame = true;
                    // The panel cursor starts on entry 1 when a save exists, else on entry 0.
                    cursor = Task.hasSave ? 1 : 0;
                    // Walker 0 switches to the current chapter's id, loaded with background 0
                    // rather than selectedId; lastSlots[0] follows it, so statePanelClose keeps
                    // this id.
                    if (Task.personCount[0] != Task.currentRs) {
                        Task.personCount[0] = Task.currentRs;
                        lastSlots[0] = Task.personCount[0];
                        loadNkImage(0, Task.personCount[0], 0);
                    }
                    // The panel character starts at x 270, and the panel block walks it toward
                    // targetPos 120.
                    Task.pos2[0][0] = 270;
                    Task.pos2[0][1] = 178;
                    Task.personFlag[0] = false;
                    setSlotLayer(1);
                    setKind(0, 0);
                    Task.targetPos = 120;
                    // Frames of the first idle pose after the character arrives.
                    countdown = 100;
                    Task.startTransition(0);
                    selection = statePanelOpen;
                    break;
                } else {
                    break;
                }
            case stateExitConfirm:
                if ((Task.game.keys & 65536) != 0) {
                    // Only entry 0 exits; any other entry returns to the title without a fade.
                    if (frameTick == 0) {
                        Task.playSe(0);
                        Task.startTransition(1);
                        selection = stateExit;
                        break;
                    } else {
                        Task.playSe(0);
                        Task.game.setMessage("退出", "玩更多");
                        selection = stateSelectBlink;
                        break;
                    }
                } else {
                    frameTick = moveSelection(2, frameTick);
                    break;
                }
            case stateExit:
                if (Task.isTransitionDone()) {
                    // Set on every frame after the fade finishes; the task stays in this state.
                    Task.game.pendingNext = true;
                }
                break;
            // Takes two frames: the first sets pendingReset, the second clears keys and returns to
            // stateSelectStart, which resets the message and music once any transition is done.
            case stateFocusFade:
                Task.game.pendingReset = true;
                selection = stateFocusEnd;
                break;
            case stateFocusEnd:
                Task.game.resetKeys();
                selection = stateSelectStart;
                break;
            case statePanelOpen:
                // Called on each frame this state runs, including each return from
                // statePanelSwitch.
                Task.playBgm(17, 0);
                if (Task.isTransitionDone()) {
                    // The back label is shown only when subIndex <= 1, the same case in which the
                    // key below closes the panel.
                    Task.game.setMessage(subIndex <= 1 ? "返回" : " ", " ");
                    selection = statePanelHold;
                } else {
                    break;
                }
            case statePanelHold:
                if ((Task.game.keys & 131072) != 0) {
                    if (subIndex <= 1) {
                        Task.playSe(1);
                        Task.game.setMessage(" ", " ");
                        Task.startTransition(1);
                        selection = statePanelClose;
                        break;
                    }
                    break;
                } else if ((Task.game.keys & 65536) != 0) {
                    Task.playSe(0);
                    // Cursor 0 starts a new game (confirmed first when a save exists), 1 goes to
                    // GameScene through stateRetryWait, and 2 and 3 add ModeGame through
                    // stateRetryEnd.
                    switch (cursor) {
                        case 0:
                            Task.game.setMessage(" ", " ");
                            if (Task.hasSave) {
                                frameTick = 1;
                                selection = statePanelSwitch;
                                break;
                            } else {
                                selection = statePanelReturn;
                                break;
                            }
                        case 1:
                            Task.game.setMessage(" ", " ");
                            Task.startTransition(5);
                            selection = stateRetryWait;
                            break;
                        case 2:
                        case 3:
                            Task.game.setMessage(" ", " ");
                            Task.startTransition(1);
                            selection = stateRetryEnd;
                            break;
                        default:
                            break;
                    }
                    break;
                } else {
                    moveCursorHorizontal(4);
                    if (!Task.hasSave && cursor == 1) {
                        cursor = keyDirHorizontal() == 1 ? 0 : 2;
                        break;
                    } else {
                        break;
                    }
                }
            // Restores the title walkers saved in lastSlots. Only walker 0, which the panel
            // reloaded, is loaded again for the title background; stateWaitReady redraws them all.
            case statePanelClose:
                if (Task.isTransitionDone()) {
                    byte savedWeather = Task.weather[0];
                    Task.weather[0] = 0;
                    for (int i = 0; i < 3; i++) {
                        Task.personCount[i] = lastSlots[i];
                    }
                    loadNkImage(0, Task.personCount[0], selectedId);
                    setLayerA(0, Task.personCount[0], 0, 1, true);
                    Task.weather[0] = savedWeather;
                    selection = stateWaitReady;
                    break;
                }
                break;
            case statePanelSwitch:
                if ((Task.game.keys & 65536) != 0) {
                    Task.playSe(0);
                    // Entry 0 starts a new game; the other entry reopens statePanelOpen, which
                    // falls into statePanelHold at once.
                    if (frameTick == 0) {
                        selection = statePanelReturn;
                        break;
                    } else {
                        selection = statePanelOpen;
                        break;
                    }
                } else {
                    frameTick = moveSelection(2, frameTick);
                    break;
                }
            case statePanelReturn:
                Task.startTransition(1);
                selection = stateRetryPrompt;
                break;
            case stateRetryPrompt:
                // Starts the opening script with fast-forward on. The seen flags and visit count
                // are updated before saveGame(false) stores them.
                if (Task.isTransitionDone()) {
                    Task.game.setMessage("跳過", " ");
                    resetPersons();
                    EventScript.setTimer(50, 0);
                    EventScript.reset();
                    EventScript.setVisible(true);
                    setFastForward(true);
                    saveFirst();
                    Task.visitCount++;
                    Task.debugFlag = true;
                    Task.setCharSeen(96);
                    Task.setCharSeen(40);
                    saveGame(false);
                    selection = stateGameStart;
                    break;
                }
                break;
            case stateRetryWait:
                // Moving the target to 270 makes the panel block walk the character back off to
                // the right while transition 5 runs, since state 46 is inside the panel range.
                Task.targetPos = 270;
                if (Task.isTransitionDone()) {
                    Task.visitCount++;
                    Task.debugFlag = true;
                    // Argument 0 here, against 2 in stateGameWait, is the only difference between
                    // the continue and new-game handoffs to GameScene.
                    addTaskWithPriority(new GameScene(), 8192, 0);
                    requestRemoval();
                    break;
                }
                break;
            case stateRetryEnd:
                if (Task.isTransitionDone()) {
                    // Cursor 2 passes 10 and cursor 3 passes 12.
                    addTaskWithPriority(new ModeGame(), 16384, cursor == 2 ? 10 : 12);
                    // stateFinalWait reopens the panel only once loaded is true again.
                    loaded = false;
                    selection = stateFinalWait;
                    break;
                }
                break;
            case stateGameStart:
                // The skip key stops the script and starts a wipe; with no break, layers still
                // advance on that frame.
                if (EventScript.isDone()) {
                    Task.game.setMessage(" ", " ");
                    selection = stateGameWait;
                    break;
                } else if ((Task.game.keys & 131072) != 0) {
                    Task.game.setMessage(" ", " ");
                    Task.playSe(1);
                    EventScript.stop();
                    Task.startWipe(5, 1);
                    selection = stateGameWait;
                }
                advanceLayers();
                break;
            case stateGameWait:
                if (Task.isTransitionDone()) {
                    setFastForward(false);
                    addTaskWithPriority(new GameScene(), 8192, 2);
                    requestRemoval();
                    break;
                }
                break;
            case stateResultOpen:
                if (EventScript.isDone()) {
                    setFastForward(false);
                    // Below 10, stateResultHold hands off to ModeGame. Otherwise the counter and
                    // flags 81..90 are cleared, subIndex becomes 1 so the next load runs the
                    // splash path, and loaded is set so stateResultClose runs on the next frame.
                    if (Task.flagByte < 10) {
                        selection = stateResultHold;
                        break;
                    } else {
                        Task.flagByte = 0;
                        for (int i = 0; i < 10; i++) {
                            Task.clearCharFlag(81 + i);
                        }
                        subIndex = 1;
                        loaded = true;
                        selection = stateResultClose;
                        break;
                    }
                } else {
                    advanceLayers();
                    break;
                }
            case stateResultHold:
                // Adds ModeGame with 11 after the transition; stateResultClose then waits until
                // loaded is true again.
                if (Task.isTransitionDone()) {
                    addTaskWithPriority(new ModeGame(), 16384, 11);
                    loaded = false;
                    selection = stateResultClose;
                    break;
                }
                break;
            case stateResultClose:
                if (loaded) {
                    // Picks a random chapter from 1..10 whose flag 81 + (chapter - 1) is clear and
                    // which is not the current chapter. For example, with currentRs 3 and flags 81
                    // and 82 set, chapters 1, 2 and 3 are left out and 4..10 give 7 choices.
                    Task.clearHighFlags();
                    int i = 0;
                    int[] free = new int[10];
                    for (int j = 0; j < 10; j++) {
                        if (!Task.isCharFlag(81 + j) && j != Task.currentRs - 1) {
                            free[i] = j + 1;
                            i++;
                        }
                    }
                    int j = Task.currentRs;
                    if (i > 0) {
                        // With no free chapter, j stays at currentRs.
                        j = free[Task.randomInt(i)];
                    }
                    startChapter(j);
                    saveGame(true);
                    selection = modeActive;
                    break;
                }
                break;
            case stateFinalWait:
                if (loaded) {
                    selection = stateSelectEnd;
                    break;
                }
                break;
        }
        // Runs for states 30-32, so walkers keep moving while stateSelectEnd waits for its fade.
        if (selection >= stateSelectStart && selection <= stateSelectEnd) {
            outerLoop:
            for (int i = 0; i < 6; i++) {
                if (waitTimers[i] <= 0) {
                    if (blinkTimers[i] > 0) {
                        blinkTimers[i]--;
                        if (blinkTimers[i] <= 0) {
                            // Speeds up to 5 use animation kind 1 and faster ones kind 2, matching
                            // the respawn choice.
                            setLayerA(i, Task.personCount[i], 1, slotSpeeds[i] <= 5 ? 1 : 2, true);
                        }
                    } else {
                        int j = i;
                        int[][] posTable = Task.pos2;
                        boolean[] flagTable = Task.personFlag;
                        int[] kindTable = Task.personKind;
                        // Walkers 3-5 use the neighbour tables through the same code, at index i -
                        // 3.
                        if (i >= 3) {
                            posTable = Task.pos1;
                            flagTable = Task.neighbourFacesRight;
                            kindTable = Task.dayCounter;
                            j = i - 3;
                        }
                        // A true flag moves the walker toward larger x, and false toward smaller
                        // x.
                        posTable[j][0] += flagTable[j] ? slotSpeeds[i] : -slotSpeeds[i];
                        // Leaving the span from -20 to 260 respawns the walker after a new random
                        // wait.
                        if (posTable[j][0] < -20 || posTable[j][0] > 260) {
                            waitTimers[i] = Task.randomInt(10);
                            int speedKind = 1;
                            // With a 1 in 4 chance the speed is 3-5 with kind 1; otherwise it is
                            // 6-10 with kind 2.
                            if (Task.randomInt(4) == 0) {
                                slotSpeeds[i] = 3 + Task.randomInt(3);
                            } else {
                                slotSpeeds[i] = 6 + Task.randomInt(5);
                                speedKind = 2;
                            }
                            if (i < 3) {
                                setLayerA(j, Task.personCount[j], 1, speedKind, true);
                            } else {
                                setLayerB(j, Task.neighbourIds[j], 1, speedKind, true);
                            }
                            if (Task.randomInt(2) == 0) {
                                posTable[j][0] = -20;
                                flagTable[j] = true;
                            } else {
                                posTable[j][0] = 260;
                                flagTable[j] = false;
                            }
                            kindTable[j] = walkerKinds[Task.randomInt(walkerKinds.length)];
                            // The old lane is freed first, so the walker may draw its own lane
                            // again.
                            if (slotIndexes[i] >= 0) {
                                slotOccupancy[slotIndexes[i]] = 0;
                            }
                            // pick a random free lane among the 8
                            int remaining = Task.randomInt(8);
                            // Takes the (remaining + 1)th free lane, counting from lane 0 and
                            // wrapping around. For example, with remaining 2 and lanes 0 and 1
                            // taken, lanes 2 and 3 are passed and lane 4 is chosen. With 6 walkers
                            // and 8 lanes, at least 2 lanes are free here, so the loop always
                            // ends.
                            int probe = 0;
                            while (true) {
                                int slot = probe % 8;
                                if (slotOccupancy[slot] == 0 && --remaining < 0) {
                                    slotIndexes[i] = slot;
                                    slotOccupancy[slot] = i + 1;
                                    // Lane 0 gives y 193, and lane 7 gives 214.
                                    posTable[j][1] = 193 + slot * 3;
                                    // A respawned walker skips the pose check below on this frame.
                                    continue outerLoop;
                                }
                                probe++;
                            }
                        }
                        // Only person walkers get this: on every 30th frame, with a 1 in 3 chance,
                        // they show a pose from 13 to 17 and stand still for 5 frames.
                        if (i < 3 && Task.game.frameCount % 30 == 0 && Task.randomInt(3) == 1) {
                            setLayerA(j, Task.personCount[j], 13 + Task.randomInt(5), 1, false);
                            blinkTimers[i] = 5;
                        }
                    }
                } else {
                    waitTimers[i]--;
                }
            }
            advanceLayers();
        }
        // Runs for states 40-59, which covers the panel states and stateRetryWait.
        if (selection >= statePanelOpen && selection < stateGameStart) {
            // Arrival is tested by exact equality with targetPos.
            if (Task.pos2[0][0] == Task.targetPos) {
                if (firstFrame) {
                    firstFrame = false;
                    setSlotLayer(0);
                    setKind(0, 0);
                } else {
                    countdown--;
                    if (countdown <= 0) {
                        // Resets the countdown to 50..199 frames.
                        countdown = 50 + Task.randomInt(150);
                        int i = idlePoses[Task.randomInt(idlePoses.length)];
                        int j = walkerKinds[Task.randomInt(walkerKinds.length)];
                        setSlotLayer(i);
                        setKind(0, j);
                    }
                }
            } else {
                setSlotLayer(1);
                // Faces right when the character is left of the target, matching the walker flag
                // meaning.
                Task.personFlag[0] = Task.pos2[0][0] < Task.targetPos;
                stepToward(Task.pos2[0], Task.targetPos, 178, 4);
            }
            advanceLayers();
        }
        // Runs on every frame except the one where the store-link key ends the app.
        addToDrawList(16384);
    }

    /**
     * Paints by the tens group of selection; states 0, 1 and 90 paint nothing here.
     */
    public void draw(Graphics graphics) {
        switch (selection / 10 * 10) {
            case stateWaitShort:
                Task.gameGraphics.drawImage(graphics, nyanMeisaiImage, 73, 57, 20);
                break;
            // Title view: background, walkers in lane order, then the logos.
            case stateSelectStart:
                drawBackground(graphics, selectedId, selectedPanX, 60, false);
                for (int i = 0; i < slotOccupancy.length; i++) {
                    if (slotOccupancy[i] > 0) {
                        int j = slotOccupancy[i] - 1;
                        if (j < 3) {
                            drawScroll(graphics, Task.pos2[j][0], Task.pos2[j][1]);
                            drawLayer(graphics, j, Task.pos2[j][0], Task.pos2[j][1], Task.personFlag[j], false);
                        } else {
                            j -= 3;
                            drawScroll(graphics, Task.pos1[j][0], Task.pos1[j][1]);
                            drawLayerB(graphics, j, Task.pos1[j][0], Task.pos1[j][1], Task.neighbourFacesRight[j], false);
                        }
                    }
                }
                int bounce = 0;
                // The logo shakes only for the first 4 of every 32 frames, using shakeOffsets.
                if (selection == stateSelectBlink && (Task.game.frameCount / 4) % 8 == 0) {
                    bounce = shakeOffsets[Task.game.frameCount % 4];
                }
                Task.gameGraphics.drawImage(graphics, gModeLogoImage, 84, 224, 20);
                Task.gameGraphics.drawImage(graphics, titleLogoImage, 27, 6, 20);
                Task.gameGraphics.drawImage(graphics, titleDenpaImage, 132 + bounce, 0, 20);
                // The press-key prompt shows for 5 frames, then hides for 5.
                if (selection == stateSelectBlink && (Task.game.frameCount / 5) % 2 == 0) {
                    Task.gameGraphics.drawImage(graphics, Task.imgGauge, 58, 191, 20);
                    Task.gameGraphics.drawImage(graphics, pressKeyImage, 120, 193, 1);
                }
                if (selection == stateExitConfirm) {
                    drawMenu(graphics, Task.menuTexts[0], frameTick, 40, 80, 160, 115);
                }
                break;
            case statePanelOpen:
                Task.gameGraphics.drawImage(graphics, backgroundImage, 0, 30, 20);
                // A second copy of the background is drawn at x 120 with transform 2.
                Task.gameGraphics.drawImageTransformed(graphics, backgroundImage, 120, 30, 2, 20);
                Renderer.setColor(graphics, 16777215);
                Task.gameGraphics.drawString(graphics, Task.menuTexts[72 + cursor], 120, 5, 1);
                drawScroll(graphics, Task.pos2[0][0], Task.pos2[0][1]);
                drawLayer(graphics, 0, Task.pos2[0][0], Task.pos2[0][1], Task.personFlag[0], false);
                Task.drawBox(graphics, 50, 52, 140, 60, 0);
                Renderer.setColor(graphics, 0);
                // The body text comes from menuTexts[76 + cursor], split into lines spaced
                // fontHeight + 2 apart.
                String[] lines = Task.splitLines(Task.menuTexts[76 + cursor]);
                for (int i = 0; i < lines.length; i++) {
                    Task.gameGraphics.drawString(graphics, lines[i], 66, 60 + i * (Task.game.fontHeight + 2), 20);
                }
                if (cursor <= 1) {
                    // For cursor 0 or 1, the chapter label is drawn on the same row as the second
                    // body line.
                    Task.gameGraphics.drawString(graphics, new StringBuffer().append("「").append(labels[cursor]).append("」章").toString(), 66, 60 + 1 * (Task.game.fontHeight + 2), 20);
                }
                // Parsed as cursor == 0, or cursor == 1 without Task.saveVersion; the button
                // blinks on a 10-frame cycle.
                if ((cursor == 0 || cursor == 1 && !Task.saveVersion) && (Task.game.frameCount / 5) % 2 == 0) {
                    Task.gameGraphics.drawImage(graphics, nextButtonImage, 30, 36, 20);
                }
                drawFrameSimple(graphics, iconM02Image, cursor, 0, iconIndexes, iconLoadOffImage, Task.hasSave ? -1 : 1);
                if (selection == statePanelSwitch) {
                    drawMenu(graphics, Task.menuTexts[7], frameTick, 35, 35, 170, 130);
                }
                break;
            // The opening and result scripts draw through EventScript and its stage.
            case stateGameStart:
            case stateResultOpen:
                EventScript.draw(graphics);
                drawAll(graphics, EventScript.stage);
                break;
        }
    }
}
