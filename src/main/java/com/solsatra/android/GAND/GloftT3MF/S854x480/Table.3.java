package com.solsatra.android.GAND.GloftT3MF.S854x480;

/**
 * Table screen logic. All state is static, so only one table exists at a time, and every phase
 * handler reads and writes these fields directly.
 */
public final class Table extends GameBase {
    /**
     * Payload queued on channel 5 when a spectator with enough bankroll asks to rejoin (update
     * step 11).
     */
    private static byte[] connectHeader = {0, 0, 10, 75, 0, 5, 5, 5};
    
    private static Player activeList;
    private static int gameMode = -1;

    private static int baseBet, lastBet, chipCount, baseY;
    
    private static int levelIndex;

    private static boolean tournamentStarted;

    private static int menuIndex = 0;
    
    private static String roomName;
    public static Player localPlayer;
    private static Connection2 connection;
    
    public static int activeCount;
    private static int actionCount2;
    /**
     * Indexed by stake level minus one, so stake levels 1 to 4 map to the four prices. Level 2,
     * for example, costs 250000.
     */
    private static int[] priceTable = {250000, 250000, 650000, 18000000};
    private static boolean firstRun2 = true;
    private static int nextState = -1;
    
    public static int gameMode2;
    public static int currentScreen = -1;
    private static int labelX, layoutWidth, layoutOffsetX, maxHeight, scrollDir, scrollPos3;
    private static int activeWidgetId, activePanelId;
    private static int pendingMessage;

    private static int dataA;
    public static Player currentSlot;
    private static boolean bonusEnabled;

    private static int nextPhase;

    public static boolean autoPlay;

    public static int playerCount;

    private static boolean finished;
    /**
     * Step the update switch runs this frame. It only changes by copying nextPhase at the start of
     * an update, so a new nextPhase takes effect on the following frame.
     */
    private static int connectStep;
    private static int animFrame;

    private static boolean dirty2, isDealing;
    
    private static int frameDelta;
    private static boolean busy;
    private static boolean blockInput;

    /**
     * Read for indices 0 to 24 whenever actors is non-null, so it must hold at least 25 entries by
     * then.
     */
    private static boolean[] actorDone;
    private static boolean joinRequested;
    private static boolean transitionPending;
    private static boolean transitionReady;
    private static boolean pendingRedraw;
    private static int minBuyIn;
    private static boolean listEmpty;
    private static boolean isPremium;
    private static boolean isReady;
    private static int lastScreen = -1;

    private static int selectedItem;
    private static boolean active;
    private static int activeScreen;

    private static String[] countries;

    private static boolean doubleRequested;
    public static boolean flagX;
    public static boolean flagY;
    private static int localeIndex;
    private static int pendingCost, pendingCost2;

    private static boolean dirty3;
    private static int[] energyHintIndices;
    public static boolean bonusA, bonusB;
    private static boolean buyConfirmed;
    private static int comboCount, comboCount2;
    
    private static boolean advanceCursor;

    private static boolean roomFull;
    private static boolean isDirty;
    private static boolean dirtyFlag2;

    public static byte[] saveData;

    public static Player rightSlot;
    private static Player leftSlot;
    public static boolean soundEnabled;

    public static Player[] players;
    private static SoundChannels[] actors;
    /**
     * Working copy of the current screen's entry in savedStates. Phase 0 loads it and phase 1
     * writes it back.
     */
    private static int[] savedState;
    private static int[][] savedStates;
    public static Sprite[] sprites = new Sprite[30];

