package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The modes the screens start, picked by subIndex: a visit's play in the field (0 a game of
 * rock-paper-scissors, 3 a timing match, 6 the rocket ride, 7 a race with the dog), an activity
 * with the cat at home (1 feeding, 2 brushing, 5 the toy), the collection (10), a chapter's
 * result (11), the settings (12 at the title, 13 in the field) and where to go (14 from the
 * field menu, 15 when going out from home). Each is a small state machine in selection; when it
 * is done it sets its parent's loaded flag and removes itself, or hands control on with
 * setStateNext.
 */
public class ModeGame extends Task {
    private final int stateSetup = 0;
    private final int statePlay = 1;
    /**
     * A message is shown; the select key goes on to nextState.
     */
    private final int stateMessage = 2;
    /**
     * The closing wipe runs; then the parent is told.
     */
    private final int stateClose = 3;
    private final int stateDone = 4;
    private final int stateLeave = 5;
    private final int stateName = 10;

    /**
     * Zones 3 to 11 are the places to go.
     */
    private final int firstZone = 3;
    private final int zoneCount = 9;
    /**
     * The shop's pages are the item kinds (0 headwear, 1 food, 2 furniture): each page's header
     * and the text said when an item of that kind is bought.
     */
    private final int[] headerTexts = {65, 48, 66};
    private final int[] boughtTexts = {67, 49, 68};
    private final int strokeCount = 6;
    private final int tryCount = 5;
    /**
     * The cat gains 8 per alternation, so it needs 20 of them to reach 160; the dog, at 2 a frame,
     * gets there in 80 frames.
     */
    private final int raceLength = 160;

    private int nextState;
    private String message;
    private String caption;
    /**
     * The neighbour's slot in the field: 1 at night, 0 by day.
     */
    private int slot;
    /**
     * Also the cat's distance in the race and the hits in brushing and the toy.
     */
    private int score;
    /**
     * The neighbour's side: its hand (0 rock, 1 scissors, 2 paper) or the dog's distance.
     */
    int rival;
    private int tries;
    private int lastDir;
    private int top;
    private int page;
    /**
     * Reused: the direction to stroke in brushing, and the mode to go to in the destination menu.
     */
    private int target;
    /**
     * Neighbour ids sorted by visits, most visited first.
     */
    int[] order = new int[30];

    /**
     * Puts the stored settings to work: volumeLevel runs 0..5 and soundMode is 0 all off,
     * 1 effects only, 2 all on, 3 music only; Task.vibrate reads vibrationOn itself.
     */
    public static void applySettings() {
        bgmOn = soundMode >= 2;
        // Music plays in modes 2 and 3, effects in 1 and 2.
        soundOn = soundMode == 1 || soundMode == 2;
        // Each volume step is 20, so level 3 gives 60 and level 5 gives 100.
        setVolume(volumeLevel * 20);
    }

    public void update() {
        switch (selection) {
        case stateMessage:
            if ((game.keys & 0x10000) != 0) {
                playSe(0);
                selection = nextState;
            }
            break;
        case stateClose:
            if (isTransitionDone()) {
                selection = stateDone;
            }
            break;
        case stateDone:
            // Soft-key labels are cleared first, then the parent is told before this task removes
            // itself.
            game.setMessage(" ", " ");
            parent.loaded = true;
            requestRemoval();
            break;
        default:
            switch (subIndex) {
            case 0:
            case 3:
            case 6:
            case 7:
                updateVisit();
                break;
            case 1:
            case 2:
            case 5:
                updateCat();
                break;
            case 10:
                updateCollection();
                break;
            case 11:
                updateResult();
                break;
            case 12:
            case 13:
                updateSettings();
                break;
            default:
                updateDestination();
                break;
            }
            break;
        }
        addToDrawList(0x8000);
    }

    private void say(String text, int next) {
        // The text is parsed at once, so messageParams and messageNums must be filled before
        // calling.
        message = parseMessage(text);
        nextState = next;
        selection = stateMessage;
    }

    /**
     * A marker swinging over 0..100, once across in 15 frames.
     */
    private int swing() {
        return 50 + 50 * sin(frameTick * 12) / 2730;
    }

