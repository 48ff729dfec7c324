package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene {

    private static String statusText;

    private static boolean fadeOutPending;

    private static boolean fadeInPending;

    private static boolean transitionPending;

    private static String linkUrl;

    private static boolean syncBalance;

    private static int lastResultState;

    private static int resultState;

    public static Player[] players;

    private static Player[] eliminatedPlayers;

    public static Player local;

    public static int playerCount;

    private static int deadCount;

    private static String[] eliminatedNames;

    private static int eliminatedNameCount;

    private static int cardCount;

    private static Player selectedPlayer;

    public static Player currentSlot;

    private static int pendingWinnings;

    private static boolean muteSelectSound;

    private static int savedSelection;

    private static Player nextSlot;

    public static Player rightSlot;

    public static int chipsLeft;

    private static int baseBet;

    private static int bonusSkip;

    private static int blindCountdown;

    public static int gameMode2;

    private static int finishPosition;

    public static int networkMode;

    private static int[] sidePots;

    private static int callCount;

    private static int potIndex;

    private static int bonusTier;

    private static int reserveCount;

    private static int bigBlindAmount;

    private static int[] placeRewards;

    private static short[] icons;

    private static boolean localWonRound;

    private static int foldedCount;

    private static boolean beatPocketAces;

    private static int contenderCount;

    private static int waitTurns;

    private static int idleTurns;

    private static int layoutWidth;

    private static int labelX;

    private static int layoutOffsetX;

    private static int maxHeight;

    private static int scrollDir;

    private static int scrollPos3;

    private static int activeWidgetId;

    private static int activePanelId;

    private static boolean dirty2;

    private static int comboCount;

    private static int eliminatedThisRound;

    private static Player eliminatedPlayer;

    public static int activeCount;

    private static int potStatsEnabled;

    private static Connection2 connection;

    private static int pendingAction;

    public static boolean soundEnabled;

    private static boolean activated;

    public static byte[] saveData;

    public static int currentScreen = -1;

    private static int nextState = -1;

    private static int lastScreen = -1;

    public static byte difficultyLevel = 0;

    public static FontSprite[] fontSprites = new FontSprite[30];

    private static int[] blindIntervals;

    private static int[] energyHintIndices;

    private static int[] colorArray;

    private static int[] rankHintIndices;

    private static int[] roundHintIndices;

    private static boolean showdownShown;

    private static int winStreak;

    public static boolean raisedThisHand;

    public static boolean allInThisHand;

    private static int handsPlayedCount;

    private static boolean shortStackAtStart;

    private static int sliderKnobX;

    private static boolean advanceCursor;

    private static boolean[] timerPausedArr;

    private static final int[] zeroTable;

    private static int activeMenu;

    private static int selectedItem;

    public static boolean flagX;

    public static boolean flagY;

    private static void handleMenuAction2(int i) {
        switch (i) {
            case 0:
                resetSlots(false);
                resetSlot(34, 4);
                // The link item is enabled only for a non-null linkUrl longer than 10 characters.
                TileScene.setItemFlag(34, 3, linkUrl != null && linkUrl.length() > 10);
                break;
            case 1:
                resetSlots(false);
                break;
            case 2:
                switch (getStateValue(34)) {
                    case 2:
                        if (!muteSelectSound && soundEnabled) {
                            startChannel(12, 1, 7);
                        }
                        enterMenu(true, true, 1);
                        break;
                    case 3:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        GLLib.v(linkUrl);
                        break;
                    case 4:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        // The current screen is saved before nextState is set, so the transition
                        // can return to it. All three pending flags are set together to run the
                        // fade out, fade in and switch.
                        lastScreen = currentScreen;
                        nextState = 14;
                        fadeInPending = true;
                        fadeOutPending = true;
                        transitionPending = true;
                        break;
                    case 5:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        lastScreen = currentScreen;
                        nextState = 6;
                        fadeInPending = true;
                        fadeOutPending = true;
                        transitionPending = true;
                        break;
                    case 6:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        lastScreen = currentScreen;
                        nextState = 7;
                        fadeInPending = true;
                        fadeOutPending = true;
                        transitionPending = true;
                        break;
                    case 7:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        lastScreen = currentScreen;
                        nextState = 18;
                        fadeInPending = true;
                        fadeOutPending = true;
                        transitionPending = true;
                        break;
                    case 8:
                        if (soundEnabled) {
                            startChannel(13, 1, 7);
                        }
                        openScreen(0, 8, true);
                        break;
                }
        }
    }

    private static int interpolate(int i, int i2, int i3, int i4, boolean b) {
        // This is a linear step from i toward i2, in i3 steps out of i4. For example, (0, 100, 1,
        // 4) gives 25. An i4 of zero throws ArithmeticException.
        return i + i3 * (i2 - i) / i4;
    }

    /**
     * The array must be ascending. The result is the highest index whose threshold is at or below
     * i, or -1 if i is below them all. With {0, 10, 50}, an i of 20 gives 1.
     */
    public static int ordinalOf(int i, int[] array) {
        for (int a = array.length - 1; a >= 0; a--) {
            if (i >= array[a]) {
                return a;
            }
        }
        return -1;
    }

    private static int countActiveUnits(boolean b, boolean b2) {
        int i = 0;
        for (int j = 0; j < playerCount; j++) {
            // Only seated, non-null seats are counted. When b is true, seats with no chips are
            // also left out.
            if (players[j] != null && players[j].isSeated() && (!b || players[j].chips > 0)) {
                ++i;
            }
        }
        return i;
    }

    private static PacketBuffer buildChatMessage(int id, String message) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeInt(42);
        packet.writeInt(0);
        packet.writeString(message, false);
        // Only the low 8 bits of id are kept, so an id of 300 is sent as 44.
        packet.writeByte((byte) id);
        return packet;
    }

    private static void sendPacketBatch(PacketBuffer packet) {
        // The status is read and recorded three times before the round starts.
        for (int i = 0; i < 3; i++) {
            recordMarker(readStatus(packet));
        }
        startRound();
    }

    private static void sendUnitUpdate(Player unit) {
        if (networkMode == 0) {
            unit.updateView();
        } else {
            if (unit.inGame) {
                refreshRow(11, true);
                refreshRow(12, true);
                refreshRow(14, true);
            }
            if (unit.isOut()) {
                PacketBuffer buf = new PacketBuffer();
                buf.writeInt(20);
                buf.writeInt(0);
                buf.writeByte((byte) 0);
                if (connection != null) {
                    // The length is written only once the payload is complete and a connection
                    // exists. Without a connection, nothing is sent.
                    buf.writeLength();
                    connection.send(buf.toByteArray());
                }
            } else {
                // The delta is chips plus the current bet minus chipsLeft. For example, 800 + 200
                // - 1000 = 0.
                int delta = unit.chips + unit.totalBet - chipsLeft;
                PacketBuffer buf = new PacketBuffer();
                buf.writeInt(22);
                buf.writeInt(0);
                buf.writeInt(delta);
                if (connection != null) {
                    buf.writeLength();
                    connection.send(buf.toByteArray());
                }
            }
        }
    }

    private static void fillPattern(int[] arr) {
        int i = 0;
        // The array is filled from zeroTable in blocks of 100, then the remainder. An array of 250
        // takes two full blocks plus 50. Full blocks require zeroTable to hold at least 100
        // entries.
        while (i + 100 <= arr.length) {
            System.arraycopy(zeroTable, 0, arr, i, 100);
            i += 100;
        }
        if (i < arr.length) {
            System.arraycopy(zeroTable, 0, arr, i, arr.length - i);
        }
    }

    /**
     * Level 2 costs 500 and level 3 costs 2000. With commit false, the balance is only checked and
     * never charged. Any other level returns true without a charge. pendingWinnings is set even
     * when nothing is committed.
     */
    private static final boolean tryUpgradeLevel(int level, boolean commit) {
        switch (level) {
            case 2:
                if (readInt(535) < 500) {
                    return false;
                }
                if (commit) {
                    addToTotals(-500, false);
                    if (isConnected() && syncBalance && local != null) {
                        // The snapshot is re-read after the deduction, so it holds the reduced
                        // balance.
                        local.balanceSnapshot = readInt(535);
                    }
                }
                pendingWinnings = 500;
                break;
            case 3:
                if (readInt(535) < 2000) {
                    return false;
                }
                if (commit) {
                    addToTotals(-2000, false);
                    if (isConnected() && syncBalance && local != null) {
                        local.balanceSnapshot = readInt(535);
                    }
                }
                pendingWinnings = 2000;
                break;
        }
        flagX |= true;
        flagY |= true;
        return true;
    }

    private static boolean hitTestRect(short[] rect, int direction) {
        return GLLib.a(0, 1, rect[0], rect[1], rect[2], rect[3]);
    }

    private static void invalidate() {
        localWonRound = false;
        foldedCount = 0;
        beatPocketAces = false;
        contenderCount = networkMode == 0 ? playerCount : countActiveUnits(false, true);
        // Seat 0 is skipped, so only opponents are counted as folded or compared against the local
        // score. In network mode, empty or unseated seats are ignored.
        for (int i = 1; i < playerCount; ++i) {
            if (networkMode == 0) {
                if (players[i].folded) {
                    ++foldedCount;
                }
                if (!players[i].folded && (players[i].hand[0] == -1 ? -1 : (players[i].hand[0] & 0xF)) == 12 && (players[i].hand[1] == -1 ? -1 : (players[i].hand[1] & 0xF)) == 12 && players[i].score() < local.score()) {
                    beatPocketAces = true;
                }
            } else {
                if (players[i] != null && players[i].isSeated() && players[i].folded) {
                    ++foldedCount;
                }
                if (players[i] != null && players[i].isSeated() && !players[i].folded && (players[i].hand[0] == -1 ? -1 : (players[i].hand[0] & 0xF)) == 12 && (players[i].hand[1] == -1 ? -1 : (players[i].hand[1] & 0xF)) == 12 && players[i].score() < local.score()) {
                    beatPocketAces = true;
                }
            }
        }
        // The local player counts as having won the round when every other contender has folded.
        // With 4 contenders, that takes 3 folds.
        localWonRound = local.acting && foldedCount >= contenderCount - 1;
        // handsPlayedCount is only incremented in mode 2. The short-stack check therefore runs on
        // the fourth hand only, and only with more than one contender.
        if (gameMode2 == 2 && ++handsPlayedCount == 4 && contenderCount > 1) {
            boolean shortest = true;
            for (int j = 1; j < playerCount; ++j) {
                if (networkMode == 0) {
                    if (local.chips >= players[j].chips) {
                        shortest = false;
                    }
                } else if (players[j] != null && players[j].isSeated() && players[0].chips >= players[j].chips) {
                    shortest = false;
                }
            }
            shortStackAtStart = shortest;
        }
    }

    private static void showRoundResults() {
        // The hand counter is a big-endian 16-bit value stored at bytes 427 and 428. For example,
        // 0x01 and 0x2C read as 300. Counting stops after 1001, so the value fits in the two
        // bytes.
        int handsPlayed = (saveData[427] & 0xFF) << 8 | (saveData[428] & 0xFF);
        if (handsPlayed <= 1000) {
            writeShortAt(427, handsPlayed + 1);
            handsPlayed++;
            applyThresholds(handsPlayed, rankHintIndices);
        }
        if (activeCount == 3) {
            unlockAchievement(26);
        }
        if (activeCount == 4) {
            unlockAchievement(28);
        }
        if (activeCount == 5) {
            unlockAchievement(25);
        }
        if (activeCount == 0) {
            unlockAchievement(27);
        }
        // card ranks are kept in the low nibble, -1 means no card
        int first = local.hand[0] == -1 ? -1 : (local.hand[0] & 0xF);
        int second = local.hand[1] == -1 ? -1 : (local.hand[1] & 0xF);
        if (first == 5 && second == 0 || first == 0 && second == 5) {
            unlockAchievement(10);
        }
        applyThresholds(++winStreak, roundHintIndices);
        if (localWonRound) {
            if (players[0].advanceCursor) {
                unlockAchievement(31);
            }
            if (allInThisHand) {
                unlockAchievement(24);
            }
            if (activeCount > 3) {
                unlockAchievement(59);
            }
        }
        if (beatPocketAces) {
            unlockAchievement(32);
        }
        if (local.score() >= 0 && local.score() < 100000000 && !localWonRound && contenderCount == 2) {
            unlockAchievement(30);
        }
        if (!raisedThisHand) {
            unlockAchievement(29);
        }
        raisedThisHand = false;
        if (gameMode2 == 2) {
            applyThresholds(readInt(539) + local.chips, energyHintIndices);
        }
    }

    private static void checkSpecialPattern() {
        // This check is true only when both cards hold rank 12.
        if ((local.hand[0] == -1 ? -1 : (local.hand[0] & 0xF)) == 12 && (local.hand[1] == -1 ? -1 : (local.hand[1] & 0xF)) == 12) {
            unlockAchievement(42);
        }
    }

    private static void checkComboHints() {
        if (!local.folded && local.score() >= 0 && local.score() < 100000000 && allInThisHand) {
            switch (foldedCount) {
                case 1: {
                    unlockAchievement(55);
                    break;
                }
                case 2: {
                    unlockAchievement(56);
                    break;
                }
                case 3: {
                    unlockAchievement(57);
                    break;
                }
            }
        }

        int first = local.hand[0] == -1 ? -1 : (local.hand[0] & 0xF);
        int second = local.hand[1] == -1 ? -1 : (local.hand[1] & 0xF);
        // counts consecutive hands made of the two highest ranks
        if ((first == 12 || first == 11) && (second == 12 || second == 11)) {
            // saveData[526] is a byte counter that resets on any other hand. The achievement fires
            // only when the counter is exactly 2.
            saveData[526]++;
        } else {
            saveData[526] = 0;
        }
        if (saveData[526] == 2) {
            unlockAchievement(43);
        }
        if (allInThisHand && foldedCount > 0 && !local.folded) {
            if (first == 5 && second == 0 || first == 0 && second == 5) {
                unlockAchievement(58);
            }
        }
    }

    private static void runTurn() {
        showdownShown = false;
        boolean pickLeader = countActivePlayers(false) > 1;
        final boolean lastStanding = isLastPlayerStanding();
        final byte[] winners = new byte[playerCount];
        int localWinnings = 0;
        int bestIndex = -1;
        int bestScore = 0;
        // Pots are settled from the highest side pot down to the main pot at index 0. A player can
        // win a pot only if not folded and their turnIndex is at least that pot's index.
        while (potIndex >= 0) {
            int eligible = 0;
            int max = 0;
            for (int i = 0; i < playerCount; ++i) {
                if (!players[i].folded && players[i].turnIndex >= potIndex) {
                    ++eligible;
                    max = Math.max(max, players[i].score());
                }
            }
            int winnerCount = 0;
            for (int j = 0; j < playerCount; ++j) {
                if (!players[j].folded) {
                    if (!lastStanding) {
                        players[j].setRevealed(true);
                    }
                    if (players[j].score() == max && players[j].turnIndex >= potIndex) {
                        winners[winnerCount++] = (byte) j;
                    }
                    // bestIndex follows the highest score among all unfolded players, across every
                    // pot. Because the test is <=, a tie goes to the later seat.
                    if (bestScore <= players[j].score()) {
                        bestScore = players[j].score();
                        bestIndex = j;
                    }
                }
            }
            if (winnerCount != 0) {
                // The share uses integer division, so the split remainder is not paid out here. A
                // pot of 100 shared by 3 winners pays 33 each.
                final int share = sidePots[potIndex] / winnerCount;
                for (int k = 0; k < winnerCount; ++k) {
                    final Player winner = players[winners[k]];
                    winner.addWinnings(share);
                    // A winner is marked done only when the pot was contested and not split among
                    // every eligible player, or when it is the main pot.
                    if ((eligible > 1 && winnerCount < eligible) || potIndex == 0) {
                        if (!winner.acting && winner.inGame) {
                            applyBonus(4, 1);
                        }
                        winner.markDone();
                    }
                    if (share > 0) {
                        showUnitInfo(winner);
                    }
                    if (winner.inGame) {
                        localWinnings += share;
                        if (potStatsEnabled > 0) {
                            applyThresholds(share, colorArray);
                        }
                    }
                }
                // pickLeader is cleared after the first pot that has winners, so selectLeader runs
                // at most once per call.
                if (pickLeader) {
                    selectLeader(players[bestIndex]);
                }
                advanceCursor = local.acting;
                pickLeader = false;
            }
            --potIndex;
        }
        if (local.acting) {
            applyBonus(1, localWinnings);
        }
        difficultyLevel = 0;
        callCount = 0;
        comboCount = 0;
        if (players[0].inGame) {
            invalidate();
            checkComboHints();
            if (local.acting) {
                showRoundResults();
            } else {
                if (!players[0].folded) {
                    advanceFrame(10);
                    checkSpecialPattern();
                } else {
                    setTimer(14, 250L, 1, currentScreen, true);
                }
                winStreak = 0;
            }
        }
        eliminatedThisRound = 0;
        boolean removed;
        // Each pass removes at most one player, then shifts the later seats left and starts over,
        // because the indices have moved. The loop ends after a full pass that removes nobody. A
        // player stays while holding chips, or in mode 4 while still inGame.
        do {
            removed = false;
            int l = 0;
            while (l < playerCount) {
                if (players[l].chips > 0 || players[l].inGame && gameMode2 == 4) {
                    ++l;
                    continue;
                }
                eliminatedPlayer = players[l];
                eliminatedPlayers[deadCount++] = eliminatedPlayer;
                eliminatedNames[eliminatedNameCount++] = eliminatedPlayer.getName();
                players[l] = null;
                for (; l < playerCount - 1; ++l) {
                    players[l] = players[l + 1];
                    players[l + 1] = null;
                }
                // playerCount falls before updateButtonStates, so that call already sees the
                // shorter table.
                --playerCount;
                if (eliminatedPlayer.isReserve && local == players[0] && local.acting) {
                    --reserveCount;
                }
                updateButtonStates();
                ++eliminatedThisRound;
                removed = true;
                break;
            }
        } while (removed);
        TileScene.setItemFlag(9, 13, false);
        if (players[0].inGame && players[0].acting) {
            advanceFrame(30);
            onTurnAdvanced(eliminatedThisRound);
        }
        setTimer(1, 3000L, currentScreen);
        timerPausedArr[1] = true;
        // When the countdown runs out and bonusSkip is not -1, the countdown reloads from
        // blindIntervals. baseBet then rises to the first icons entry larger than it; if no entry
        // is larger, baseBet stays the same.
        if (--blindCountdown <= 0 && bonusSkip != -1) {
            blindCountdown = blindIntervals[bonusSkip];
            for (int step = 0; step < icons.length; ++step) {
                if (baseBet < icons[step]) {
                    baseBet = icons[step];
                    showCounter();
                    break;
                }
            }
        }
        advanceTargets();
        boolean decided = false;
        switch (gameMode2) {
            case 0: {
                if (playerCount == 1 && players[0].inGame) {
                    finishPosition = 0;
                    addToTotals(placeRewards[finishPosition], true);
                    resultState = 9;
                    decided = true;
                    break;
                }
                if (!players[0].inGame) {
                    if (cardCount > 2) {
                        finishPosition = playerCount;
                        if (playerCount < placeRewards.length) {
                            addToTotals(placeRewards[finishPosition], true);
                        }
                        resultState = ((playerCount > 2) ? 10 : 9);
                    } else {
                        resultState = 10;
                    }
                    decided = true;
                }
                break;
            }
            case 1: {
                if (!players[0].inGame || (playerCount == 1 && players[0].inGame)) {
                    // If the local player is still in, they are subtracted from the remaining
                    // count. With 3 players left and the local player out, the finish position is
                    // 3.
                    finishPosition = playerCount - (players[0].inGame ? 1 : 0);
                    if (playerCount >= placeRewards.length || bonusTier != 1) {
                        resultState = 10;
                        decided = true;
                        break;
                    }
                    addToTotals(placeRewards[finishPosition], true);
                    if (finishPosition < 3) {
                        resultState = 9;
                        decided = true;
                        break;
                    }
                    resultState = 10;
                    decided = true;
                    break;
                }
                break;
            }
            case 2: {
                if (!players[0].inGame) {
                    ++idleTurns;
                    resultState = 10;
                    decided = true;
                    break;
                }
                if (playerCount == 1) {
                    ++waitTurns;
                    finishPosition = 0;
                    resultState = 9;
                    decided = true;
                    break;
                }
                break;
            }
            case 3: {
                if (players[0].inGame) {
                    int reserves = reserveCount;
                    int seatedReserves = 0;
                    for (int m = 0; m < playerCount; ++m) {
                        if (players[m].isReserve) {
                            ++seatedReserves;
                        }
                    }
                    // Nothing is decided while fewer reserves are counted than are seated, unless
                    // reserveCount has reached zero.
                    if (reserves <= seatedReserves || !players[0].inGame) {
                        if (reserveCount <= 0) {
                            resultState = 9;
                            finishPosition = 0;
                            addToTotals(placeRewards[finishPosition], true);
                            decided = true;
                        }
                        break;
                    }
                }
                resultState = 10;
                decided = true;
                break;
            }
            case 4: {
                if (playerCount == 1) {
                    finishPosition = 0;
                    resultState = 9;
                    addToTotals(placeRewards[finishPosition], true);
                    decided = true;
                    break;
                }
                if (!canAct(local)) {
                    // This compares the stored value at 535, times bigBlindAmount, against twice
                    // baseBet. If it is large enough, state 13 is taken with a 5-second timer
                    // instead of a finishing place.
                    if (readInt(535) * bigBlindAmount >= baseBet << 1) {
                        setTimer(1, 5000L, currentScreen);
                        resultState = 13;
                        decided = true;
                        break;
                    }
                    finishPosition = playerCount - 1;
                    if (finishPosition < placeRewards.length) {
                        addToTotals(placeRewards[finishPosition], true);
                        resultState = 9;
                        if (lastResultState != resultState) {
                            lastResultState = resultState;
                        }
                    } else {
                        resultState = 10;
                        if (lastResultState != resultState) {
                            lastResultState = resultState;
                        }
                    }
                    decided = true;
                }
                break;
            }
            case 5: {
                if (playerCount != 1) {
                    break;
                }
                if (players[0].inGame) {
                    finishPosition = 0;
                    resultState = 9;
                    addToTotals(placeRewards[finishPosition], true);
                } else {
                    resultState = 10;
                }
                decided = true;
                break;
            }
        }
        // resultState 8 is the fallback when no game mode above decided the outcome.
        if (!decided) {
            resultState = 8;
        }
    }

    private static void advanceTargets() {
        final Player next = findNextUnit(currentSlot, 0);
        // With two players, nextSlot is the same unit as currentSlot. Otherwise it is one unit
        // further on. rightSlot follows nextSlot.
        nextSlot = (playerCount == 2) ? next : findNextUnit(next, 0);
        currentSlot = next;
        rightSlot = findNextUnit(nextSlot, 0);
    }

    private static boolean handleState() {
        if (!activated) {
            return false;
        }
        // Returns false when inactive, when the menu is neither 11 nor 14, and for items that keep
        // the menu open. Returns true once an action has been issued.
        if (activeMenu == 11) {
            switch (selectedItem) {
                case 2:
                    if (soundEnabled) {
                        startChannel(13, 1, 7);
                    }
                    refreshRow(11, false);
                    resetSlot(14, 2);
                    setupLayout();
                    return false;
                case 0: {
                    final Player selected = selectedPlayer;
                    if (networkMode == 0) {
                        selected.fold();
                    } else {
                        pendingAction = 0;
                        if (selected.inGame) {
                            refreshRow(11, true);
                            refreshRow(12, true);
                            refreshRow(14, true);
                        }
                        sendJoinRequest();
                    }
                    return true;
                }
                case 1:
                    sendUnitUpdate(selectedPlayer);
                    return true;
                case 3: {
                    final Player selected = selectedPlayer;
                    if (networkMode == 0) {
                        selected.allIn();
                    } else {
                        if (selected.inGame) {
                            refreshRow(11, true);
                            refreshRow(12, true);
                            refreshRow(14, true);
                        }
                        sendCommand(selected.chips, 0);
                    }
                    return true;
                }
            }
            return true;
        } else {
            if (activeMenu != 14) {
                return false;
            }
            switch (selectedItem) {
                case 2: {
                    if (soundEnabled) {
                        startChannel(2, 1, 7);
                    }
                    scrollDir = 1;
                    // The slider step is a tenth of twice baseBet, but never less than 1. A
                    // baseBet of 25 steps by 5, and a baseBet of 2 steps by 1, since 4 / 10 is 0.
                    scrollPos3 -= Math.max(1, (baseBet << 1) / 10);
                    applySliderToWidget();
                    return false;
                }
                case 3: {
                    if (soundEnabled) {
                        startChannel(5, 1, 7);
                    }
                    scrollDir = 1;
                    scrollPos3 += Math.max(1, (baseBet << 1) / 10);
                    applySliderToWidget();
                    return false;
                }
                case 5:
                    refreshRow(14, false);
                    setUnitPosition(selectedPlayer, scrollPos3);
                    return true;
                case 6:
                    if (soundEnabled) {
                        startChannel(12, 1, 7);
                    }
                    refreshRow(14, false);
                    resetSlot(11, 4);
                    return false;
            }
            return true;
        }
    }

    private static void setupLayout() {
        final int half = fontSprites[6].getSize(10) / 2;
        activeWidgetId = 14;
        activePanelId = 7;
        TileScene.measureItem(activeWidgetId, activePanelId);
        final int left = TileScene.drawX;
        // The label width is the item width minus one full font size. The knob starts half a font
        // size right of the item's left edge.
        labelX = TileScene.itemW - (half << 1);
        sliderKnobX = layoutWidth = half + left;
        layoutOffsetX = Math.min(selectedPlayer.cardWidth, selectedPlayer.cardHeight);
        maxHeight = selectedPlayer.cardHeight;
        // The slider starts at the smaller card dimension, and its range is set from twice
        // baseBet.
        scrollPos3 = layoutOffsetX;
        scrollDir = baseBet << 1;
        dirty2 = false;
        applySliderToWidget();
    }

}
