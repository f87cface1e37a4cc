/*
 * Runs one field zone's screen as a phase machine kept in `selection`. Each update() call moves
 * through loading, Dispatcher script waits, an optional greeting line, and then a choice bar where
 * the player picks actions, saves, opens other game modes or talks to neighbour persons. While the
 * bar waits for input, up to two neighbour sprites wander between random x targets, driven by
 * targetX and moveTimer. draw() renders the background, sprites, Dispatcher overlay, choice frame
 * and any save or confirm box for phases 20 to 79. Most shared state lives in static Task fields
 * and in Dispatcher, and onRemoved() drops the images loaded in phaseIdle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SelectionScreen extends Task {

    /**
     * Values stored in `selection`; their numeric order matters because update() tests `selection
     * < phaseSave` and draw() only renders phaseLoadField up to, but not including, phaseFinish.
     */
    private final int phaseIdle = 0;
    private final int phaseStart = 1;
    private final int phaseLoadField = 20;
    private final int phaseFieldReady = 21;
    private final int phaseBegin = 22;
    private final int phaseSetup = 23;
    private final int phaseSelect = 30;
    private final int phaseResult = 31;
    private final int phaseMenuOpen = 35;
    private final int phaseMenuWait = 36;
    private final int phaseMenuClosing = 37;
    private final int phaseSave = 40;
    private final int phaseSaved = 41;
    private final int phaseEventDone = 42;
    private final int phaseEventEnd = 43;
    private final int phaseBonus = 50;
    private final int phaseBonusWait = 51;
    private final int phaseBonusEnd = 52;
    private final int phaseFinish = 80;
    /**
     * Row 0 is the day bar and row 1 the night bar; codes 0 talk, 1 visit a neighbour, 2 special
     * event, 3 open a menu, and 10 or 20 toggle night mode, as handled by the switch in
     * phaseResult.
     */
    private final int[][] choiceCodes = {{0, 1, 2, 3, 20}, {10, 0, 1, 2, 3}};
    /**
     * Indexed by neighbour slot: the x each neighbour walks toward, and the calls left before a
     * standing neighbour picks a new target.
     */
    private int[] targetX = new int[3];
    private int[] moveTimer = new int[3];
    /**
     * Bits of the entries picked in menu mode since the last phaseSetup, compared against allMask
     * to raise event bit 93.
     */
    private int selectedMask;
    private int allMask;
    /**
     * Set when code 2 is chosen while the zone's event bit is set; it drops the Dispatcher delay
     * for the next chosen entry from 100 + score2 to 0.
     */
    private boolean isSpecial;

    /**
     * Releases the sprite slots and nulls the three static icons so that no later screen draws
     * with this zone's images.
     */
    public void onRemoved() {
        releaseNkImages();
        clearSlots();
        Task.iconM01Image = null;
        Task.iconCImage = null;
        Task.iconChkOffImage = null;
    }

    /**
     * stats comes from the item slots; only stats[5] is read, as the 300 threshold for the
     * greeting line.
     */
    public void update() {
        int[] stats = Task.getItemSlots();
        switch (selection) {
            case phaseIdle: {
                Log.print(new StringBuffer().append("--Task--:Field:").append(subIndex).toString());
                resetPersons();
                Task.iconM01Image = Task.loadImage("icon_m01");
                // Time zone 2 loads no images for iconCImage or iconChkOffImage, so any drawing
                // path that uses them must not be reached in that zone.
                if (Task.currentMode != 2) {
                    Task.iconCImage = Task.loadImage(Task.formatText("icon_c%02d", Task.currentMode));
                    Task.iconChkOffImage = Task.loadImage("icon_chk_off");
                }

                // The choice frame starts 48 away; phaseSelect and phaseResult ignore input until
                // scrollOffset has fallen to 0 or below.
                Task.scrollOffset = 48;
                Task.moving = false;
                // menuFlag, not isNightMode(), chooses which choiceTable row draw() shows outside
                // menu mode.
                Task.menuFlag = Task.isNightMode();
                Task.choiceTable = choiceCodes;
                // Starts the zone script with code 21; phaseStart does nothing until Dispatcher
                // reports ready.
                Dispatcher.dispatch(Task.currentMode, phaseFieldReady);
                Dispatcher.flush();
                selection = phaseStart;
                break;
            }
            case phaseStart: {
                if (Dispatcher.isReady()) {
                    loadBackground(Task.currentMode);

                    // At night the background is panned 120 to the right.
                    Task.panX = Task.isNightMode() ? 120 : 0;
                    Task.wanderDir = 0;
                    Task.quickMode = false;
                    for (int i = 0; i < Task.animTimers.length; i++) {
                        Task.animTimers[i] = 0;
                    }

                    // Slot 0 is the player person: its image comes from currentRs and the zone,
                    // and it stands at (180, 182).
                    loadNkImage(0, Task.currentRs, Task.currentMode);

                    Task.personCount[0] = Task.currentRs;
                    Task.pos2[0][0] = 180;
                    Task.pos2[0][1] = 182;
                    Task.personFlag[0] = Task.isNightMode();
                    setSlotLayer(0);
                    setKind(0, 0);
                    Task.baseY = 180;
                    Task.focusLocked = false;

                    // Picks at most one neighbour per slot: for each of the two slots the first
                    // person id, scanning 0 to 29, whose bit is clear, whose zone column matches
                    // and whose hour mask has the current period's bit; break stops the scan at
                    // that match.
                    for (int personChoice = 0; personChoice < 2; personChoice++) {
                        for (int personId = 0; personId < 30; personId++) {
                            if (!Task.isBitLong(personId)) {
                                // Slot 0 reads columns 2 and 3, slot 1 reads columns 4 and 5.
                                int ofs = 2 + personChoice * 2;
                                // Columns ofs and ofs+1 hold the zone and an hour mask. Bit 7 -
                                // getTimePeriod() must be set, so hour 0 tests bit 7 (0x80) and hour
                                // 7 tests bit 0.
                                if (GameConstants.spriteTable[personId][ofs] == Task.currentMode && (GameConstants.spriteTable[personId][1 + ofs] & 1 << 7 - getTimePeriod()) != 0) {
                                    // Stored one-based so that 0 can mean an empty slot; later
                                    // code tests `> 0` and subtracts 1 for table lookups.
                                    Task.neighbourIds[personChoice] = personId + 1;
                                    loadNnk(personChoice, Task.neighbourIds[personChoice], Task.currentMode);
                                    // Zone 5 uses layer 2 for standing neighbours, and every other
                                    // zone uses 0; the same choice is made in the wander code and
                                    // refreshTargets().
                                    setLayerB(personChoice, Task.neighbourIds[personChoice], Task.currentMode == 5 ? 2 : 0, 1, true);
                                    Task.neighbourFacesRight[personChoice] = personChoice == 0;
                                    // Slot 0 stands at x 90 facing right and slot 1 at x 270
                                    // facing left, both toward the player at 180.
                                    Task.pos1[personChoice][0] = 90 + personChoice * 180;
                                    Task.pos1[personChoice][1] = 182;
                                    Task.weekCounter[personChoice] = 1;
                                    Task.dayCounter[personChoice] = 0;

                                    // Ids 0 to 26 take weekCounter from priorityTable at row
                                    // spriteTable[id][6] and column weather[0] (four per row), and
                                    // dayCounter from pauseFrames; ids 27 to 29 keep 1 and 0.
                                    if (personId < 27) {
                                        Task.weekCounter[personChoice] = GameConstants.priorityTable[GameConstants.spriteTable[personId][6] * 4 + Task.weather[0]];
                                        Task.dayCounter[personChoice] = GameConstants.pauseFrames[Task.weekCounter[personChoice]];
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    resetLights();
                    Task.playBgm(GameConstants.colorIndexes[Task.currentMode], 0);
                    Task.startTransition(4);
                    selection = phaseLoadField;
                }
                break;
            }
            // Once the fade-in ends, the zone script runs again with code 20 before the screen
            // becomes interactive.
            case phaseLoadField: {
                if (Task.isTransitionDone()) {
                    Dispatcher.dispatch(Task.currentMode, phaseLoadField);
                    Dispatcher.flush();
                    selection = phaseFieldReady;
                }
                break;
            }
            case phaseFieldReady: {
                if (Dispatcher.isReady()) {
                    // If the dispatch moved to another zone, that zone's screen takes over and
                    // this one is removed.
                    if (Dispatcher.currentTarget() != Task.currentMode) {
                        setStateNext(Dispatcher.currentTarget());
                    } else {
                        // The script may have changed night mode or the player sprite, so slot 0
                        // is rebuilt from the current state.
                        Task.personFlag[0] = Task.isNightMode();
                        setSlotLayer(0);
                        setKind(0, 0);
                        // phaseSetup is the default next phase; the greeting below may replace it
                        // with phaseBegin.
                        selection = phaseSetup;
                        if (Dispatcher.resultCode() == 0) {
                            // Nine entries per currentRs value, offset by zone minus 3; for
                            // example currentRs 2 in zone 5 reads index 9 + 2 = 11. An entry
                            // holding only a full-width space (U+3000) means no greeting.
                            String talk = Task.talkTexts[4][(Task.currentRs - 1) * 9 + (Task.currentMode - 3)];
                            if (!talk.equals("\u3000")) {
                                // The greeting appears only when stats[5] is at least 300, and
                                // then only with a 5% chance per visit.
                                if (stats[5] >= 300 && Task.randomInt(100) < 5) {
                                    Task.currentCaption = GameConstants.nameSlots[Task.currentRs - 1];
                                    Task.setMpVarRS();
                                    Task.highlightIndex = 0;
                                    setTextAndReset(talk);
                                    selection = phaseBegin;
                                }
                            }
                        }

                    }
                }
                break;
            }
            case phaseBegin: {
                // Shows the pending text and hands advanceTextInput phaseSetup as the phase to
                // continue with.
                advanceTextInput(phaseSetup);
                break;
            }
            case phaseSetup: {
                // Both neighbours start standing at their current x and wait 30 calls before their
                // first walk.
                for (int personId = 0; personId < 2; personId++) {
                    targetX[personId] = Task.pos1[personId][0];
                    moveTimer[personId] = 30;
                }
                buildChoices();

                // Event bit 93 is cleared together with selectedMask, so the all-picked flag
                // always describes the current round of picks.
                Task.clearEventBit(93);
                selectedMask = 0;
                computeAllMask();
                selection = phaseSelect;
                break;
            }
            case phaseSelect: {
                // The zone's BGM is requested on every call while in this phase.
                Task.playBgm(GameConstants.colorIndexes[Task.currentMode], 0);
                if (Task.isTransitionDone() && Task.scrollOffset <= 0) {
                    // Soft-key labels differ between normal mode and menu mode.
                    if (!Task.menuSel) {
                        Task.game.setMessage("保存", "設定");
                    } else {
                        Task.game.setMessage("返回", " ");
                    }
                    Task.highlightIndex = -1;
                    selection = phaseResult;
                }
                tickFade();
                break;
            }
            case phaseResult: {
                if (Task.scrollOffset <= 0) {
                    // Keys are checked in a fixed priority: 0x20000, then 0x40000, then 0x10000,
                    // and only with none of them does the cursor move.
                    if ((Task.game.keys & 0x20000) != 0) {
                        if (Task.menuSel) {
                            Task.playSe(1);
                            // 4 entries at night and 3 by day, one fewer when the special event is
                            // available (event bit set or zone equals score1).
                            int count = Task.isNightMode() ? 4 : 3;
                            if (Task.isEventBit(Task.currentMode) || Task.currentMode == Task.score1) {
                                count--;
                            }
                            startEvent(false, count);
                        } else {
                            Task.playSe(0);
                            Task.game.setMessage(" ", " ");
                            // frameTick 1 puts the confirm cursor on the second option, so a
                            // straight confirm in phaseSave returns without saving.
                            frameTick = 1;
                            selection = phaseSave;
                        }
                    } else if ((Task.game.keys & 0x40000) != 0) {
                        // 0x40000 works only outside menu mode; it fades out and phaseEventDone
                        // then pushes ModeGame with argument 13.
                        if (!Task.menuSel) {
                            Task.playSe(0);
                            Task.game.setMessage(" ", " ");
                            Task.startTransition(1);
                            selection = phaseEventDone;
                        }
                    } else if ((Task.game.keys & 0x10000) != 0) {
                        Task.playSe(0);
                        int slot = Task.isNightMode() ? 1 : 0;
                        if (Task.menuSel) {
                            // The last menu entry toggles night mode and is never recorded in
                            // selectedMask, which is why computeAllMask() leaves it out.
                            if (isLastChoice(cursor)) {
                                Task.setNightMode(!Task.isNightMode());
                                Task.personFlag[0] = Task.isNightMode();
                                startEvent(true, lastChoice());
                            } else {
                                Task.game.setMessage(" ", " ");
                                // one bit per chosen entry; night entries start at bit 9
                                selectedMask |= 1 << cursor + (Task.isNightMode() ? 9 : 0);
                                // Example: if allMask is 0x1E07, the flag is raised only after
                                // entries 0 to 2 by day and 0 to 3 at night have all been chosen.
                                if (selectedMask == allMask) {
                                    Task.setEventBit(93);
                                    Log.print(new StringBuffer().append("全部選んだ:").append(selectedMask).append(" = ").append(allMask).toString());
                                }
                                int choice = getChoiceValue(Task.isNightMode(), cursor);
                                // Choosing the entry that equals score2 grants money: (1..5)*10
                                // plus 0 or 100, so 10 to 50 or 110 to 150; menu text 31 is used
                                // below 100 and 32 otherwise.
                                if (choice == Task.score2) {
                                    int amount = (Task.randomInt(5) + 1) * 10 + Task.randomInt(2) * 100;
                                    Task.addMoney(amount);
                                    Task.messageNums[5] = amount;
                                    Task.messageParams[2] = Task.menuTexts[amount < 100 ? 31 : 32];
                                }
                                Dispatcher.dispatch(Task.currentMode, choice);
                                // With score2 at 50 the delay is 150, and it is 0 after a special
                                // pick.
                                Dispatcher.setDelay(isSpecial ? 0 : 100 + Task.score2);
                                Task.moving = true;
                                selection = phaseMenuClosing;
                            }
                        } else {
                            // Outside menu mode the switch is on the code under the cursor, taken
                            // from the row of the current night state.
                            switch (Task.choiceTable[Task.isNightMode() ? 1 : 0][cursor]) {
                                case 20: // fall-through
                                case 10: {
                                    Task.setNightMode(!Task.isNightMode());
                                    Task.personFlag[0] = Task.isNightMode();
                                    // After the toggle the cursor starts on the toggle entry of
                                    // the new row: index 0 (code 10) at night, or index 4 (code
                                    // 20) by day.
                                    startEvent(false, Task.isNightMode() ? 0 : Task.choiceTable[0].length - 1);
                                    break;
                                }
                                case 2: {
                                    // Code 2 does nothing unless the zone's event bit is set or
                                    // the zone equals score1.
                                    if (!Task.isEventBit(Task.currentMode) && Task.currentMode != Task.score1) {
                                        break;
                                    }
                                    startEvent(true, lastChoice());
                                    // When the event bit is set, score1 and score2 go back to -1
                                    // and 50, the same values phaseMenuClosing sets on result code
                                    // 1.
                                    isSpecial = false;
                                    if (Task.isEventBit(Task.currentMode)) {
                                        isSpecial = true;
                                        Task.score1 = -1;
                                        Task.score2 = 50;
                                    }
                                    break;
                                }
                                case 3: {
                                    Task.game.setMessage(" ", " ");
                                    Task.moving = true;
                                    // phaseMenuOpen waits for this transition, then pushes
                                    // ModeGame with argument 14 and removes this screen.
                                    Task.startTransition(3);
                                    selection = phaseMenuOpen;
                                    break;
                                }
                                case 0: {
                                    startTalk();
                                    // The neighbours stop walking so they stand still during the
                                    // talk.
                                    refreshTargets();
                                    selection = phaseEventEnd;
                                    break;
                                }
                                case 1: {
                                    Task.game.setMessage(" ", " ");
                                    // A visit needs a neighbour in the slot of the current time of
                                    // day (slot 1 at night).
                                    if (Task.neighbourIds[slot] > 0) {
                                        // Target 30 runs the neighbour's script with the
                                        // neighbour's id; phaseBonus waits for it to finish.
                                        Dispatcher.dispatch(30, Task.neighbourIds[slot]);
                                        Dispatcher.flush();
                                        refreshTargets();
                                        targetX[slot] = Task.pos1[slot][0];
                                        Task.neighbourFacesRight[slot] = slot == 0;
                                        Task.highlightIndex = 3 + slot;
                                        // The neighbourIds value is one-based, so subtracting 1
                                        // gives the zero-based table index.
                                        Task.visitCounts[Task.neighbourIds[slot] - 1]++;
                                        // Unlocks id + 12; for example neighbour id 5 unlocks 17.
                                        Task.unlock(Task.neighbourIds[slot] + 12);
                                        selection = phaseBonus;
                                    } else {
                                        // With no neighbour present, the player person says menu
                                        // text 69 instead.
                                        Task.currentCaption = GameConstants.nameSlots[Task.currentRs - 1];
                                        Task.setMpVarRS();
                                        setTextAndReset(Task.menuTexts[69]);
                                        Task.highlightIndex = 0;
                                        selection = phaseEventEnd;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else {
                        int count = Task.choiceTable[0].length;
                        if (Task.menuSel) {
                            // In menu mode the cursor range comes from getChoiceCount(menuFlag)
                            // instead of the full row length.
                            count = getChoiceCount(Task.menuFlag);
                        }
                        moveCursorHorizontal(count);
                        // The unavailable code 2 entry is stepped over in the direction of travel;
                        // with choiceCodes it sits at index 2 by day and 3 at night, so one extra
                        // step stays inside a five-entry row.
                        if (!Task.menuSel && !Task.isEventBit(Task.currentMode) && Task.currentMode != Task.score1
                                && Task.choiceTable[Task.isNightMode() ? 1 : 0][cursor] == 2) {
                            cursor += keyDirHorizontal() == 1 ? -1 : 1;
                        }
                    }
                }
                tickFade();
                break;
            }
            case phaseMenuOpen: {
                tickFade();
                if (Task.isTransitionDone()) {
                    // Pushes ModeGame with argument 14 at draw priority 0x4000; this screen is
                    // removed, so returning rebuilds it from phaseIdle.
                    addTaskWithPriority(new ModeGame(), 0x4000, 14);
                    requestRemoval();
                }
                break;
            }
            case phaseMenuWait: {
                // Waits until loaded becomes true again; it was cleared when ModeGame was pushed
                // in phaseBonusEnd.
                if (loaded) {
                    for (int slot = 0; slot < 2; slot++) {
                        targetX[slot] = Task.pos1[slot][0];
                        moveTimer[slot] = 30;
                    }
                    Task.focusLocked = false;
                    Task.quickMode = false;
                    Task.moving = false;
                    selection = phaseSelect;
                }
                tickFade();
                break;
            }
            // Reached after a menu-mode entry was dispatched; the same zone-change and slot 0
            // rebuild rules as phaseFieldReady apply.
            case phaseMenuClosing: {
                if (Dispatcher.isReady()) {
                    if (Dispatcher.resultCode() == 1) {
                        Task.score1 = -1;
                        Task.score2 = 50;
                    }
                    if (Dispatcher.currentTarget() != Task.currentMode) {
                        setStateNext(Dispatcher.currentTarget());
                        break;
                    } else {
                        Task.personFlag[0] = Task.isNightMode();
                        setSlotLayer(0);
                        setKind(0, 0);
                        for (int personId = 0; personId < 2; personId++) {
                            targetX[personId] = Task.pos1[personId][0];
                            moveTimer[personId] = 30;
                        }
                        Task.moving = false;
                        // Without the special event, the menu event is restarted (4 at night, 3 by
                        // day) and control returns straight to phaseResult, skipping phaseSelect's
                        // label setup.
                        if (!Task.isEventBit(Task.currentMode) && Task.currentMode != Task.score1) {
                            startEvent(false, Task.isNightMode() ? 4 : 3);
                            selection = phaseResult;
                        } else {
                            selection = phaseSelect;
                        }
                    }
                }
                tickFade();
                break;
            }
            case phaseSave: {
                if ((Task.game.keys & 0x10000) != 0) {
                    Task.playSe(0);
                    // frameTick 0 is the first option of the two-option box drawn in draw(); only
                    // that option saves.
                    if (frameTick == 0) {
                        saveGame(true);
                        selection = phaseSaved;
                    } else {
                        selection = phaseSelect;
                    }
                } else {
                    // Any other key moves frameTick between the two options through
                    // moveSelection().
                    frameTick = moveSelection(2, frameTick);
                }
                break;
            }
            case phaseSaved: {
                if ((Task.game.keys & 0x10000) != 0) {
                    Task.playSe(2);
                    selection = phaseSelect;
                }
                break;
            }
            case phaseEventDone: {
                if (Task.isTransitionDone()) {
                    // Pushes ModeGame with argument 13 and clears loaded; phaseFinish waits for
                    // loaded before fading back in.
                    addTaskWithPriority(new ModeGame(), 0x4000, 13);
                    loaded = false;
                    selection = phaseFinish;
                }
                break;
            }
            case phaseEventEnd: {
                advanceTextInput(phaseSelect);
                break;
            }
            case phaseBonus: {
                // tickRoom() keeps running while the visit script is busy.
                if (Dispatcher.isReady()) {
                    if (Dispatcher.currentTarget() != Task.currentMode) {
                        setStateNext(Dispatcher.currentTarget());
                    } else {
                        setSlotLayer(0);
                        setKind(0, 0);
                        selection = phaseSelect;
                        if (Dispatcher.resultCode() == 0) {
                            int slot = Task.isNightMode() ? 1 : 0;
                            Task.currentCaption = GameConstants.dialogLines[Task.neighbourIds[slot] - 1];
                            Task.setMpVarNo(Task.neighbourIds[slot] - 1);
                            Task.highlightIndex = 3 + slot;
                            // The neighbour talks with 75% chance, or always when weekCounter is 2
                            // or the level is 3 or more; otherwise it offers a game.
                            if (Task.randomInt(100) < 75 || Task.weekCounter[slot] == 2 || Task.getLevel() >= 3) {
                                // Ids 30 and 28 have their own tables; each table holds three
                                // lines per time period, so period 2 reads index 6, 7 or 8.
                                if (Task.neighbourIds[slot] == 30) {
                                    setTextAndReset(Task.talkTexts[10][getTimePeriod() * 3 + Task.randomInt(3)]);
                                } else if (Task.neighbourIds[slot] == 28) {
                                    setTextAndReset(Task.talkTexts[9][getTimePeriod() * 3 + Task.randomInt(3)]);
                                } else if (Task.weekCounter[slot] == 1) {
                                    setTextAndReset(Task.talkTexts[8][getTimePeriod() * 3 + Task.randomInt(3)]);
                                } else if (Task.saveInts[2] < 3 && Task.randomInt(100) < 50) {
                                    Task.saveInts[2]++;
                                    // Table 0 serves neighbours with weekCounter 0 and table 1 the
                                    // rest; when every index is used (pickFreeIndex returns below
                                    // 0) the used marks are cleared, so all 50 lines come up
                                    // before any repeats.
                                    int table = Task.weekCounter[slot] == 0 ? 0 : 1;
                                    int index = pickFreeIndex(Task.tableCols[table], 50);
                                    if (index < 0) {
                                        Task.clearArray(Task.tableCols[table]);
                                        index = pickFreeIndex(Task.tableCols[table], 50);
                                    }
                                    Task.markIndexUsed(Task.tableCols[table], index);
                                    setTextAndReset(Task.talkTexts[11 + table][index]);
                                } else {
                                    setTextAndReset(Task.talkTexts[8][getTimePeriod() * 3 + Task.randomInt(3)]);
                                }
                                selection = phaseEventEnd;
                            } else {
                                // focusIndex is both the offset into menu texts 18 onward and the
                                // ModeGame argument in phaseBonusEnd; for example id 28 shows menu
                                // text 25 and starts mode 7.
                                if (Task.neighbourIds[slot] == 30) {
                                    focusIndex = 6;
                                } else if (Task.neighbourIds[slot] == 28) {
                                    focusIndex = 7;
                                } else {
                                    focusIndex = currentSecond() % 2 == 0 ? 0 : 3;
                                }
                                setTextAndReset(Task.menuTexts[18 + focusIndex]);
                                // Cursor starts on the first option, which accepts the game.
                                frameTick = 0;
                                selection = phaseBonusWait;
                            }
                        } else {
                            // A non-zero result empties every slot whose neighbour's bit is now
                            // set, so that neighbour no longer takes part.
                            for (int slot = 0; slot < 3; slot++) {
                                if (Task.neighbourIds[slot] > 0 && Task.isBitLong(Task.neighbourIds[slot] - 1)) {
                                    Task.neighbourIds[slot] = 0;
                                }
                            }
                        }

                    }
                } else {
                    tickRoom();
                }
                break;
            }
            case phaseBonusWait: {
                advanceTextInput(phaseBonusEnd);
                break;
            }
            case phaseBonusEnd: {
                // Accepting pushes ModeGame with focusIndex, counts a play and waits in
                // phaseMenuWait; the other option returns to phaseSelect.
                if ((Task.game.keys & 0x10000) != 0) {
                    Task.playSe(0);
                    if (frameTick == 0) {
                        addTaskWithPriority(new ModeGame(), 0x4000, focusIndex);
                        Task.addPlayCount();
                        Task.moving = true;
                        loaded = false;
                        selection = phaseMenuWait;
                    } else {
                        selection = phaseSelect;
                    }
                } else {
                    frameTick = moveSelection(2, frameTick);
                }
                break;
            }
            case phaseFinish: {
                if (loaded) {
                    Task.startTransition(0);
                    selection = phaseSelect;
                }
                break;
            }
        }

        boolean[] moved = new boolean[2];
        // Sprites move only while the choice bar waits for input; about once in 60 calls the
        // player sprite's kind is re-randomized.
        if (selection == phaseResult) {
            if (Task.randomInt(60) == 0) {
                setKind(0, randomizeId(Task.personKind[0]));
            }
            int layerOff = Task.currentMode == 5 ? 2 : 0;
            for (int slot = 0; slot < 2; slot++) {
                // Ids 28 and above never walk.
                if (Task.neighbourIds[slot] < 28) {
                    if (Task.menuSel) {
                        // In menu mode the neighbours walk at 8 per call to the screen edges (15
                        // and 345) and stand there.
                        targetX[slot] = slot == 0 ? 15 : 345;
                        if (Task.pos1[slot][0] == targetX[slot]) {
                            setLayerB(slot, Task.neighbourIds[slot], layerOff, 1, true);
                            moveTimer[slot] = 30;
                        } else {
                            setLayerB(slot, Task.neighbourIds[slot], 1, 2, true);
                            moved[slot] = true;
                            Task.neighbourFacesRight[slot] = Task.pos1[slot][0] < targetX[slot];
                            stepToward(Task.pos1[slot], targetX[slot], 182, 8);
                        }
                    } else {
                        if (Task.pos1[slot][0] == targetX[slot]) {
                            setLayerB(slot, Task.neighbourIds[slot], layerOff, 1, true);
                            moveTimer[slot]--;
                            if (moveTimer[slot] <= 0) {
                                // New target: 20 to 129 for slot 0 and 230 to 339 for slot 1. It
                                // is kept only if at least 28 away from slot 0's x; otherwise the
                                // timer stays at 0 or below and another target is drawn on the
                                // next call.
                                int target = Task.randomInt(110) + (slot == 0 ? 20 : 230);
                                // Example: slot 0 at x 90 rejects 100 (distance 10) but accepts
                                // 129 (distance 39).
                                if (absInt(target - Task.pos1[0][0]) >= 28) {
                                    targetX[slot] = target;
                                    moveTimer[slot] = Task.randomInt(30) + 30;
                                    Task.dayCounter[slot] = randomizeId(Task.dayCounter[slot]);
                                }
                            }
                        } else {
                            setLayerB(slot, Task.neighbourIds[slot], 1, 1, true);
                            moved[slot] = true;
                            Task.neighbourFacesRight[slot] = Task.pos1[slot][0] < targetX[slot];
                            // Normal walking speed is 4 per call, half the menu-mode speed.
                            stepToward(Task.pos1[slot], targetX[slot], 182, 4);
                        }
                    }

                }
            }
        }
        // Counters and lights keep running in every phase below phaseSave except phaseMenuWait,
        // and also in phaseBonusWait.
        if (selection < phaseSave && selection != phaseMenuWait || selection == phaseBonusWait) {
            tickRoom();
            tickLight();
        }
        // Layers advance and the screen is queued for drawing on every call, whatever the phase.
        advanceLayers();
        addToDrawList(0x4000);
    }

    /**
     * Returns each occupied slot to its standing pose and sets its target to where it is now,
     * which stops any walk in progress.
     */
    private void refreshTargets() {
        for (int slot = 0; slot < 3; slot++) {
            if (Task.neighbourIds[slot] > 0) {
                setLayerB(slot, Task.neighbourIds[slot], Task.currentMode == 5 ? 2 : 0, 1, true);
                targetX[slot] = Task.pos1[slot][0];
            }
        }
    }

    /**
     * Sets one bit for every entry of each row except the last (the night toggle), with night bits
     * starting at 9; for example counts of 4 by day and 5 at night give 0x7 | 0x1E00 = 0x1E07.
     */
    private void computeAllMask() {
        allMask = 0;
        for (int slot = 0; slot < 2; slot++) {
            for (int i = 0; i < getChoiceCount(slot != 0) - 1; i++) {
                allMask |= 1 << i + (slot != 0 ? 9 : 0);
            }
        }
    }

    public void draw(Graphics graphics) {
        // Nothing is drawn in phaseIdle, phaseStart or phaseFinish.
        if (selection >= phaseLoadField && selection < phaseFinish) {
            drawHeader(graphics);
            // In tile mode weather is drawn after the sprites; in image mode it is drawn over the
            // background, followed by imgTop twice, the second copy at x 120 with transform 2;
            // anchor 20 is TOP | LEFT.
            if (!Task.useImageBackground) {
                drawBackground(graphics, Task.currentMode, Task.panX, 30, true);
            } else {
                Task.gameGraphics.drawImage(graphics, Task.imgArray[0], 0, 30, 20);
                drawWeather(graphics, Task.currentMode, Task.panX);
                Task.gameGraphics.drawImage(graphics, Task.imgTop, 0, 30, 20);
                Task.gameGraphics.drawImageTransformed(graphics, Task.imgTop, 120, 30, 2, 20);
            }
            drawAll(graphics, 0);
            Dispatcher.drawOverlay(graphics);
            if (!Task.useImageBackground) {
                drawWeather(graphics, Task.currentMode, Task.panX);
            }
            if (Task.menuSel) {
                drawFrameSimple(graphics, Task.iconCImage, cursor, Task.scrollOffset, currentChoices());
            } else {
                // Outside menu mode the row follows menuFlag, and index 2 is passed as the
                // disabled entry, drawn with iconChkOffImage, when the special event is
                // unavailable, or -1 when it is available.
                drawFrameSimple(graphics, Task.iconM01Image, cursor, Task.scrollOffset, Task.choiceTable[Task.menuFlag ? 1 : 0], Task.iconChkOffImage, !Task.isEventBit(Task.currentMode) && Task.currentMode != Task.score1 ? 2 : -1);
            }
            drawBalloon(graphics, 0, 0, Task.currentCaption, Task.currentText, isTextPending());
            // Confirm boxes share frameTick as their cursor: a two-option box for the game offer,
            // the save prompt from menu text 5, and menu text 6 once saved.
            if (selection == phaseBonusEnd) {
                drawMenu(graphics, null, frameTick, 0x28, 96, 160, 64);
            }
            if (selection == phaseSave) {
                drawMenu(graphics, Task.menuTexts[5], frameTick, 0x28, 72, 160, 96);
            }
            if (selection == phaseSaved) {
                drawMessageBox(graphics, Task.menuTexts[6]);
            }
        }
    }
}
