package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The home, stepped one phase per update() like SelectionScreen. currentMode 0 is the player's
 * room, where the left soft key saves; 1 is the character's room, where it goes out. subIndex 0
 * is a continue from the title and 2 a new game after the intro, both in the character's room;
 * 1 and 3 arrive through setStateNext(1) and setStateNext(0). A chapter ends here and goes on to
 * the title's result.
 */
public class GameScene extends Task {
    /**
     * Read by Task.drawBackground for the light in the character's room.
     */
    public static int lightOffsetY;

    /**
     * Phase numbers go into selection; the tick range at the end of update() and the draw test
     * rely on their order.
     */
    private final int phaseIdle = 0;
    private final int phaseSelect = 30;
    private final int phaseResult = 31;
    private final int phaseTalk = 40;
    private final int phaseTalkEnd = 41;
    private final int phaseModeOpen = 42;
    private final int phaseModeWait = 43;
    private final int phaseSave = 50;
    private final int phaseSaved = 51;
    private final int phaseLeave = 60;
    private final int phaseChapterEnd = 70;
    /**
     * The mode each menu entry opens, by room: the character's room has feeding, brushing, the toy
     * and the collection, the player's room the settings. The first entry talks and the last goes
     * to the other room instead. Modes 10 and up fill the screen, so a wipe runs around them.
     */
    private final int[][] entryModes = {{0, 12, 0}, {0, 1, 2, 5, 10, 0}};

    private boolean talked;

    public void onRemoved() {
        releaseNkImages();
        clearSlots();
        Task.iconCImage = null;
    }

