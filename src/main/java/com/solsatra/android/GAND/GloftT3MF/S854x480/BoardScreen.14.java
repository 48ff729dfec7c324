package com.solsatra.android.GAND.GloftT3MF.S854x480;

/*
 * Menu, statistics, leaderboard and navigation handling.
 */
public final class BoardScreen extends GameBase {
    private static boolean transitionPending;
    private static boolean transitionReady;
    private static int navHistoryCount;
    private static int navHistoryLength;
    private static int[][] cellFlags;
    private static boolean flushAll;
    private static boolean frozen;
    private static boolean pendingRedraw;
    private static boolean bonusEnabled;
    private static String errorText;
    private static int errorCode;
    private static int errorDetailX;
    private static int errorDetailZ;
    private static int errorDetailY;
    private static int keyboardLayer;
    private static int drawFlags2;
    public static boolean autoPlay;
    private static boolean hasSaved;
    private static boolean busy;
    private static int itemTimer;
    private static int sequenceTimer;
    public static Player[] players;
    private static Player[] deadUnits;
    public static Player localPlayer;
    public static int playerCount;
    private static int deadCount;
    private static int cardCount;
    private static boolean fullAccess;
    private static int[] levelCosts;
    public static Card[] betSlots;
    public static int gameMode2;
    public static int difficulty;
    private static int layoutOffsetX;
    private static int layoutWidth;
    private static int labelX;
    private static int scrollDir;
    private static int scrollPos3;
    private static int maxHeight;
    private static int activeWidgetId;
    private static int activePanelId;
    private static boolean dirty2;
    private static int poppedIndex;
    private static boolean errorShown;
    private static boolean connected;
    public static int activeCount;
    private static boolean pendingTransition;
    private static boolean transitionBusy;
    private static int selectedIndex2;
    private static int scrollTop;
    private static int scrollBase2;
    private static int queuedAction;
    private static int selectedTab;
    private static boolean buttonLock;
    private static int chatChannel;
    public static boolean soundEnabled;
    private static boolean active;
    private static boolean dragEnabled;
    private static boolean isReady;
    public static byte[] saveData;
    private static int[] focusIds;
    public static int currentScreen;
    private static int nextState;
    private static int lastScreen;
    private static int[] navHistory;
    public static Sprite[] sprites;
    private static GameScreen[] effects;
    public static Sprite[] buttons;
    private static int[] bonusTable;
    private static int buyStep;
    private static byte[] cardIds;
    private static boolean tabEnabled;
    private static String[] leaderboardIds;
    private static int focusedIndex;
    private static boolean[] timerActive;
    private static int activeScreen;
    private static int selectedItem;
    public static boolean flagX;
    public static boolean flagY;

    static {
        focusIds = new int[]{5, 38, 28, 29, 13, 20, 14, 27, 15};
        currentScreen = -1;
        nextState = -1;
        lastScreen = -1;
        navHistory = new int[5];
        sprites = new Sprite[30];
        effects = new GameScreen[5];
        buttons = new Sprite[6];
    }