    /**
     * Phase 0 enters the screen, 1 stores its state, 2 runs one update frame and 3 draws.
     */
    private static void runPhaseSetup(int phase) {
        switch (phase) {
            case 0: {
                // Must run before any widget reset below, because those resets work on the
                // restored copy.
                System.arraycopy(savedStates[Table.currentScreen], 0, savedState, 0, savedState.length);
                GameBase.clearScreen();
                resetSlot(9, 4);
                resetSlot(76, 4);
                resetSlot(87, 4);
                
                if ((localPlayer.isSpectator() || blockInput) && isRecordMatch(64)) {
                    refreshRow(64, false);
                    refreshRow(65, false);
                } else if (!autoPlay && !localPlayer.isEmptySeat() && !localPlayer.isSpectator() && 
                    !isRecordMatch(73) && !isRecordMatch(72)) {
                    resetSlot(65, 4);
                }
                
                if (localPlayer.isSpectator() && Table.gameMode2 == 2) {
                    resetSlot(63, 4);
                }
                
                if (connectStep == 5 || nextPhase == 5) {
                    refreshRow(14, true);
                    drawHud(activeList);
                }
                
                resetSlot(13, 4);
                
                showCounter();
                // Arms the 10 s timer that sends message 46 in the update phase. The update
                // re-arms it after each send.
                setTimer(7, 10000L, -1);
                break;
            }
            case 1: {
                int screen = Table.currentScreen;
                System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
                break;
            }
            case 2: {
                // Applies the step requested during the previous frame. Steps set further down in
                // this frame wait until the next one.
                if (connectStep != nextPhase) {
                    connectStep = nextPhase;
                }
                
                if (Table.currentScreen == 35 && !isRecordMatch(56) && !isRecordMatch(64)) {
                    updateSequence(frameDelta);
                }
                
                if (active) {
                    if (isRecordMatch(64)) {
                        if (activeScreen == 64) {
                            switch (selectedItem) {
                                case 6: {
                                    if (soundEnabled) {
                                        startChannel(13, 1, 7);
                                    }
                                    String title = GLLib.getString(1085);
                                    // If the text at (64, 9) already equals string 1085, no widget
                                    // reference is passed. Otherwise (64, 9) is handed over.
                                    if (title.equals(Table.getText(64, 9))) {
                                        enterLevel(GLLib.getString(1062), -1, -1, -1, -1);
                                    } else {
                                        enterLevel(GLLib.getString(1062), 64, 9, -1, -1);
                                    }
                                    break;
                                }
                                case 7: {
                                    if (soundEnabled) {
                                        startChannel(28, 1, 7);
                                    }
                                    refreshRow(64, true);
                                    if (Table.currentScreen == 35) {
                                        resetSlot(65, 4);
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (activeScreen == 65) {
                        if (soundEnabled) {
                            startChannel(29, 1, 7);
                        }
                        refreshRow(65, false);
                        resetSlot(64, 2);
                    }
                }
                
                if (Table.currentScreen == 35 && getStateValue(9) != -1) {
                    switch (selectedItem) {
                        case 48: {
                            if (soundEnabled) {
                                startChannel(29, 1, 7);
                            }
                            // These five assignments together request a screen change. The same
                            // group is used for every transition in this class.
                            lastScreen = Table.currentScreen;
                            nextState = 51;
                            transitionReady = true;
                            transitionPending = true;
                            pendingRedraw = true;
                            break;
                        }
                        case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: {
                            // Items 3 to 11 are seats 0 to 8. Item 5, for example, opens seat 2.
                            int idx = selectedItem - 3;
                            Player player = findSlotById(idx);
                            if (player != null && (player.isInHand() || player.isSittingOut())) {
                                Table.setFrameIndex(82, 13, player.avatarId + 0);
                                setText(82, 6, player.getName());
                                setText(82, 10, String.valueOf(player.level));
                                setText(82, 8, formatAmount(player.bankroll, true, 10000));
                                boolean[] slots = player.badges;
                                int count = 0;
                                // Only set badges are counted, so the arrays below have exactly
                                // one entry per earned badge.
                                for (int i = 0; i < slots.length; i++) {
                                    if (slots[i]) count++;
                                }
                                listEmpty = count == 0;
                                setItemFlag(82, 5, listEmpty);
                                Table.focusIndex = -1;
                                Table.nextFocusIndex = -1;
                                Table.pendingFocus = -1;
                                viewArrayCount = 0;
                                if (!listEmpty) {
                                    int scrollH;
                                    Table.setupView(82, 18, 83, -1, 0, true, false);
                                    int[] codes = new int[count];
                                    int[] vals = new int[count];
                                    int pos2 = 0;
                                    for (int i2 = 0; i2 < slots.length; i2++) {
                                        if (slots[i2]) {
                                            codes[pos2] = i2;
                                            // Each badge index is paired with that index plus
                                            // 2164. Badge 3, for example, pairs with 2167.
                                            vals[pos2] = i2 + 2164;
                                            pos2++;
                                        }
                                    }
                                    Table.addViewArray(1, 0, codes);
                                    Table.addViewArray(2, 2, vals);
                                    selectItem(82, 17);
                                    // Needs the sheet and frame that selectItem(82, 17) just
                                    // selected.
                                    scrollH = sprites[Table.sheetIndex].getFrameHeight(Table.frameIndex);
                                    activeWidgetId = 82;
                                    activePanelId = 16;
                                    dirty2 = true;
                                    selectItem(activeWidgetId, activePanelId);
                                    // The slider travel is the item height minus the thumb height.
                                    // Its label sits at the thumb's vertical centre.
                                    layoutWidth = (itemH - scrollH);
                                    labelX = drawY + scrollH / 2;
                                    layoutOffsetX = 0;
                                    maxHeight = -scrollMin;
                                    scrollPos3 = -scrollOffset;
                                    scrollDir = 1;
                                    applySliderToWidget();
                                }
                                // Scroll controls appear only when there are badges and scrollMin
                                // is non-zero.
                                boolean showScroll = (!listEmpty && Table.scrollMin != 0);
                                setItemFlag(82, 15, showScroll);
                                setItemFlag(82, 17, showScroll);
                                if (soundEnabled) {
                                    startChannel(29, 1, 7);
                                }
                                lastScreen = Table.currentScreen;
                                nextState = 17;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                            }
                            break;
                        }
                    }
                }
                    
                if (active && activeScreen == 12) {
                    int panelId = selectedItem;
                    selectItem(12, selectedItem);
                    // After selectItem, frames 35 and 36 mean the slot is shown as inactive.
                    int w = (frameIndex == 35 || frameIndex == 36) ? 1 : 0;
                    setSlotActive(panelId, w == 0);
                }
                
                if (!hasSprite(sprites[12], 1) && isDirty && 
                    !busy && Table.currentScreen == 35 && 
                    !isRecordMatch(56) && !isRecordMatch(64) && 
                    hasAnySelection() && firstRun2) {
                    handleSelection();
                }
                
                if (dirtyFlag2 && Table.currentScreen == 35 
                    && !isRecordMatch(56) && !isRecordMatch(64)) {
                    isBusy2();
                }
                
                // When the join starts a screen change, the rest of this frame is skipped,
                // including updateTimers and finishUpdate.
                boolean consumed = false;
                
                if (joinRequested && Table.currentScreen == 35) {
                    isPremium = true;
                    
                    if (isRecordMatch(56)) {
                        commitInput(false);
                        refreshRow(64, true);
                        if (Table.currentScreen == 35) {
                            resetSlot(65, 4);
                        }
                    }
                    
                    joinRequested = false;
                    
                    if (!blockInput) {
                        lastScreen = Table.currentScreen;
                        nextState = 36;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                        consumed = true;
                    } else {
                        // With input blocked, the turn is ended instead of leaving the table.
                        endUnitTurn(localPlayer);
                    }
                }
                
                if (consumed) {
                    break;
                }
                
                updateTimers();
                
                if (dirty3 && !isPending()) {
                    dirty3 = false;
                    // A timeout is scheduled as mandatory only while the local player still holds
                    // a positive share and has not folded.
                    boolean mustAct = localPlayer.isInHand() && localPlayer.potShare > 0 && !localPlayer.folded;
                    scheduleTimeout(mustAct);
                }
                
                if (activeScreen == 63 && active) {
                    if (soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    // readInt(535) is the same stored value startMatch copies into the local
                    // bankroll. When it is below the minimum buy-in, the buy screen opens with
                    // that cost.
                    if (Table.minBuyIn > readInt(535)) {
                        pendingCost = Table.minBuyIn;
                        openScreen(15, 9, true);
                    } else {
                        isPremium = false;
                        lastScreen = Table.currentScreen;
                        nextState = 36;
                        transitionReady = true;
                        transitionPending = true;
                        pendingRedraw = true;
                    }
                    // This frame's update ends here in both branches, without finishUpdate.
                    break;
                }
                
                if (isCurrentScreen(13) && !busy) {
                    toggleMessageLog();
                }
                
                // Cooldown 7 expires every 10 s. When it does, the message is sent only with a
                // live connection, but the timer is re-armed either way.
                if (isCooldownDone(7)) {
                    PacketBuffer buf = new PacketBuffer();
                    buf.writeInt(46);
                    buf.writeInt(0);
                    buf.writeByte((byte) 0);
                    if (connection != null) {
                        buf.writeLength();
                        connection.send(buf.toByteArray());
                    }
                    setTimer(7, 10000L, -1);
                }
                
                // The room is polled every 10 s only while the cash game is finished, the room is
                // not yet full and no tournament has started.
                if (finished && isCashGame() && !roomFull && !tournamentStarted && isCooldownDone(0)) {
                    Renderer.requestRoom(roomName);
                    setTimer(0, 10000L, -1);
                }
                
                // Status 21 sets roomFull, which stops the polling above.
                if (Renderer.getStatus() == 20) {
                    try {
                        JsonNode root = new JsonNode(Renderer.getResponse());
                        JsonNode room = new JsonNode(root.getString("room"));
                        
                        boolean roomStarted = room.getBoolean("_tournament_started");
                        int slotsLeft = room.getInt("available_slots");
                        
                        // Once the room is full, its owner marks the tournament as started
                        if (!roomStarted && slotsLeft == 0) {
                            JsonNode owner = new JsonNode(room.getString("owner"));
                            String ownerId = owner.getString("credential");
                            String myId = Renderer.getCredential();
                            
                            if (myId.equals(ownerId)) {
                                tournamentStarted = true;
                                
                                String[] attrs = new String[] { "_tournament_started", "true" };
                                Renderer.updateRoom(roomName, null, attrs);
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else if (Renderer.getStatus() == 21) {
                    roomFull = true;
                }
                
                if (isDealing && !hasSprite(sprites[7], -1)) {
                    if (updateQueuedEntries()) {
                        isDealing = false;
                    }
                }
                
                for (int ri = 0; ri < playerCount; ri++) {
                    if (players != null && players[ri] != null) {
                        Player p = players[ri];
                        final int dt = frameDelta;
                        // Each seat's action timer counts down by the same frame delta.
                        p.actionTimer -= dt;
                        
                        // Displayed chips catch up with real chips only when none of the first 25
                        // actors is still running. This lets chip animations finish before the
                        // counter jumps.
                        if (p.chips != p.displayedChips) {
                            boolean queued = false;
                            if (actors != null) {
                                for (int s = 0; s < 25; s++) {
                                    if (!actorDone[s]) {
                                        queued = true;
                                        break;
                                    }
                                }
                            }
                            if (!queued) {
                                p.setDisplayedChips(p.chips, false);
                            }
                        }
                    }
                }
                
                final int step = connectStep;
                switch (step) {
                    default:
                        break;
                    case 6: {
                        // Start of a new hand. Every per-hand counter and the message log are
                        // cleared before the blinds are posted.
                        Table.baseY = saveData[490];
                        bonusA = false;
                        bonusB = false;
                        Table.chipCount = 0;
                        playSoundByTier(countActiveUnits(false, true));
                        Table.pendingCost2 = 0;
                        comboCount = 0;
                        Table.animFrame = 0;
                        Table.activeCount = Table.actionCount2 = 0;
                        releaseSprite(sprites[2]);
                        resetMessageLog();
                        
                        // Post the blinds when the local player sits on one of them
                        if (leftSlot.isLocal || rightSlot.isLocal) {
                            PacketBuffer buf = new PacketBuffer();
                            buf.writeInt(17);
                            buf.writeInt(0);
                            buf.writeByte((byte) 0);
                            if (connection != null) {
                                buf.writeLength();
                                connection.send(buf.toByteArray());
                            }
                            
                            if (rightSlot.isLocal) {
                                // The right slot posts twice the base bet and the left slot posts
                                // the base bet, each capped at the chips the player holds. With a
                                // base bet of 100, that is 200 and 100. A right slot holding only
                                // 150 posts 150.
                                int bet = Math.min(Table.baseBet << 1, rightSlot.chips);
                                rightSlot.postBlind(bet);
                            } else if (leftSlot.isLocal) {
                                int bet = Math.min(Table.baseBet, leftSlot.chips);
                                leftSlot.postBlind(bet);
                            }
                        }
                        
                        // The local chip count is sent after the blinds, so it already includes
                        // any blind just posted.
                        final int tokens = localPlayer.chips;
                        PacketBuffer buf = new PacketBuffer();
                        buf.writeInt(31);
                        buf.writeInt(0);
                        buf.writeInt(tokens);
                        if (connection != null) {
                            buf.writeLength();
                            connection.send(buf.toByteArray());
                        }
                        
                        nextPhase = 2;
                        break;
                    }
                    case 8: {
                        // Results are processed only after the sprite 7 animation has ended. Until
                        // then this step is retried every frame.
                        if (!hasSprite(sprites[7], -1)) {
                            // Pending winnings are shown once for every seat that still holds a
                            // share, then cleared so they are not shown again.
                            if (Table.pendingCost2 > 0) {
                                for (int q = 0; q < playerCount; q++) {
                                    if (players[q].isInHand() && !players[q].folded && players[q].potShare > 0) {
                                        showUnitInfo(players[q]);
                                    }
                                }
                                Table.pendingCost2 = 0;
                                comboCount = 0;
                            }
                            
                            isDirty = true;
                            
                            if (localPlayer.isInHand()) {
                                refreshTurnFlags();
                                checkComboHints();
                                if (localPlayer.won) {
                                    Table.advanceFrame(30);
                                    showRoundResults();
                                    if (actionCount2 > 0) {
                                        applyThresholds(localPlayer.potShare, energyHintIndices);
                                    }
                                } else {
                                    if (!localPlayer.folded) {
                                        Table.advanceFrame(10);
                                        checkSpecialPattern();
                                    } else {
                                        scheduleEvent(14, 250L, 1, Table.currentScreen, true);
                                    }
                                    dataA = 0;
                                }
                                
                                if (Table.gameMode2 == 2 && countActiveUnits(true, true) == 1 && localPlayer.chips > 0) {
                                    unlockAchievement(34);
                                }
                                
                                if (buyConfirmed) {
                                    if (localPlayer.chips > 0) {
                                        if (countActiveUnits(true, true) == 1) {
                                            unlockAchievement(54);
                                        }
                                    } else if (countActiveUnits(true, true) < 3) {
                                        unlockAchievement(53);
                                    }
                                }
                            }
                            
                            // The results stay up for 5 s (timer 6) or until step 7 sees a key
                            // press or a screen change.
                            setTimer(6, 5000L, -1);
                            nextPhase = 7;
                            
                            if (!localPlayer.isSpectator()) {
                                Table.setTextId(9, 13, 1038);
                                setItemFlag(9, 13, true);
                            }
                        }
                        break;
                    }
                    case 7: {
                        if (Table.currentScreen != 35 
                            || GLLib.wasKeyPressed(0) 
                            || isCooldownDone(6)) {
                            setItemFlag(9, 13, false);
                            nextPhase = 2;
                            
                            if (localPlayer.isSpectator()) {
                                if (Table.gameMode2 != 2 && countActiveUnits(true, true) < 2) {
                                    nextPhase = 12;
                                }
                            } else {
                                Table.animFrame = 0;
                                activeCount = actionCount2 = 0;
                                releaseSprite(sprites[2]);
                                
                                // Out of chips: modes 0 and 1 always leave through step 12. Mode 2
                                // rejoins only if the stored bankroll covers the minimum buy-in.
                                if (localPlayer.chips <= 0) {
                                    switch (Table.gameMode2) {
                                        case 0: case 1:
                                            nextPhase = 12;
                                            break;
                                        case 2:
                                            if (readInt(535) < Table.minBuyIn) {
                                                nextPhase = 12;
                                            } else {
                                                joinRequested = true;
                                            }
                                            break;
                                    }
                                } else {
                                    if (localPlayer.isInHand()) {
                                        if (blockInput) {
                                            Table.sendCheckIn();
                                        } else {
                                            PacketBuffer buf = new PacketBuffer();
                                            buf.writeInt(13);
                                            buf.writeInt(0);
                                            buf.writeByte((byte) 0);
                                            if (connection != null) {
                                                buf.writeLength();
                                                connection.send(buf.toByteArray());
                                            }
                                        }
                                    }
                                    
                                    // Only seated, non-spectator players are reset for the next
                                    // hand.
                                    for (int x = 0; x < Table.playerCount; x++) {
                                        if (!Table.players[x].isEmptySeat() && !Table.players[x].isSpectator()) {
                                            Table.players[x].resetForNextHand();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Showdown waits until the animations on sprites 7, 12 and 2 have all
                        // finished.
                        if (!hasSprite(sprites[7], -1) 
                            && !hasSprite(sprites[12], -1) 
                            && !hasSprite(sprites[2], -1)) {
                            
                            // Reveal the cards of every player still in the hand
                            for (int z = 0; z < playerCount; z++) {
                                if (players[z].isInHand() && !players[z].folded && !players[z].mucked) {
                                    for (int w = 0; w < players[z].cardCount; w++) {
                                        // Setting bit 7 (value 128) marks the card as revealed.
                                        // Because it is an OR, repeating it leaves the card
                                        // unchanged.
                                        players[z].cards[w] = (byte)(players[z].cards[w] | 128);
                                    }
                                }
                            }
                            
                            // Award the pots one by one, strongest remaining hand first
                            Player best;
                            // The scan starts at the seat after currentSlot and wraps around. With
                            // seat 2 current and four players, the order is 3, 0, 1, 2. The
                            // comparison is strict, so on equal ranks the first seat in that order
                            // wins. The loop ends only when no seat qualifies, so each award must
                            // leave its winner failing the test below.
                            do {
                                int curIdx = 0;
                                if (currentSlot != null) {
                                    curIdx = currentSlot.seatIndex;
                                }
                                
                                int bestIdx = -1;
                                best = null;
                                
                                for (int i2 = 0; i2 < playerCount; i2++) {
                                    curIdx++;
                                    curIdx %= playerCount;
                                    
                                    // A seat qualifies only if it is still in the hand, has not
                                    // folded, has a share of at least its bet and has not yet won.
                                    if (players[curIdx].isInHand() 
                                        && !players[curIdx].folded 
                                        && players[curIdx].potShare >= players[curIdx].betAmount 
                                        && !players[curIdx].won) {
                                        
                                        int combo = players[curIdx].getHandRank();
                                        if (combo > bestIdx) {
                                            bestIdx = combo;
                                            best = players[curIdx];
                                        }
                                    }
                                }
                                
                                if (best != null) {
                                    if (best.mucked) {
                                        collectBet(best);
                                    }
                                    
                                    best.awardPot();
                                    
                                    if (best.isLocal) {
                                        advanceCursor = true;
                                        
                                        // A true result from stat 1 also unpacks level map 48.
                                        if (applyStat(1, best.potShare)) {
                                            unpackLevelMap(48);
                                        }
                                        
                                        applyStat(8, best.potShare);
                                        applyStat(4, 1);
                                        applyStat(13, 1);
                                        applyStat(10, best.chips);
                                        comboCount2++;
                                        applyStat(11, comboCount2);
                                        rollItemDrop(false);
                                    }
                                }
                            } while (best != null);
                            
                            if (localPlayer.won) {
                                onTurnAdvanced(lastBet);
                            }
                            
                            // Stat 12 counts every requested double. Stat 9 or stat 2 is applied
                            // depending on whether the local player won a pot this showdown.
                            if (doubleRequested) {
                                applyStat(12, 1);
                                
                                if (advanceCursor) {
                                    applyStat(9, lastBet);
                                } else {
                                    // A lost double resets the consecutive-win counter used by
                                    // stat 11.
                                    comboCount2 = 0;
                                    
                                    if (applyStat(2, localPlayer.betAmount)) {
                                        payOut(localPlayer);
                                        unpackLevelMap(65);
                                    }
                                    
                                    applyStat(8, -localPlayer.betAmount);
                                }
                            }
                            
                            settleRound();
                            // Settlement happens before step 8, so the result display sees the
                            // final chip counts.
                            nextPhase = 8;
                        }
                        break;
                    }
                    case 2: {
                        processIncomingPackets(false);
                        retryIfPending();
                        break;
                    }
                    case 11: {
                        if (Table.currentScreen == 35 && !busy) {
                            boolean wait;
                            // A pending selection is handled first and holds the step. Record 73
                            // also holds it.
                            if (hasAnySelection()) {
                                if (firstRun2) {
                                    handleSelection();
                                }
                                wait = true;
                            } else {
                                wait = isRecordMatch(73);
                            }
                            
                            // Leaves after cooldown 1 (5 s, armed by step 12) or on key 0. A
                            // spectator either reopens the buy screen or asks to rejoin. A seated
                            // player disconnects.
                            if (!wait && (isCooldownDone(1) || GLLib.wasKeyPressed(0))) {
                                if (localPlayer.isSpectator()) {
                                    if (readInt(535) < Table.minBuyIn) {
                                        pendingCost = Table.minBuyIn;
                                        openScreen(15, 9, true);
                                        nextPhase = 2;
                                    } else {
                                        Table.queueData(5, connectHeader, false);
                                        nextPhase = 2;
                                    }
                                } else {
                                    refreshStatus(false);
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                    nextPhase = 2;
                                }
                            }
                        }
                        break;
                    }
                    case 12: {
                        if (Table.currentScreen == 35 
                            && !busy 
                            && !hasSprite(sprites[12], -1)) {
                            
                            boolean wait;
                            if (hasAnySelection()) {
                                if (firstRun2) {
                                    handleSelection();
                                }
                                wait = true;
                            } else {
                                wait = isRecordMatch(73);
                            }
                            
                            // Closes records 56 and 64 before arming the 5 s wait of step 11.
                            if (!wait) {
                                if (isRecordMatch(56)) {
                                    if (Table.currentScreen == 35) {
                                        commitInput(false);
                                    } else {
                                        refreshRow(56, true);
                                    }
                                    refreshRow(64, true);
                                    if (Table.currentScreen == 35) {
                                        resetSlot(65, 4);
                                    }
                                } else if (isRecordMatch(64)) {
                                    refreshRow(64, true);
                                    if (Table.currentScreen == 35) {
                                        resetSlot(65, 4);
                                    }
                                }
                                
                                setTimer(1, 5000L, -1);
                                nextPhase = 11;
                            }
                        }
                        break;
                    }
                    case 10: {
                        if (updateUpgradeEntries()) {
                            nextPhase = 2;
                        }
                        break;
                    }
                    case 5: {
                        processIncomingPackets(false);
                        retryIfPending();
                        activeList.update(frameDelta);
                        
                        // Stays in step 5 until handleState reports true, then returns to the idle
                        // step 2.
                        if (!handleState()) {
                            if (!isReady && isRecordMatch(14)) {
                                handleSliderDrag();
                            }
                        } else {
                            nextPhase = 2;
                        }
                        break;
                    }
                }
                finishUpdate();
                break;
            }
            case 3: {
                // Nothing is drawn while record 56 matches. Otherwise only seats that are in the
                // hand or sitting out draw themselves.
                if (!isRecordMatch(56)) {
                    drawTable();
                    drawOverlay();
                    for (int idx = 0; idx < playerCount; idx++) {
                        if (players != null && players[idx] != null 
                            && (players[idx].isInHand() || players[idx].isSittingOut())) {
                            players[idx].draw(GLLib.graphics);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * With no free slot, the stake price is charged and the stake-level messages are used.
     * Otherwise the free slot is claimed and the slot messages are used.
     */
    private static void startMatch() {
        if (findFreeSlot() == -1) {
            menuIndex = GLLib.getStakeLevel();
            pendingMessage = 2065;
            levelIndex = menuIndex + 2055;
            
            // Assumes the stake level is between 1 and 4. Any other value falls outside
            // priceTable.
            int price = priceTable[GLLib.getStakeLevel() - 1];
            addToTotals(price, false);
            
            if (isHardMode() && bonusEnabled && localPlayer != null) {
                localPlayer.bankroll = readInt(535);
            }
        } else {
            final int slot = findFreeSlot();
            menuIndex = slot;
            // The claimed slot's bit is set in flag set 588 and cleared in flag set 590.
            setFlagBit(588, slot, true);
            setFlagBit(590, slot, false);
            flagX = flagX;
            flagY |= true;
            
            setSlotSet(menuIndex);
            
            pendingMessage = 2630;
            // levelIndex is the slot plus 2592. Slot 1, for example, gives 2593.
            levelIndex = menuIndex + 2592;
        }
        
        GLLib.beginLoading();
        String tier = (Table.countries[Table.localeIndex] == "vi") 
            ? "vs" : Table.countries[Table.localeIndex];
        GLLib.loadLanguage(tier);
        GLLib.endLoading();
        setFlagBit(530, 0, false);
        gameMode = 9;
        
        // A failure while reading SIM information is ignored, so the match still starts.
        try {
            if (isSimAvailable()) {
                storeSimInfo();
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Phase 0 opens the profile view and phase 2 updates it.
     */
    private static void onPhaseEvent(int phase) {
        switch (phase) {
            case 0: {
                resetProfileView(false);
                resetSlot(82, 4);
                break;
            }
            case 2: {
                if (!listEmpty) {
                    // Touch scrolling and slider dragging are kept in sync both ways. scrollPos3
                    // is always the negated scrollOffset.
                    if (handleTouch(1)) {
                        scrollPos3 = -Table.scrollOffset;
                        applySliderToWidget();
                    }
                    if (handleSliderDrag()) {
                        Table.scrollOffset = -scrollPos3;
                    }
                }
                
                // State 2 on widget 82 closes the profile and returns to screen 35.
                if (getStateValue(82) == 2) {
                    if (soundEnabled) {
                        startChannel(28, 1, 7);
                    }
                    refreshRow(82, false);
                    lastScreen = Table.currentScreen;
                    nextState = 35;
                    transitionReady = true;
                    transitionPending = true;
                    pendingRedraw = true;
                }
                break;
            }
        }
    }
}
