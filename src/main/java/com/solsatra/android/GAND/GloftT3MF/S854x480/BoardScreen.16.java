package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene {
    private static String statusText;
    private static boolean transitionPending;
    private static boolean transitionReady;
    private static boolean pendingRedraw;
    private static boolean confirmPending;
    public static boolean autoPlay;
    private static boolean hasSaved;
    private static int baseY;
    private static boolean cheatFlag;
    public static Player[] players;
    private static Player activeList;
    public static Player currentSlot;
    private static int pendingBlockSize;
    public static Player lastAggressor;
    private static Player leftSlot;
    public static int gainedExp;
    public static int chipsLeft;
    public static int gameMode2;
    public static int difficulty;
    private static int bonusCount;
    private static int costLimit;
    private static int colorArray[];
    private static int sliderValue;
    private static int animFrame;
    private static int comboCount;
    private static short eventQueue[][];
    private static String logLines[];
    private static Player logUnits[];
    private static int logHead;
    private static int logCount;
    public static int cardsDealt;
    private static int actionCount2;
    private static int comboCount2;
    private static String logText;
    private static boolean forceFlag;
    private static String labelStrings[];
    private static int listX;
    private static int listY;
    private static int listWidth;
    private static int listHeight;
    private static int scrollVelocity;
    private static int scrollPos2;
    private static int contentHeight;
    private static int dragStartX2;
    private static int dragStartTime;
    private static int dragDirection;
    private static Sprite listFont;
    private static byte formatRules[];
    public static boolean soundEnabled;
    private static boolean active;
    public static byte saveData[];
    public static int currentState = -1;
    private static int screenTransition = -1;
    private static int returnState = -1;
    private static byte connectHeader[] = {
        0, 0, 10, 75, 0, 5, 5, 5
    };
    public static Sprite sprites[] = new Sprite[30];
    public static Sprite fonts[] = new Sprite[6];
    private static short boardCorners[] = new short[4];
    private static int layoutMode = 0;
    private static int difficultyOffset = 0;
    private static boolean cardHeld[] = new boolean[96];
    private static boolean firstRun2 = true;
    private static int selectedIndex;
    private static byte cardIds[];
    private static int pendingMenu;
    private static int menuOpacity;
    private static int selectedRow;
    private static int savedFlagValue;
    private static boolean logVisible;
    private static boolean conditionFlags[];
    private static StringBuffer logBuilder;
    private static boolean dirtyFlag2;
    private static int currentMenu;
    private static int selectedOption;
    public static boolean flagX;
    public static boolean flagY;
    private static int maxScroll;
    private static int scrollLimit;
    private static int dragLastX;
    private static int localeIndex;

    // Runs the first pending script block once its trigger condition holds.
    private static boolean runCommandQueue() {
        // eventQueue holds pairs: a trigger at each even index and its script at the next odd
        // index. A trigger's first short picks the condition, and type 8 also reads a layer from
        // its second short. Entries whose trigger is null are skipped. At most one block runs per
        // call, and the method always returns false.
        for (int i1 = 0; i1 < eventQueue.length; i1 += 2) {
            if (eventQueue[i1] == null) {
                continue;
            }

            boolean flag2 = false;

            switch (eventQueue[i1][0]) {
            default:
            break;

            case 0: // '\0'
                flag2 = true;
                break;

            case 1: // '\001'
                flag2 = active && (currentMenu == 22 || currentMenu == 23);
                if (flag2 && soundEnabled) {
                    startChannel(13, 1, 7);
                }
                break;

            case 2: // '\002'
                flag2 = conditionFlags[3];
                break;

            case 3: // '\003'
                flag2 = active && currentMenu == 11 && selectedOption == 0;
                break;

            case 4: // '\004'
                flag2 = active && currentMenu == 11 && selectedOption == 1;
                break;

            case 5: // '\005'
                flag2 = active && currentMenu == 11 && selectedOption == 3;
                break;

            case 6: // '\006'
                flag2 = active && currentMenu == 11 && selectedOption == 2;
                if (flag2 && soundEnabled) {
                    startChannel(13, 1, 7);
                }
                break;

            case 7: // '\007'
                flag2 = active && currentMenu == 14 && selectedOption == 5;
                break;

            case 8: // '\b'
                flag2 = isLayerDone(eventQueue[i1][1]);
                break;
            }
            // Blocks run strictly in order: an unmet trigger stops the scan, so no later block can
            // fire before this one.
            if (!flag2) {
                return false;
            }
            // The trigger is cleared before its script runs, so the block can never fire twice,
            // even if the script bails out early.
            eventQueue[i1] = null;
            short battleScript[] = eventQueue[i1 + 1];
            // Each opcode consumes its operands through i3++. Opcodes with no case (such as 32)
            // consume none, so the operand layout must match each case exactly.
            for (int i3 = 0; i3 < battleScript.length;) {
                switch (battleScript[i3++]) {
                default:
                break;

                case 0: // '\0'
                    short slotId = battleScript[i3++];
                    Player player = new Player(slotId, slotId - 1);
                    player.setSide(selectedIndex, false);
                    addSlot(player);
                    updateButtonStates();
                    break;

                case 1: // '\001'
                {
                    // Java evaluates arguments left to right, so the first operand after the
                    // opcode becomes packCard's first argument.
                    addBoardCard(packCard(battleScript[i3++], battleScript[i3++]));
                    selectItem(9, currentSlot.screenY + 14);
                    int fromX = drawX;
                    int fromY = drawY;
                    selectItem(9, animFrame + 42);
                    addShotAnim(fromX, fromY, drawX, drawY, sprites[2],
                            baseY + 5, 350, -1, cardIds, currentState, false, currentState);
                    animFrame++;
                    break;
                }

                case 2: // '\002'
                {
                    int pid = battleScript[i3++];
                    short pack1 = battleScript[i3++];
                    short pack2 = battleScript[i3++];
                    player = findSlotById(pid);
                    if (player != null) {
                        player.setCards(packCard(pack1, pack2));
                        selectItem(9, currentSlot.screenY + 14);
                        int fromX = drawX;
                        int fromY = drawY;
                        selectItem(9, 14 + pid);
                        addShotAnim(fromX, fromY, drawX, drawY, sprites[2], baseY + 0, 400, -1, player, currentState, false, currentState);
                        break;
                    }
                    // If the slot id is not found, the rest of this script is dropped. Its trigger
                    // is already null, so the block is gone for good.
                    eventQueue[i1 + 1] = null;
                    return false;
                }

                case 3: // '\003'
                {
                    short x = battleScript[i3++];
                    short y = battleScript[i3++];
                    short layer = battleScript[i3++];
                    addShotAnim(x, y, x, y, sprites[9], layer, -1, -1, null, currentState, false, currentState);
                    break;
                }

                case 4: // '\004'
                {
                    releaseSprite(sprites[9]);
                    break;
                }

                case 5: // '\005'
                    int int1 = battleScript[i3++];
                    int int2 = battleScript[i3++];
                    menuOpacity = battleScript[i3++];
                    // Row 23 is used only when currentState is 23; every other state uses row 22.
                    selectedRow = currentState != 23 ? 22 : 23;
                    setLayerOrigin(selectedRow, int1, int2);
                    String line = formatKeyText(menuOpacity, readString(104));
                    setText(selectedRow, 1, line);
                    resetSlot(selectedRow, 2);
                    break;

                case 6: // '\006'
                    currentSlot = findSlotById(battleScript[i3++]);
                    lastAggressor = currentSlot;
                    leftSlot = findNextUnit(currentSlot, isHardMode() ? 3 : 1);
                    break;

                case 7: // '\007'
                    selectedIndex = battleScript[i3++];
                    break;

                case 8: // '\b'
                    int tmp = battleScript[i3++];
                    queueSlotMode(3, tmp, currentState);
                    leftSlot = findNextUnit(currentSlot, isHardMode() ? 3 : 1);
                    break;

                case 9: // '\t'
                {
                    animFrame = 0;
                    cardsDealt = 0;
                    actionCount2 = 0;
                    releaseSprite(sprites[2]);
                    break;
                }

                case 10: // '\n'
                {
                    players[0].setSelected(0);
                    drawHud(players[0]);
                    break;
                }

                case 11: // '\013'
                {
                    refreshRow(11, false);
                    break;
                }

                case 12: // '\f'
                {
                    refreshRow(22, false);
                    break;
                }

                case 13: // '\r'
                {
                    activeList = findSlotById(battleScript[i3++]);
                    if (activeList != null) {
                        activeList.setSelected(0);
                    }
                    break;
                }

                case 14: // '\016'
                {
                    int ci1 = battleScript[i3++];
                    short gd1 = battleScript[i3++];

                    Player player1 = findSlotById(ci1);
                    if (player1 == null) {
                        break;
                    }
                    // chipsLeft keeps the highest bet so far, and gainedExp records the raise over
                    // it. For example, with chipsLeft 50 and a bet of 80, gainedExp becomes 30 and
                    // chipsLeft becomes 80. A bet that is not higher leaves both unchanged,
                    // including the stale gainedExp. The player is charged the full bet either
                    // way.
                    if (gd1 > chipsLeft) {
                        gainedExp = gd1 - chipsLeft;
                        chipsLeft = gd1;
                    }
                    player1.setChips(player1.chips - gd1);
                    player1.setBet(gd1);
                    break;
                }

                case 15: // '\017'
                {
                    settleRound();
                    chipsLeft = 0;
                    break;
                }

                case 16: // '\020'
                {
                    int sc = battleScript[i3++];
                    int index1 = battleScript[i3++];
                    boolean val = battleScript[i3++] != 0;
                    Player player2 = findSlotById(sc);
                    if (player2 != null) {
                        // sets or clears the high bit of the flag byte
                        byte b1 = player2.cardFlags[index1];
                        player2.cardFlags[index1] = val ? (byte) (b1 | 0x80) : (byte) (b1 & ~0x80);
                    }
                    break;
                }

                case 17: // '\021'
                {
                    int scard = battleScript[i3++];
                    boolean val2 = battleScript[i3++] != 0;
                    // sets or clears the high bit of the card byte
                    byte b1 = cardIds[scard];
                    cardIds[scard] = val2 ? (byte) (b1 | 0x80) : (byte) (b1 & ~0x80);
                    break;
                }

                case 18: // '\022'
                {
                    Player player3 = findSlotById(battleScript[i3++]);
                    if (player3 != null) {
                        if (soundEnabled) {
                            startChannel(10, 1, 7);
                        }
                        clearPlayer(player3);
                        player3.resetTurn();
                        // The player receives bonusCount before it is zeroed, so this order must
                        // stay.
                        player3.setChips(bonusCount);
                        showUnitInfo(player3);
                        bonusCount = 0;
                        comboCount = 0;
                    }
                    break;
                }

                case 19: // '\023'
                {
                    Player player4 = findSlotById(battleScript[i3++]);
                    boolean noValue = battleScript[i3++] != 0;
                    if (player4 != null) {
                        player4.setHidden(noValue);
                    }
                    break;
                }

                case 20: // '\024'
                {
                    openScreen(7, 4, true);
                    setFlagBit(523, savedFlagValue, true);
                    flagX = flagX;
                    // This only ever sets flagY; it never clears it.
                    flagY |= true;
                    break;
                }

                case 21: // '\025'
                {
                    int count = battleScript[i3++];
                    short point = battleScript[i3++];

                    Player player5 = findSlotById(count);
                    if (player5 == null) {
                        break;
                    }
                    setUnitPosition(player5, point);
                    break;
                }

                case 22: // '\026'
                {
                    Player player6 = findSlotById(battleScript[i3++]);
                    if (player6 != null) {
                        sendUnitUpdate(player6);
                    }
                    break;
                }

                case 23: // '\027'
                {
                    Player player7 = findSlotById(battleScript[i3++]);

                    if (player7 != null) {
                        if (difficulty == 0) {
                            player7.finishTurn();
                        } else {
                            comboCount2 = 0;

                            if (player7.ready) {
                                refreshRow(11, true);
                                refreshRow(12, true);
                                refreshRow(14, true);
                            }
                            sendJoinRequest();
                        }
                    }
                    break;
                }

                case 24: // '\030'
                {
                    final int DYNAMIC = 2;
                    int draggable = battleScript[i3++];
                    resetSlot(14, DYNAMIC);
                    // setupLayout sees players[0] as activeList only for this call. activeList is
                    // null again afterwards.
                    activeList = players[0];
                    setupLayout();
                    activeList = null;
                    sliderValue = draggable;
                    applySliderToWidget();
                    break;
                }

                case 25: // '\031'
                {
                    refreshRow(14, false);
                    break;
                }

                case 26: // '\032'
                {
                    boolean btn = battleScript[i3++] != 0;
                    setItemFlag(22, 3, btn);
                    break;
                }

                case 27: // '\033'
                {
                    triggerEvent(battleScript[i3++], 0, 0, 4, false);
                    break;
                }

                case 28: // '\034'
                {
                    int menuId = battleScript[i3++];
                    refreshRow(menuId, false);
                    break;
                }

                case 29: // '\035'
                {
                    setFlagBit(523, savedFlagValue, true);
                    flagX = flagX;
                    flagY |= true;
                    openBlockingDialog(13, connectHeader, false);
                    break;
                }

                case 30: // '\036'
                {
                    int p1 = battleScript[i3++];
                    int p2 = battleScript[i3++];
                    boolean cond = battleScript[i3++] != 0;
                    setItemLoop(p1, p2, cond);
                    break;
                }

                case 31: // '\037'
                {
                    int item = battleScript[i3++];
                    int rowIdx = battleScript[i3++];
                    boolean enable = battleScript[i3++] != 0;
                    setItemFlag(item, rowIdx, enable);
                    break;
                }

                case 33: // '!'
                {
                    int delayA = battleScript[i3++];

                    if (autoPlay) {
                        for (int k5 = 0; k5 < eventQueue.length; k5++) {
                            if (eventQueue[k5] != null) {
                                // This clears the 2*n entries after the first non-null slot. The
                                // running script's own slot at i1 + 1 is still set here, so the
                                // scan stops there at the latest. With n = 1, two entries go: one
                                // trigger and its script.
                                for (int nI3 = 1; nI3 <= (delayA << 1); nI3++) {
                                    eventQueue[k5 + nI3] = null;
                                }

                                break;
                            }
                        }

                    }
                    break;
                }

                case 34: // '"'
                {
                    int delayC = battleScript[i3++];

                    if (!hasSaved) {
                        for (int l5 = 0; l5 < eventQueue.length; l5++) {
                            if (eventQueue[l5] != null) {
                                for (int nI4 = 1; nI4 <= (delayC << 1); nI4++) {
                                    eventQueue[l5 + nI4] = null;
                                }

                                break;
                            }
                        }

                    }
                    break;
                }
                }
            }
            eventQueue[i1 + 1] = null;
            return false;
        }
        return false;
    }

    private static void initMessageLog() {
        logHead = 0;
        logCount = 0;
        logLines = new String[20];
        logUnits = new Player[20];
        logText = "";
        logVisible = true;
        setItemLoop(13, 0, true);
        resetMessageLog();
    }

    private static void resetMessageLog() {
        logHead = 0;
        logCount = 0;
        logText = "";
        refreshMessageLog();
    }

    private static void refreshMessageLog() {
        setItemFlag(13, 2, logVisible);
        setItemFlag(13, 3, !logVisible);
        setFrameIndex(13, 0, logVisible ? 27 : 172);
        if (logVisible) {
            logBuilder.setLength(0);
            // This is the index of the oldest entry in the 20-slot ring. Adding 20 keeps the %
            // result non-negative. For example, logHead 3 and logCount 5 give 18, and the loop
            // visits 18, 19, 0, 1, 2. It assumes logCount never exceeds 20.
            int j1 = ((logHead - logCount) + 20) % 20;
            for (int k1 = 0; k1 < logCount; k1++) {
                if (logUnits[j1] != null) {
                    // Entries with a unit get a backslash code chosen by ready (3 or 2) before the
                    // name, and code 0 after it.
                    logBuilder.append("\\");
                    logBuilder.append(logUnits[j1].ready ? 3 : 2);

                    String nameS = logUnits[j1].getName();
                    // Names longer than 10 characters are cut to 10 and followed by "...".
                    if (nameS.length() > 10) {
                        logBuilder.append(nameS.substring(0, 10));
                        logBuilder.append("...");
                    } else {
                        logBuilder.append(nameS);
                    }

                    logBuilder.append(" \\");
                    logBuilder.append(0);
                }
                logBuilder.append(logLines[j1]);
                logBuilder.append("\n");
                j1++;
                j1 %= 20;
            }
            logText = logBuilder.toString();
            // Layout uses item 2's width, but the visible area comes from item 1's drawY and
            // itemH, so the two selectItem calls must stay in this order.
            selectItem(13, 2);
            fonts[sheetIndex].reset();
            short[] aword0 = fonts[sheetIndex].layoutText(logText, itemW, false);
            int l1 = (aword0[0] - 1) * (fonts[sheetIndex].getLineHeight() + fonts[sheetIndex].getCharSpacing());
            selectItem(13, 1);
            // If the text fits, it stays top-aligned. Otherwise it is shifted up so the last line
            // sits at the bottom. For example, drawY 20, itemH 100 and l1 160 give 20 + 100 - 160
            // = -40.
            setDrawY(13, 2, l1 < itemH ? drawY : ((drawY + itemH) - l1));
            setText(13, 2, logText);
        }
    }

    private static void toggleMessageLog() {
        logVisible = !logVisible;
        refreshMessageLog();
        // The toggle sound is never played in gameMode2 6.
        if (gameMode2 != 6) {
            int i1 = logVisible ? 29 : 28;
            if (soundEnabled) {
                startChannel(i1, 1, 7);
            }

        }
    }

    private static boolean isInputBlocked() {
        // Input is blocked by any one of three things: a non-zero saveData[532], forceFlag, or a
        // zero saveData[0].
        return saveData[532] != 0 || forceFlag || saveData[0] == 0;
    }

    private static void initPanelButtons() {
        // Each paired item gets opposite values, so exactly one of items 5 and 6 is checked. Items
        // 10, 13, 20, 25 and 31 are enabled only outside gameMode2 2.
        boolean flag = gameMode2 == 2;
        setItemCheck(25, 6, flag);
        setItemCheck(25, 5, !flag);
        setItemLoop(25, 6, !flag);
        setItemLoop(25, 5, flag);
        setItemFlag(25, 13, !flag);
        setItemFlag(25, 10, !flag);
        setItemFlag(25, 20, !flag);
        setItemFlag(25, 25, !flag);
        setItemFlag(25, 31, !flag);
        layoutMode = 8;
        difficultyOffset = flag ? 0 : 1;
        costLimit = getRowValue(2);
        colorArray = getFrameData();
        selectedIndex = getRowValue(4);
        setTextId(25, 33, getRowValue(1));
        setText(25, 24, getRowText(3));
        setText(25, 22, getRowText(2));
    }

    private static void setScreen(int i1) {
        // The previous screen is kept in lastScreen, and any queued nextMenu is cancelled.
        lastScreen = currentScreen;
        currentScreen = i1;
        nextMenu = -1;
        redrawFlag = true;
    }

    private static void addScrollDelta(int i1) {
        // scrollBase adds up total travel regardless of direction. Once it exceeds 10, the move
        // counts as a scroll and the pending nextMenu is dropped.
        scrollBase += Math.abs(i1);
        scrollOffset += i1;
        if (scrollBase > 10) {
            nextMenu = -1;
        }
        clampScroll();
    }

    private static boolean hasAnySelection() {
        for (int i1 = 0; i1 < 96; i1++) {
            if (cardHeld[i1]) {
                return true;
            }
        }

        return false;
    }

    private static void clearSelection() {
        for (int i1 = 0; i1 < 96; i1++) {
            cardHeld[i1] = false;
        }

    }

    /**
     * Modes are 0 to build the list, 1 to free the strings, 2 to update scrolling and 3 to draw.
     */
    private static void updatePanel(int i1) {
        switch (i1) {
        case 0: // '\0'
            listFont = fonts[0];
            // The list starts out moving at scrollLimit per update, with no touch needed.
            scrollVelocity = scrollLimit;
            selectItem(49, 3);
            listX = drawX;
            listY = drawY;
            listWidth = itemW;
            listHeight = itemH;
            scrollPos2 = listY + listHeight;
            contentHeight = 0;
            // There are 146 slots: strings 214 to 321 fill indices 0 to 107, and strings 375 to
            // 412 fill 108 to 145.
            labelStrings = new String[146];
            for (int k1 = 214, l1 = 0; k1 < 322; k1++, l1++) {
                // String 220 is replaced by string 372 in its slot.
                if (k1 != 220) {
                    labelStrings[l1] = GLLib.getString(k1);
                } else {
                    labelStrings[l1] = GLLib.getString(372);
                }
                // A missing string becomes "" so that layout and drawing never see null.
                if (labelStrings[l1] == null) {
                    labelStrings[l1] = "";
                }
                if (k1 == 216) {
                    StringBuffer stringbuffer = new StringBuffer();
                    labelStrings[l1] = stringbuffer.append(labelStrings[l1]).append(" ").append(GloftT3MF.instance.getAppProperty("MIDlet-Version")).toString();
                }
                short aword0[] = listFont.layoutText(labelStrings[l1], itemW, false);
                // contentHeight is the sum over entries of line count times (line height + char
                // spacing). The wrap in mode 2 depends on it.
                contentHeight += aword0[0] * (listFont.getLineHeight() + listFont.getCharSpacing());
            }

            for (int j2 = 375, i2 = 108; j2 < 413; j2++, i2++) {
                labelStrings[i2] = GLLib.getString(j2);
                if (labelStrings[i2] == null) {
                    labelStrings[i2] = "";
                }
                short aword1[] = listFont.layoutText(labelStrings[i2], itemW, false);
                contentHeight += aword1[0] * (listFont.getLineHeight() + listFont.getCharSpacing());
            }

            setItemFlag(49, 5, cheatFlag);
            setItemFlag(49, 4, !cheatFlag);
            resetSlot(49, 4);
            // dragStartX2 == -1 means no drag is in progress. The drag fields hold pointerY values
            // despite their names.
            dragStartX2 = -1;
            break;

        case 1: // '\001'
            labelStrings = null;
            break;

        case 2: // '\002'
            // The list wraps around. Once it has moved wholly below the view, it restarts just
            // above it. Once it has moved wholly above, it restarts at the bottom edge.
            if (scrollPos2 > listY + listHeight) {
                scrollPos2 = (listY - contentHeight);
            } else if (scrollPos2 + contentHeight < listY) {
                scrollPos2 = listY + listHeight;
            }
            computeBounds(49, 3, boardCorners, 0, 0);
            if (hitTestRect(boardCorners, 0)) {
                dragStartX2 = GLLib.pointerY;
                dragLastX = GLLib.pointerY;
                scrollVelocity = 0;
                dragStartTime = GLLib.frameTime;
                dragDirection = 0;
            } else if (GLLib.isPointerReleased(0) && dragStartX2 != -1) {
                // Fling speed is distance divided by the time since the stroke's reference point,
                // clamped to ±maxScroll. For example, 60 over 20 gives 3.
                scrollVelocity = (dragLastX - GLLib.pointerY) / (GLLib.frameTime - dragStartTime);
                if (scrollVelocity > maxScroll) {
                    scrollVelocity = maxScroll;
                } else if (scrollVelocity < -maxScroll) {
                    scrollVelocity = -maxScroll;
                }
                dragStartX2 = dragLastX = -1;
            } else if (GLLib.isPointerDown(0) && dragStartX2 != -1 && dragStartX2 != GLLib.pointerY) {
                scrollPos2 -= dragStartX2 - GLLib.pointerY;
                if (dragDirection == 0) {
                    dragDirection = dragStartX2 > GLLib.pointerY ? 1 : -1;
                } else if (dragDirection == 1 && dragStartX2 < GLLib.pointerY || dragDirection == -1 && dragStartX2 > GLLib.pointerY) {
                    dragDirection = -dragDirection;
                    dragLastX = GLLib.pointerY;
                    dragStartTime = GLLib.frameTime;
                }
                dragStartX2 = GLLib.pointerY;
            }
            // The velocity is applied on every update and is not decayed here.
            scrollPos2 -= scrollVelocity;
            if (active) {
                if (soundEnabled) {
                    startChannel(12, 1, 7);
                }
                // With cheatFlag set, the sound with code 0 is stopped first. Then a confirm press
                // opens dialog 213, and anything else schedules screen 5 with a return to the
                // current state.
                if (cheatFlag) {
                    int j1 = findIndexByCode(0);
                    if (j1 != -1) {
                        SoundChannels.queueStop(j1);
                        SoundChannels.processQueue();
                    }
                    if (Input.isConfirmed()) {
                        openDialog(GLLib.getString(213), false, 38, false, true, true, 8);
                    } else {
                        pendingMenu = -1;
                        returnState = currentState;
                        screenTransition = 5;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                    }
                    confirmPending = false;
                } else {
                    enterMenu(true, true, 1);
                }
                // cheatFlag is cleared whichever branch ran.
                cheatFlag = false;
            }
            break;

        case 3: // '\003'
            pushClip();
            int k1 = listX;
            int l1 = listY;
            int k2 = listWidth;
            int j2 = listHeight;
            GLLib.setClip(GLLib.graphics, k1, l1, k2, j2, true);
            int l2 = scrollPos2;
            int i2 = 0;
            listFont.setRowBase(0);
            int k3 = 0;
            // Only entries that overlap the clip are drawn, and the loop ends once an entry starts
            // below the list. The second loop continues from the same l2, so its entries follow
            // the first group.
            for (int j1 = 214; j1 < 322 && l2 <= listY + listHeight; j1++) {
                short aword[] = listFont.layoutText(labelStrings[k3], listWidth, false);
                i2 = aword[0] * (listFont.getLineHeight() + listFont.getCharSpacing());
                if (listHeight + l2 > listY && l2 + i2 + listFont.getLineHeight() >= listY) {
                    listFont.drawText(GLLib.graphics, labelStrings[k3], aword, 427, l2, 0, -1, 1, -1, false);
                }
                k3++;
                l2 += i2;
            }

            for (int k4 = 108, l3 = 375; l3 < 413 && l2 <= listY + listHeight; l3++, k4++) {
                short aword[] = listFont.layoutText(labelStrings[k4], listWidth, false);
                i2 = aword[0] * (listFont.getLineHeight() + listFont.getCharSpacing());
                if (listHeight + l2 > listY && l2 + i2 + listFont.getLineHeight() >= listY) {
                    listFont.drawText(GLLib.graphics, labelStrings[k4], aword, 427, l2, 0, -1, 1, -1, false);
                }
                l2 += i2;
            }

            popClip();
            break;
        }
    }

    static String formatValue(int text) {
        return formatAmount(text, true, 10000);
    }

    private static void handleSelection() {
        // Only the first held card is handled. clearSelection drops any others.
        for (int i1 = 0; i1 < 96; i1++) {
            if (cardHeld[i1]) {
                if (difficulty == 1) {
                    scheduleEvent(4, 3000L, 35);
                }

                if (soundEnabled) {
                    startChannel(1, 1, 0);
                }

                clearSelection();
                setTextId(73, 3, 2406);
                // Text and frame follow the card index. For example, card 5 uses text 2315 and
                // frame 5.
                setTextId(73, 2, i1 + 2310);
                setFrameIndex(73, 4, i1);
                setTextId(73, 5, difficulty == 0 ? 1109 : 1110);
                // Slot 73,2 is reset only on the first selection after start.
                if (firstRun2) {
                    resetSlot(73, 2);
                    firstRun2 = false;
                    dirtyFlag2 = false;
                }
                setItemLoop(13, 0, false);
                setItemFlag(9, 48, false);
                setItemFlag(62, 0, false);
                refreshRow(65, false);
                break;
            }
        }
    }

    private static String formatPercent(int percent) {
        // When the locale rule is 11, the sign goes before the number, so 25 becomes "%25".
        // Otherwise it gives "25%".
        return (formatRules[localeIndex] == 11 ? "%" : "")
                + percent
                + (formatRules[localeIndex] == 11 ? "" : "%");
    }
}