    /**
     * Four-step sequence driven by itemTimer: 0 bumps a counter and fills the row, 1 waits for
     * screen 72 and starts the animation, 2 holds for just over 3000 time units, and 3 moves on to
     * the next pending index or restores the controls. Nothing runs unless busy is set.
     */
    private static final void updateSequence(int timeStep) {
        if (busy) {
            switch (itemTimer) {
                case 0:
                    resetSlot(72, 2);
                    // Counters are 16-bit values starting at offset 491, two bytes per index, so
                    // index 6 is stored at 503 and 504.
                    int count = readShort((poppedIndex << 1) + 491);
                    writeShortAt((poppedIndex << 1) + 491, count + 1);
                    flagX |= true;
                    flagY |= false;
                    // Rounds down to the start of a group of four, so index 6 redraws indices 4 to
                    // 7.
                    int rowStart = poppedIndex - poppedIndex % 4;

                    for (int k = 0; k < 4; ++k) {
                        int value = readShort(491 + (rowStart + k << 1));
                        GameBase.setText(72, k + 10, String.valueOf(value));
                        boolean empty = value == 0;
                        // A zero count uses the frame 16 further on, so entries never reached get
                        // their own look.
                        GameBase.setFrame(72, k + 6, (rowStart + k) + (empty ? 16 : 0));
                    }

                    itemTimer = 1;
                    GameBase.setEnabled(13, 0, false);
                    GameBase.setVisible(9, 48, false);
                    GameBase.setVisible(62, 0, false);
                    refreshRow(65, false);
                    break;
                case 1:
                    if (GameBase.isScreenReady(72)) {
                        GameBase.setEnabled(13, 0, false);
                        GameBase.selectWidget(72, poppedIndex % 4 + 2);
                        addShotAnim(GameBase.widgetX, GameBase.widgetY, GameBase.widgetX, GameBase.widgetY, sprites[12], 2, -1, 1, null, isHardMode() ? -1 : currentScreen, true, isHardMode() ? 35 : currentScreen);
                        itemTimer = 2;
                    }
                    break;
                case 2:
                    // sequenceTimer keeps adding timeStep until it passes 3000, then it is reset
                    // to 0 for the next run.
                    if (sequenceTimer <= 3000) {
                        sequenceTimer += timeStep;
                    } else {
                        itemTimer = 3;
                        sequenceTimer = 0;
                        GameBase.setEnabled(13, 0, true);
                        refreshRow(72, false);
                    }
                    break;
                case 3:
                    if (GameBase.isScreenReady(72)) {
                        // If another index is pending, the sequence starts again at step 0 with
                        // the same screen.
                        busy = popPendingIndex();
                        if (busy) {
                            itemTimer = 0;
                        }

                        // Controls hidden in step 0 come back only when nothing is still selected.
                        if (!hasAnySelection()) {
                            GameBase.setEnabled(13, 0, true);
                            GameBase.setVisible(9, 48, true);
                            GameBase.setVisible(62, 0, true);
                            if (difficulty == 1) {
                                resetSlot(65, 4);
                            }
                        }
                    }
            }

        }
    }

    /**
     * The thresholds are checked from highest to lowest without else, so slot 6 unlocks
     * achievements 13, 12 and 11 together.
     */
    private static final void onTurnAdvanced(int slot) {
        if (slot >= 6) {
            unlockAchievement(13);
        }

        if (slot >= 4) {
            unlockAchievement(12);
        }

        if (slot >= 2) {
            unlockAchievement(11);
        }

        // Big-endian 16-bit total stored in bytes 429 and 430.
        int total = (saveData[429] & 255) << 8 | saveData[430] & 255;
        // New slots are added only while the total is at most 1000, so the stored value stops at
        // 1000 plus the last slot.
        if (total <= 1000) {
            total += slot;
            writeShortAt(429, total);
            applyThresholds(total, bonusTable);
        }

        if (difficulty == 0 || difficulty == 1 && gameMode2 != 2) {
            buyStep += slot;
            // Only an exact match unlocks achievement 14. A step that jumps past cardCount - 1
            // does not.
            if (buyStep == cardCount - 1) {
                unlockAchievement(14);
            }
        }

    }

    /**
     * Searches the active players first, then the removed ones. Returns null when the id is in
     * neither list or when players is null, and in that case removed units are not searched.
     */
    private static Player findSlotById(int id) {
        if (players != null) {
            int index = 0;

            while (true) {
                if (index >= playerCount) {
                    index = -1;
                    break;
                }

                if (id == players[index].id) {
                    break;
                }

                ++index;
            }

            if (index == -1) {
                // not among the active players, look among the removed ones
                int deadIndex = 0;

                while (true) {
                    if (deadIndex >= deadCount) {
                        deadIndex = -1;
                        break;
                    }

                    if (id == deadUnits[deadIndex].id) {
                        break;
                    }

                    ++deadIndex;
                }

                return deadIndex == -1 ? null : deadUnits[deadIndex];
            } else {
                return players[index];
            }
        } else {
            return null;
        }
    }