    public void update() {
        switch (selection) {
            case phaseIdle: {
                Log.print(new StringBuffer().append("--Task--:Home:").append(subIndex).toString());
                // currentMode is not saved, so a continue sets it as a new game does.
                if (subIndex == 0 || subIndex == 2) {
                    Task.currentMode = 1;
                }
                // The day moves on before the day check below reads it.
                advanceDay();
                // The first visit of a day starts the day's talk counters again: startTalk reads
                // hourTicks for a refusal and bonusCount for the temper bonus.
                if (Task.dayPrev != daysSinceEpoch()) {
                    Task.dayPrev = daysSinceEpoch();
                    Task.hourTicks = 0;
                    Task.bonusCount = 0;
                }
                resetPersons();
                // The chapter's names and words for the texts here and in the fields after.
                Task.setMpVarRS();
                // The room's icon strip, as "icon_c01" for the character's room.
                Task.iconCImage = Task.loadImage(Task.formatText("icon_c%02d", Task.currentMode));
                loadBackground(Task.currentMode);
                for (int i = 0; i < Task.animTimers.length; i++) {
                    Task.animTimers[i] = 0;
                }
                // The character is only in its own room.
                if (Task.currentMode == 1) {
                    loadNkImage(0, Task.currentRs, 1);
                    Task.personCount[0] = Task.currentRs;
                    Task.pos2[0][0] = 120;
                    Task.pos2[0][1] = 178;
                    Task.personFlag[0] = false;
                    setSlotLayer(0);
                    setKindByItem(0, Task.currentRs);
                    // The furniture bought for the room, by its day flag.
                    for (int i = 0; i < Task.furnitureImages.length; i++) {
                        Task.furnitureImages[i] = null;
                        loadFurnitureImage(GameConstants.levelSteps[2] + i);
                    }
                }
                Task.panX = 0;
                // The menu starts 48 pixels out of place; phaseSelect takes no keys until it has
                // slid back to 0.
                Task.scrollOffset = 48;
                Task.menuOpen = false;
                Task.menuFlag = false;
                buildChoices();
                Task.playBgm(GameConstants.colorIndexes[Task.currentMode], 0);
                // phaseSelect also waits for this opening wipe to end.
                Task.startTransition(4);
                selection = phaseSelect;
                break;
            }
            case phaseSelect: {
                // The chapter ends when the friendship is full, which clears it (its flag from 81
                // on counts in flagByte), or gone, when the character leaves. The title shows the
                // result (subIndex 2 or 3) and picks the next chapter.
                int mood = Task.getItemSlots()[5];
                // Checked on every pass through phaseSelect, so a mode or talk that fills or
                // empties the friendship ends the chapter on its return.
                if (mood >= 1000 || mood <= 0) {
                    if (mood > 0) {
                        Task.setCharSeen(80 + Task.currentRs);
                    }
                    // focusIndex carries the result for phaseChapterEnd: 2 cleared, 3 gone.
                    focusIndex = mood > 0 ? 2 : 3;
                    Task.game.setMessage(" ", " ");
                    Task.moving = true;
                    Task.startTransition(1);
                    selection = phaseChapterEnd;
                    break;
                }
                // Keys count only once the wipe is done and the menu is in place.
                if (Task.isTransitionDone() && Task.scrollOffset <= 0) {
                    Task.game.setMessage(Task.currentMode == 0 ? "保存" : "移動", " ");
                    selection = phaseResult;
                }
                break;
            }
            case phaseResult: {
                // The left soft key: saves in room 0 and goes out from room 1.
                if ((Task.game.keys & 0x20000) != 0) {
                    Task.playSe(0);
                    Task.game.setMessage(" ", " ");
                    if (Task.currentMode == 0) {
                        // frameTick 1 puts the question's cursor on no.
                        frameTick = 1;
                        selection = phaseSave;
                    } else {
                        leave(2);
                    }
                } else if ((Task.game.keys & 0x10000) != 0) {
                    int value = getChoiceValue(false, cursor);
                    if (value == 0) {
                        startTalk();
                        // Only a talk the character answers goes on to a talk mode: room 0 has no
                        // character, and a refusal is the one text with a caption.
                        talked = Task.currentMode == 1 && Task.currentCaption == null;
                        selection = phaseTalk;
                    } else if (value == getChoiceCount(false) - 1) {
                        // The last entry goes to the other room.
                        Task.playSe(0);
                        Task.game.setMessage(" ", " ");
                        leave(1 - Task.currentMode);
                    } else {
                        Task.playSe(0);
                        Task.game.setMessage(" ", " ");
                        focusIndex = entryModes[Task.currentMode][value];
                        Task.moving = true;
                        // A full-screen mode opens only after the screen has closed; the others
                        // open at once over the room.
                        if (focusIndex >= 10) {
                            Task.startTransition(1);
                            selection = phaseModeOpen;
                        } else {
                            openMode();
                        }
                    }
                } else {
                    moveCursorHorizontal(getChoiceCount(false));
                    // One frame in 60 on average changes the character's pose, about every 4
                    // seconds at 66 ms a frame.
                    if (Task.randomInt(60) == 0) {
                        setKind(0, randomizeId(Task.personKind[0]));
                    }
                }
                break;
            }
            case phaseTalk: {
                advanceTextInput(phaseTalkEnd);
                break;
            }
            case phaseTalkEnd: {
                if (talked) {
                    // Counts the talks answered today; the first visit of a day sets it back to 0.
                    Task.bonusCount++;
                    finishTalk();
                    // The talk modes draw over the room, with no wipe.
                    focusIndex = 0;
                    selection = phaseModeWait;
                } else {
                    selection = phaseSelect;
                }
                break;
            }
            case phaseModeOpen: {
                if (Task.isTransitionDone()) {
                    openMode();
                }
                break;
            }
            case phaseModeWait: {
                // The mode sets loaded when it is done; one that filled the screen left it black.
                if (loaded) {
                    // Only a full-screen mode left the screen closed, so only then is it opened
                    // again.
                    if (focusIndex >= 10) {
                        Task.startTransition(0);
                    }
                    Task.moving = false;
                    selection = phaseSelect;
                }
                break;
            }
            case phaseSave: {
                if ((Task.game.keys & 0x10000) != 0) {
                    Task.playSe(0);
                    // frameTick 0 is yes; 1, the starting cursor, is no.
                    if (frameTick == 0) {
                        saveGame(true);
                        selection = phaseSaved;
                    } else {
                        selection = phaseSelect;
                    }
                } else {
                    // A question with two answers.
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
            case phaseLeave: {
                if (Task.isTransitionDone()) {
                    setStateNext(focusIndex);
                }
                break;
            }
            case phaseChapterEnd: {
                if (Task.isTransitionDone()) {
                    // The title is added before this task asks to leave.
                    addTaskWithPriority(new TitleScreen(), 16384, focusIndex);
                    requestRemoval();
                }
                break;
            }
        }
        // The fade runs in every phase.
        tickFade();
        // The character's temper and the light run while the menu or a text is up.
        if (selection >= phaseSelect && selection <= phaseTalk) {
            // The range covers phases 30, 31 and 40 only, so renumbering a phase changes where the
            // room ticks.
            tickRoom();
            tickLight();
        }
        Task.animTimers[1]++;
        advanceLayers();
        addToDrawList(0x4000);
    }

    /**
     * Slides the menu out and closes the screen; phaseLeave then calls setStateNext(next).
     */
    private void leave(int next) {
        focusIndex = next;
        Task.moving = true;
        Task.startTransition(1);
        selection = phaseLeave;
    }

    private void openMode() {
        addTaskWithPriority(new ModeGame(), 16384, focusIndex);
        loaded = false;
        selection = phaseModeWait;
    }

    public void draw(Graphics graphics) {
        // Nothing is drawn before the first update has loaded the room.
        if (selection >= phaseSelect) {
            drawHeader(graphics);
            drawMoney(graphics, 86, 9, Task.money);
            drawBackground(graphics, Task.currentMode, 0, 30, true);
            // Furniture shows only in the character's room, placed by its coordinate pair, 30
            // pixels down as the background is.
            for (int i = 0; Task.currentMode == 1 && i < Task.furnitureImages.length; i++) {
                if (Task.furnitureImages[i] != null) {
                    int place = GameConstants.indexTable[i] * 2;
                    Task.gameGraphics.drawImage(graphics, Task.furnitureImages[i], GameConstants.coordinates[place],
                            30 + GameConstants.coordinates[place + 1], 20);
                }
            }
            drawAll(graphics, 0);
            drawFrameSimple(graphics, Task.iconCImage, cursor, Task.scrollOffset, currentChoices());
            if (selection == phaseTalk) {
                drawBalloon(graphics, 120, Task.pos2[0][1], Task.currentCaption, Task.currentText, isTextPending());
            }
            if (selection == phaseSave) {
                drawMenu(graphics, Task.menuTexts[5], frameTick, 40, 72, 160, 96);
            }
            if (selection == phaseSaved) {
                drawMessageBox(graphics, Task.menuTexts[6]);
            }
        }
    }
}