    private int swingScore() {
        // Closeness to the middle: 100 at 50, falling 2 per point, 0 at either end; 35 or 65 give
        // 70, the toy's threshold.
        return 100 - 2 * absInt(swing() - 50);
    }

    /**
     * The arrow key pressed this frame: 0 up, 1 down, 2 left, 3 right, or -1.
     */
    private int arrowKey() {
        int dir = keyDirVertical();
        if (dir != 0) {
            // Both direction helpers give 0 for none and 1 or 2 when pressed, so -1 and +1 map
            // them onto 0..3 without overlap; vertical wins when both are held.
            return dir - 1;
        }
        dir = keyDirHorizontal();
        return dir != 0 ? dir + 1 : -1;
    }

    /**
     * A visit's play with the neighbour met in the field. Every play moves the level on, so after a
     * few plays the neighbours only talk.
     */
    private void updateVisit() {
        int[] slots = getItemSlots();
        switch (selection) {
        case stateSetup:
            game.setMessage(" ", " ");
            slot = isNightMode() ? 1 : 0;
            // neighbourIds hold ids from 1, while dialogLines starts at 0.
            caption = GameConstants.dialogLines[neighbourIds[slot] - 1];
            cursor = 0;
            frameTick = 0;
            score = 0;
            rival = 0;
            lastDir = 0;
            if (subIndex == 6) {
                // The cat and the doctor board the rocket, which the field draws.
                lightKind[slot] = 2;
                loadLightImage(slot);
                personPos3[slot][0] = pos1[slot][0] - 34;
                personPos3[slot][1] = 150;
                // Shift binds before the or, so this is bit 0 plus bit 3 or 4: 9 by day, 17 at
                // night. The ride clears the same mask when it ends.
                hiddenMask |= 1 | 8 << slot;
            } else if (subIndex == 7) {
                lightKind[slot] = 1;
                loadLightImage(slot);
            }
            // Each play's texts lie together in menuTexts (34..38, 39..41, 42..44, 45..47); the
            // first one opens it.
            say(menuTexts[subIndex == 0 ? 34 : subIndex == 3 ? 39 : subIndex == 6 ? 42 : 45], statePlay);
            break;
        case statePlay:
            switch (subIndex) {
            case 0:
                if ((game.keys & 0x10000) != 0) {
                    rival = randomInt(3);
                    // Filled before say, which parses the text at once.
                    messageParams[0] = wordNames[cursor];
                    messageParams[1] = wordNames[rival];
                    // Rock beats scissors beats paper beats rock.
                    switch ((rival - cursor + 3) % 3) {
                    // The +3 keeps the operand non-negative, as % keeps the sign; 0 is a draw, 1
                    // means the player's hand beats the neighbour's, 2 the reverse.
                    case 0:
                        say(menuTexts[36], statePlay);
                        // A draw returns before advanceLevel, so the round is replayed without
                        // moving the level on.
                        return;
                    case 1:
                        addMoodFlag(10, true);
                        say(menuTexts[37], stateDone);
                        break;
                    default:
                        addMood(3);
                        say(menuTexts[38], stateDone);
                        break;
                    }
                    advanceLevel();
                } else {
                    cursor = moveSelection(3, cursor);
                }
                break;
            case 3:
                frameTick++;
                if ((game.keys & 0x10000) != 0) {
                    messageNums[1] = swingScore();
                    // The target is 40 plus randomInt(51); the marker score must beat it strictly,
                    // so a tie loses.
                    messageNums[2] = 40 + randomInt(51);
                    messageNums[3] = 30;
                    if (messageNums[1] > messageNums[2]) {
                        addMoney(messageNums[3]);
                        addMood(5);
                        say(menuTexts[40], stateDone);
                    } else {
                        addMood(2);
                        say(menuTexts[41], stateDone);
                    }
                    advanceLevel();
                }
                break;
            case 6:
                // Up and back down in 60 frames.
                frameTick++;
                // y is 150 at frame 0, as set in setup, so the ride starts and ends at the same
                // height.
                personPos3[slot][1] = 150 - 130 * sin(frameTick * 3) / 2730;
                if (frameTick >= 60) {
                    // Clears exactly the bits set in setup.
                    hiddenMask &= ~(1 | 8 << slot);
                    lightKind[slot] = -1;
                    namedImages[slot] = null;
                    // The first ride of a chapter (item slot bit 22) counts the most.
                    if (!hasBit(slots, 22)) {
                        // Tested before it is set, so only the first ride of a chapter takes this
                        // branch.
                        setBit(slots, 22);
                        addMoodFlag(30, true);
                        say(menuTexts[43], stateDone);
                    } else {
                        addMoodFlag(10, true);
                        say(menuTexts[44], stateDone);
                    }
                    advanceLevel();
                }
                break;
            default:
                // Left and right in turn run; the dog runs 2 a frame.
                int dir = keyDirHorizontal();
                // Only a change of direction counts, so holding or repeating one key does not run;
                // lastDir starts at 0, so the first press counts.
                if (dir != 0 && dir != lastDir) {
                    lastDir = dir;
                    score += 8;
                }
                rival += 2;
                frameTick++;
                // On a tie the cat's win is checked first.
                if (score >= raceLength || rival >= raceLength) {
                    lightKind[slot] = -1;
                    namedImages[slot] = null;
                    if (score >= raceLength) {
                        // The first win of a chapter (item slot bit 23) counts the most.
                        addMoodFlag(hasBit(slots, 23) ? 10 : 20, true);
                        setBit(slots, 23);
                        say(menuTexts[46], stateDone);
                    } else {
                        addMood(5);
                        say(menuTexts[47], stateDone);
                    }
                    advanceLevel();
                }
                break;
            }
            break;
        default:
            break;
        }
    }

