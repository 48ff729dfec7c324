package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.gfx.Image;

/**
 * This is a table scene whose runSceneState drives one hand through numbered phases kept in
 * connectStep. All of its state is static and shared by every use of the class.
 */
public final class BoardScreen extends TileScene {
    private static String statusText;
    private static Image backgroundImage;
    private static boolean transitionPending;
    private static boolean transitionReady;
    private static int frameDelta;
    private static boolean pendingRedraw;
    private static int connectStep;
    private static int nextPhase;
    private static int baseY;
    private static boolean busy;
    public static Player[] players;
    private static Player[] deadUnits;
    public static int playerCount;
    private static int deadCount;
    private static int cardCount;
    private static Player activeList;
    public static Player currentSlot;
    public static int handFlags;
    public static Card[] betSlots;
    public static int bonusCounter;
    public static boolean bonusActive;
    public static int consecutiveRaises;
    public static Player lastAggressor;
    private static Player leftSlot;
    public static Player rightSlot;
    public static int gainedExp;
    public static int chipsLeft;
    public static int gameMode2;
    private static int[] bettingLevels;
    private static int pendingCost2;
    private static int actionCount;
    private static int bonusTier;
    private static int bigBlindAmount;
    public static int[] blindTable;
    public static int raiseRound;
    public static int callRound;
    private static Player lastWinner;
    private static int animFrame;
    static boolean autoPlay2;
    private static int comboCount;
    private static int dealCount;
    private static Player pendingPlayer;
    private static byte[] deckCards;
    private static int cardsRemaining;
    public static int activeCount;
    private static int actionCount2;
    private static int autoDelay;
    public static boolean soundEnabled;
    private static int[] savedState;
    private static int[][] savedStates;
    private static boolean active;
    public static byte[] saveData;
    public static int currentScreen = -1;
    private static int nextState = -1;
    private static int lastScreen = -1;
    public static byte difficultyLevel = 0;
    public static Sprite[] sprites = new Sprite[30];
    private static boolean firstRun2 = true;
    private static boolean dirty3;
    private static int dataA;
    private static int dataB;
    public static boolean bonusA;
    public static boolean bonusB;
    private static int comboTurns;
    private static boolean buyConfirmed;
    private static int buyStep;
    private static boolean advanceCursor;
    private static long[] timers;
    private static boolean[] timerPaused;
    private static int activeScreen;

