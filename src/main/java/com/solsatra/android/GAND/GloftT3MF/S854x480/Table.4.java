package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class Table extends GameBase
{
    public static Sprite sprites[] = new Sprite[30];
    public static Player players[] = null;
    public static boolean soundEnabled;
    public static byte saveData[] = null;
    public static Player localPlayer;
    private static final int buttonOrder[] = {
        9, 0, -1, 13, 26, 24, 21, 11
    };
    private static int clipX[] = new int[20];
    private static int clipY[] = new int[20];
    private static int clipW[] = new int[20];
    private static int clipH[] = new int[20];
    private static int clipDepth = 0;
    private static int frameDelta;
    private static boolean backPressed = false;
    public static int activeCount = 0;
    private static int actionCount2 = 0;
    private static boolean isPremium = false;
    public static boolean flagX, flagY;
    private static int visibleButtons[];
    private static int labelX;
    private static Player activeList = null;
    private static int localeIndex = 0;
    private static boolean dragEnabled;
    private static boolean active;
    private static boolean assetsLoaded = false;
    private static int currentMenu;
    private static short itemGroups[][];
    private static int baseY;
    private static int scrollDir;
    private static int scrollPos3;
    private static int layoutWidth;
    private static int layoutOffsetX;
    private static int maxHeight;
    public static int currentScreen = -1;
    private static int activeWidgetId;
    private static int activePanelId;
    private static boolean dirty2;
    private static int nextState = -1;
    private static int lastScreen = -1;
    private static int lastSelect = 0;
    private static boolean confirmPending = false;
    private static int lastCursor = 0;
    private static int currentTab = 47;
    private static int initialStep = 1;
    public static int connectStep;
    private static int listIndex;
    private static int animFrame;
    private static int comboCount;
    private static int cursorDir;
    private static int lastCursor2;
    private static int itemIds4[];
    private static int itemVisible[];
    private static int itemLocked[];
    private static int itemFrames[];
    private static int itemLinks[];
    private static int itemSprites[];
    private static int pendingCost;
    private static int pendingCost2;
    private static int actionCount;
    private static int bonusCount = 0;
    private static int comboStep;
    private static boolean bonusEnabled;
    private static boolean cheatFlag;
    private static int seatIndex;
    private static int bettingLevels[];
    private static int savedState[];
    private static int savedStates[][];
    private static int baseBet;
    private static int dialogId;
    public static int playerCount;
    private static boolean allCellsIdle;
    private static boolean transitionPending;
    private static boolean transitionReady;
    private static boolean pendingRedraw;
    private static int activeScreen;
    private static int selectedItem;
    private static int gameState;
    private static int nextGameState;
    private static boolean startedFromMenu;
    private static int itemCounts[];
    private static int roundState;
    private static boolean fullAccess;
    public static int gainedExp;
    public static int chipsLeft;
    public static int difficulty;
    private static int seatOrder[];
    private static int scrollRow;

    // Back / soft-key handling for the current screen.
    private static void runUpdate()
    {
        // Back handling runs only on a fresh press of key 19 while every cell is idle and no drag
        // or active state is in progress.
        if(!(allCellsIdle && GLLib.wasKeyPressed(19) && !dragEnabled && !active))
            return;
        if(backPressed && currentScreen != 39)
        {
            if(soundEnabled)
                startChannel(12, 1, 7);
            commitInput(selectedItem == 74);
        } else
        if(isItemPressed(64))
        {
            if(soundEnabled)
                startChannel(28, 1, 7);
            refreshRow(64, true);
            if(currentScreen == 35)
                resetSlot(65, 4);
        } else
        {
            // The label lets the nested loops in case 28 leave the whole switch at once.
            screens:
            switch(currentScreen)
            {
            case 1: // '\001'
            case 2: // '\002'
                GloftT3MF.instance.onBack();
                break;

            case 3: // '\003'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                if(cheatFlag)
                {
                    int state = findIndexByCode(0);
                    if(state != -1)
                    {
                        GameScreen.queueStop(state);
                        GameScreen.processQueue();
                    }
                    if(Input.isHeld())
                    {
                        openDialog(GLLib.getString(213), false, 38, false, true, true, 8);
                    } else
                    {
                        dialogId = -1;
                        lastScreen = currentScreen;
                        nextState = 5;
                        transitionPending = transitionReady = pendingRedraw = true;
                    }
                    confirmPending = false;
                } else
                {
                    enterMenu(true, true, 1);
                }
                // Cleared on both paths, so the extra handling happens at most once per set.
                cheatFlag = false;
                break;

            case 5: // '\005'
                // Dialogs 2, 3 and 5 step back to 1, or to 16 when not started from the menu; only
                // 1 and 16 leave the screen.
                switch(dialogId)
                {
                case 1: // '\001'
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    openScreen(0, 3, true);
                    break;

                case 2: // '\002'
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    refreshRow(dialogId, false);
                    dialogId = 1;
                    break;

                case 3: // '\003'
                case 5: // '\005'
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    refreshRow(dialogId, false);
                    dialogId = startedFromMenu ? 1 : 16;
                    break;

                case 16: // '\020'
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    openScreen(0, 3, true);
                    break;

                default:
                    break;
                }
                break;

            case 6: // '\006'
            case 8: // '\b'
            case 9: // '\t'
            case 11: // '\013'
            case 14: // '\016'
            case 16: // '\020'
            case 18: // '\022'
            case 21: // '\025'
            case 33: // '!'
            case 44: // ','
            case 47: // '/'
            case 53: // '5'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                break;

            case 7: // '\007'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                comboStep = 0;
                break;

            case 10: // '\n'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                cursorDir = 1;
                lastCursor2 = 0;
                break;

            case 13: // '\r'
            case 29: // '\035'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                lastScreen = currentScreen;
                nextState = 5;
                transitionPending = transitionReady = pendingRedraw = true;
                break;

            case 15: // '\017'
                if(lastScreen == 1)
                {
                    GloftT3MF.instance.onBack();
                } else
                {
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    // The cast keeps only the low 8 bits of localeIndex.
                    saveData[533] = (byte)localeIndex;
                    // OR-ing with true sets flagX. OR-ing with false leaves flagY unchanged.
                    flagX |= true;
                    flagY |= false;
                    enterMenu(true, true, 1);
                }
                break;

            case 17: // '\021'
                if(soundEnabled)
                    startChannel(28, 1, 7);
                refreshRow(82, false);
                lastScreen = currentScreen;
                nextState = 35;
                transitionPending = transitionReady = pendingRedraw = true;
                break;

            case 20: // '\024'
                // Only the sound depends on fullAccess; the menu is entered either way.
                if(!fullAccess && soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                break;

            case 26: // '\032'
                // Only when the local player cannot act in state 0 does the round move on from the
                // last seat. More than 3 players leads to state 10; otherwise the last seat is
                // added to the totals and the state becomes 9. The menu is entered in every case.
                if(!canAct(localPlayer) && gameState == 0)
                {
                    seatIndex = playerCount - 1;
                    if(playerCount > 3)
                    {
                        nextGameState = 10;
                        if(gameState != nextGameState)
                            gameState = nextGameState;
                    } else
                    {
                        addToTotals(seatOrder[seatIndex], true);
                        nextGameState = 9;
                        if(gameState != nextGameState)
                            gameState = nextGameState;
                    }
                } else
                if(soundEnabled)
                {
                    startChannel(12, 1, 7);
                }
                enterMenu(true, true, 1);
                break;

            case 27: // '\033'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                openScreen(17, 11, true);
                break;

            case 28: // '\034'
                // The first shown button that is in buttonOrder gets the key, unless it is 21 in the first slot.
                for(int i = 0; i < visibleButtons.length; i++)
                {
                    for(int k = 0; k < buttonOrder.length; k++)
                    {
                        if(visibleButtons[i] == buttonOrder[k] && (visibleButtons[0] != 21 || i != 0))
                        {
                            handleMenuKey(buttonOrder[k]);
                            break screens;
                        }
                    }
                }
                break;

            case 30: // '\036'
            case 31: // '\037'
            case 32: // ' '
                if(soundEnabled)
                    startChannel(12, 1, 7);
                dialogId = 2;
                lastScreen = currentScreen;
                nextState = 5;
                transitionPending = transitionReady = pendingRedraw = true;
                break;

            case 36: // '$'
                if(soundEnabled)
                    startChannel(13, 1, 7);
                if(isPremium)
                {
                    openScreen(13, 13, true);
                } else
                {
                    if(!localPlayer.isBusy())
                        sendSaveState(true, 0);
                    lastScreen = currentScreen;
                    nextState = 35;
                    transitionPending = transitionReady = pendingRedraw = true;
                }
                break;

            case 39: // '\''
                break;

            case 41: // ')'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                lastSelect = 0;
                focusIndex = lastSelect;
                initialStep = 1;
                break;

            case 43: // '+'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                if(currentTab == 47)
                {
                    enterMenu(true, true, 1);
                } else
                {
                    focusIndex = lastCursor = 0;
                    listIndex = 1;
                    currentTab = 47;
                    // Re-entering the same screen with transitionReady false rebuilds it on tab 47
                    // from the top.
                    lastScreen = nextState = currentScreen;
                    transitionPending = true;
                    pendingRedraw = true;
                    transitionReady = false;
                }
                break;

            case 45: // '-'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                resetScores();
                enterMenu(true, true, 1);
                break;

            case 46: // '.'
                // Nothing happens on this screen unless a round is in progress and fullAccess is
                // off.
                if(roundState != 0 && !fullAccess)
                {
                    if(soundEnabled)
                        startChannel(12, 1, 7);
                    lastScreen = currentScreen;
                    nextState = 5;
                    transitionPending = transitionReady = pendingRedraw = true;
                }
                break;

            case 48: // '0'
                if(soundEnabled)
                    startChannel(12, 1, 7);
                enterMenu(true, true, 1);
                // Focus and view arrays are cleared so the next screen builds its list from
                // scratch.
                focusIndex = nextFocusIndex = pendingFocus = -1;
                viewArrayCount = 0;
                scrollRow = 0;
                break;

            case 51: // '3'
                if(soundEnabled)
                    startChannel(28, 1, 7);
                enterMenu(true, true, 1);
                break;

            default:
                if(isItemPressed(76))
                {
                    if(bonusEnabled)
                    {
                        GameScreen.flushQueue();
                        if(soundEnabled)
                            startChannel(29, 1, 7);
                        final int scr = currentScreen;
                        // The state of the screen being left is saved into its own row of
                        // savedStates. runPhase2 copies it back when assetsLoaded is set, so both
                        // arrays need at least savedState.length entries.
                        System.arraycopy(savedState, 0, savedStates[scr], 0, savedState.length);
                        transitionReady = isIdleState();
                        lastScreen = currentScreen;
                        nextState = 27;
                        pendingRedraw = true;
                    } else
                    {
                        if(soundEnabled)
                            startChannel(13, 1, 7);
                        transitionReady = isIdleState();
                        lastScreen = currentScreen;
                        nextState = 20;
                        transitionPending = true;
                        pendingRedraw = true;
                    }
                }
                break;
            }
        }
    }

    /**
     * The tables are reset first and slot i is reset last, after all text and frames are set.
     */
    private static void populateInfo(int i)
    {
        resetSlots(false);
        switch (i)
        {
        case 19:
            // Each stat is stored as a big-endian 16-bit unsigned value across two bytes; the &
            // 0xff stops a byte of 0x80 or above from sign-extending. For example, bytes 0x01 and
            // 0x2C give 256 + 44 = 300.
            String string19 = String.valueOf((saveData[28] & 0xff) << 8 | saveData[29] & 0xff);
            String string19_1 = formatAmount(readInt(36), true, Integer.MAX_VALUE);
            String string19_2 = formatAmount(readInt(57), true, Integer.MAX_VALUE);
            boolean isEmpty = (readInt(74) == 0);
            
            GameBase.setText(i, 24, String.valueOf((saveData[97] & 0xff) << 8 | saveData[98] & 0xff));
            GameBase.setText(i, 25, String.valueOf((saveData[99] & 0xff) << 8 | saveData[100] & 0xff));
            GameBase.setText(i, 26, String.valueOf((saveData[101] & 0xff) << 8 | saveData[102] & 0xff));
            
            GameBase.setText(i, 21, string19);
            GameBase.setText(i, 22, string19_1);
            GameBase.setText(i, 23, string19_2);
            
            for (int j = 0; j < 5; j++) 
            {
              GameBase.setFrameIndex(i, 27 + j, isEmpty ? baseY + 80 : saveData[87 + j] & 0xff);
            }
            break;
        case 20:

            String string20 = String.valueOf((saveData[30] & 0xff) << 8 | saveData[31] & 0xff);
            String string20_1 = formatAmount(readInt(40), true, Integer.MAX_VALUE);
            String string20_2 = formatAmount(readInt(61), true, Integer.MAX_VALUE);
            boolean isEmpty2 = (readInt(78) == 0);
            
            GameBase.setText(i, 21, formatAmount(readInt(19), true, Integer.MAX_VALUE));
            GameBase.setText(i, 24, formatAmount(readInt(15), true, Integer.MAX_VALUE));
            GameBase.setText(i, 25, string20);
            GameBase.setText(i, 22, string20_1);
            GameBase.setText(i, 23, string20_2);
            
            for (int j = 0; j < 5; j++) 
            {
              GameBase.setFrameIndex(i, 26 + j, isEmpty2 ? baseY + 80 : saveData[92 + j] & 0xFF);
            }
            break;
        case 21:

          GameBase.setText(i, 18, String.valueOf((saveData[24] & 0xff) << 8 | saveData[25] & 0xff));
  
          int wins = (saveData[9] & 0xff) << 8 | saveData[10] & 0xff;
          int games = (saveData[11] & 0xff) << 8 | saveData[12] & 0xff;
          // Gives the bytes at 11-12 as a whole percent of the bytes at 9-10, guarding against
          // division by zero when the divisor is 0. For example, 2 and 8 give 100 * 2 / 8 = 25;
          // integer division truncates.
          String winRate = formatPercent(wins == 0 ? 0 : 100 * games / wins);
          GameBase.setText(i, 23, winRate);
  
          int wins2 = (saveData[26] & 0xff) << 8 | saveData[27] & 0xff;
          int games2 = (saveData[13] & 0xff) << 8 | saveData[14] & 0xff;
          String winRate2 = formatPercent(wins2 == 0 ? 0 : 100 * games2 / wins2);
          GameBase.setText(i, 22, winRate2);
  
          GameBase.setText(i, 19, String.valueOf(saveData[23] & 0xFF));
  
          int earnings = 0;
          int bets = 0;
          // Keeps the largest of the three values read at offsets 32, 36 and 40 (and at 53, 57 and
          // 61). Starting from 0 means the result is never below 0.
          for (int k = 0; k < 3; k++) {
            earnings = Math.max(readInt(32 + k * 4), earnings);
            bets = Math.max(readInt(53 + k * 4), bets);
          }
          GameBase.setText(i, 20, formatAmount(earnings, true, Integer.MAX_VALUE));
          GameBase.setText(i, 21, formatAmount(bets, true, Integer.MAX_VALUE));
  
          // When the best value is 0, every slot shows frame baseY + 80 instead of the stored
          // byte.
          for (int k = 0; k < 5; k++) {
            GameBase.setFrameIndex(i, 24 + k,
                earnings == 0 ? 80 + baseY : saveData[48 + k] & 0xFF);
            GameBase.setFrameIndex(i, 29 + k,
                bets == 0 ? 80 + baseY : saveData[65 + k] & 0xFF);
          }
          break;
        }

        resetSlot(i, 4);
    }

    /**
     * Saves the current clip on a stack of at most 20 entries. Each call must be matched by one
     * popClip.
     */
    public static void pushClip()
    {
        if(clipDepth >= 20)
            try
            {
                throw new Exception("No free slots for clip");
            }
            catch(Exception ignored) { }
        clipX[clipDepth] = GLLib.getClipX(GLLib.graphics, true);
        clipY[clipDepth] = GLLib.getClipY(GLLib.graphics, true);
        clipW[clipDepth] = GLLib.getClipWidth(GLLib.graphics, true);
        clipH[clipDepth] = GLLib.getClipHeight(GLLib.graphics, true);
        clipDepth++;
    }

    private static void runState(int i)
    {
        switch (i)
        {
            case 0: // '\0'
                resetSlots(false);
                focusIndex = nextFocusIndex = pendingFocus = -1;
                viewArrayCount = 0;
                GameBase.setupView(18, 9, 45, -1, 5, false, false);

                // One extra entry is added when flag 15 at 488 is set. Every parallel array takes
                // itemIds4's length.
                itemIds4 = new int[isFlagSet(488, 15) ? 16 : 15];
                itemLocked = new int[itemIds4.length];
                itemVisible = new int[itemIds4.length];
                itemFrames = new int[itemIds4.length];
                itemLinks = new int[itemIds4.length];
                itemFrames = new int[itemIds4.length];
                itemSprites = new int[itemIds4.length];
                byte currentAvatar = saveData[103];
                for (int j = 0; j < itemIds4.length; j++) {
                    itemIds4[j] = j;
                    // Item j uses sprite j + 2525; for example, item 3 uses 2528.
                    itemSprites[j] = j + 2525;
                    // The equipped entry (byte 103) gets its own frame and no link. Flagged
                    // entries and the rest get the other two frame/link pairs.
                    if (currentAvatar == j) {
                        itemFrames[j] = 2647;
                        itemLinks[j] = -1;
                    } else if (isFlagSet(488, j)) {
                        itemFrames[j] = 2574;
                        itemLinks[j] = 2576;
                    } else {
                        itemFrames[j] = 2575;
                        itemLinks[j] = 2090;
                    }
                }

                // The previously chosen entry is marked again unless it is the equipped one.
                // lastCursor2 must be below the array length.
                if (lastCursor2 >= 0 && lastCursor2 != currentAvatar) {
                    itemLocked[lastCursor2] = 1;
                }
                GameBase.addViewArray(3, 5, itemLocked);
                GameBase.addViewArray(3, 7, itemVisible);
                GameBase.addViewArray(1, 0, itemIds4);
                GameBase.addViewArray(2, 2, itemFrames);
                GameBase.addViewArray(4, 2, itemLinks);
                GameBase.addViewArray(6, 2, itemSprites);
                scrollView(lastCursor2, true, cursorDir);
                
                GameBase.selectItem(25, 12);
                // The frame width is read while item 25 of panel 12 is selected. itemW and drawX
                // below are read only after the selection moves to 18/6, so the two selectItem
                // calls must keep this order.
                int frameW = sprites[GameBase.sheetIndex].getWidth(GameBase.frameIndex);
                
                activePanelId = 6;
                activeWidgetId = 18;
                dirty2 = false;
                GameBase.selectItem(activeWidgetId, activePanelId);
                layoutWidth = GameBase.itemW - frameW;
                layoutOffsetX = 0;
                // The label sits half a frame right of drawX. For example, frameW 40 and drawX 100
                // give labelX 120.
                labelX = frameW / 2 + GameBase.drawX;
                // The slider values are kept as negations of the GameBase scroll values. maxHeight
                // mirrors scrollMin and scrollPos3 mirrors scrollOffset.
                maxHeight = -GameBase.scrollMin;
                
                scrollDir = 1;
                scrollPos3 = -GameBase.scrollOffset;
                applySliderToWidget();
                resetSlot(18, 4);
                break;
            case 1: // '\001'
                // Releases the list arrays when the screen closes.
                itemIds4 = itemVisible = itemLocked = itemFrames = itemLinks = itemSprites = null;
                break;

            case 2: // '\002'
                // Touch scrolling moves the slider to match. Dragging the slider writes back into
                // scrollOffset below, so each direction keeps the two values as negatives of each
                // other.
                if(handleTouch(1))
                {
                    scrollPos3 = -GameBase.scrollOffset;
                    applySliderToWidget();
                    cursorDir = -scrollPos3;
                }
                if(handleSliderDrag())
                {                    
                    GameBase.scrollOffset = -scrollPos3;
                    cursorDir = -GameBase.scrollOffset;
                }
                
                if (redrawFlag) {
                    // A second tap on the item already focused acts on it. A first tap only marks
                    // it in itemLocked.
                    if (focusIndex == prevFocusIndex) {
                        if (!isFlagSet(488, focusIndex)) {
                            // This reads itemCounts at focusIndex - 1, so this path needs
                            // focusIndex of at least 1. When the entry is at most readInt(535),
                            // screen 21 opens; otherwise the amount is kept in pendingCost before
                            // screen 14 opens.
                            if (itemCounts[focusIndex - 1] <= readInt(535)) {
                                if (soundEnabled) {
                                    startChannel(13, 1, 7);
                                }
                                openScreen(21, 13, true);
                            } else {
                                if (soundEnabled) {
                                    startChannel(17, 1, 7);
                                }
                                pendingCost = itemCounts[focusIndex - 1];
                                openScreen(14, 13, true);
                            }
                            lastCursor2 = focusIndex;
                        } else if (saveData[103] != focusIndex) {
                            if (soundEnabled) {
                                startChannel(13, 1, 7);
                            }

                            // The choice is stored as a single byte at 103, which is the same
                            // value compared against currentAvatar when the list is rebuilt.
                            saveData[103] = (byte) focusIndex;
                            drawStatusPanel();

                            // OR-ing with false leaves flagX as it was; only flagY is forced on.
                            flagX |= false;
                            flagY |= true;

                            updateSelectedLabel();
                            sendPlayerInfo();

                            enterMenu(true, true, 1);
                            cursorDir = 1;
                            lastCursor2 = 0;
                        }
                    } else {
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }

                        fillPattern(itemLocked);

                        if (saveData[103] != focusIndex) {
                            itemLocked[focusIndex] = 1;
                        }
                    }
                } else {
                    // Without a confirming tap, only the hovered entry is marked in itemVisible,
                    // and only when focus is valid.
                    fillPattern(itemVisible);
                    if (nextFocusIndex == focusIndex && focusIndex != -1) {
                        itemVisible[nextFocusIndex] = 1;
                    }
                }
                if (activeScreen == 18) {
                    switch (selectedItem) {
                        case 3:
                        case 4:
                        if(dragEnabled)
                        {
                            // Item 4 scrolls by +2 and item 3 by -2. The scroll offset moves by
                            // the opposite amount so it stays the negative of scrollPos3.
                            int delta = selectedItem == 4 ? 2 : -2;
                            
                            addScrollDelta(-delta);
                            scrollPos3 += delta;
                            
                            handleTouch(1);
                            applySliderToWidget();
                        }
                            break;
                        case 5:
                        if (active) {
                            if (soundEnabled) {
                                startChannel(12, 1, 7);
                            }
                            enterMenu(true, true, 1);
                            cursorDir = 1;
                            lastCursor2 = 0;
                        }
                            break;
                    }

                }
                break;
        }
    }

    /**
     * Restores the most recently pushed clip (last in, first out).
     */
    public static void popClip()
    {
        clipDepth--;
        if(clipDepth < 0)
            try
            {
                throw new Exception("No free slots for clip");
            }
            catch(Exception ignored) { }
        GLLib.setClip(GLLib.graphics, clipX[clipDepth], clipY[clipDepth], clipW[clipDepth], clipH[clipDepth], true);
    }

    private static void runPhase2(int i)
    {
        switch (i)
        {
        case 0: // '\0'
            if(assetsLoaded)
            {
                // This is a re-entry, so the state saved on leave is restored instead of
                // rebuilding everything. It pairs with the copy in case 1 and the one in
                // runUpdate.
                System.arraycopy(savedStates[currentScreen], 0, savedState, 0, savedState.length);
                GameBase.clearScreen();
            } else
            {
                resetSlots(false);
                initArrays();
                // Set here so later entries take the restore path above.
                assetsLoaded = true;
                connectStep = 6;
                difficulty = 0;
                playerCount = 0;
                // bettingLevels holds one entry for each seat but one: 9 players give 8 levels.
                players = new Player[9];
                bettingLevels = new int[players.length - 1];
                chipsLeft = 0;
                gainedExp = 0;
                actionCount = 0;
                pendingCost2 = 0;
                comboCount = 0;
                baseBet = 25;
                activeList = null;
                bonusEnabled = true;
                animFrame = 0;
                activeCount = 0;
                actionCount2 = 0;
                releaseSprite(sprites[2]);
                updateButtonStates();
                fillPattern(bettingLevels);
                GLLib.openPack("/6");
                // Loaded after the pack is opened; the record index follows currentMenu.
                itemGroups = (short[][])GLLib.loadData(currentMenu + 2);
                sprites[12].setVisible(true);
                GameBase.setFrameIndex(9, 2, bonusCount + 0);
                GameBase.setFrameIndex(9, 0, bonusCount);
                GameBase.setFrameIndex(76, 9, 26);
                // baseY takes a signed byte, so it ranges from -128 to 127, and the baseY + 80
                // frames in populateInfo range from -48 to 207.
                baseY = saveData[490];
                switch (currentMenu)
                {
                default:
                    break;

                case 2: // '\002'
                    initMessageLog();
                    resetSlot(13, 4);
                    resetSlot(87, 4);
                    showCounter();
                    break;
                }
            }
            // These run on both first entry and re-entry.
            resetSlot(9, 4);
            GameBase.setItemFlag(9, 13, false);
            resetSlot(76, 4);
            break;

        case 1: // '\001'
            System.arraycopy(savedState, 0, savedStates[currentScreen], 0, savedState.length);
            break;

        case 2: // '\002'
            runCommandQueue();
            // setReady is called only while the active list has pending entries.
            if(activeList != null && activeList.pendingCount > 0)
                activeList.setReady(frameDelta);
            break;

        case 3: // '\003'
            drawItems();
            // Players are drawn in seat order after the items, so later seats overlap earlier
            // ones, and the counter is drawn on top of all.
            for(int j = 0; j < playerCount; j++)
                players[j].draw(GLLib.graphics);
            drawCounter();
            break;
        }
    }
}
