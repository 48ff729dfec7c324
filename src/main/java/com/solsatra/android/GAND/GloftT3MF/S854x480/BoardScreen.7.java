package com.solsatra.android.GAND.GloftT3MF.S854x480;

/**
 * Screen handlers for a board game menu. Each update method takes a phase: 0 sets up the screen, 1
 * resets it, 2 handles input, and 3 (code entry only) feeds raw input.
 */
public final class BoardScreen extends TileScene {

    private static String defaultTitle;
    private static boolean transitionPending;
    private static boolean transitionReady;
    private static int navHistoryCount;
    private static boolean pendingRedraw;
    private static boolean confirmPending;
    private static boolean bonusEnabled;
    private static int connectStep;
    private static int pendingScreen;
    private static int pendingCost;
    private static int[] itemIds;
    private static int[] itemTargets;
    private static int lastKeyCode;
    private static boolean roomJoined;
    private static String[] cashLabels;
    private static int lastState;
    private static int lastSelect;
    private static int indexOffset;
    private static boolean refreshPending;
    private static int viewportWidth;
    private static int viewportHeight;
    private static boolean closeRequested;
    private static boolean scrollable;
    private static int firstOptionIndex;
    private static boolean optionsDirty;
    private static int cashCount;
    private static boolean itemDialogActive;
    private static int[] upgradeCosts;
    private static boolean dirtyFlag;
    private static int pageCount;
    private static int[] unlockCosts;
    private static int[] bonusCosts;
    private static boolean cheatFlag;
    private static int lastPickedIndex;
    private static int bonusIndex;
    public static Player localPlayer;
    private static int gameStage;
    private static boolean resultPending;
    private static boolean lockedFlag;
    public static int boardCount;
    private static int roomCount;
    private static int costLimit;
    private static int scrollPos;
    private static int sliderPixel;
    private static int cursorDir;
    private static int cursorCount;
    private static boolean rematchPending;
    private static int minBuyIn;
    private static String statusText;
    private static boolean forceFlag;
    private static boolean[] actorDone;
    private static byte[] localeCodes;
    public static boolean soundEnabled;
    private static boolean debugEnabled;
    private static boolean blockInput;
    private static boolean altFlag;
    private static boolean active;
    private static boolean dragEnabled;
    public static byte[] saveData;
    public static int currentScreen = -1;
    private static int nextState = -1;
    private static int lastScreen = -1;
    /**
     * Header bytes passed unchanged with every queueData call in this class.
     */
    private static byte[] connectHeader = {0, 0, 10, 75, 0, 5, 5, 5};
    public static boolean exitRequested = false;
    public static byte difficultyLevel = 0;
    public static Sprite[] buttons = new Sprite[6];
    private static int gameMode = -1;
    private static int currentTab = 47;
    private static int activeSlot = -1;
    private static int selectedId = -1;
    private static int selectedAlt = -1;
    private static int selectedIndex;
    private static boolean autoContinue;
    private static boolean useAltSound;
    private static int dialogId;
    private static boolean assetsLoaded;
    private static int currentMenu;
    private static StringBuffer logBuilder;
    public static boolean flagX;
    public static boolean flagY;
    private static int localeIndex;