    /**
     * stateId 0 sets the screen up from its saved slot, 1 saves it back, 2 advances one frame of
     * play and 3 draws; any other value does nothing.
     */
    private static void runSceneState(int stateId) {
        switch (stateId) {
            case 0:
                // This restores this screen's saved state. currentScreen must index savedStates,
                // so its initial -1 would throw.
                System.arraycopy(savedStates[currentScreen], 0, savedState, 0, savedState.length);
                TileScene.clearScreen();
                showPage(9);
                TileScene.setItemFlag(9, 13, false);
                showPage(76);
                showPage(13);
                showPage(87);
                showCounter();
                // Re-entering during step 2 redraws the HUD for the player whose turn it is and
                // skips the item-62 toggle.
                if (connectStep == 2) {
                    refreshRow(14, true);
                    drawHud(activeList);
                    break;
                }
                if (connectStep == 10) {
                    toggleItem(62);
                }
                break;
            case 1:
                {
                    int screenIndex = currentScreen;
                    // The working state is written back into the screen's slot, the reverse of the
                    // copy in state 0.
                    System.arraycopy(savedState, 0, savedStates[screenIndex], 0, savedState.length);
                    break;
                }
            case 2:
                updateTimers();
                // The timeout is scheduled once, after isPending() turns false; dirty3 stays set
                // until then.
                if (dirty3 && !isPending()) {
                    dirty3 = false;
                    scheduleTimeout(advanceCursor);
                }
                Player.screen.advance(frameDelta);
                updateSequence(frameDelta);
                // Item 62 is shown only in gameMode2 4, while players[0] is human with a stack
                // under 500. connectStep must not be 10 or 13, and readInt(535) times
                // bigBlindAmount must reach getStageDoubled(). Otherwise the item is hidden.
                if (gameMode2 == 4 && players[0].isHuman() && players[0].getStack() < 500 && connectStep != 10
                        && connectStep != 13 && readInt(535) * bigBlindAmount >= getStageDoubled()) {
                    if (!isRecordMatch(62)) {
                        showPage(62);
                    }
                } else if (isRecordMatch(62)) {
                    toggleItem(62);
                }
                // Leaving for state 26 breaks out of the whole frame. The phase machine,
                // selections and the nextPhase copy below do not run this time.
                if (active && activeScreen == 62) {
                    if (soundEnabled) {
                        openMenu(13);
                    }
                    lastScreen = currentScreen;
                    nextState = 26;
                    transitionReady = true;
                    transitionPending = true;
                    pendingRedraw = true;
                    break;
                }
                switch (connectStep) {
                    case 0:
                        {
                            bonusA = false;
                            bonusB = false;
                            // saveData is a byte array, so the stored value is sign-extended into
                            // baseY.
                            baseY = saveData[490];
                            deadCount = 0;
                            cardsRemaining = 52;
                            // build a full 52-card deck, rank by rank and suit by suit
                            byte[] deck = new byte[52];
                            int cardIndex = 0;
                            int rank = 0;
                            int suit = 0;
                            // 13 ranks times 4 suits fill exactly 52 slots. The rank wraps to 0
                            // after 12 and the suit moves on.
                            while (cardIndex < 52) {
                                int nextRank = rank + 1;
                                deck[cardIndex] = packCard(rank, suit);
                                cardIndex++;
                                if (nextRank >= 13) {
                                    rank = 0;
                                    if (++suit >= 4) {
                                        suit = 0;
                                    }
                                    continue;
                                }
                                rank = nextRank;
                            }
                            deckCards = deck;
                            // shuffle by swapping every card with a random one
                            for (int pos = 0; pos < cardsRemaining; pos++) {
                                int swapIndex = GLLib.randomInt(0, cardsRemaining);
                                byte tmp = deck[pos];
                                deck[pos] = deck[swapIndex];
                                deck[swapIndex] = tmp;
                            }
                            // chipsLeft and gainedExp both start each hand at getStageDoubled().
                            chipsLeft = gainedExp = getStageDoubled();
                            actionCount = 0;
                            pendingCost2 = 0;
                            comboCount = 0;
                            autoPlay2 = false;
                            fillPattern(bettingLevels);
                            // Each player takes two hole cards from the end of the deck, so six
                            // players leave cardsRemaining at 40.
                            for (int p = 0; p < playerCount; p++) {
                                players[p].resetHand();
                                players[p].addCard(deckCards[--cardsRemaining]);
                                players[p].addCard(deckCards[--cardsRemaining]);
                            }
                            animFrame = 0;
                            activeCount = 0;
                            actionCount2 = 0;
                            releaseSprite(sprites[2]);
                            if (leftSlot != null) {
                                leftSlot.setCredit(getStage());
                            }
                            if (rightSlot != null) {
                                rightSlot.setCredit(getStageDoubled());
                            }
                            pendingPlayer = null;
                            // The seat walk in phase 3 starts from rightSlot.
                            activeList = rightSlot;
                            lastWinner = currentSlot;
                            raiseRound = 0;
                            consecutiveRaises = 0;
                            callRound = 0;
                            lastAggressor = currentSlot;
                            updateButtonStates();
                            // Phase 1 follows, and it may span several frames until
                            // updateUpgradeEntries() returns true.
                            nextPhase = 1;
                            resetMessageLog();
                            applyBonus(3, 1);
                            playSoundByTier(playerCount);
                            break;
                        }
                    case 1:
                        // Players who have already decided are handled once, then betting starts
                        // in phase 3.
                        if (updateUpgradeEntries()) {
                            for (int p = 0; p < playerCount; p++) {
                                if (players[p].hasDecided()) {
                                    handlePlayer(players[p]);
                                }
                            }
                            nextPhase = 3;
                        }
                        break;
                    case 2:
                        if (!activeList.isHuman()) {
                            activeList.updateFrame(frameDelta);
                            // The computer acts once 25000 less getRemaining() exceeds autoDelay.
                            // A nonzero saveData[4], a set autoPlay2 or a nonzero difficultyLevel
                            // each skip the wait.
                            if (!(25000 - activeList.getRemaining() <= autoDelay && saveData[4] == 0 && !autoPlay2
                                    && difficultyLevel == 0)) {
                                Player player = activeList;
                                // A player whose first three handKinds are all 7 makes no decision
                                // and is not marked as acted, yet the phase still moves to 3.
                                if (player.handKinds[0] != 7 || player.handKinds[1] != 7 || player.handKinds[2] != 7) {
                                    // These are saved before the decision code rewrites state and
                                    // stake.
                                    player.prevState = player.state;
                                    player.prevStake = player.stake;
                                    int street;
                                    // activeCount 0, 3, 4 and 5 map to streets 2 to 5, and any
                                    // other count maps to -1, which makes no decision below. The
                                    // same mapping is repeated for each street test that follows.
                                    switch (activeCount) {
                                        case 0:
                                            street = 2;
                                            break;
                                        case 3:
                                            street = 3;
                                            break;
                                        case 4:
                                            street = 4;
                                            break;
                                        case 5:
                                            street = 5;
                                            break;
                                        default:
                                            street = -1;
                                            break;
                                    }
                                    switch (street) {
                                        case 2:
                                            {
                                                int seat = player.getSeat();
                                                int handTier = player.getHandTier();
                                                int callCount = player.getCallCount();
                                                int handMask = Player.bitMask(0, 1 << seat);
                                                boolean noFolds = Player.getFoldCount() == 0;
                                                // The table-driven path runs only with more than two
                                                // active players and while callRound or raiseRound
                                                // is still 0. Games with exactly two players take
                                                // the next branch, and the rest take the mask
                                                // branch.
                                                if (countActivePlayers() > 2 && (callRound == 0 || raiseRound == 0)) {
                                                    Card[] hand = player.hand;
                                                    int suited = hand[0].suit() == hand[1].suit() ? 2 : 1;
                                                    byte highRank = hand[0].rank() >= hand[1].rank() ? hand[0].rank() : hand[1].rank();
                                                    byte lowRank = hand[0].rank() <= hand[1].rank() ? hand[0].rank() : hand[1].rank();
                                                    // find the row of the starting-hand table that matches this hand
                                                    int entry = Player.countA;
                                                    int row = 0;
                                                    // Entries are three bytes: high rank, low rank and a
                                                    // suit flag. A rank byte of 13 matches any rank, and
                                                    // a suit byte of 0 matches either case. suited is 2
                                                    // when both hole cards share a suit and 1 otherwise.
                                                    // If no entry matches, row ends equal to the number
                                                    // of entries scanned.
                                                    for (; entry < Player.countB; entry += 3) {
                                                        boolean highMatch = Player.scratchBytes[entry] == 13 || Player.scratchBytes[entry] == highRank;
                                                        boolean lowMatch = Player.scratchBytes[entry + 1] == 13 || Player.scratchBytes[entry + 1] == lowRank;
                                                        boolean suitMatch = Player.scratchBytes[entry + 2] == 0 || Player.scratchBytes[entry + 2] == suited;
                                                        if (highMatch && lowMatch && suitMatch) {
                                                            break;
                                                        }
                                                        row++;
                                                    }
                                                    // Each table row holds four 7-byte blocks, one per
                                                    // handTier, so a block starts at countB + row*28 +
                                                    // handTier*7. For example, row 2 at tier 1 gives
                                                    // countB + 63. Bytes 0 to 2 are the raise, fold and
                                                    // call weights. Bytes 3 to 6 are two shorts giving
                                                    // the start and count of the bet-size entries.
                                                    // handTier must stay within 0 to 3 for the block to
                                                    // stay inside its row.
                                                    int offset = Player.countB + (row * 7 << 2) + handTier * 7;
                                                    byte raiseWeight = Player.scratchBytes[offset];
                                                    byte foldWeight = Player.scratchBytes[offset + 1];
                                                    byte callWeight = Player.scratchBytes[offset + 2];
                                                    int foldBias = Player.clampSigned(-15, 10, 100 - player.winPct);
                                                    int raiseBias = Player.clampSigned(-10, 10, player.raisePct);
                                                    // At four or fewer players both reductions apply, so
                                                    // odds lowers foldBias twice.
                                                    if (playerCount <= 6) {
                                                        foldBias -= Player.clampSigned(0, 10, player.odds);
                                                    }
                                                    if (playerCount <= 4) {
                                                        foldBias -= Player.clampSigned(0, 10, player.odds);
                                                    }
                                                    int foldChance;
                                                    // A fold weight of zero or less gives no fold chance
                                                    // at all, whatever the bias.
                                                    if (foldWeight > 0) {
                                                        foldChance = Player.clamp(foldBias + foldWeight, 0, 100);
                                                    } else {
                                                        foldChance = 0;
                                                    }
                                                    int raiseChance;
                                                    int callChance;
                                                    // A certain fold leaves both raise and call at 0.
                                                    if (foldChance == 100) {
                                                        raiseChance = 0;
                                                        callChance = 0;
                                                    } else {
                                                        // The part of foldWeight not turned into fold chance
                                                        // is split between raise and call, and any odd unit
                                                        // goes to call. For example, foldWeight 40 with
                                                        // foldChance 30 gives rest 10 and half 5, so raise
                                                        // and call each gain 5. When the bias lifts fold
                                                        // above its weight, rest is negative. Then rest -7
                                                        // gives half -3, because Java division truncates
                                                        // toward zero, and call loses 4.
                                                        int rest = foldWeight - foldChance;
                                                        int half = rest / 2;
                                                        raiseChance = raiseWeight + half;
                                                        callChance = rest - half + callWeight;
                                                        // A negative share is moved onto the other action,
                                                        // so neither chance stays below zero and their total
                                                        // is kept.
                                                        if (raiseChance < 0) {
                                                            callChance = raiseChance + callChance;
                                                            raiseChance = 0;
                                                        }
                                                        if (callChance < 0) {
                                                            raiseChance = callChance + raiseChance;
                                                            callChance = 0;
                                                        }
                                                    }
                                                    // raiseBias only moves weight between call and raise
                                                    // when both are positive. The clamped raise value
                                                    // replaces raiseChance and the difference goes into
                                                    // call, so raise plus call is unchanged. For
                                                    // example, raise 20, call 30 and raiseBias 10 give
                                                    // raise 30 and call 20. If call would go negative,
                                                    // raise absorbs it and call becomes 0.
                                                    if (foldChance < 100 && raiseChance > 0 && callChance > 0) {
                                                        int adjusted = Player.clamp(raiseChance + raiseBias, 0, 100);
                                                        callChance += raiseChance - adjusted;
                                                        if (callChance < 0) {
                                                            raiseChance = callChance + adjusted;
                                                            callChance = 0;
                                                        } else {
                                                            raiseChance = adjusted;
                                                        }
                                                    }
                                                    Player.scratchInts[0] = raiseChance;
                                                    Player.scratchInts[1] = foldChance;
                                                    Player.scratchInts[2] = callChance;
                                                    int roll = GLLib.randomInt(0, 100) + 1;
                                                    int sum = 0;
                                                    int choice;
                                                    // The chances are walked in the order they are
                                                    // stored (raiseChance, foldChance, callChance), so
                                                    // choice 0 is the raise share, 1 the fold share and
                                                    // 2 the call share. If the roll passes their total,
                                                    // the loop ends with choice 3. In that case neither
                                                    // the fold check nor the bet sizing below runs.
                                                    for (choice = 0; choice < 3; choice++) {
                                                        sum += Player.scratchInts[choice];
                                                        if (roll <= sum) {
                                                            break;
                                                        }
                                                    }
                                                    // The balance terms cancel, so this tests whether
                                                    // chipsLeft exceeds the player's current bet. The
                                                    // fold happens only in state 2 and only when the
                                                    // roll landed on the fold share.
                                                    if (player.state == 2 && player.balance + (chipsLeft - player.getBet()) - player.balance > 0 && choice == 1) {
                                                        player.fold();
                                                    }
                                                    if (choice == 0) {
                                                        short start = GLLib.readShort(Player.scratchBytes, offset + 3);
                                                        short count = GLLib.readShort(Player.scratchBytes, offset + 5);
                                                        for (int k = start; k < start + count; k++) {
                                                            offset = Player.countC + (k << 1);
                                                        }
                                                        // Bet-size entries are two bytes each from countC.
                                                        // The first byte is a weight, summed cumulatively
                                                        // against pick. The second is a multiplier of
                                                        // getStageDoubled(). If pick passes every cumulative
                                                        // weight, offset is left at the last entry of the
                                                        // range.
                                                        int pick = GLLib.randomInt(0, 100);
                                                        int total = 0;
                                                        for (int k = start; k < start + count; k++) {
                                                            offset = Player.countC + (k << 1);
                                                            total += Player.scratchBytes[offset];
                                                            if (pick <= total) {
                                                                break;
                                                            }
                                                        }
                                                        // The size is the multiplier times getStageDoubled()
                                                        // less what the player already has in balance. After
                                                        // more than two consecutive raises, one getStage()
                                                        // per raise is added. For example, multiplier 3,
                                                        // getStageDoubled() 200 and balance 50 give 550.
                                                        // With 3 raises and getStage() 100 it becomes 850.
                                                        int betSize = Player.scratchBytes[offset + 1] * getStageDoubled() - player.balance;
                                                        player.setBetSize(consecutiveRaises > 2 ? betSize + consecutiveRaises * getStage() : betSize);
                                                    }
                                                    // These checks run after the table decision and can
                                                    // replace it. With callCount above zero and the hand
                                                    // outside getRangeMask(true), the player folds when
                                                    // not facing and calls when facing.
                                                    if (callCount > 0) {
                                                        if ((player.getRangeMask(true) & handMask) == 0) {
                                                            if (!player.isFacing()) {
                                                                player.fold();
                                                            } else {
                                                                player.call();
                                                            }
                                                        }
                                                    } else if (consecutiveRaises >= 1
                                                            && !((0x80100 & handMask) != 0 && GLLib.randomInt(0, 100) < 25)
                                                            && (0xc075e & handMask) != 0) {
                                                        byte state = player.state;
                                                        if (state == 1 || state == 0) {
                                                            player.call();
                                                        }
                                                    }
                                                } else if (playerCount == 2) {
                                                    int headsUpMask = Player.bitMask(0, 1 << player.getSeat());
                                                    boolean mayBluff = true;
                                                    // No bluff bet is made once raiseRound reaches 2 or
                                                    // this player was the last raiser.
                                                    if (raiseRound >= 2 || Player.isLastRaiser()) {
                                                        mayBluff = false;
                                                    }
                                                    // Facing and unraised spots share one rule. Hands in
                                                    // the 0x320000 bits call only with isStrong() and
                                                    // fewer than three calls; otherwise applyChoice
                                                    // splits by raisePct.
                                                    if (player.isFacing()) {
                                                        if ((0x3ff3fe & headsUpMask) != 0) {
                                                            if ((headsUpMask & 0x320000) != 0 && player.isStrong() && player.getCallCount() < 3) {
                                                                player.call();
                                                            } else {
                                                                player.applyChoice(8, player.raisePct, 7, 100 - player.raisePct);
                                                            }
                                                        } else if (mayBluff && player.canBluff()) {
                                                            player.bet();
                                                        } else {
                                                            player.call();
                                                        }
                                                    } else if (raiseRound == 0) {
                                                        if ((0x3ff3fe & headsUpMask) != 0) {
                                                            if ((headsUpMask & 0x320000) != 0 && player.isStrong() && player.getCallCount() < 3) {
                                                                player.call();
                                                            } else {
                                                                player.applyChoice(8, player.raisePct, 7, 100 - player.raisePct);
                                                            }
                                                        } else if (mayBluff && player.canBluff()) {
                                                            player.bet();
                                                        } else {
                                                            player.call();
                                                        }
                                                    } else if ((0x3fe3e0 & headsUpMask) != 0) {
                                                        if ((headsUpMask & 0x3fe3e0) != 0) {
                                                            if (player.getDepth() <= 20) {
                                                                player.applyChoice(8, player.raisePct, 7, 100 - player.raisePct);
                                                            } else {
                                                                player.call();
                                                            }
                                                        } else if (player.getDepth() <= 20) {
                                                            player.call();
                                                        } else {
                                                            player.fold();
                                                        }
                                                    } else if (mayBluff && player.canBluff() && player.getDepth() <= 20 && player.getCallCount() < 3) {
                                                        player.bet();
                                                    } else {
                                                        player.fold();
                                                    }
                                                } else {
                                                    // This applies outside the getRangeMask(false) set
                                                    // when not facing. The player calls only from a seat
                                                    // other than 0, with depth at most 4, and with
                                                    // balance at least chipsLeft less its bet (the
                                                    // balance terms cancel). Otherwise it folds.
                                                    if ((player.getRangeMask(false) & handMask) == 0 && !player.isFacing()) {
                                                        if (seat != 0 && player.getDepth() <= 4
                                                                && player.balance >= player.balance + (chipsLeft - player.getBet()) - player.balance) {
                                                            player.call();
                                                        } else {
                                                            player.fold();
                                                        }
                                                    }
                                                    // State 4 ends the decision here. Any other state
                                                    // may still get a masked choice from bluffMask.
                                                    if (player.state != 4) {
                                                        int bluffMask = 0;
                                                        // Any callCount other than 0 or 1 uses the 2293760
                                                        // mask regardless of depth. Counts 0 and 1 go
                                                        // through the depth tiers.
                                                        if (callCount != 0 && callCount != 1) {
                                                            bluffMask = Player.bitMask(0, 2293760);
                                                        } else if (player.getDepth() <= 5) {
                                                            bluffMask = Player.bitMask(0, 2293760);
                                                            if (player.winPct > 50) {
                                                                bluffMask = Player.bitMask(bluffMask, 1048576);
                                                                int winRoll = GLLib.randomInt(0, 100);
                                                                int oddsRoll = GLLib.randomInt(0, 100);
                                                                if (winRoll < player.winPct && oddsRoll < player.odds) {
                                                                    bluffMask = Player.bitMask(bluffMask, 128);
                                                                }
                                                            }
                                                        } else if (player.getDepth() <= 10) {
                                                            bluffMask = Player.bitMask(0, 2097152);
                                                            if (player.hasPairOnBoard() && player.hasDrawOnBoard() && player.hasHighCard()) {
                                                                bluffMask = Player.bitMask(bluffMask, 131072);
                                                            }
                                                        } else if (player.hasTwoPair() && player.hasPairOnBoard()
                                                                || player.hasTwoPair() && player.hasDrawOnBoard()) {
                                                            bluffMask = Player.bitMask(0, 2097152);
                                                        }
                                                        if ((bluffMask & handMask) != 0) {
                                                            // Aggression grows by 5 for each active player
                                                            // beyond two and is capped at 100 before it is
                                                            // scaled by odds. For example, raisePct 40 with 4
                                                            // active players gives 50, and odds 60 then gives a
                                                            // chance of 30.
                                                            int aggression = player.raisePct + (countActivePlayers() - 2) * 5;
                                                            int chance = (aggression > 100 ? 100 : aggression) * player.odds / 100;
                                                            player.applyChoice(8, chance, 7, 100 - chance);
                                                        }
                                                    }
                                                }
                                                // These final checks read the state left by
                                                // everything above, so they can override it. States
                                                // 2, 3 and 4 are left alone.
                                                boolean canAct = player.state != 4 && player.state != 3 && player.state != 2;
                                                // With callCount 3 or 4, the player stands when no
                                                // raise round has passed or the hand meets the
                                                // 3928544 mask. Otherwise it calls only if balance
                                                // exceeds chipsLeft less its bet.
                                                if ((callCount == 3 || callCount == 4) && canAct) {
                                                    if (raiseRound == 0) {
                                                        player.stand();
                                                    } else if ((Player.bitMask(0, 3928544) & handMask) != 0) {
                                                        player.stand();
                                                    } else if (player.state != 3) {
                                                        if (player.balance > player.balance + (chipsLeft - player.getBet()) - player.balance) {
                                                            player.call();
                                                        } else {
                                                            player.fold();
                                                        }
                                                    }
                                                }
                                                // This runs only for a state-4, tier-3 hand with no
                                                // folds, raiseRound 1 and consecutiveRaises 0, and
                                                // only when the next player's tier is 2 or 3. For
                                                // example, strongPct 70 and odds 50 give a chance of
                                                // 35.
                                                if (player.state == 4 && handTier == 3 && noFolds && raiseRound == 1 && consecutiveRaises == 0) {
                                                    Player next = player.getNextPlayer();
                                                    if (next != null && (next.getHandTier() == 2 || next.getHandTier() == 3)) {
                                                        int chance = player.strongPct * player.odds / 100;
                                                        player.applyChoice(8, chance, 6, 100 - chance);
                                                    }
                                                }
                                                // This needs more than two players, tier 2,
                                                // callCount 1 or 2, and no raises yet. The chance is
                                                // strongPct times odds over 100, bounded by
                                                // clampSigned with 20 and 40.
                                                if (player.state == 4 && playerCount > 2 && handTier == 2 && callCount > 0 && callCount < 3
                                                        && raiseRound == 0 && consecutiveRaises == 0) {
                                                    int chance = Player.clampSigned(20, 40, player.strongPct * player.odds / 100);
                                                    player.applyChoice(8, chance, 6, 100 - chance);
                                                }
                                                break;
                                            }
                                        // This block handles streets 3 and 4 only. So outsStreet
                                        // is never 2 and riverStreet never 5 here, and outs always
                                        // comes from player.outs.
                                        case 3:
                                        case 4:
                                            {
                                                int boardStrength = player.getBoardStrength();
                                                int handRank = player.getHandRank();
                                                int boardRank = player.getBoardRank();
                                                int outsStreet;
                                                switch (activeCount) {
                                                    case 0:
                                                        outsStreet = 2;
                                                        break;
                                                    case 3:
                                                        outsStreet = 3;
                                                        break;
                                                    case 4:
                                                        outsStreet = 4;
                                                        break;
                                                    case 5:
                                                        outsStreet = 5;
                                                        break;
                                                    default:
                                                        outsStreet = -1;
                                                        break;
                                                }
                                                int outs;
                                                if (outsStreet != 2) {
                                                    int riverStreet;
                                                    switch (activeCount) {
                                                        case 0:
                                                            riverStreet = 2;
                                                            break;
                                                        case 3:
                                                            riverStreet = 3;
                                                            break;
                                                        case 4:
                                                            riverStreet = 4;
                                                            break;
                                                        case 5:
                                                            riverStreet = 5;
                                                            break;
                                                        default:
                                                            riverStreet = -1;
                                                            break;
                                                    }
                                                    if (riverStreet != 5) {
                                                        outs = player.outs;
                                                    } else {
                                                        GLLib.debugLog("WARNING!!! howManyOutsDoIhave is used PreFlop or on the River");
                                                        outs = 0;
                                                    }
                                                } else {
                                                    GLLib.debugLog("WARNING!!! howManyOutsDoIhave is used PreFlop or on the River");
                                                    outs = 0;
                                                }
                                                int flopStreet;
                                                switch (activeCount) {
                                                    case 0:
                                                        flopStreet = 2;
                                                        break;
                                                    case 3:
                                                        flopStreet = 3;
                                                        break;
                                                    case 4:
                                                        flopStreet = 4;
                                                        break;
                                                    case 5:
                                                        flopStreet = 5;
                                                        break;
                                                    default:
                                                        flopStreet = -1;
                                                        break;
                                                }
                                                // These are cards the player has not seen. On street
                                                // 3 that is 52 less 2 hole cards less 3 board cards,
                                                // giving 47; with the fourth board card on street 4
                                                // it is 46.
                                                int unseenCards;
                                                if (flopStreet == 3) {
                                                    unseenCards = 47;
                                                } else {
                                                    unseenCards = 46;
                                                }
                                                int oddsStreet;
                                                switch (activeCount) {
                                                    case 0:
                                                        oddsStreet = 2;
                                                        break;
                                                    case 3:
                                                        oddsStreet = 3;
                                                        break;
                                                    case 4:
                                                        oddsStreet = 4;
                                                        break;
                                                    case 5:
                                                        oddsStreet = 5;
                                                        break;
                                                    default:
                                                        oddsStreet = -1;
                                                        break;
                                                }
                                                // potOdds is refreshed only on street 3 and only
                                                // without initiative. Integer division truncates the
                                                // result, and blindTable[2] must be nonzero.
                                                if (oddsStreet == 3 && !player.hasInitiative()) {
                                                    player.potOdds = (player.getPotShare() + player.balance) / blindTable[2];
                                                }
                                                boolean multiWay = countActivePlayers() > 2;
                                                boolean nobodyFolded = Player.getFoldCount() == 0;
                                                // More than half of the active players must have
                                                // folded, using integer division. With 5 active
                                                // players, 3 folds are needed.
                                                boolean manyFolded = Player.getFoldCount() > countActivePlayers() / 2;
                                                boolean drawOnBoard = Player.isFlushPossible() || Player.isStraightPossible();
                                                boolean straightThreat = player.strength <= 4 && Player.isStraightPossible() && !player.hasStraight();
                                                boolean flushThreat = player.strength <= 5 && Player.isFlushPossible() && !player.hasFlush();
                                                boolean fewPlayers = countActivePlayers() <= 3;
                                                int bluffLimit;
                                                // bluffLimit scales odds in the street-3
                                                // applyChoice(2, ...) calls. For example, odds 60
                                                // gives 45 when a flush or straight is possible and
                                                // 54 otherwise.
                                                if (drawOnBoard) {
                                                    bluffLimit = 75;
                                                } else {
                                                    bluffLimit = 90;
                                                }
                                                // A bluff is dropped once two raise rounds have
                                                // passed or the player was last to raise. fewPlayers
                                                // is cleared as well, which closes the few-player
                                                // bluff paths for this turn.
                                                if (player.bluffing && (raiseRound >= 2 || Player.isLastRaiser())) {
                                                    player.bluffing = false;
                                                    fewPlayers = false;
                                                }
                                                // slowPlaying is kept only while boardStrength stays
                                                // 4.
                                                if (player.slowPlaying && boardStrength != 4) {
                                                    player.slowPlaying = false;
                                                }
                                                switch (boardStrength) {
                                                    case 0:
                                                    case 1:
                                                        if ((player.hasFlush() || player.hasStraight()) && outs >= 12) {
                                                            if (player.isFacing()) {
                                                                if (player.isBetter()) {
                                                                    player.applyChoice(0, 50, 1, 50);
                                                                    break;
                                                                }
                                                                if (nobodyFolded) {
                                                                    player.check();
                                                                    break;
                                                                }
                                                                if (manyFolded) {
                                                                    player.applyChoice(3, player.strongPct, 7, 100 - player.strongPct);
                                                                    break;
                                                                }
                                                                player.check();
                                                                break;
                                                            }
                                                            // The player traps when it is not the last raiser
                                                            // and is either already bluffing, or has few players
                                                            // and neither random veto fires. The draws
                                                            // short-circuit: none is made when bluffing is set
                                                            // or fewPlayers is false. The second draw is made
                                                            // only when the first test does not hold.
                                                            if (!Player.isLastRaiser() && (player.bluffing || fewPlayers
                                                                    && !(GLLib.randomInt(0, 100) < 100 - player.odds && player.odds < 35
                                                                    || GLLib.randomInt(0, 100) > player.bluffPct))) {
                                                                player.bluffing = true;
                                                                player.trap();
                                                                break;
                                                            }
                                                            player.decideByOuts(outs, unseenCards);
                                                            break;
                                                        }
                                                        if (player.isFacing()) {
                                                            if (player.isBetter()) {
                                                                int betStreet;
                                                                switch (activeCount) {
                                                                    case 0:
                                                                        betStreet = 2;
                                                                        break;
                                                                    case 3:
                                                                        betStreet = 3;
                                                                        break;
                                                                    case 4:
                                                                        betStreet = 4;
                                                                        break;
                                                                    case 5:
                                                                        betStreet = 5;
                                                                        break;
                                                                    default:
                                                                        betStreet = -1;
                                                                        break;
                                                                }
                                                                if (betStreet == 3 && countActivePlayers() <= 3) {
                                                                    int chance = player.odds * bluffLimit / 100;
                                                                    player.applyChoice(2, chance, 7, 100 - chance);
                                                                    break;
                                                                }
                                                            }
                                                            // Here the player is facing without the street-3
                                                            // option. A player not already bluffing checks
                                                            // unless it has 4 or fewer outs, nobody folded, few
                                                            // players remain and canBluff() holds. Only then
                                                            // does it start a bluff with openLimp().
                                                            if (!player.bluffing && (outs > 4 || !nobodyFolded || !fewPlayers || !player.canBluff())) {
                                                                player.check();
                                                                break;
                                                            }
                                                            player.bluffing = true;
                                                            player.openLimp();
                                                            break;
                                                        }
                                                        // Here the player is not facing. Unless it is
                                                        // bluffing or every bluff condition holds (nobody
                                                        // folded, depth at most 10, few players,
                                                        // canBluff()), it plays by outs. With 8 or more outs
                                                        // it uses decideByOuts, with 1 to 7 and depth at
                                                        // most 5 it uses the callPct split, and otherwise it
                                                        // uses checkFold().
                                                        if (!player.bluffing && (!nobodyFolded || player.getDepth() > 10 || !fewPlayers || !player.canBluff())) {
                                                            if (outs >= 8) {
                                                                player.decideByOuts(outs, unseenCards);
                                                                break;
                                                            }
                                                            if (outs > 0 && player.getDepth() <= 5) {
                                                                player.applyChoice(7, player.callPct, 6, 100 - player.callPct);
                                                                break;
                                                            }
                                                            player.checkFold();
                                                            break;
                                                        }
                                                        player.bluffing = true;
                                                        player.trap();
                                                        break;
                                                    case 2:
                                                    case 3:
                                                        {
                                                            boolean strongBoard;
                                                            if (boardStrength == 3) {
                                                                strongBoard = true;
                                                            } else {
                                                                strongBoard = false;
                                                            }
                                                            // && binds tighter than ||. So strongBoard is
                                                            // dropped for strength 2 with pairRank below 5. It
                                                            // is also dropped for strength 3 with pairRank 1, or
                                                            // with pairRank below 5 at pairPosition 1.
                                                            if (player.strength == 2 && player.pairRank < 5 || player.strength == 3
                                                                    && (player.pairRank == 1 || player.pairRank < 5 && player.pairPosition == 1)) {
                                                                strongBoard = false;
                                                            }
                                                            if (!straightThreat && !flushThreat) {
                                                                if (multiWay) {
                                                                    if (manyFolded) {
                                                                        if (player.isFacing()) {
                                                                            if (player.isBetter()) {
                                                                                int betStreet;
                                                                                switch (activeCount) {
                                                                                    case 0:
                                                                                        betStreet = 2;
                                                                                        break;
                                                                                    case 3:
                                                                                        betStreet = 3;
                                                                                        break;
                                                                                    case 4:
                                                                                        betStreet = 4;
                                                                                        break;
                                                                                    case 5:
                                                                                        betStreet = 5;
                                                                                        break;
                                                                                    default:
                                                                                        betStreet = -1;
                                                                                        break;
                                                                                }
                                                                                if (betStreet == 3 && countActivePlayers() <= 3) {
                                                                                    int chance = player.odds * bluffLimit / 100;
                                                                                    player.applyChoice(2, chance, 7, 100 - chance);
                                                                                    break;
                                                                                }
                                                                            }
                                                                            if (outs >= 8) {
                                                                                player.applyChoice(3, 75, 1, 25);
                                                                                break;
                                                                            }
                                                                            if (strongBoard) {
                                                                                player.minRaise();
                                                                                break;
                                                                            }
                                                                            player.check();
                                                                            break;
                                                                        }
                                                                        if (raiseRound == 1) {
                                                                            if (player.strongPct >= 50 && player.getDepth() <= 10) {
                                                                                player.applyChoice(4, player.strongPct, 7, 100 - player.strongPct);
                                                                                break;
                                                                            }
                                                                            if (player.getDepth() <= 15) {
                                                                                player.applyChoice(7, player.callPct, 6, 100 - player.callPct);
                                                                                break;
                                                                            }
                                                                            player.decideByOuts(outs, unseenCards);
                                                                            break;
                                                                        }
                                                                        player.decideByOuts(outs, unseenCards);
                                                                        break;
                                                                    }
                                                                    if (player.isFacing()) {
                                                                        if (player.isBetter()) {
                                                                            int betStreet;
                                                                            switch (activeCount) {
                                                                                case 0:
                                                                                    betStreet = 2;
                                                                                    break;
                                                                                case 3:
                                                                                    betStreet = 3;
                                                                                    break;
                                                                                case 4:
                                                                                    betStreet = 4;
                                                                                    break;
                                                                                case 5:
                                                                                    betStreet = 5;
                                                                                    break;
                                                                                default:
                                                                                    betStreet = -1;
                                                                                    break;
                                                                            }
                                                                            if (betStreet == 3 && countActivePlayers() <= 3) {
                                                                                int chance = player.odds * bluffLimit / 100;
                                                                                player.applyChoice(2, chance, 7, 100 - chance);
                                                                                break;
                                                                            }
                                                                        }
                                                                        if (outs >= 8) {
                                                                            player.applyChoice(1, player.strongPct, 7, 100 - player.strongPct);
                                                                            break;
                                                                        }
                                                                        player.applyChoice(0, player.strongPct, 7, 100 - player.strongPct);
                                                                        break;
                                                                    }
                                                                    player.decideByOuts(outs, unseenCards);
                                                                    break;
                                                                }
                                                                if (nobodyFolded && raiseRound == 1 && strongBoard) {
                                                                    player.trap();
                                                                    break;
                                                                }
                                                                if (player.isFacing()) {
                                                                    if (player.isBetter()) {
                                                                        int betStreet;
                                                                        switch (activeCount) {
                                                                            case 0:
                                                                                betStreet = 2;
                                                                                break;
                                                                            case 3:
                                                                                betStreet = 3;
                                                                                break;
                                                                            case 4:
                                                                                betStreet = 4;
                                                                                break;
                                                                            case 5:
                                                                                betStreet = 5;
                                                                                break;
                                                                            default:
                                                                                betStreet = -1;
                                                                                break;
                                                                        }
                                                                        if (betStreet == 3) {
                                                                            int chance = player.odds * bluffLimit / 100;
                                                                            player.applyChoice(2, chance, 7, 100 - chance);
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (outs >= 8 && !nobodyFolded) {
                                                                        player.applyChoice(3, player.strongPct, 7, 100 - player.strongPct);
                                                                        break;
                                                                    }
                                                                    if (strongBoard) {
                                                                        player.applyChoice(1, player.strongPct, 7, 100 - player.strongPct);
                                                                        break;
                                                                    }
                                                                    int chance = player.strongPct * player.odds / 100;
                                                                    player.applyChoice(0, chance, 7, 100 - chance);
                                                                    break;
                                                                }
                                                                if (outs >= 8) {
                                                                    player.decideByOuts(outs, unseenCards);
                                                                    break;
                                                                }
                                                                player.checkFold();
                                                                break;
                                                            }
                                                            if (player.isFacing()) {
                                                                if (!strongBoard && !player.isBetter() && player.getNextPlayer() != null && manyFolded) {
                                                                    player.check();
                                                                    break;
                                                                }
                                                                if (!multiWay && (strongBoard || nobodyFolded)) {
                                                                    int potOdds = player.potOdds;
                                                                    // potOdds is bucketed: 6 or less is 0, above 16 is
                                                                    // 2, and anything between is 1. Only bucket 0 takes
                                                                    // the strongPct split.
                                                                    if ((potOdds <= 6 ? 0 : potOdds > 16 ? 2 : 1) == 0) {
                                                                        player.applyChoice(1, player.strongPct, 7, 100 - player.strongPct);
                                                                        break;
                                                                    }
                                                                    player.applyChoice(7, player.odds, 0, 100 - player.odds);
                                                                    break;
                                                                }
                                                                if (player.isBetter() && strongBoard) {
                                                                    player.applyChoice(1, player.strongPct, 7, 100 - player.strongPct);
                                                                    break;
                                                                }
                                                                if (multiWay) {
                                                                    player.applyChoice(0, player.strongPct, 7, 100 - player.strongPct);
                                                                    break;
                                                                }
                                                                int chance = player.strongPct * player.odds / 100;
                                                                // The chance is halved when someone has folded and
                                                                // another player is the aggressor. For example,
                                                                // strongPct 80 and odds 50 give 40, which halves to
                                                                // 20.
                                                                if (!nobodyFolded && player.getAggressor() != player) {
                                                                    chance /= 2;
                                                                }
                                                                player.applyChoice(0, chance, 7, 100 - chance);
                                                                break;
                                                            }
                                                            if (nobodyFolded) {
                                                                if (!multiWay && raiseRound == 1 && strongBoard) {
                                                                    player.trap();
                                                                    break;
                                                                }
                                                                if (handRank <= boardRank) {
                                                                    if (!multiWay && raiseRound == 1 && player.getAggressor() == player) {
                                                                        int chance = player.strongPct * player.odds / 100;
                                                                        player.applyChoice(4, chance, 7, 100 - chance);
                                                                        break;
                                                                    }
                                                                    if (outs < 8 && (strongBoard || player.getDepth() <= 10)) {
                                                                        player.applyChoice(7, player.callPct, 6, 100 - player.callPct);
                                                                        break;
                                                                    }
                                                                    player.decideByOuts(outs, unseenCards);
                                                                    break;
                                                                }
                                                                if (!multiWay && raiseRound == 1 && player.strongPct >= 50) {
                                                                    int betStreet;
                                                                    switch (activeCount) {
                                                                        case 0:
                                                                            betStreet = 2;
                                                                            break;
                                                                        case 3:
                                                                            betStreet = 3;
                                                                            break;
                                                                        case 4:
                                                                            betStreet = 4;
                                                                            break;
                                                                        case 5:
                                                                            betStreet = 5;
                                                                            break;
                                                                        default:
                                                                            betStreet = -1;
                                                                            break;
                                                                    }
                                                                    if (betStreet == 3 && player.getDepth() <= 10) {
                                                                        player.trap();
                                                                        break;
                                                                    }
                                                                }
                                                                player.checkFold();
                                                                break;
                                                            }
                                                            if (!manyFolded) {
                                                                if (strongBoard) {
                                                                    if (player.getDepth() <= 10) {
                                                                        player.applyChoice(4, player.strongPct, 7, 100 - player.strongPct);
                                                                        break;
                                                                    }
                                                                    if (player.getDepth() <= 20) {
                                                                        player.applyChoice(7, player.callPct, 6, 100 - player.callPct);
                                                                        break;
                                                                    }
                                                                    player.checkFold();
                                                                    break;
                                                                }
                                                                if (player.hasDraw() && player.getDepth() <= 10) {
                                                                    player.applyChoice(7, player.callPct, 6, 100 - player.callPct);
                                                                    break;
                                                                }
                                                                player.checkFold();
                                                                break;
                                                            }
                                                            if (strongBoard) {
                                                                if (player.getDepth() <= 15) {
                                                                    player.check();
                                                                    break;
                                                                }
                                                                player.checkFold();
                                                                break;
                                                            }
                                                            if (player.hasDraw() && player.getDepth() <= 10) {
                                                                player.applyChoice(7, player.callPct, 6, 100 - player.callPct);
                                                                break;
                                                            }
                                                            player.decideByOuts(outs, unseenCards);
                                                            break;
                                                        }
                                                    case 4:
                                                        if (player.isFacing()) {
                                                            if (!straightThreat && !flushThreat) {
                                                                if (manyFolded && player.isBetter()) {
                                                                    player.applyChoice(0, 33, 1, 67);
                                                                    break;
                                                                }
                                                                if (countActivePlayers() <= 3 && (player.bluffing || player.isStrong())) {
                                                                    player.slowPlaying = true;
                                                                    player.check();
                                                                    break;
                                                                }
                                                                player.applyChoice(0, 75, 1, 25);
                                                                break;
                                                            }
                                                            if (manyFolded) {
                                                                if (countActivePlayers() > 3) {
                                                                    if (player.strength >= 4 && !straightThreat && !flushThreat
                                                                            && (player.bluffing || player.isStrong())) {
                                                                        player.slowPlaying = true;
                                                                        player.check();
                                                                        break;
                                                                    }
                                                                    player.applyChoice(0, player.odds, 7, 100 - player.odds);
                                                                    break;
                                                                }
                                                                int betStreet;
                                                                switch (activeCount) {
                                                                    case 0:
                                                                        betStreet = 2;
                                                                        break;
                                                                    case 3:
                                                                        betStreet = 3;
                                                                        break;
                                                                    case 4:
                                                                        betStreet = 4;
                                                                        break;
                                                                    case 5:
                                                                        betStreet = 5;
                                                                        break;
                                                                    default:
                                                                        betStreet = -1;
                                                                        break;
                                                                }
                                                                if (betStreet == 3) {
                                                                    if (player.isBetter() && !player.hasTopHand()) {
                                                                        int chance = player.strongPct * player.odds / 100;
                                                                        player.applyChoice(4, chance, 7, 100 - chance);
                                                                        break;
                                                                    }
                                                                    player.slowPlaying = true;
                                                                    player.check();
                                                                    break;
                                                                }
                                                                if (!player.bluffing && !player.isStrong()) {
                                                                    player.applyChoice(1, player.odds, 7, 100 - player.odds);
                                                                    break;
                                                                }
                                                                player.slowPlaying = true;
                                                                player.minRaise();
                                                                break;
                                                            }
                                                            if (countActivePlayers() <= 3 && player.strength >= 4 && !straightThreat && !flushThreat
                                                                    && (player.bluffing || player.isStrong())) {
                                                                player.slowPlaying = true;
                                                                player.check();
                                                                break;
                                                            }
                                                            player.applyChoice(0, 80, 1, 20);
                                                            break;
                                                        }
                                                        if (!player.hasInitiative()) {
                                                            if (player.strength >= 4 && (!multiWay || !straightThreat && !flushThreat)
                                                                    && (player.bluffing || player.isStrong())) {
                                                                player.slowPlaying = true;
                                                                player.check();
                                                                break;
                                                            }
                                                            if (!multiWay && nobodyFolded) {
                                                                player.applyChoice(4, player.strongPct, 7, 100 - player.strongPct);
                                                                break;
                                                            }
                                                            int chance = player.odds * 70 / 100;
                                                            player.applyChoice(4, chance, 7, 100 - chance);
                                                            break;
                                                        }
                                                        if (raiseRound >= 2) {
                                                            if (!player.hasTopHand()) {
                                                                byte currentStrength = player.strength;
                                                                // highest hand category set in handFlags
                                                                int topBit = 10;
                                                                // This scans handFlags from bit 10 downward and
                                                                // stops at the highest set bit. It falls back to 0
                                                                // when none of bits 0 to 10 is set. For example,
                                                                // handFlags 0b100100 gives 5.
                                                                while (true) {
                                                                    if (topBit <= -1) {
                                                                        topBit = 0;
                                                                        break;
                                                                    }
                                                                    if ((handFlags & 1 << topBit) != 0) {
                                                                        break;
                                                                    }
                                                                    topBit--;
                                                                }
                                                                // This applies to a player without the top hand
                                                                // whose strength differs from that category. It
                                                                // takes the strongPct split when odds is 50 or more,
                                                                // and checks otherwise.
                                                                if (currentStrength != topBit) {
                                                                    if (player.odds >= 50) {
                                                                        player.applyChoice(4, player.strongPct, 7, 100 - player.strongPct);
                                                                        break;
                                                                    }
                                                                    player.check();
                                                                    break;
                                                                }
                                                            }
                                                            if (!multiWay && (player.bluffing || player.isStrong())) {
                                                                player.slowPlaying = true;
                                                                player.check();
                                                                break;
                                                            }
                                                            player.applyChoice(4, player.odds, 7, 100 - player.odds);
                                                            break;
                                                        }
                                                        if (!player.bluffing && !player.isStrong()) {
                                                            player.trap();
                                                            break;
                                                        }
                                                        player.slowPlaying = true;
                                                        player.check();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                        case 5:
                                            // Street 5 hands the turn to awaitAction() instead of
                                            // deciding here.
                                            player.awaitAction();
                                            break;
                                        default:
                                            break;
                                    }
                                    // The player is marked as acted on every street, including
                                    // ones where nothing was decided. This only happens when the
                                    // handKinds test let the player act.
                                    player.acted = true;
                                    player.actionsTaken++;
                                    // A human's action always clears the bonus before the state
                                    // switch can restart it.
                                    if (player.isHuman()) {
                                        bonusCounter = -1;
                                        bonusActive = false;
                                    }
                                    switch (player.state) {
                                        case 0:
                                        case 1:
                                            // balance grows by stake less the current bet.
                                            // prevStake, saved above, still holds the value from
                                            // before the decision.
                                            player.balance += player.stake - player.getBet();
                                            if (player.isHuman()) {
                                                int turnStreet;
                                                switch (activeCount) {
                                                    case 0:
                                                        turnStreet = 2;
                                                        break;
                                                    case 3:
                                                        turnStreet = 3;
                                                        break;
                                                    case 4:
                                                        turnStreet = 4;
                                                        break;
                                                    case 5:
                                                        turnStreet = 5;
                                                        break;
                                                    default:
                                                        turnStreet = -1;
                                                        break;
                                                }
                                                // The bonus starts only for a human on street 3 or
                                                // later in state 0 with strength 1. A computer
                                                // player in state 0 ends it.
                                                if (turnStreet >= 3 && player.state == 0 && player.strength == 1) {
                                                    bonusActive = true;
                                                    bonusCounter = 0;
                                                }
                                            } else if (player.state == 0) {
                                                bonusActive = false;
                                            }
                                            player.setAmount(player.stake);
                                            player.endAction();
                                            break;
                                        case 2:
                                            player.balance += player.stake - player.getBet();
                                            // The player stays in with stepRound() only while
                                            // chipsLeft exceeds stack plus bet; otherwise it sits
                                            // out.
                                            if (chipsLeft > player.getStack() + player.getBet()) {
                                                player.stepRound();
                                                break;
                                            }
                                            player.sitOut();
                                            break;
                                        case 3:
                                            player.sitOut();
                                            break;
                                        case 4:
                                            player.stake = 0;
                                            player.strength = 0;
                                            // This counts state-4 turns while a bonus run is
                                            // active.
                                            if (bonusActive) {
                                                bonusCounter++;
                                            }
                                            player.endTurn();
                                            break;
                                        case 5:
                                            // pendingStake goes into both stake and balance, and
                                            // one more raise round is counted.
                                            player.stake = player.pendingStake;
                                            player.balance += player.pendingStake;
                                            raiseRound++;
                                            player.stepRound();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // This is set for every computer turn that gets past the wait,
                                // whatever was decided.
                                nextPhase = 3;
                            }
                        }
                        // This is checked on every frame of phase 2, including human turns.
                        if (shouldEndTurn()) {
                            toggleItem(11);
                            nextPhase = 3;
                            break;
                        }
                        if (!isInputLocked() && isRecordMatch(14)) {
                            showPrompt();
                            break;
                        }
                        // Skipping during a computer turn sets autoPlay2, so later computer turns
                        // skip their delay until the next human turn clears it.
                        if (!activeList.isHuman() && isSkipPressed()) {
                            autoPlay2 = true;
                            TileScene.setItemFlag(9, 13, false);
                        }
                        break;
                    case 3:
                        // A hand left with a single player goes straight to phase 7 after the bets
                        // are collected.
                        if (countPlayersInHand(false) == 1) {
                            collectBets();
                            nextPhase = 7;
                            break;
                        }
                        // Seats are walked from activeList with step 3 in hard mode and 1
                        // otherwise. The walk stops at a player who is done, whose last bet
                        // exceeds its bet, or whose stack is empty; anyone else skips the turn.
                        while ((activeList = findNextPlayer(activeList, isHardMode() ? 3 : 1)) != null) {
                            activeList.prepareTurn();
                            if (activeList.isDone() || activeList.getLastBet() != 0 && activeList.getLastBet() > activeList.getBet()
                                    || activeList.getStack() <= 0) {
                                break;
                            }
                            activeList.skipTurn();
                        }
                        // The player found by the walk acts if it is not done, or if its bet
                        // differs from chipsLeft while its last bet is higher. A null result, or
                        // neither case, ends the betting round in phase 4.
                        if (activeList != null && (!activeList.isDone()
                                || activeList.getBet() != chipsLeft && activeList.getLastBet() > activeList.getBet())) {
                            if (activeList.isHuman()) {
                                // The turn sound is skipped only when the human is currentSlot
                                // with a negative turnMark.
                                if (activeList != currentSlot || activeList.turnMark >= 0) {
                                    if (saveData[4] == 0 && !autoPlay2 && !hasSprite(sprites[2], -1)) {
                                        scheduleEvent(16, 400L, 1, currentScreen, true);
                                    } else if (!isPlaying() && soundEnabled) {
                                        startChannel(16, 1, 0);
                                    }
                                }
                                autoPlay2 = false;
                                if (saveData[1] != 0) {
                                    GLLib.vibrate(300);
                                }
                            }
                            // Each turn gets a fresh computer delay from randomInt(1000, 3000),
                            // which phase 2 compares against.
                            autoDelay = GLLib.randomInt(1000, 3000);
                            drawHud(activeList);
                            nextPhase = 2;
                            break;
                        }
                        nextPhase = 4;
                        break;
                    case 4:
                        // Pending bets are collected once. chipsLeft then goes to 0 and gainedExp
                        // back to getStageDoubled().
                        if (chipsLeft > 0) {
                            collectBets();
                            chipsLeft = 0;
                            gainedExp = getStageDoubled();
                        }
                        // Another board card is dealt while two or more players remain and
                        // activeCount is not 5; otherwise the hand goes to phase 7.
                        if (countPlayersInHand(false) >= 2 && activeCount != 5) {
                            nextPhase = 5;
                            break;
                        }
                        nextPhase = 7;
                        break;
                    case 5:
                        if (!hasSprite(sprites[7], -1)) {
                            // Board cards come off the end of deckCards, like the hole cards.
                            // While activeCount is below 3, three cards are taken at once; after
                            // that, one per street.
                            recordMarker(deckCards[--cardsRemaining]);
                            if (activeCount < 3) {
                                recordMarker(deckCards[--cardsRemaining]);
                                recordMarker(deckCards[--cardsRemaining]);
                            }
                            Card[] board = betSlots;
                            int boardStreet;
                            switch (activeCount) {
                                case 0:
                                    boardStreet = 2;
                                    break;
                                case 3:
                                    boardStreet = 3;
                                    break;
                                case 4:
                                    boardStreet = 4;
                                    break;
                                case 5:
                                    boardStreet = 5;
                                    break;
                                default:
                                    boardStreet = -1;
                                    break;
                            }
                            analyseBoard(board, boardStreet);
                            raiseRound = 0;
                            consecutiveRaises = 0;
                            callRound = 0;
                            // Every acted flag is cleared before any handlePlayer call runs, so
                            // none of those calls sees a flag left from the previous street.
                            for (int p = 0; p < playerCount; p++) {
                                if (!players[p].isSittingOut()) {
                                    players[p].acted = false;
                                    players[p].actionsTaken = 0;
                                }
                            }
                            for (int p = 0; p < playerCount; p++) {
                                if (!players[p].isSittingOut()) {
                                    players[p].resetRound();
                                    handlePlayer(players[p]);
                                }
                            }
                            // With fewer than two players able to act, every player still in is
                            // set to show down.
                            if (countPlayersInHand(true) < 2) {
                                for (int p = 0; p < playerCount; p++) {
                                    if (!players[p].isSittingOut()) {
                                        players[p].setShowdown(true);
                                    }
                                }
                            }
                            nextPhase = 6;
                        }
                        break;
                    case 6:
                        // After finishDeal() returns true, betting restarts from currentSlot.
                        if (finishDeal()) {
                            nextPhase = 3;
                            activeList = currentSlot;
                        }
                        break;
                    case 7:
                        if (!hasSprite(sprites[7], -1)) {
                            runTurn();
                        }
                        break;
                    case 8:
                        // This works like phase 13 but also waits while busy, and it unpauses
                        // timer 1 before the cooldown check.
                        if (!hasSprite(sprites[12], 1) && !busy) {
                            boolean blocked;
                            if (hasAnySelection()) {
                                if (firstRun2) {
                                    clearSelection();
                                }
                                blocked = true;
                            } else {
                                blocked = isRecordMatch(73);
                            }
                            if (!blocked && !isBusy2()) {
                                TileScene.setTextId(9, 13, 1038);
                                TileScene.setItemFlag(9, 13, true);
                                timerPaused[1] = false;
                                if (!isCooldownDone(1) && !isSkipPressed()) {
                                    break;
                                }
                                TileScene.setItemFlag(9, 13, false);
                                timers[1] = 0L;
                                // Only gameMode2 1 with at most four players and bonusTier above 1
                                // branches to phase 12, and connectStep is set at once.
                                if (gameMode2 == 1 && playerCount <= 4 && bonusTier > 1) {
                                    nextPhase = 12;
                                    if (connectStep != nextPhase) {
                                        connectStep = nextPhase;
                                    }
                                    // dealCount is 4 when the draw is below 80 and 3 otherwise,
                                    // and the dialog shows that number.
                                    dealCount = GLLib.randomInt(0, 100) < 80 ? 4 : 3;
                                    openDialog(formatWithArg(GLLib.getString(1073), String.valueOf(dealCount)), false, currentScreen, false, true, true, 4);
                                    deadCount = 0;
                                    updateButtonStates();
                                    break;
                                }
                                nextPhase = 0;
                            }
                        }
                        break;
                    case 9:
                    case 10:
                        updateResults();
                        break;
                    case 12:
                        resetTournament();
                        dataA = 0;
                        // dataB is read from saveData as a signed byte.
                        dataB = saveData[551];
                        comboTurns = 0;
                        buyConfirmed = false;
                        buyStep = 0;
                        cardCount = playerCount;
                        startTournamentRound();
                        nextPhase = 0;
                        break;
                    case 13:
                        if (!hasSprite(sprites[12], 1)) {
                            boolean blocked;
                            if (hasAnySelection()) {
                                if (firstRun2) {
                                    clearSelection();
                                }
                                blocked = true;
                            } else {
                                blocked = isRecordMatch(73);
                            }
                            if (!blocked && !isBusy2()) {
                                TileScene.setTextId(9, 13, 1038);
                                TileScene.setItemFlag(9, 13, true);
                                // This uses the same gate as phase 8 but leads to state 26 instead
                                // of a new hand.
                                if (!isCooldownDone(1) && !isSkipPressed()) {
                                    break;
                                }
                                timers[1] = 0L;
                                TileScene.setItemFlag(9, 13, false);
                                lastScreen = currentScreen;
                                nextState = 26;
                                transitionReady = true;
                                transitionPending = true;
                                pendingRedraw = true;
                                nextPhase = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                processSelections();
                if (isCurrentScreen(13) && !busy) {
                    toggleMessageLog();
                }
                // A state value of 48 on item 9 sends the scene to state 51 once this frame's
                // phase work is done.
                if (getStateValue(9) == 48) {
                    lastScreen = currentScreen;
                    nextState = 51;
                    transitionReady = true;
                    transitionPending = true;
                    pendingRedraw = true;
                    if (soundEnabled) {
                        openMenu(29);
                    }
                }
                // Phases write nextPhase, and it is copied here at the end of the frame, so a new
                // phase runs on the next frame. Breaking out of the outer switch, as the item-62
                // exit does, skips this copy.
                if (connectStep != nextPhase) {
                    connectStep = nextPhase;
                }
                TileScene.notifySlots(8, frameDelta);
                break;
            case 3:
                drawItems();
                // The drawing order sets the layering: items first, then players, then dead units,
                // with the counter on top.
                for (int p = 0; p < playerCount; p++) {
                    players[p].drawAt(GLLib.graphics);
                }
                for (int p = 0; p < deadCount; p++) {
                    deadUnits[p].drawAt(GLLib.graphics);
                }
                drawCounter();
                break;
            default:
                break;
        }
    }
}