    private int price(int row) {
        // The same on every page: row 0 costs 10, row 4 costs 30.
        return 10 + row * 5;
    }

    /**
     * The name or the description of the shop's entry at row: the foods have tables of their own,
     * the other kinds labelTexts and labelTexts2 by item id.
     */
    private String itemText(int row, boolean description) {
        if (page == 1) {
            return description ? itemDescs[row] : itemNames[row];
        }
        // A kind's item ids run from levelSteps[page] to just below levelSteps[page + 1].
        return (description ? labelTexts2 : labelTexts)[levelSteps[page] + row];
    }

    /**
     * An activity with the cat after a talk at home: feeding (1) costs money, and its list also
     * sells headwear, which the cat wears at once, and furniture for its room; brushing (2) and
     * the toy (5) depend on the player's keys. Each moves the mood and the temper.
     */
    private void updateCat() {
        switch (selection) {
        case stateSetup:
            setMpVarRS();
            caption = GameConstants.nameSlots[currentRs - 1];
            // The cat one has lived with is in the collection.
            unlock(currentRs);
            cursor = 0;
            top = 0;
            score = 0;
            rival = 0;
            tries = 0;
            frameTick = 0;
            target = randomInt(4);
            page = 1;
            if (subIndex == 1) {
                loadItemIcons();
                game.setMessage("取消", " ");
                selection = statePlay;
            } else {
                game.setMessage(" ", " ");
                say(menuTexts[subIndex == 2 ? 51 : 54], statePlay);
            }
            break;
        case statePlay:
            switch (subIndex) {
            case 1:
                // Bit 0x20000 leaves without buying, freeing the icons loaded in setup.
                if ((game.keys & 0x20000) != 0) {
                    playSe(1);
                    releaseItemIcons();
                    selection = stateDone;
                } else if ((game.keys & 0x10000) != 0) {
                    int price = price(cursor);
                    int id = levelSteps[page] + cursor;
                    if (canAfford(price)) {
                        addMoney(-price);
                        // Headwear goes on the cat at once through item slot 8, furniture into
                        // its room through its day flag; food pleases the cat.
                        if (page == 0) {
                            getItemSlots()[8] = id;
                            loadItemImages();
                        } else if (page == 2) {
                            setDayFlag(id);
                            loadFurnitureImage(id);
                        } else {
                            // Food's amount rises with price: 10 gives 7, 30 gives 11.
                            addMoodFlag(5 + price / 5, true);
                            setBalance(-1);
                        }
                        // Filled before say parses the bought text.
                        messageParams[2] = itemText(cursor, false);
                        game.setMessage(" ", " ");
                        releaseItemIcons();
                        say(menuTexts[boughtTexts[page]], stateDone);
                    } else {
                        // Too little money keeps the shop open with its icons still loaded.
                        say(menuTexts[50], statePlay);
                    }
                } else if (keyDirHorizontal() != 0) {
                    // Pages differ in length, so the cursor and the window start over.
                    page = moveSelectionHorizontal(3, page);
                    cursor = 0;
                    top = 0;
                } else {
                    cursor = clampSelection(levelSteps[page + 1] - levelSteps[page], cursor);
                    // Five rows are shown at once, as drawPlay draws them.
                    top = keepInWindow(top, cursor, 5);
                }
                break;
            case 2:
                // Strokes with the fur (the arrow shown) please the cat, strokes against it do not.
                int dir = arrowKey();
                if (dir >= 0) {
                    if (dir == target) {
                        score++;
                        playSe(2);
                    }
                    // Every stroke counts as a try, hit or miss, and a new arrow is drawn.
                    tries++;
                    target = randomInt(4);
                    if (tries >= strokeCount) {
                        // Four of six strokes please the cat, passing 8 to 12 through score * 2.
                        if (score >= strokeCount - 2) {
                            addMoodFlag(score * 2, true);
                            adjustTemperLevel(1);
                            say(menuTexts[52], stateDone);
                        } else {
                            setBalance(1);
                            say(menuTexts[53], stateDone);
                        }
                    }
                }
                break;
            default:
                // A pounce near the middle of the swing catches the toy.
                frameTick++;
                if ((game.keys & 0x10000) != 0) {
                    // Hits need the marker within 15 of the middle, 35..65.
                    if (swingScore() >= 70) {
                        score++;
                        playSe(2);
                    }
                    tries++;
                    if (tries >= tryCount) {
                        messageNums[1] = score;
                        if (score > 0) {
                            // Each catch is worth 4, up to 20 for five.
                            addMoodFlag(score * 4, true);
                            setBalance(-1);
                            say(menuTexts[55], stateDone);
                        } else {
                            setBalance(1);
                            say(menuTexts[56], stateDone);
                        }
                    }
                }
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * The cats (unlock bits 1..10, by chapter) and the neighbours (bits 13..42, which a visit
     * sets), the neighbours sorted by their visits.
     */
    private void updateCollection() {
        switch (selection) {
        case stateSetup:
            startTransition(0);
            game.setMessage("返回", " ");
            // Rebuilt each time so the ranking follows the current visits.
            sortByValue(visitCounts, order);
            cursor = 0;
            top = 0;
            page = 0;
            selection = statePlay;
            break;
        case statePlay:
            if ((game.keys & 0x20000) != 0) {
                playSe(1);
                startTransition(1);
                selection = stateClose;
            } else if (keyDirHorizontal() != 0) {
                page = moveSelectionHorizontal(2, page);
                cursor = 0;
                top = 0;
            } else {
                // Ten chapters on page 0, thirty neighbours on page 1.
                cursor = clampSelection(page == 0 ? 10 : 30, cursor);
                // Six rows are shown, as drawCollection draws them.
                top = keepInWindow(top, cursor, 6);
            }
            break;
        default:
            break;
        }
    }

    /**
     * The entry's id: a chapter 1..10 on page 0, a neighbour 0..29 on page 1.
     */
    private int entryId(int row) {
        return page == 0 ? row + 1 : order[row];
    }

    private boolean entryMet(int row) {
        // Neighbour 0 is unlock bit 13, neighbour 29 bit 42.
        return isUnlocked(page == 0 ? row + 1 : order[row] + 13);
    }

    /**
     * A chapter's result at the title: its cat joins the collection, and the numbers are shown
     * until the player confirms.
     */
    private void updateResult() {
        switch (selection) {
        case stateSetup:
            startTransition(0);
            unlock(currentRs);
            setMpVarRS();
            // Counted after unlock so the chapter's own cat is included.
            messageNums[6] = countUnlocked();
            message = parseMessage(menuTexts[60]);
            game.setMessage(" ", "確定");
            selection = statePlay;
            break;
        case statePlay:
            // Either bit 0x10000 or bit 0x40000 confirms.
            if ((game.keys & 0x50000) != 0) {
                playSe(0);
                game.setMessage(" ", " ");
                startTransition(1);
                selection = stateClose;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Volume, sound and vibration are kept in the system header (saveSystem), the name in the game
     * record (saveGame).
     */
    private void updateSettings() {
        switch (selection) {
        case stateSetup:
            startTransition(0);
            game.setMessage("返回", " ");
            cursor = 0;
            selection = statePlay;
            break;
        case statePlay:
            int dir = keyDirHorizontal();
            // && binds first: the back bit, or select on the last row, leaves. The system header
            // is written only here, so changes stay in memory until leaving.
            if ((game.keys & 0x20000) != 0 || (game.keys & 0x10000) != 0 && cursor == 4) {
                playSe(1);
                saveSystem();
                startTransition(1);
                selection = stateClose;
            } else if ((game.keys & 0x10000) != 0 && cursor == 3) {
                playSe(0);
                // Cleared before the box opens so stateName reacts only to a name set by this box.
                playerNameSet = false;
                playerNameUpdated = false;
                NyanSpace.instance.getScreenManager().mode = this;
                NyanSpace.instance.showTextBox(new NameInputBox(menuTexts[61]));
                selection = stateName;
            } else if (dir != 0 && cursor == 0) {
                // Direction 1 (left) lowers, 2 (right) raises; kept within 0..5.
                volumeLevel += dir == 1 ? -1 : 1;
                if (volumeLevel < 0) {
                    volumeLevel = 0;
                }
                if (volumeLevel > 5) {
                    volumeLevel = 5;
                }
                setVolume(volumeLevel * 20);
            } else if (dir != 0 && cursor == 1) {
                // Read before applySettings recomputes bgmOn, to tell whether music was just
                // turned on or off.
                boolean wasOn = bgmOn;
                soundMode = moveSelectionHorizontal(4, soundMode);
                applySettings();
                if (wasOn && !bgmOn) {
                    stopBgm();
                } else if (!wasOn && bgmOn) {
                    // Asking for the same track again does nothing, so it is forgotten first.
                    int track = currentBgm;
                    currentBgm = -1;
                    playBgm(track, 0);
                }
            } else if (dir != 0 && cursor == 2) {
                // Toggled first, so the test vibration follows the new setting.
                vibrationOn = !vibrationOn;
                vibrate(0);
            } else {
                cursor = moveSelection(5, cursor);
            }
            break;
        case stateName:
            // NameInputBox has set the name and shown the game again.
            if (playerNameUpdated) {
                // Cleared so a later entry starts fresh; the name is then written to the game
                // record.
                playerNameSet = false;
                playerNameUpdated = false;
                saveGame(false);
                selection = statePlay;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Where to go: the zones, and home from the field. The back key returns to the field the menu
     * came from, or home when going out.
     */
    private void updateDestination() {
        switch (selection) {
        case stateSetup:
            startTransition(0);
            game.setMessage("返回", " ");
            // From the field the cursor starts on the current zone: mode 5 puts it on row 2. This
            // relies on currentMode being a zone, 3..11.
            cursor = subIndex == 14 ? currentMode - firstZone : 0;
            top = keepInWindow(0, cursor, 6);
            selection = statePlay;
            break;
        case statePlay:
            if ((game.keys & 0x20000) != 0) {
                playSe(1);
                // Back returns to the field mode the menu came from, or home (mode 1) when going
                // out.
                target = subIndex == 14 ? currentMode : 1;
                game.setMessage(" ", " ");
                startTransition(1);
                selection = stateLeave;
            } else if ((game.keys & 0x10000) != 0) {
                playSe(0);
                // Row 9, past the zones, is home; it exists only from the field menu, which has
                // ten rows against nine.
                target = cursor < zoneCount ? cursor + firstZone : 1;
                game.setMessage(" ", " ");
                startTransition(1);
                selection = stateLeave;
            } else {
                cursor = clampSelection(subIndex == 14 ? zoneCount + 1 : zoneCount, cursor);
                top = keepInWindow(top, cursor, 6);
            }
            break;
        case stateLeave:
            if (isTransitionDone()) {
                // The mode changes only once the closing wipe has finished.
                setStateNext(target);
            }
            break;
        default:
            break;
        }
    }

    public void draw(Graphics graphics) {
        // Nothing is drawn before setup has filled the fields.
        if (selection == stateSetup) {
            return;
        }
        switch (subIndex) {
        case 10:
            drawCollection(graphics);
            break;
        case 11:
            drawBox(graphics, 30, 50, 180, 120, 0);
            drawLines(graphics, message, 44, 64);
            break;
        case 12:
        case 13:
            drawSettings(graphics);
            break;
        case 14:
        case 15:
            drawDestination(graphics);
            break;
        default:
            // Plays are drawn only while playing, so a message appears without the play under it.
            if (selection == statePlay) {
                drawPlay(graphics);
            }
            break;
        }
        if (selection == stateMessage) {
            drawBalloon(graphics, -1, 0, caption, message, true);
        }
    }

    private void drawLines(Graphics graphics, String text, int x, int y) {
        Renderer.setColor(graphics, 0);
        String[] lines = splitLines(text);
        for (int i = 0; i < lines.length; i++) {
            // Each line steps down by the font height plus 2 pixels.
            gameGraphics.drawString(graphics, lines[i], x, y + i * (game.fontHeight + 2), 20);
        }
    }

    /**
     * A bar with the swinging marker at y.
     */
    private void drawSwing(Graphics graphics, int y) {
        Renderer.setColor(graphics, 0xffffff);
        gameGraphics.fillRect(graphics, 40, y, 160, 12);
        Renderer.setColor(graphics, 0xffb0c0);
        gameGraphics.fillRect(graphics, 100, y, 40, 12);
        Renderer.setColor(graphics, 0xff0000);
        // The marker's centre is 40 + swing × 1.6: 0 sits at the bar's left end (40), 100 at its
        // right (200); the pink band 100..140 covers swing 37.5..62.5.
        gameGraphics.fillRect(graphics, 38 + swing() * 160 / 100, y - 4, 4, 20);
    }

    private void drawPlay(Graphics graphics) {
        switch (subIndex) {
        case 0:
            drawMenu(graphics, menuTexts[35], new String[] {wordNames[0], wordNames[1], wordNames[2]},
                    cursor, 60, 70, 120, 70);
            break;
        case 1:
            drawBox(graphics, 20, 34, 200, 176, 0);
            Renderer.setColor(graphics, 0);
            gameGraphics.drawString(graphics, new StringBuffer().append("← ")
                    .append(parseMessage(menuTexts[headerTexts[page]])).append(" →").toString(), 120, 44, 1);
            for (int i = 0; i < 5; i++) {
                int row = top + i;
                int y = 64 + i * 22;
                if (row == cursor) {
                    drawAt(graphics, 28, y - 1, -1, 184);
                }
                drawItemIcon(graphics, 32, y, levelSteps[page] + row);
                Renderer.setColor(graphics, 0);
                gameGraphics.drawString(graphics, itemText(row, false), 58, y + 3, 20);
                gameGraphics.drawString(graphics, String.valueOf(price(row)), 208, y + 3, 8);
            }
            drawLines(graphics, itemText(cursor, true), 32, 176);
            break;
        case 2:
            drawBox(graphics, 60, 60, 120, 100, 0);
            Renderer.setColor(graphics, 0);
            gameGraphics.drawString(graphics, wordNames[3 + target], 120, 90, 1);
            // tries + 1 shows the stroke about to be made, 1 to 6.
            gameGraphics.drawString(graphics, new StringBuffer().append(tries + 1).append("／")
                    .append(strokeCount).toString(), 120, 120, 1);
            break;
        case 3:
        case 5:
            drawBox(graphics, 24, 70, 192, 80, 0);
            drawSwing(graphics, 96);
            Renderer.setColor(graphics, 0);
            if (subIndex == 5) {
                gameGraphics.drawString(graphics, new StringBuffer().append(score).append("／")
                        .append(tries).toString(), 120, 120, 1);
            }
            break;
        case 7:
            // Two lanes: the dog above, the cat below, the finish at the right.
            drawBox(graphics, 10, 70, 220, 100, 0);
            Renderer.setColor(graphics, 0xff0000);
            // The finish at x 222 (24 + 160 + 38) is where a 38-pixel runner's right edge lies
            // once it has gone raceLength.
            gameGraphics.fillRect(graphics, 24 + raceLength + 38, 80, 2, 80);
            // Two 38-pixel frames, swapped every 3 ticks: ticks 0..2 clip from x 0, ticks 3..5
            // from x 38.
            gameGraphics.drawClip(graphics, namedImages[slot], 24 + rival, 80, frameTick / 3 % 2 * 38, 0,
                    38, 38, 20);
            Renderer.setColor(graphics, 0);
            gameGraphics.drawString(graphics, caption, 24 + rival, 118, 20);
            gameGraphics.drawString(graphics, GameConstants.nameSlots[currentRs - 1], 24 + score, 140, 20);
            break;
        default:
            break;
        }
    }

    private void drawCollection(Graphics graphics) {
        drawBgPattern(graphics);
        drawTitle(graphics, menuTexts[74]);
        String[] rows = new String[6];
        for (int i = 0; i < 6; i++) {
            int row = top + i;
            if (!entryMet(row)) {
                rows[i] = menuTexts[57];
            } else if (page == 0) {
                rows[i] = GameConstants.nameSlots[row];
            } else {
                rows[i] = new StringBuffer().append(GameConstants.dialogLines[order[row]]).append("　")
                        .append(padNumber(visitCounts[order[row]], 2)).append(menuTexts[64]).toString();
            }
        }
        drawMenu(graphics, new StringBuffer().append("← ").append(labelNames[page]).append(" →").toString(),
                rows, cursor - top, 20, 36, 200, 110);
        drawBox(graphics, 20, 170, 200, 50, 0);
        StringBuffer line = new StringBuffer().append(menuTexts[58]).append(padNumber(countUnlocked(), 2))
                .append("／").append(padNumber(40, 2));
        if (entryMet(cursor)) {
            // A cat's or a neighbour's fourth word is the thing it likes.
            int id = entryId(cursor);
            line.append("\n").append(menuTexts[59]).append(page == 0
                    ? GameConstants.itemSlots[(id - 1) * 6 + 3]
                    : GameConstants.listLines[GameConstants.spriteTable[id][0] * 6 + 3]);
        }
        drawLines(graphics, line.toString(), 34, 180);
    }

    private void drawSettings(Graphics graphics) {
        drawBgPattern(graphics);
        drawTitle(graphics, menuTexts[75]);
        String[] rows = new String[5];
        String[] values = {optionLabels[0][volumeLevel], optionLabels[1][soundMode],
                optionLabels[2][vibrationOn ? 1 : 0], playerName, ""};
        for (int i = 0; i < 5; i++) {
            rows[i] = new StringBuffer().append(buttonLabels[i]).append(i < 4 ? "：" : "").append(values[i])
                    .toString();
        }
        drawMenu(graphics, null, rows, cursor, 30, 60, 180, 90);
    }

    private void drawDestination(Graphics graphics) {
        drawBgPattern(graphics);
        drawTitle(graphics, menuTexts[62]);
        String[] rows = new String[6];
        for (int i = 0; i < 6; i++) {
            int row = top + i;
            // Zone labels are read at (row + 3) * 2, so zone 3 at 6 and zone 11 at 22; rows past
            // the zones show home.
            rows[i] = row < zoneCount ? GameConstants.menuLabels[(row + firstZone) * 2] : menuTexts[63];
        }
        drawMenu(graphics, null, rows, cursor - top, 50, 50, 140, 100);
    }
}