    private static boolean isInFocusList() {
        boolean result;
        for (int k = 0; k < focusIds.length; ++k) {
            if (currentScreen == focusIds[k]) {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    /**
     * Only bits 0 to 12 are checked and higher bits are ignored. Mask 0x30 gives 5, and a mask
     * with none of these bits set gives -1.
     */
    private static int highestBitIndex(int mask) {
        int bit;
        for (bit = 12; bit >= 0; --bit) {
            if ((mask >> bit & 1) == 1) {
                return bit;
            }
        }

        bit = -1;
        return bit;
    }

    /**
     * Acts only when a target state is queued. Afterwards nextState is -1 again, so each request
     * is applied once.
     */
    private static void applyPendingNav() {
        if (nextState != -1) {
            boolean pressed = dragEnabled || active;
            if (pressed) {
                int screen = activeScreen;
                int item = selectedItem;
                if (screen != -1) {
                    GameBase.setPressed(screen, item, false);
                }

                isReady = false;
            }

            // state 0 means "go back" through the history
            if (nextState == 0 && navHistoryCount > 0) {
                // navHistory is a ring of five. Entries are popped, at least one, until either the
                // push count or navHistoryLength reaches zero.
                do {
                    --navHistoryCount;
                    currentScreen = navHistory[navHistoryCount % 5];
                    --navHistoryLength;
                } while (navHistoryCount > 0 && navHistoryLength > 0);
            } else {
                // When transitionReady is false, the screen being left is not pushed, so back
                // navigation skips it.
                if (transitionReady) {
                    // The slot is count mod 5, so a sixth push overwrites the oldest entry. A
                    // count of 7 writes slot 2.
                    navHistory[navHistoryCount % 5] = currentScreen;
                    ++navHistoryCount;
                }

                currentScreen = nextState;
                transitionReady = true;
            }

            nextState = -1;
            int screen = currentScreen;
            // Cleared on every change, so flag 8 stays set only while one of the listed screens is
            // current.
            drawFlags2 = 0;
            switch (screen) {
                case 1:
                case 2:
                case 14:
                case 26:
                case 27:
                case 28:
                case 39:
                case 50:
                    drawFlags2 |= 8;
                default:
            }
        }
    }

    /**
     * Per cell: bit 4 marks the cell with bit 2 so the next flush unloads it. Otherwise bit 1 is
     * cleared.
     */
    private static void decayItemFlags() {
        for (int row = 0; row < cellFlags.length; ++row) {
            for (int col = 0; col < cellFlags[row].length; ++col) {
                if ((cellFlags[row][col] & 4) != 0) {
                    cellFlags[row][col] |= 2;
                } else if ((cellFlags[row][col] & 1) != 0) {
                    cellFlags[row][col] &= -2;
                }
            }
        }
    }

    private static void recordMarker(int marker) {
        // cardIds is written in every mode. activeCount must be below the length of cardIds and
        // betSlots.
        cardIds[activeCount] = (byte) marker;
        if (!isHardMode()) {
            // Low four bits give the first Card value and bits 4 to 5 give the second, so 0x2B
            // becomes 11 and 2. A marker of -1 gives -1 for both.
            Card card = new Card(marker == -1 ? -1 : marker & 15, marker == -1 ? -1 : marker >> 4 & 3);
            betSlots[activeCount] = card;

            for (int k = 0; k < playerCount; ++k) {
                players[k].addCard(card);
            }
        }

        // activeCount advances in hard mode too, which keeps cardIds and betSlots aligned by
        // index.
        ++activeCount;
    }

    private static void loadTextItems() {
        // The pack index is parsed from the resource name, so cellFlags[5] always matches the "/5"
        // pack that gets loaded.
        int pack = Integer.parseInt("/5".substring(1));

        for (int k = 0; k < cellFlags[pack].length; ++k) {
            // Only the low 12 bits of a cell hold these flags. The bits above them are kept as
            // they are.
            int flags = cellFlags[pack][k] & 4095;
            if ((flags & 1) != 0) {
                (new StringBuffer()).append("Load text: ").append(k);
                markCell(pack, k);
                GLLib.loadText("/5", k);
            }
        }

    }

    /**
     * Action 0 sets up leaderboard screen 74, action 1 cancels it, and action 2 runs every update
     * to send queued requests and handle the replies.
     */
    private static void handleMenuAction(int action) {
        switch (action) {
            case 0:
                resetSlots(false);
                resetSlot(74, 4);
                if (!LeaderboardClient.isConnected()) {
                    LeaderboardClient.connect();
                    // Timer 8 gives the connection 30000 ms. It is cleared once a reply arrives
                    // without an error.
                    setTimer(8, 30000L, currentScreen);
                }

                if (lastScreen == 8 || lastScreen == 52) {
                    LeaderboardClient.resetSession();
                    pendingTransition = true;
                    transitionBusy = true;
                    GameBase.setVisible(74, 25, false);
                }

                selectedIndex2 = 0;
                tabEnabled = true;
                selectedTab = 0;
                GameBase.listTouchIndex = -1;
                GameBase.listPressIndex = -1;
                GameBase.listReleaseIndex = -1;
                GameBase.listTouchState = 0;
                queuedAction = -1;
                if (isHardMode() && bonusEnabled) {
                    focusedIndex = 5;
                    connected = true;
                } else {
                    focusedIndex = 0;
                    connected = false;
                }

                // Each pair sets a button as selected and disables it at the same time, so
                // pressing the current tab or filter again does nothing.
                GameBase.setSelected(74, 5, true);
                GameBase.setEnabled(74, 5, false);
                GameBase.setSelected(74, 6, false);
                GameBase.setEnabled(74, 6, true);
                GameBase.setSelected(74, 7, false);
                GameBase.setEnabled(74, 7, true);
                GameBase.setSelected(74, 9, false);
                GameBase.setEnabled(74, 9, true);
                GameBase.setSelected(74, 8, true);
                GameBase.setEnabled(74, 8, false);
                break;
            case 1:
                transitionBusy = false;
                focusedIndex = -1;
                LeaderboardClient.cancelRequest();
                break;
            case 2:
                applyMenuSelection(-1);
                if (pendingTransition) {
                    setTimer(8, 30000L, currentScreen);
                    applyCountFlags(0, 1);
                    // The request is sent only once per pendingTransition. The flag is cleared
                    // below, so later updates only poll the status.
                    LeaderboardClient.submitScore(leaderboardIds[selectedTab], ("" + selectedIndex2), "10", tabEnabled, null);
                    GameBase.listTouchIndex = -1;
                    GameBase.listPressIndex = -1;
                    GameBase.listReleaseIndex = -1;
                    GameBase.listTouchState = 0;
                    scrollTop = 0;
                    scrollBase2 = 0;
                    pendingTransition = false;
                    GameBase.setVisible(74, 26, true);
                    GameBase.setVisible(74, 25, false);
                }

                int status = LeaderboardClient.getStatus();
                if (status == 31) {
                    buildPromoKeys();
                } else if (status == 28) {
                    transitionBusy = false;
                    if (!LeaderboardClient.hasError()) {
                        timerActive[8] = false;
                        buttonLock = false;
                        // A choice made while a request was running is applied now, in place of
                        // showing the old result.
                        if (queuedAction != -1) {
                            applyMenuSelection(queuedAction);
                            queuedAction = -1;
                        } else {
                            loadLeaderboard(LeaderboardClient.getResult());
                            GameBase.selectWidget(74, 18);
                            int handleHeight = sprites[GameBase.widgetSpriteId].getFrameHeight(GameBase.widgetFrameId);
                            activeWidgetId = 74;
                            activePanelId = 10;
                            dirty2 = true;
                            GameBase.selectWidget(activeWidgetId, activePanelId);
                            // The usable track is the widget height minus the slider handle. The
                            // offset starts at half a handle so the handle centre lines up with
                            // the ends.
                            layoutWidth = GameBase.widgetHeight - handleHeight;
                            layoutOffsetX = GameBase.widgetY + handleHeight / 2;
                            labelX = 0;
                            scrollDir = -GameBase.listScrollRange;
                            maxHeight = -GameBase.listScrollOffset;
                            scrollPos3 = 1;
                            applySliderToWidget();
                            applyCountFlags(scrollTop, scrollBase2);
                            GameBase.setVisible(74, 26, false);
                        }
                    } else {
                        GameBase.setVisible(74, 26, false);
                        if (soundEnabled) {
                            startChannel(17, 1, 7);
                        }

                        // The dialog is shown and the scroll handling below is skipped for this
                        // update.
                        openDialog(GLLib.getString(2624), false, 48, false, false, true, 0);
                        break;
                    }
                }

                // Slider dragging and scroll input are handled only when the list holds entries.
                if (scrollTop > 0) {
                    if (addScrollDelta(1)) {
                        maxHeight = -GameBase.listScrollOffset;
                        applySliderToWidget();
                    }

                    if (handleSliderDrag()) {
                        GameBase.listScrollOffset = -maxHeight;
                    }
                }
            default:
        }
    }

    private static void flushItemFlags() {
        int pack = Integer.parseInt("/5".substring(1));

        for (int k = 0; k < cellFlags[pack].length; ++k) {
            int flags = cellFlags[pack][k] & 4095;
            if ((flags & 2) != 0 || flushAll) {
                flags &= -5;
                cellFlags[pack][k] = cellFlags[pack][k] & -4096 | flags & 4095;
                GLLib.unloadText(k);
            }
        }

    }

    /**
     * A selection of -1 reads the choice from the state of widget 74. Any other value replaces it,
     * which is how queued choices are applied again.
     */
    private static void applyMenuSelection(int selection) {
        int choice = getStateValue(74);
        if (selection != -1) {
            choice = selection;
        }

        switch (choice) {
            case 4:
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }

                enterMenu(true, true, 1);
                GameBase.listTouchIndex = -1;
                GameBase.listPressIndex = -1;
                GameBase.listReleaseIndex = -1;
                GameBase.listTouchState = 0;
                scrollTop = 0;
                break;
            case 5:
            case 6:
            case 7:
                GameBase.setSelected(74, 5, choice == 5);
                GameBase.setEnabled(74, 5, choice != 5);
                GameBase.setSelected(74, 6, choice == 6);
                GameBase.setEnabled(74, 6, choice != 6);
                GameBase.setSelected(74, 7, choice == 7);
                GameBase.setEnabled(74, 7, choice != 7);
                selectedTab = choice - 5;
                tabEnabled = GameBase.isSelected(74, 8);
                selectedIndex2 = 0;
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                break;
            case 8:
            case 9:
                GameBase.setSelected(74, 8, choice == 8);
                GameBase.setEnabled(74, 8, choice != 8);
                GameBase.setSelected(74, 9, choice == 9);
                GameBase.setEnabled(74, 9, choice != 9);
                tabEnabled = choice == 8;
                selectedIndex2 = 0;
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }
                break;
            case 19:
            case 20:
                if (soundEnabled) {
                    startChannel(13, 1, 7);
                }

                if (!transitionBusy) {
                    tabEnabled = false;
                    // page up or down by ten entries, clamped to the list
                    selectedIndex2 = Math.max(0, (choice == 19 ? -1 : 1) * 10 + scrollBase2 - 1);
                    selectedIndex2 = Math.min(selectedIndex2, scrollTop);
                }
        }

        // Choices 4 and 18 never start a request. During a running request only the latest choice
        // is kept in queuedAction.
        if (choice != -1 && choice != 4 && choice != 18) {
            if (transitionBusy) {
                queuedAction = choice;
            } else {
                pendingTransition = true;
                transitionBusy = true;
            }

            GameBase.resetTouch();
        }

    }

    /**
     * Settings are saved before any sprites or text are released. flushAll makes flushItemFlags
     * unload every text, whatever its flags. System.exit means this method never returns.
     */
    public static void exitGame() {
        GLLib.shutdown();
        frozen = true;
        endBonusRound();
        if (bonusEnabled) {
            resetGameState();
        }

        flagX |= true;
        flagY |= true;
        saveSettings();
        flushAll = true;
        decayItemFlags();
        releaseSprites(Integer.parseInt("/3".substring(1)), sprites, effects);
        releaseSprites(Integer.parseInt("/2".substring(1)), buttons, null);
        flushItemFlags();
        GLLib.currentState = -1;
        System.exit(0);
    }

    private static void buildScreen(int index) {
        switch (index) {
            case 0:
                {
                    resetSlots(false);
                    GameBase.setFrame(17, 31, saveData[103] + 0);
                    GameBase.setText(17, 13, formatValue(readInt(535)));
                    // Games played and games won are big-endian 16-bit values in bytes 5 to 6 and
                    // 7 to 8.
                    int gamesPlayed = (saveData[5] & 255) << 8 | saveData[6] & 255;
                    int gamesWon = (saveData[7] & 255) << 8 | saveData[8] & 255;
                    // Rounded percentage, using half the divisor. Seven wins out of nine gives
                    // (700 + 4) / 9 = 78, and zero games gives 0 with no division.
                    int winRate = gamesPlayed == 0 ? 0 : (gamesWon * 100 + (gamesPlayed >> 1)) / gamesPlayed;
                    int bestValue = 0;

                    for (int k = 0; k < 4; ++k) {
                        // Largest of the four ints at offsets 32, 36, 40 and 44.
                        bestValue = Math.max(readInt(k * 4 + 32), bestValue);
                    }

                    GameBase.selectWidget(17, 36);
                    // Bar width scales with the progress percent. At 40 percent a 200-pixel frame
                    // gives 80.
                    GameBase.setWidth(17, 35, sprites[GameBase.widgetSpriteId].getFrameWidth(GameBase.widgetFrameId) * getProgressPercent() / 100);
                    GameBase.setText(17, 20, String.valueOf(gamesPlayed));
                    GameBase.setText(17, 18, String.valueOf(gamesWon));
                    GameBase.setText(17, 25, formatPercent(winRate));
                    GameBase.setText(17, 22, formatAmount(bestValue, true, Integer.MAX_VALUE));
                    GameBase.setText(17, 15, String.valueOf(saveData[551]));
                    GameBase.setText(17, 26, bonusEnabled && gameMode2 == 2 ? formatValue(Math.max(0, readInt(539) + localPlayer.sessionWinnings)) : formatValue(Math.max(0, readInt(539))));

                    String progressText;
                    // Below level 100 the text shows current and next-level amounts. At 100 or
                    // more it shows "-".
                    if (saveData[551] < 100) {
                        StringBuffer buffer = (new StringBuffer()).append(formatAmount(readInt(547), false, Integer.MAX_VALUE)).append("/");
                        int level = Math.min(saveData[551], levelCosts.length);
                        progressText = formatKeyText(2631, buffer.append(formatAmount(levelCosts[level], false, Integer.MAX_VALUE)).toString());
                    } else {
                        progressText = "-";
                    }

                    GameBase.setText(17, 39, progressText);
                    boolean showResume = !autoPlay && hasSaved && !bonusEnabled;
                    GameBase.setVisible(17, 8, showResume);
                    GameBase.setVisible(17, 29, showResume);
                    boolean showSaved = !bonusEnabled && hasSaved;
                    GameBase.setVisible(17, 5, showSaved);
                    GameBase.setVisible(17, 6, showSaved);
                    GameBase.setVisible(17, 12, showSaved);
                    GameBase.setVisible(17, 4, hasSaved);
                    GameBase.setVisible(17, 27, hasSaved);
                    // The text id chosen here is read back when item 5 is pressed and decides
                    // which screen opens.
                    if (saveData[0] != 0) {
                        GameBase.setTextId(17, 12, 2431);
                    } else {
                        GameBase.setTextId(17, 12, 2635);
                    }

                    resetSlot(17, 4);
                    if (errorShown) {
                        // When an error is pending, its message is shown in place of filling label
                        // 41.
                        enterLevel(errorText, errorCode, errorDetailX, errorDetailY, errorDetailZ);
                        break;
                    }

                    GameBase.setText(17, 41, readString(104));
                    break;
                }
            case 2:
                // Presses are handled only while screen 17 is the active, pressed one.
                if (activeScreen == 17 && active) {
                    switch (selectedItem) {
                        case 2:
                            if (!fullAccess && soundEnabled) {
                                startChannel(12, 1, 7);
                            }
                            enterMenu(true, true, 1);
                            break;
                        case 3:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            enterLevel(GLLib.getString(2566), 17, 41, 3, 17);
                            break;
                        case 4:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            lastScreen = currentScreen;
                            nextState = 9;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        case 5:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            GameBase.selectWidget(17, 12);
                            // Text id 2635 is set only when saveData[0] is zero. In that case item
                            // 5 leads to state 47 and does not open screen 19.
                            if (GameBase.widgetTextId == 2635) {
                                chatChannel = 5;
                                lastScreen = currentScreen;
                                nextState = 47;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                                break;
                            }
                            openScreen(19, 8, true);
                            break;
                        case 7:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            lastScreen = currentScreen;
                            nextState = 11;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        case 8:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            chatChannel = 48;
                            // Without sign-in the same button goes to state 47. chatChannel stays
                            // 48 in both cases.
                            if (isSignedIn()) {
                                lastScreen = currentScreen;
                                nextState = 48;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                                break;
                            }
                            lastScreen = currentScreen;
                            nextState = 47;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        case 30:
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }
                            lastScreen = currentScreen;
                            nextState = 10;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

    }

    private static void drawTextGroup() {
        // Rows of the current keyboard layer fill consecutive labels starting at 36 on screen 56.
        for (int k = 0; k < textRows[keyboardLayer].length; ++k) {
            GameBase.setText(56, k + 36, textRows[keyboardLayer][k]);
        }

    }

    /**
     * Info screens 19, 20 and 21 link to each other, and item 2 on any of them goes back to the
     * menu.
     */
    private static void handleNavInput(int action) {
        switch (action) {
            case 0:
                populateInfo(21);
                break;
            case 2:
                if (active) {
                    if (activeScreen == 21) {
                        switch (selectedItem) {
                            case 2:
                                if (soundEnabled) {
                                    startChannel(12, 1, 7);
                                }
                                enterMenu(true, true, 1);
                                break;
                            case 4:
                                populateInfo(20);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            case 5:
                                populateInfo(19);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (activeScreen == 19) {
                        switch (selectedItem) {
                            case 2:
                                if (soundEnabled) {
                                    startChannel(12, 1, 7);
                                }
                                enterMenu(true, true, 1);
                                break;
                            case 3:
                                populateInfo(21);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            case 4:
                                populateInfo(20);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (activeScreen == 20) {
                        switch (selectedItem) {
                            case 2:
                                if (soundEnabled) {
                                    startChannel(12, 1, 7);
                                }
                                enterMenu(true, true, 1);
                                break;
                            case 3:
                                populateInfo(21);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                break;
                            case 5:
                                populateInfo(19);
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                        }
                    }
                }
            default:
        }
    }
}