    /**
     * Phase 0 resets slot 33 with value 4. Phase 2 acts on the value read back from it.
     */
    private static void handleDebugMenu(final int n) {
        switch (n) {
            case 0: {
                resetSlot(33, 4);
                break;
            }
            case 2: {
                switch (getStateValue(33)) {
                    case 2: {
                        enterMenu(true, true, 1);
                        break;
                    }
                    case 3: {
                        // Difficulty can only be changed while bonusEnabled is set; otherwise the
                        // choice is ignored.
                        if (bonusEnabled) {
                            difficultyLevel = 1;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (bonusEnabled) {
                            difficultyLevel = 2;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        exitRequested = true;
                        break;
                    }
                    case 6: {
                        // Raises every zero byte in the 8 by 4 grid to 1 and leaves nonzero bytes
                        // as they are.
                        for (int i = 0; i < 8; ++i) {
                            for (int j = 0; j < 4; ++j) {
                                if (getStateByte(i, j) == 0) {
                                    setByteAt(i, j, 1);
                                }
                            }
                        }
                        break;
                    }
                    case 7: {
                        addToTotals(50000, true);
                        break;
                    }
                    case 14: {
                        altFlag = !altFlag;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * With confirmPending set, the default input is shown instead of the prompt for string 327.
     */
    private static void updateCodeEntry(final int n) {
        switch (n) {
            case 0: {
                SoundChannels.flushQueue();
                resetSlots(false);
                if (confirmPending) {
                    Input.showDefault();
                    break;
                }
                Input.showPrompt(GLLib.getString(327), localeIndex);
                break;
            }
            case 2: {
                // Map the pressed key to the code value checked by the input
                final int n2 = switch (GLLib.getPressedKey()) {
                    default -> 0;
                    case 1, 8 -> 21;
                    case 2, 14 -> 32;
                    case 3, 10 -> 23;
                    case 4, 12 -> 24;
                    case 5, 18 -> 25;
                    case 19 -> 26;
                };
                if (Input.isCodeEntered(n2)) {
                    // The cheatFlag route is one-shot: it clears itself and leads to state 3
                    // instead of state 5.
                    if (cheatFlag) {
                        cheatFlag = false;
                        // lastScreen is saved before nextState is set, and the pending flags are
                        // then raised together so the transition is picked up on a later update.
                        lastScreen = currentScreen;
                        nextState = 3;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        break;
                    }
                    dialogId = -1;
                    lastScreen = currentScreen;
                    nextState = 5;
                    transitionReady = true;
                    transitionPending = true;
                    pendingRedraw = true;
                    break;
                }
                break;
            }
            case 3: {
                Input.update(GLLib.inputState);
                break;
            }
        }
    }

    // Returns the target mapped to the given item id, or -1 if there is none.
    private static int findTarget(final int n) {
        // Linear scan where the first matching id wins. itemTargets must be at least as long as
        // itemIds.
        for (int i = 0; i < BoardScreen.itemIds.length; ++i) {
            if (BoardScreen.itemIds[i] == n) {
                return BoardScreen.itemTargets[i];
            }
        }
        return -1;
    }

    /**
     * Applies the choice n from a confirm dialog and then usually returns to the menu.
     */
    private static void handleConfirm(final int n) {
        switch (n) {
            case 0:
                exitGame();
                return;
            case 1:
                if (BoardScreen.soundEnabled) {
                    startChannel(12, 1, 7);
                }
                openScreen(3, 13, false);
                return;
            case 2:
                if (isLoading()) {
                    BoardScreen.prevFocusIndex = 0;
                    if (BoardScreen.soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    int index = switch (BoardScreen.currentTab) {
                        case 48:
                            // On tab 48 the list starts at index 1 only when there is more than
                            // one cash entry and the focus is among the first three. Tab 47 starts
                            // at the focus, and other tabs start at 0.
                            if (BoardScreen.cashCount == 1 || BoardScreen.focusIndex > 2) {
                                yield 0;
                            } else {
                                yield 1;
                            }
                        case 47:
                            yield BoardScreen.focusIndex;
                        default:
                            yield 0;
                    };
                    if (BoardScreen.currentTab == 48) {
                        setFlagBit(590, BoardScreen.focusIndex, true);
                        BoardScreen.flagX = BoardScreen.flagX;
                        BoardScreen.flagY = true | BoardScreen.flagY;
                    }
                    // Skips blank entries, where null and a single space both count as blank. At
                    // least one non-blank label must exist at or after the start index, or the
                    // scan runs past the end of cashLabels.
                    while (BoardScreen.cashLabels[index] == null ||
                            BoardScreen.cashLabels[index].equals(" ")) {
                        ++index;
                    }
                    BoardScreen.firstOptionIndex = index;
                    BoardScreen.refreshPending = true;
                    BoardScreen.optionsDirty = true;
                }
                enterMenu(true, true, 1);
                return;
            case 4:
                return;
            case 5:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                if (isLoading()) {
                    BoardScreen.refreshPending = false;
                }
                // The game mode 7 check comes after the loading check, so in mode 7 refreshPending
                // ends up true even while loading.
                if (BoardScreen.gameMode == 7) {
                    BoardScreen.refreshPending = true;
                }
                enterMenu(true, true, 1);
                return;
            case 6:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // When not loading, case 6 returns without returning to the menu.
                if (isLoading()) {
                    if (BoardScreen.lastKeyCode != 45) {
                        BoardScreen.nextState = 45;
                        BoardScreen.lastScreen = BoardScreen.currentScreen;
                        BoardScreen.transitionReady = true;
                        BoardScreen.transitionPending = true;

                        BoardScreen.pendingRedraw = true;
                        return;
                    }
                    enterMenu(true, true, 1);
                    return;
                } else {
                    return;
                }
            case 7:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                openScreen(26, 13, false);
                return;
            case 8:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                Player player = new Player(0, -1);
                player.setCharacter(BoardScreen.selectedIndex, false);
                player.initialize();
                addSlot(player);
                break;
            case 9:
                if (BoardScreen.soundEnabled) {
                    startChannel(12, 1, 7);
                }
                BoardScreen.lastScreen = BoardScreen.currentScreen;
                BoardScreen.nextState = 45;
                BoardScreen.transitionReady = true;
                BoardScreen.transitionPending = true;

                BoardScreen.pendingRedraw = true;
                return;
            case 10:
                BoardScreen.selectedId = -1;
                BoardScreen.selectedAlt = -1;
                BoardScreen.lockedFlag = false;
                for (int n2 = 0; n2 < 25; ++n2) {
                    BoardScreen.actorDone[n2] = true;
                }
                // Every one of the 25 actors is marked done before the upgrade is tried, whatever
                // the result. Success records a pending result and returns to the menu.
                if (tryUpgradeLevel(BoardScreen.gameStage, false)) {
                    BoardScreen.resultPending = true;
                    break;
                }
                // If the upgrade cannot be made, the price for stage 2 (500) or 3 (2000) is stored
                // as pendingCost before screen 14 opens. Any other stage stores 0.
                BoardScreen.pendingCost = switch (BoardScreen.gameStage) {
                    case 2 -> {
                        yield 500;
                    }
                    case 3 -> {
                        yield 2000;
                    }
                    default -> 0;
                };
                openScreen(14, 13, false);
                return;
            case 11:
                if (BoardScreen.soundEnabled) {
                    startChannel(12, 1, 7);
                }
                for (int n3 = 0; n3 < 25; ++n3) {
                    BoardScreen.actorDone[n3] = true;
                }
                BoardScreen.selectedId = -1;
                BoardScreen.selectedAlt = -1;
                BoardScreen.lastScreen = BoardScreen.currentScreen;
                BoardScreen.nextState = 5;
                BoardScreen.transitionReady = true;
                BoardScreen.transitionPending = true;

                BoardScreen.pendingRedraw = true;
                BoardScreen.lockedFlag = false;
                return;
            case 12:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // The counter is raised before the test, so the third visit queues message 23 and
                // every other visit queues 22.
                BoardScreen.currentMenu++;
                BoardScreen.assetsLoaded = false;
                queueData(BoardScreen.currentMenu == 3 ? 23 : 22, BoardScreen.connectHeader, false);
                return;
            case 13:
                if (BoardScreen.soundEnabled) {
                    startChannel(12, 1, 7);
                }
                queueData(13, BoardScreen.connectHeader, false);
                return;
            case 14:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // Backing out from screen 45 drops one history entry, and the count never goes
                // below zero.
                if (BoardScreen.lastScreen == 45) {
                    BoardScreen.navHistoryCount = Math.max(BoardScreen.navHistoryCount - 1, 0);
                }
                enterMenu(true, true, 1);
                return;
            case 15:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // The purchase is applied and charged only when an active slot is selected. The
                // item dialog is closed either way.
                if (BoardScreen.activeSlot >= 0) {
                    switch (BoardScreen.lastState) {
                        default: {
                            setFlagBit(BoardScreen.activeSlot, BoardScreen.focusIndex + BoardScreen.indexOffset, true);
                            break;
                        }
                        case 7: {
                            // Each entry is a two-byte counter, so focusIndex 3 reads the short at
                            // activeSlot + 6 and stores it back plus one.
                            final int short1 = readShort(BoardScreen.activeSlot + (BoardScreen.focusIndex << 1));
                            writeShortAt(BoardScreen.activeSlot + (BoardScreen.focusIndex << 1), short1 + 1);
                            break;
                        }
                    }
                    addToTotals(-BoardScreen.upgradeCosts[BoardScreen.focusIndex], false);
                    // The cost is deducted first, so the money copied into localPlayer from offset
                    // 535 is the balance after paying.
                    if (isHardMode() && BoardScreen.bonusEnabled && BoardScreen.localPlayer != null) {
                        BoardScreen.localPlayer.money = readInt(535);
                    }
                    if (isHardMode() && BoardScreen.bonusEnabled) {
                        readFlagBits(BoardScreen.localPlayer.flags);
                        sendPlayerInfo();
                    }
                }
                BoardScreen.itemDialogActive = false;

                // After this, flagX is always true.
                BoardScreen.flagX = (true | BoardScreen.flagX);
                BoardScreen.flagY = BoardScreen.flagY;
                break;
            case 16:
            case 17:
                // Cases 16 and 17 set sound and debug together: 16 turns both on and 17 turns both
                // off.
                BoardScreen.soundEnabled = n == 16;
                BoardScreen.debugEnabled = n == 16;
                enterMenu(true, false, 1);
                return;
            case 18:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                BoardScreen.lastScreen = BoardScreen.currentScreen;
                BoardScreen.nextState = 42;
                BoardScreen.transitionPending = true;
                // Unlike most transitions here, the move to screen 42 is queued with
                // transitionReady left false.
                BoardScreen.transitionReady = false;

                BoardScreen.pendingRedraw = true;
                return;
            case 19:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                final int n4 = BoardScreen.lastPickedIndex - 9;
                for (int n5 = 0; n5 < 4; ++n5) {
                    // Picks 4 of the 16 two-byte counters from lastPickedIndex - 9. Below 4 it
                    // takes a run of four: picked 10 gives n4 = 1 and indices 4..7. From 4 up it
                    // takes every fourth one: picked 14 gives n4 = 5 and indices 1, 5, 9, 13.
                    final int n6 = (n4 < 4) ? (n4 << 2) + n5 : (n4 % 4 + n5 * 4);
                    final int short2 = readShort((n6 << 1) + 491);
                    writeShortAt((n6 << 1) + 491, short2 - 1);
                    setText(71, (n4 << 2) + 153 + n5, String.valueOf(short2 - 1));
                    // The second label uses a slightly different test (> 4 rather than < 4). For
                    // n4 = 1 it writes labels 153 + 17, 21, 25, 29. For n4 = 5 it writes 153 + 1,
                    // 5, 9, 13.
                    final int n7 = (n4 > 4) ? (n4 % 4 + (n5 << 2)) : (n4 + 16 + (n5 << 2));
                    setText(71, 153 + n7, String.valueOf(short2 - 1));
                }
                BoardScreen.flagX = (true | BoardScreen.flagX);
                BoardScreen.flagY = BoardScreen.flagY;

                addToTotals(1000, false);
                if (isHardMode() && BoardScreen.bonusEnabled && BoardScreen.localPlayer != null) {
                    BoardScreen.localPlayer.money = readInt(535);
                }
                enterMenu(true, true, 1);
                return;
            case 20:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                openScreen(0, 8, false);
                return;
            case 21: {
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                if (BoardScreen.boardCount == 6) {
                    // This local shadows the field of the same name, so the screen's pending
                    // nextState is not changed here.
                    int nextState = 13;
                    queueData(nextState, BoardScreen.connectHeader, false);
                    return;
                }
                int nextState = BoardScreen.autoContinue ? 29 : 5;
                queueData(nextState, BoardScreen.connectHeader, false);
                return;
            }
            case 22:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                switch (BoardScreen.lastScreen) {
                    case 7:
                        // lastScreen is read for the switch and only overwritten afterwards.
                        // Screens 7 and 10 remove two history entries, 41 removes one, and the
                        // count never drops below zero.
                        BoardScreen.navHistoryCount = Math.max(BoardScreen.navHistoryCount - 2, 0);
                        BoardScreen.lastScreen = BoardScreen.currentScreen;
                        BoardScreen.nextState = 43;
                        BoardScreen.transitionPending = true;
                        BoardScreen.transitionReady = false;

                        BoardScreen.pendingRedraw = true;
                        return;
                    case 10: {
                        BoardScreen.navHistoryCount = Math.max(BoardScreen.navHistoryCount - 2, 0);
                        BoardScreen.lastScreen = BoardScreen.currentScreen;
                        BoardScreen.nextState = 43;
                        BoardScreen.transitionPending = true;
                        BoardScreen.transitionReady = false;

                        BoardScreen.pendingRedraw = true;
                        BoardScreen.cursorCount = 0;
                        BoardScreen.cursorDir = 1;
                        return;
                    }
                    case 41: {
                        BoardScreen.navHistoryCount = Math.max(BoardScreen.navHistoryCount - 1, 0);
                        BoardScreen.lastScreen = BoardScreen.currentScreen;
                        BoardScreen.nextState = 43;
                        BoardScreen.transitionPending = true;
                        BoardScreen.transitionReady = false;

                        BoardScreen.pendingRedraw = true;
                        BoardScreen.lastSelect = 0;
                        return;
                    }
                    default: {
                        BoardScreen.lastScreen = BoardScreen.currentScreen;
                        BoardScreen.nextState = 43;
                        BoardScreen.transitionPending = true;
                        BoardScreen.transitionReady = false;

                        BoardScreen.pendingRedraw = true;
                        return;
                    }
                }
            case 23:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // The per-index counters are two-byte values starting at save offset 491, so
                // bonusIndex 2 uses offset 495.
                int short3 = readShort((BoardScreen.bonusIndex << 1) + 491);
                writeShortAt((BoardScreen.bonusIndex << 1) + 491, short3 + 1);
                // The charge is always bonusCosts[0], whichever bonusIndex is being raised.
                addToTotals(-BoardScreen.bonusCosts[0], false);
                if (isHardMode() && BoardScreen.bonusEnabled && BoardScreen.localPlayer != null) {
                    BoardScreen.localPlayer.money = readInt(535);
                }
                BoardScreen.flagX = (true | BoardScreen.flagX);
                BoardScreen.flagY = (true | BoardScreen.flagY);

                break;
            // Falls through into case 24 on purpose: a rematch request sets its flag and then does
            // the same queueing as case 24.
            case 32:
                BoardScreen.rematchPending = true;
            case 24:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                BoardScreen.dialogId = -1;
                queueData(5, BoardScreen.connectHeader, false);

                return;
            case 25: {
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // A balance exactly equal to costLimit is enough. Otherwise the full costLimit is
                // recorded as pendingCost for screen 15.
                if (readInt(535) >= BoardScreen.costLimit) {
                    addToTotals(-BoardScreen.costLimit, true);
                    BoardScreen.lastScreen = BoardScreen.currentScreen;
                    BoardScreen.nextState = 25;
                    BoardScreen.transitionPending = true;
                    BoardScreen.transitionReady = true;

                    BoardScreen.pendingRedraw = true;

                    return;
                }
                BoardScreen.pendingCost = BoardScreen.costLimit;
                openScreen(15, 0, true);
                return;
            }
            case 26:
                if (BoardScreen.soundEnabled) {
                    startChannel(12, 1, 7);
                }
                queueData(BoardScreen.autoContinue ? 29 : 5, BoardScreen.connectHeader, false);

                return;
            case 27:
                // The bonus round is ended before the save bytes and texts are cleared, and before
                // the server config is applied again.
                endBonusRound();
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                BoardScreen.dialogId = -1;
                BoardScreen.lastScreen = BoardScreen.currentScreen;
                BoardScreen.nextState = 5;
                BoardScreen.transitionPending = true;
                BoardScreen.transitionReady = false;

                BoardScreen.pendingRedraw = true;
                BoardScreen.saveData[0] = 0;
                BoardScreen.forceFlag = false;
                BoardScreen.saveData[552] = 0;
                BoardScreen.saveData[570] = 0;
                applyServerConfig();

                BoardScreen.defaultTitle = (BoardScreen.statusText = "");
                setText(60, 22, "");
                setText(60, 8, "");
                writePackedString(104, GLLib.getString(326), 17);
                drawStatusPanel();
                BoardScreen.flagX = (true | BoardScreen.flagX);
                BoardScreen.flagY = (true | BoardScreen.flagY);

                return;
            case 28: {
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                refreshRow(65, true);
                refreshRow(11, true);
                refreshRow(12, true);
                refreshRow(14, true);
                BoardScreen.lastScreen = BoardScreen.currentScreen;
                BoardScreen.nextState = 35;
                BoardScreen.transitionPending = true;
                BoardScreen.transitionReady = true;

                BoardScreen.pendingRedraw = true;
                // localPlayer must be set here. An unready player leaves input blocked after the
                // transition to screen 35.
                if (!BoardScreen.localPlayer.isReady()) {
                    BoardScreen.blockInput = true;
                }
                return;
            }
            case 29: {
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                setFlagBit(488, BoardScreen.focusIndex, true);
                // The chosen index is also stored as a byte at save offset 103, so only values
                // that fit in a byte are kept intact.
                BoardScreen.saveData[103] = (byte) BoardScreen.focusIndex;
                drawStatusPanel();
                // unlockCosts is indexed from focusIndex - 1, so this path expects focusIndex to
                // be at least 1. Focus 2 charges unlockCosts[1].
                addToTotals(-BoardScreen.unlockCosts[BoardScreen.focusIndex - 1], false);
                if (isHardMode() && BoardScreen.bonusEnabled && BoardScreen.localPlayer != null) {
                    BoardScreen.localPlayer.money = readInt(535);
                }
                BoardScreen.flagX = (true | BoardScreen.flagX);
                BoardScreen.flagY = (true | BoardScreen.flagY);

                updateSelectedLabel();
                sendPlayerInfo();
                break;
            }
            case 30:
                if (BoardScreen.gameMode == 3) {
                    if (BoardScreen.soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    // The free slot is looked up twice, so both calls must return the same slot
                    // for the right bit to be cleared.
                    if (findFreeSlot() >= 0) {
                        setFlagBit(590, findFreeSlot(), false);
                    }
                    BoardScreen.gameMode = GLLib.getGameMode();
                }
                enterMenu(true, true, 1);
                return;
            case 31:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                // Refunds half the page item value with integer division, so 1501 gives 750.
                addToTotals(getPageItem(BoardScreen.pageCount) / 2, false);
                if (isHardMode() && BoardScreen.bonusEnabled && BoardScreen.localPlayer != null) {
                    BoardScreen.localPlayer.money = readInt(535);
                }
                // Each of the bytes 485, 486 and 487 holds the bits for eight pages. For example,
                // pageCount 19 clears bit 3 of byte 487.
                if (BoardScreen.pageCount < 8) {
                    setFlagBit(485, BoardScreen.pageCount, false);
                }
                else if (BoardScreen.pageCount < 16) {
                    setFlagBit(486, BoardScreen.pageCount - 8, false);
                }
                else {
                    setFlagBit(487, BoardScreen.pageCount - 8 - 8, false);
                }
                if (BoardScreen.bonusEnabled && BoardScreen.localPlayer != null) {
                    readFlagBits(BoardScreen.localPlayer.flags);
                }
                BoardScreen.flagX = (true | BoardScreen.flagX);
                BoardScreen.flagY = BoardScreen.flagY;

                sendPlayerInfo();
                break;
            case 33:
                if (BoardScreen.soundEnabled) {
                    startChannel(13, 1, 7);
                }
                BoardScreen.dirtyFlag = true;

                break;
            case 34:
                if (BoardScreen.soundEnabled) {
                    startChannel(12, 1, 7);
                }
                enterMenu(true, true, 1);
                return;
            default:
                BoardScreen.itemDialogActive = false;

                // Sound 13 plays only when screen 14 is pending and nothing is loading; otherwise
                // sound 12 plays.
                int n8 = (BoardScreen.pendingScreen == 14 && !isLoading()) ? 13 : 12;
                if (BoardScreen.soundEnabled) {
                    startChannel(n8, 1, 7);
                }

                break;
        }
        // Cases that end in break (8, 10 when the upgrade succeeds, 15, 23, 29, 31, 33 and
        // default) reach this shared menu return. Cases that return handle navigation themselves,
        // and case 4 does nothing at all.
        enterMenu(true, true, 1);
    }

    private static void handleContinueScreen(final int n) {
        switch (n) {
            case 0: {
                resetSlots(false);
                // Sound 10 plays when useAltSound is set, otherwise sound 9.
                final int n2 = BoardScreen.useAltSound ? 10 : 9;
                if (BoardScreen.soundEnabled) {
                    startChannel(n2, 1, 0);
                }
                resetSlot(84, 2);
                drawScreen(8);
                break;
            }
            case 2: {
                // Input is handled only while slot 84 is the current screen.
                if (isCurrentScreen(84)) {
                    if (BoardScreen.soundEnabled) {
                        startChannel(13, 1, 0);
                    }
                    if (isHardMode()) {
                        if (BoardScreen.roomJoined) {
                            if (BoardScreen.boardCount == 1) {
                                openDialog(GLLib.getString(1108), false, 35, true, true, true, 0);
                                break;
                            }
                            BoardScreen.lastScreen = BoardScreen.currentScreen;
                            BoardScreen.nextState = 35;
                            BoardScreen.transitionPending = true;
                            BoardScreen.transitionReady = true;

                            BoardScreen.pendingRedraw = true;
                            break;
                        }
                        else if (BoardScreen.boardCount == 1) {
                            if (BoardScreen.roomCount == 0) {
                                if (BoardScreen.saveData[423] != 0) {
                                    // The stored room number is shown one higher, so a stored 2 is
                                    // shown as 3. A stored 0 shows string 1107 instead.
                                    openDialog(formatWithArg(GLLib.getString(1106), String.valueOf(BoardScreen.saveData[423] + 1)), true, 5, true, true, true, 0);
                                    break;
                                }
                                openDialog(GLLib.getString(1107), true, 5, true, true, true, 0);
                                break;
                            }
                            else if (readInt(535) < BoardScreen.minBuyIn) {
                                BoardScreen.pendingCost = BoardScreen.minBuyIn;
                                openScreen(15, 9, true);
                                openDialog(GLLib.getString(1108), true, 28, true, true, true, 0);
                                break;
                            }
                            else {
                                openDialog(GLLib.getString(1108), true, 5, true, true, true, 0);
                                break;
                            }
                        }
                        else if (readInt(535) < BoardScreen.minBuyIn) {
                            BoardScreen.pendingCost = BoardScreen.minBuyIn;
                            openScreen(15, 9, true);
                            break;
                        }
                        else {
                            queueData(5, BoardScreen.connectHeader, false);
                            break;
                        }
                    }
                    else if (BoardScreen.connectStep == 9) {
                        if (BoardScreen.autoContinue) {
                            if (BoardScreen.cheatFlag) {
                                openDialog(GLLib.getString(1103), true, 3, true, true, true, 0);
                                break;
                            }
                            queueData(29, BoardScreen.connectHeader, false);
                            break;
                        }
                        queueData(5, BoardScreen.connectHeader, false);
                        break;
                    }
                    else {
                        openScreen(18, 0, true);
                        break;
                    }
                }
                break;
            }
        }
    }

    private static void updateCreditsScreen(final int n) {
        switch (n) {
            case 0: {
                resetSlots(false);
                resetSlot(91, 4);
                setText(91, 4, GLLib.formatString(GLLib.getString(2667), BoardScreen.localeCodes[BoardScreen.localeIndex]));
                // This font is made current before the text is wrapped, so the measured height
                // matches the drawn text.
                BoardScreen.buttons[0].makeCurrent();
                BoardScreen.logBuilder.setLength(0);
                // Strings 2668 to 2677 inclusive (ten strings), each followed by a blank line.
                for (int i = 2668; i <= 2677; ++i) {
                    BoardScreen.logBuilder.append(new StringBuffer().append(GLLib.getString(i)).append("\n\n").toString());
                }
                final String string = BoardScreen.logBuilder.toString();
                setText(91, 10, string);
                selectItem(91, 10);
                // Text height is line count times the line pitch: 30 lines at font height 20 plus
                // spacing 4 gives 720 pixels.
                final int n2 = BoardScreen.buttons[0].wrapText(string, TileScene.itemW, false)[0] * (BoardScreen.buttons[0].getFontHeight() + BoardScreen.buttons[0].getLineSpacing());
                selectItem(91, 9);
                // The slide runs from the top of item 9 to the offset where the end of the text
                // meets its bottom edge. Item 9 is selected first so drawY and itemH refer to it.
                beginSlide(-BoardScreen.drawY, -(BoardScreen.drawY + BoardScreen.itemH - n2));
                setItemFlag(91, 3, true);
                setItemFlag(91, 8, true);
                setDrawX(91, 10, BoardScreen.viewportWidth);
                setDrawY(91, 10, BoardScreen.viewportHeight);
                break;
            }
            case 1: {
                resetSlots(false);
                BoardScreen.scrollPos = 0;
                BoardScreen.sliderPixel = 0;
                break;
            }
            case 2: {
                switch (getStateValue(91)) {
                    case 5: {
                        if (BoardScreen.soundEnabled) {
                            startChannel(12, 1, 7);
                        }
                        enterMenu(true, true, 1);
                        break;
                    }
                }
                // Pointer scrolling is checked only when neither dragging nor the active state is
                // on. Slider dragging is handled on every update.
                if (!BoardScreen.dragEnabled & !BoardScreen.active) {
                    selectItem(91, 9);
                    if (GLLib.isPointerInRect(BoardScreen.drawX - BoardScreen.originX, BoardScreen.drawY - BoardScreen.originY, BoardScreen.itemW, BoardScreen.itemH)) {
                        updateScrollPosition();
                        applySliderToWidget();
                    }
                }
                handleSliderDrag();
                break;
            }
        }
    }

    private static void updateHelpScreen(final int n) {
        switch (n) {
            case 0: {
                resetSlots(false);
                resetSlot(91, 4);
                selectItem(91, 4);
                setText(91, 4, BoardScreen.closeRequested ? GLLib.formatString(GLLib.getString(2666), BoardScreen.localeCodes[BoardScreen.localeIndex]) : GLLib.formatString(GLLib.getString(TileScene.textId), BoardScreen.localeCodes[BoardScreen.localeIndex]));
                // Bit 0 of save byte 591 is set the first time help is opened and stays set.
                if (!isFlagSet(591, 0)) {
                    setFlagBit(591, 0, true);
                }
                BoardScreen.buttons[0].makeCurrent();
                final StringBuffer sb = new StringBuffer();
                sb.setLength(0);
                if (BoardScreen.closeRequested) {
                    for (int i = 2680; i <= 2691; ++i) {
                        // When nothing is loading, entry 2689 is replaced by string 2692. All
                        // other entries from 2680 to 2691 are shown as they are.
                        if (i == 2689 && !isLoading()) {
                            sb.append(new StringBuffer().append(GLLib.getString(2692)).append("\n\n").toString());
                        }
                        else {
                            sb.append(new StringBuffer().append(GLLib.getString(i)).append("\n\n").toString());
                        }
                    }
                }
                else {
                    sb.append(buildHelpText());
                }
                final String string = sb.toString();
                setText(91, 10, string);
                selectItem(91, 10);
                final int n2 = BoardScreen.buttons[0].wrapText(string, TileScene.itemW, false)[0] * (BoardScreen.buttons[0].getFontHeight() + BoardScreen.buttons[0].getLineSpacing());
                selectItem(91, 9);
                // Only text taller than the item scrolls. Shorter text gets no slide range, and
                // item flags 3 and 8 are switched off.
                BoardScreen.scrollable = (n2 > TileScene.itemH);
                if (scrollable) {
                    beginSlide(-BoardScreen.drawY, -(BoardScreen.drawY + BoardScreen.itemH - n2));
                }
                setItemFlag(91, 3, scrollable ? true : false);
                setItemFlag(91, 8, scrollable ? true : false);
                setDrawX(91, 10, BoardScreen.viewportWidth);
                setDrawY(91, 10, BoardScreen.viewportHeight);
                break;
            }
            case 1: {
                resetSlots(false);
                BoardScreen.scrollPos = 0;
                BoardScreen.sliderPixel = 0;
                break;
            }
            case 2: {
                switch (getStateValue(91)) {
                    case 5: {
                        if (BoardScreen.soundEnabled) {
                            startChannel(12, 1, 7);
                        }
                        enterMenu(true, true, 1);
                        break;
                    }
                }
                // A screen that does not scroll ignores pointer and drag input for the slider.
                if (BoardScreen.scrollable) {
                    if (!BoardScreen.dragEnabled & !BoardScreen.active) {
                        selectItem(91, 9);
                        if (GLLib.isPointerInRect(BoardScreen.drawX - BoardScreen.originX, BoardScreen.drawY - BoardScreen.originY, BoardScreen.itemW, BoardScreen.itemH)) {
                            updateScrollPosition();
                            applySliderToWidget();
                        }
                    }
                    handleSliderDrag();
                    break;
                }
                break;
            }
        }
    }
}
