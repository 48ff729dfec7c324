package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene {
    private static int menuDepth;
    private static int[][] cellFlags;
    private static boolean flushAll;
    private static boolean bonusEnabled;
    private static int connectStep;
    private static int nextPhase;
    private static int animOffset;
    private static int listIndex;
    private static int listItem;
    private static int currentRow;
    private static boolean busy;
    public static Player[] players;
    public static Player localPlayer;
    public static int playerCount;
    private static String[] deadNames;
    private static int deadNameCount;
    private static int seatCount;
    public static Player currentSlot;
    private static int auxCounter;
    private static short[][] layout;
    private static int[] levelCosts;
    public static Card[] betSlots;
    private static Player leftSlot;
    public static Player rightSlot;
    public static int gainedExp;
    public static int chipsLeft;
    private static int baseBet;
    public static int gameMode2;
    private static int blindCursor;
    public static int difficulty;
    private static int flagValue;
    private static String requestText;
    private static int remainingSpawns;
    public static int[] blindTable;
    private static int layoutOffsetX;
    private static int maxHeight;
    private static int scrollPos3;
    private static short[] codes;
    private static Player lastWinner;
    private static int animFrame;
    private static int poppedIndex;
    private static int shownValue;
    public static int dealTotal;
    private static int cardCount;
    private static String[] countries;
    private static byte[] formatRules;
    public static boolean soundEnabled;
    private static boolean active;
    private static boolean dragEnabled;
    public static byte[] saveData;
    public static int currentScreen = -1;
    private static int loginMode = -1;
    public static Sprite[] sprites = new Sprite[30];
    public static Sprite[] buttons = new Sprite[6];
    private static int oldTab = 0;
    private static int currentTab = 47;
    private static int fakeConstant = 1;
    private static int stageIndex = 0;
    private static int difficultyOffset = 0;
    private static boolean justMoved = false;
    private static boolean firstRun2 = true;
    private static boolean autoContinue;
    private static int[] expThresholds;
    private static int entryCount;
    private static boolean[] entryFlags2;
    private static int bonusAmount;
    private static boolean isSubmitted;
    private static int[] itemPool;
    private static boolean drawnThisFrame;
    private static int[] rowCosts;
    private static boolean buyConfirmed;
    private static byte[] cardIds;
    private static int selectedRow;
    private static int selectionRow;
    private static int currentMenu;
    private static boolean[] timerPaused;
    private static boolean[] timerFired;
    public static boolean flagX;
    public static boolean flagY;
    private static int localeIndex;
    private static byte[] randomIds;
    private static boolean joinRequested2;
    private static boolean schedulePending;
    private static int scheduleTicks;
    private static int activeId;
    private static long scheduleTime;
    private static int scheduleX;
    private static int scheduleY;
    private static boolean scheduleFlag;
    private static String simCountry;
    private static String simOperator;
    private static String simOperatorName;

    /**
     * Returns false after resetting the state of screens 7, 45, 41 or 43. menuDepth steps back by
     * one but never goes below 0. Any other screen returns true with nothing reset.
     */
    private static final boolean isIdleState() {
        switch (currentScreen) {
            case 7:
            case 45:
                currentRow = 0;
                menuDepth = Math.max(menuDepth - 1, 0);
                return false;
            case 41:
                listIndex = 0;
                fakeConstant = 1;
                return false;
            case 43:
                currentTab = 47;
                oldTab = 0;
                listItem = 0;
                fakeConstant = 1;
                return false;
            default:
                return true;
        }
    }

    private static void drawStatusPanel() {
        setItemFlag(76, 8, isBusy());
        setText(76, 10, formatAmount(readInt(535), true, Integer.MAX_VALUE));
        setText(76, 11, formatKeyText(2559, String.valueOf(saveData[551])));
        setText(76, 14, readString(104));
        setFrameIndex(76, 1, saveData[103] + 19);
        selectItem(76, 17);
        // The bar width scales the frame width by the progress, so 200 px at 45 percent gives 90.
        setItemW(76, 16, sprites[sheetIndex].getFrameWidth(frameIndex) * getProgressPercent() / 100);
        clearScreen();
    }

    /**
     * Larger sizes get a higher tier, so 6 gives 4 and 8 gives 5. Sizes below 2 schedule nothing.
     * The sound is picked at random from randomIds, or is -1 when randomIds is null or empty.
     */
    private static void playSoundByTier(int size) {
        if (size > 7) {
            byte[] ids = randomIds;
            scheduleEvent(ids != null && ids.length >= 1 ? (int) ids[GLLib.random(0, ids.length)] : -1, 500L, 5, currentScreen, false);
        } else if (size > 5) {
            byte[] ids = randomIds;
            scheduleEvent(ids != null && ids.length >= 1 ? (int) ids[GLLib.random(0, ids.length)] : -1, 500L, 4, currentScreen, false);
        } else if (size > 2) {
            byte[] ids = randomIds;
            scheduleEvent(ids != null && ids.length >= 1 ? (int) ids[GLLib.random(0, ids.length)] : -1, 500L, 3, currentScreen, false);
        } else if (size == 2) {
            byte[] ids = randomIds;
            scheduleEvent(ids != null && ids.length >= 1 ? (int) ids[GLLib.random(0, ids.length)] : -1, 500L, 2, currentScreen, false);
        }
    }

    /**
     * Gives the percent of the way from the current level's cost to the next one. With costs of
     * 1000 and 2000 and 1500 stored, it returns 50. Level 100 always reports 100. Any other level
     * reads levelCosts[level - 1] and levelCosts[level], so it must be at least 1 and below
     * levelCosts.length.
     */
    private static int getProgressPercent() {
        int level = Math.min(saveData[551], levelCosts.length);
        int percent = level == 100 ? 100 : (readInt(547) - levelCosts[level - 1]) * 100 / (levelCosts[level] - levelCosts[level - 1]);
        return percent;
    }

    private static int findIndexByCode(int code) {
        for (int i = 0; i < SoundConfig.channelCount; i++) {
            if (SoundChannels.isPlaying(i) && SoundChannels.getSampleIndex(i) == code) {
                return i;
            }
        }

        return -1;
    }

    private static void resetCursor(int item) {
        notifyUnit(0, 0);
    }

    private static boolean hasAnyFlag() {
        for (int i = 0; i < entryCount; i++) {
            if (entryFlags2[i])
                return true;
        }
        return false;
    }

    /**
     * Shows only the first flagged entry per call and clears its flag. The entry number on screen
     * is 1-based.
     */
    private static void processFlagQueue() {
        for (int i = 0; i < entryCount; i++) {
            if (entryFlags2[i]) {
                if (difficulty == 1) {
                    setTimer(4, 3000L, 35);
                }

                if (soundEnabled) {
                    startChannel(1, 1, 0);
                }

                entryFlags2[i] = false;
                setText(73, 3, formatKeyText(2632, String.valueOf(i + 1)));
                setText(73, 2, formatKeyText(2633, formatAmount(bonusAmount, true, Integer.MAX_VALUE)));
                setFrameIndex(73, 4, 96);
                setTextId(73, 5, difficulty == 0 ? 1109 : 1110);
                if (isSubmitted) {
                    resetSlot(73, 2);
                    isSubmitted = false;
                }
                break;
            }
        }
    }

    private static void openMenu(int menu) {
        startChannel(menu, 1, 7);
    }

    /**
     * When flags are pending, a submitted record 73 that no longer matches moves on to the next
     * flagged entry.
     */
    private static boolean isBusy2() {
        if (hasAnySelection()) {
            return true;
        } else if (hasAnyFlag()) {
            if (isSubmitted && !isRecordMatch(73)) {
                processFlagQueue();
            }
            return true;
        } else {
            return isRecordMatch(73);
        }
    }

    /**
     * Seats spread over 0 to 8, so 4 seats get 0, 2, 4 and 6. The second argument starts at -1.
     */
    private static void buildSlots() {
        for (int i = 0; i < seatCount; i++) {
            addSlot(new Player(i * 9 / seatCount, i - 1));
        }

        updateButtonStates();
    }

    /**
     * Codes come in pairs, so only even indices are drawn. A code is rejected when its string
     * matches a current player's name or, if deadNames is set, one of the first deadNameCount dead
     * names. The loop retries until an unused code turns up, so at least one must exist.
     */
    public static final int pickUnusedShortCode() {
        short code;
        do {
            int slot = GLLib.random(0, codes.length / 2);
            code = codes[slot << 1];

            for (int i = 0; i < playerCount; ++i) {
                if (GLLib.getString(code).equals(players[i].getName())) {
                    code = (short) -1;
                    break;
                }
            }

            if (code != -1 && deadNames != null) {
                for (int i = 0; i < deadNameCount; ++i) {
                    if (GLLib.getString(code).equals(deadNames[i])) {
                        code = (short) -1;
                        break;
                    }
                }
            }
        } while (code == -1);

        return code;
    }

    /**
     * Draws slots until remainingSpawns players are newly marked. An already marked player is
     * drawn again without counting, so the range must hold enough unmarked players.
     */
    private static void markRandomSlotsReady() {
        int marked = 0;
        while (marked < remainingSpawns) {
            int slot = GLLib.random(1, playerCount);
            if (!players[slot].marked) {
                players[slot].marked = true;
                ++marked;
            }
        }
    }

    public static int getStage() {
        return baseBet;
    }

    public static int getStageDoubled() {
        return baseBet << 1;
    }

    public static boolean isHardMode() {
        return difficulty == 1;
    }

    private static void initArrays() {
        blindTable = new int[7];
        betSlots = new Card[5];
    }

    /**
     * Shows the base bet over twice the base, such as "50/100".
     */
    private static void showCounter() {
        setText(87, 1, formatAmount(baseBet, true, 10000) + "/" + formatAmount(getStageDoubled(), true, 10000));
        clearScreen();
    }

    /**
     * Checks only on a pointer press, and never while dragging or active.
     */
    private static boolean tryOpenPurchase() {
        boolean openMenu = false;
        if (GLLib.isPointerPressed(0) && !dragEnabled && !active) {
            selectItem(9, 47);
            openMenu = GLLib.isPointerInRect(drawX, drawY, itemW, itemH);
        }

        return openMenu;
    }

    /**
     * Skipped when the bonus is off, and in mode 6 on menu 3.
     */
    private static void updateSelectedLabel() {
        if (bonusEnabled && (gameMode2 != 6 || currentMenu != 3)) {
            localPlayer.avatarId = saveData[103];
            localPlayer.setName(readString(104));
            if (selectedRow != -1) {
                String text = formatKeyText(selectedRow, readString(104));
                setText(selectionRow, 1, text);
            }

        }
    }

    /**
     * Takes the last pending entry, not the first, and sets its cell to -1. Returns false when
     * every cell is -1.
     */
    private static final boolean popPendingIndex() {
        for (int index = itemPool.length - 1; index >= 0; --index) {
            if (itemPool[index] != -1) {
                poppedIndex = itemPool[index];
                itemPool[index] = -1;
                return true;
            }
        }
        return false;
    }

    private static void handleInputState2() {
        // The unlock part runs once, until drawnThisFrame is cleared. The part below it runs on
        // every call.
        if (!drawnThisFrame) {
            if (connectStep == 9) {
                unlockAchievement(34);

                selectItem(9, localPlayer.seat + 14);
                int x = drawX;
                int y = drawY;
                Sprite sprite = sprites[24];
                int screen = currentScreen;
                addShotAnim(x, y, x, y, sprite, 0, -1, 1, null, screen, false, screen);
            }

            drawnThisFrame = true;
            if (autoContinue) {
                if (connectStep == 9) {
                    if (gameMode2 != 2) {
                        unlockItem(layout[stageIndex][blindCursor]);
                    }
                    // Stores blindCursor + 2 for this stage and offset, so cursor 1 stores 3.
                    setByteAt(stageIndex, difficultyOffset, blindCursor + 2);
                    boolean allTwo = true;
                    boolean allAtLeastTwo = true;
                    for (int slot = 0; slot < 4; slot++) {
                        if (slot != 1) {
                            int state = getStateByte(stageIndex, slot);
                            if (state < 2)
                                allAtLeastTwo = false;
                            if (state != 2)
                                allTwo = false;
                        }
                    }
                    if (allTwo) {
                        // Achievements come in pairs per stage. Stage 3 gives 76 when every
                        // checked slot is exactly 2, and 77 when all are at least 2. Slot 1 is
                        // never checked.
                        unlockAchievement((stageIndex << 1) + 70);
                    }
                    if (allAtLeastTwo) {
                        unlockAchievement((stageIndex << 1) + 71);
                    }

                    switch (difficultyOffset) {
                        case 0:
                            ensureStateSet(stageIndex, 1);
                            ensureStateSet(stageIndex, 2);
                            break;
                        case 2:
                            ensureStateSet(stageIndex, 3);
                            break;
                        case 3:
                            // Moves to the next stage only below stage 7, and only while that
                            // stage's first byte is still 0. justMoved records that the move
                            // happened.
                            if (stageIndex < 7 && getStateByte(stageIndex + 1, 0) == 0) {
                                ensureStateSet(++stageIndex, 0);
                                justMoved = true;
                            }
                            break;
                        default:
                            break;
                    }
                    flagX = flagX;
                    flagY |= true;
                    if (gameMode2 == 1) {
                        boolean evenAtLeastTwo = true;
                        boolean evenTwo = true;
                        // Checks the first bytes of the even stages 0, 2, 4 and 6 only.
                        for (int stage = 0; stage <= 6; stage += 2) {
                            if (getStateByte(stage, 0) < 2)
                                evenAtLeastTwo = false;
                            if (getStateByte(stage, 0) != 2)
                                evenTwo = false;
                        }
                        if (evenAtLeastTwo)
                            unlockAchievement(87);
                        if (evenTwo)
                            unlockAchievement(86);
                    }
                } else if (gameMode2 == 1 && blindCursor < layout[stageIndex].length) {
                    unlockItem(layout[stageIndex][blindCursor]);
                }
            } else if (connectStep == 9) {
                if (gameMode2 == 0) {
                    unlockItem(layout[layout.length - 2][blindCursor]);
                    switch (blindCursor) {
                        case 0:
                            unlockAchievement(50);
                            break;
                        case 1:
                            unlockAchievement(51);
                            break;
                        case 2:
                            unlockAchievement(52);
                            break;
                        default:
                            break;
                    }
                }

                if (gameMode2 == 2) {
                    unlockAchievement(50);
                }

                if (buyConfirmed) {
                    unlockAchievement(54);
                    unlockAchievement(53);
                }

            } else if (connectStep == 10) {
                if (gameMode2 == 2) {
                    if (playerCount == 1) {
                        unlockAchievement(51);
                    }

                    if (playerCount == 2) {
                        unlockAchievement(52);
                    }
                }

                if (buyConfirmed && playerCount < 3) {
                    unlockAchievement(53);
                }
            }
        }
        if (!hasSprite(sprites[12], 1) && !busy) {
            boolean hasFrag;
            if (hasAnySelection()) {
                if (firstRun2) {
                    handleSelection();
                }
                hasFrag = true;
            } else {
                hasFrag = isRecordMatch(73);
            }
            if (!hasFrag && !isBusy2()) {
                setTextId(9, 13, 1038);
                setItemFlag(9, 13, true);
                timerPaused[1] = false;
                // The prompt on item 13 closes either when cooldown 1 ends or when the player taps
                // item 47.
                if (isCooldownDone(1) || tryOpenPurchase()) {
                    setItemFlag(9, 13, false);
                    refreshStatus(false);
                }
            }
        }
    }

    private static void drawItems() {
        for (int i = 0; i < cardCount; ++i) {
            selectItem(9, 42 + i);
            drawCell(GLLib.graphics, cardIds[i], drawX, drawY);
        }
    }

    /**
     * Nothing is drawn while flagValue is 0. The text is reformatted only when the value changed
     * and no sprite 7 animation runs, so it can lag behind flagValue until that animation ends.
     */
    private static void drawCounter() {
        if (flagValue != 0) {
            if (shownValue != flagValue && !hasSprite(sprites[7], -1)) {
                requestText = formatAmount(shownValue = flagValue, true, 10000);
            }

            if (shownValue != 0 || cardCount > 0) {
                setFrameIndex(10, 0, findFloorIndex(flagValue, rowCosts) + 11);
                setText(10, 1, requestText);
                selectItem(9, 41);
                draw(GLLib.graphics, 10, drawX, drawY);
            }
        }
    }

    /**
     * Sends one card per firing of timer 2, 350 ms apart. Returns true only after dealTotal cards
     * were sent and no sprite 2 animation is left. Hard mode passes -1 and 35 instead of the
     * current screen.
     */
    private static boolean updateQueuedEntries() {
        if (isCooldownDone(2)) {
            if (animFrame == dealTotal) {
                return !hasSprite(sprites[2], -1);
            }
            selectItem(9, currentSlot.seat + 14);
            int startX = drawX;
            int startY = drawY;
            selectItem(9, 42 + animFrame);
            addShotAnim(startX, startY, drawX, drawY, sprites[2],
                    animOffset + 5, 350, -1, cardIds, isHardMode() ? -1 : currentScreen,
                    false, isHardMode() ? 35 : currentScreen);
            setTimer(2, 350L, -1);
            ++animFrame;
        }

        return false;
    }

    /**
     * In hard mode this finishes at once when there is no current slot or fewer than two active
     * units. Each step moves to the next unit, 3 ahead in hard mode and 2 otherwise, and gives it
     * one more deal. It finishes when that unit already has two deals.
     */
    private static boolean updateUpgradeEntries() {
        if (isHardMode() && (currentSlot == null || countActiveUnits(false, true) < 2)) {
            return true;
        } else {
            selectItem(9, currentSlot.seat + 14);
            int startX = drawX;
            int startY = drawY;
            if (isCooldownDone(2)) {
                if ((lastWinner = findNextUnit(lastWinner, isHardMode() ? 3 : 2)).dealCount >= 2) {
                    return true;
                }

                ++lastWinner.dealCount;
                selectItem(9, lastWinner.seat + 14);
                int endX = drawX;
                int endY = drawY;
                // The animation to the own slot takes 20 ms instead of 400.
                int time = lastWinner == currentSlot ? 20 : 400;
                addShotAnim(startX, startY, endX, endY, sprites[2],
                        animOffset + 0, time, -1, lastWinner, isHardMode() ? -1 : currentScreen,
                        false, isHardMode() ? 35 : currentScreen);
                setTimer(2, 100L, -1);
            }

            return false;
        }
    }

    /**
     * Joins single digits into a decimal number; -1 for an empty array or a value above 9.
     */
    private static int parseDecimal(int[] digits) {
        int value = 0;
        if (digits.length != 0) {
            for (int pos = 0; pos < digits.length; ++pos) {
                if (digits[pos] > 9) {
                    return -1;
                }

                int digit = digits[pos];
                int scale;
                if (digits.length - pos == 1) {
                    scale = 1;
                } else {
                    int exponent = digits.length - pos - 1;
                    scale = 10;

                    for (int k = 1; k < exponent; ++k) {
                        scale *= 10;
                    }
                }

                // Each digit is weighted by ten to the power of the digits after it, so {1, 2, 3}
                // gives 100 + 20 + 3 = 123.
                value += digit * scale;
            }

            return value;
        }

        return -1;
    }

    /**
     * The total at 535 always grows. The total at 539 and the threshold check change only for
     * counted amounts, and 543 only when the game is also in hard mode.
     */
    private static void addToTotals(int amount, boolean counted) {
        writeIntAt(535, readInt(535) + amount);
        if (counted) {
            writeIntAt(539, readInt(539) + amount);
            if (isHardMode()) {
                writeIntAt(543, readInt(543) + amount);
            }

            applyThresholds(readInt(539), expThresholds);
        }

        drawStatusPanel();
        flagX = flagX;
        flagY |= true;
    }

    /**
     * Reads the own seat byte, the entry count byte, that many seat entries and then the base bet
     * int. The reads must stay in this order to match the packet.
     */
    private static void loadGameState2(PacketBuffer in) {
        byte ownSeat = in.readByte();
        byte count = in.readByte();

        for (int i = 0; i < count; ++i) {
            byte seat = in.readByte();
            readUnitState(in, players[seat], false);
            players[seat].resetState();
        }

        currentSlot = players[ownSeat];
        Player left;
        // With exactly two entries the left slot is the own slot itself, so the right slot becomes
        // the next unit after it.
        if (count == 2) {
            left = currentSlot;
        } else {
            left = findNextUnit(currentSlot, isHardMode() ? 3 : 1);
        }

        leftSlot = left;
        rightSlot = findNextUnit(left, isHardMode() ? 3 : 1);
        lastWinner = currentSlot;
        // Both gainedExp and chipsLeft start at twice the base bet, so a base of 50 gives 100.
        gainedExp = chipsLeft = (baseBet = in.getInt()) << 1;
        showCounter();
        setSlotActive(1, false);
        setSlotActive(2, false);
        setSlotActive(3, false);
        setSlotActive(0, false);
        nextPhase = 6;
    }

    /**
     * The new player moves left only past higher seats, so players with equal seats keep the order
     * they were added. The array needs room for one more player.
     */
    private static void addSlot(Player player) {
        players[playerCount++] = player;

        // keep the list ordered by seat
        for (int i = playerCount - 1; i > 0 && players[i].seat < players[i - 1].seat; --i) {
            Player swap = players[i - 1];
            players[i - 1] = players[i];
            players[i] = swap;
        }

    }

    /**
     * Four shorts per entry, so entry 2 reads rect[8] to rect[11].
     */
    private static boolean intersectsRect(short[] rect, int base) {
        int offset = base << 2;
        return GLLib.isPointerInArea(0, 3, rect[offset], rect[offset + 1], rect[offset + 2], rect[offset + 3]);
    }

    /**
     * Clears bits 2 and 4 in the low 12 bits of each bank 7 entry, and releases that sample. This
     * happens only for entries with bit 2 set, or for every entry when flushAll is set. Bits above
     * the low 12 are kept, and any exception ends the pass silently.
     */
    private static void clearFlags() {
        try {
            int bank = Integer.parseInt("/7".substring(1));

            for (int i = 0; i < cellFlags[bank].length; ++i) {
                int flags = cellFlags[bank][i] & 0xfff;
                if ((flags & 2) != 0 || flushAll) {
                    // For example 0x5006 becomes 0x5000, because the low bits 0x006 become 0x000.
                    int cleared = flags & ~4 & ~2;
                    cellFlags[bank][i] = cleared & 0xfff | cellFlags[bank][i] & ~0xfff;
                    SoundChannels.releaseSample(i);
                }
            }
        } catch (Exception ex) {
        }

    }

    public static boolean isPlaying() {
        return bonusEnabled && difficulty == 1 && currentScreen != 35;
    }

    /**
     * Stays pending while a request is queued or activeId still plays on some channel.
     */
    private static boolean isPending() {
        return joinRequested2 || activeId != -1 && findIndexByCode(activeId) != -1;
    }

    private static void clearPending() {
        joinRequested2 = false;
    }

    /**
     * Replays activeId until scheduleTicks reaches scheduleX. A pending schedule with no ticks
     * plays once right away unless scheduleFlag is set, then arms timer 9 with scheduleTime. Each
     * firing of timer 9 plays again and rearms it on the next call. Sound is skipped while
     * isPlaying() is true or sound is off, but the tick still counts.
     */
    private static void updateTimers() {
        if (joinRequested2) {
            if (schedulePending) {
                if (!scheduleFlag && scheduleTicks == 0) {
                    if (!isPlaying()) {
                        if (soundEnabled) {
                            startChannel(activeId, 1, 0);
                        }
                    }

                    ++scheduleTicks;
                }

                setTimer(9, scheduleTime, scheduleY);
                schedulePending = false;
            }

            if (timerFired[9]) {
                if (!isPlaying()) {
                    if (soundEnabled) {
                        startChannel(activeId, 1, 0);
                    }
                }

                schedulePending = true;
                ++scheduleTicks;
            }

            // With scheduleX at 3 and scheduleFlag clear, this gives one immediate play and two
            // timer plays before the request ends.
            if (scheduleTicks == scheduleX) {
                joinRequested2 = false;
                scheduleTicks = 0;
            }
        }

    }

    private static String getSimCountry() {
        return GloftT3MF.platform.getString("telephonymanager.getsimcountryiso");
    }

    private static String getSimOperator() {
        return GloftT3MF.platform.getString("telephonymanager.getsimoperator");
    }

    private static String getSimOperatorName() {
        return GloftT3MF.platform.getString("telephonymanager.getsimoperatorname");
    }

    private static void storeSimInfo() {
        if (isBusy()) {
            simCountry = getSimCountry();
            simOperator = getSimOperator();
            simOperatorName = getSimOperatorName();
            writePackedString(123, simCountry, 99);
            writePackedString(223, simOperator, 99);
            writePackedString(323, simOperatorName, 99);
            flagX |= true;
            flagY = flagY;
        }
    }

    /**
     * Asks the platform whether a SIM card is available; false on any error.
     */
    private static boolean isSimAvailable() {
        boolean available = false;

        try {
            available = GloftT3MF.platform.getBoolean("telephonymanager.issimavailable");
        } catch (Exception ex) {
        }

        return available;
    }

    public static boolean isFirmwareLarger4() {
        boolean larger = false;

        try {
            larger = GloftT3MF.platform.getBoolean("firmware.larger4");
        } catch (Exception ex) {
        }

        return larger;
    }

    /**
     * Returns 0 while the request is still running, 1 once a response arrived and 2 on failure.
     * State 0 counts as a failure only when the response text is "Failed".
     */
    private static int handleNameResponse() {
        int result = 0;
        JsonNode node;
        switch (Renderer.getState()) {
            case 0:
                if ("Failed".equals(Renderer.getResponse())) {
                    Renderer.reset();
                    result = 2;
                }
                break;
            case 6:
                String response = Renderer.getResponse();
                if (response == null) {
                    result = 2;
                } else {
                    node = new JsonNode(response);
                    // A parse error here is only logged. The account id and token are still stored
                    // and the result is still 1. If the name was written before the error, it
                    // stays written.
                    try {
                        String name = node.getString("name");
                        writePackedString(104, name, 17);
                        String country = node.getString("country");
                        // A country of "null" in any letter case is replaced by the country for
                        // the current locale.
                        writePackedString(527, "null".equals(country.toLowerCase()) ? countries[localeIndex] : country, 2);
                        drawStatusPanel();
                    } catch (Exception ex) {
                        GLLib.log("Error save name");
                        GLLib.log(node.toString());
                        GLLib.flushLog();
                    }

                    writePackedString(552, Renderer.getAccountId(), 17);
                    writePackedString(570, Renderer.getAccountToken(), 17);
                    flagX |= true;
                    flagY |= true;
                    result = 1;
                }
                break;
            default:
                break;
        }

        return result;
    }

    private static boolean isSpecialState() {
        return loginMode == 1;
    }

    private static void resetSlotFlags() {
        for (int i = 0; i < 12; ++i) {
            setItemLoop(90, i + 3, true);
            int locale = localeIndex;
            setFrameIndex(90, i + 3, 7);
        }
    }

    /**
     * With format rule 15 the buttons load into slots 3 to 5 from pack data 9 to 11, and slots 0
     * to 2 then point at the same sprites. Otherwise slots 0 to 2 load from 6 to 8. Either way,
     * slots 0 to 2 end up holding loaded buttons. The pack is closed before the pages are set up.
     */
    private static void loadPackages() {
        if (formatRules[localeIndex] == 15) {
            GLLib.openPack("/2");
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 3, 0, -1);
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 4, 0, -1);
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 5, 0, -1);
            buttons[3].setData((short[]) GLLib.readPackData(9));
            buttons[4].setData((short[]) GLLib.readPackData(10));
            buttons[5].setData((short[]) GLLib.readPackData(11));
            GLLib.closePack();
            buttons[0] = buttons[3];
            buttons[1] = buttons[4];
            buttons[2] = buttons[5];
            setupPackPage(0);
            setupPackPage(1);
            setupPackPage(2);
        } else {
            GLLib.openPack("/2");
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 0, 0, -1);
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 1, 0, -1);
            initSpriteFrame(Integer.parseInt("/2".substring(1)), buttons, 2, 0, -1);
            buttons[0].setData((short[]) GLLib.readPackData(6));
            buttons[1].setData((short[]) GLLib.readPackData(7));
            buttons[2].setData((short[]) GLLib.readPackData(8));
            GLLib.closePack();
            setupPackPage(0);
            setupPackPage(1);
            setupPackPage(2);
        }
    }

    /**
     * Follows the pointer while it is held, clamped to layoutOffsetX..maxHeight. The lower bound
     * is applied last, so it wins if the bounds cross.
     */
    private static void updateScrollPos() {
        if (!GLLib.isPointerReleased(0)) {
            scrollPos3 += GLLib.pointerPos - GLLib.prevPointerPos;
            int min = layoutOffsetX;
            int max = maxHeight;
            scrollPos3 = Math.max(Math.min(scrollPos3, max), min);
        }
    }
}
