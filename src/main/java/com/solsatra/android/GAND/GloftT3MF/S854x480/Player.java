/*
 * Models one poker seat: its chips, bet, hole cards and the computer opponent's decision state.
 * The constructor binds the seat to BoardScreen and loads the name and, for computer seats, a
 * profile row from cardWork. Cards arrive through addCard and addHoleCard, which fill both the
 * display bytes and per-suit rank masks. startTurn sets the action codes and, after the flop,
 * scores the hand against every unseen opponent pair; analyseHand then looks for draws. decideBet
 * and decideCall choose a sizing helper that writes nextAction and raiseTarget. goAllIn,
 * settleToChipsLeft and commitChips move chips and update shared BoardScreen counters (chipsLeft,
 * raiseRound, callRound, consecutiveRaises); reset clears the per-hand state between hands.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Graphics;

public final class Player {
    /**
     * Set by fold, skipTurn, settleToChipsLeft and goAllIn. Cleared by reset, and by another
     * seat's goAllIn while this seat has not folded. countLivePlayers counts only seats where it
     * is still false.
     */
    public boolean            acted;
    
    /**
     * Three codes written by startTurn. Slot 0 is 0 when canCallSafely holds, else 7. Slot 1 is 3
     * when the bet is already matched, 2 when a raise is possible, else 7. Slot 2 is 4. reset
     * fills all three with 7, and a 7 in slot 0 makes setRaiseTarget fall back to callOrCheck.
     */
    public byte[]             actionCodes;
    
    /**
     * Picks the message and sound in showMessage: 0 raise, 5 opening bet, 1 call, 2 check, 3 fold,
     * 4 out of chips. resetTurn stores 6, which matches no case, so nothing is posted for it.
     */
    public int                actionState;
    
    /**
     * Percentage read from the cardWork profile row. It scales the call bonus in decideCall, the
     * bet chances in decideBet and the bluff gates, and 50 is the cut point in computeMask.
     */
    public int                aggression;
    
    /**
     * callOrCheck copies this into raiseTarget before its all-in clamps.
     */
    public int                baseBet;
    
    /**
     * callOrCheck copies it into nextAction. setRaiseTarget reads it to choose between nextAction
     * 0 (when it is 2) and 1.
     */
    public byte               baseAction;
    
    /**
     * Five-entry record filled by BoardScreen.evaluateHand with bestB. reset sets every entry to
     * -1. analyseHand checks entries 0 to 3 with containsCard, and startTurn compares opponent
     * records against it.
     */
    private int[]             bestA;
    
    private int[]             bestB;
    
    /**
     * Carries a bluffing line across calls to decideBet, so a seat that started a bluff keeps
     * betting until mayBluff turns false.
     */
    public boolean            bluffing;
    
    /**
     * Chips this seat has in front of it on the current street. setBet lifts BoardScreen.chipsLeft
     * to any larger value, and the cost to call is chipsLeft minus this.
     */
    public int                bet;
    
    public String             betText;
    
    public String             bonusText;
    
    /**
     * Raw card bytes as given to addCard: rank in the low four bits, suit in bits 4 and 5, or -1
     * for a hidden card. drawPlayer draws from them.
     */
    public byte[]             cardBytes = new byte[2];
    
    /**
     * Index of the next free slot in cardBytes. It is also the number of cards a remote seat shows
     * and the count setShowCards copies.
     */
    int                       cardCount = 0;
    
    /**
     * Twenty-four flags, created only in hard mode. For the local seat they are loaded through
     * readFlagBits.
     */
    boolean[]                 cardsSeen;
    
    public CardSlot[]         holeCards;
    
    /**
     * showMessage sets this to 3 each time it posts.
     */
    public int                displayTicks;
    
    /**
     * Table position. drawPlayer and announceResult add it to the base item numbers 14, 23 and 32
     * to find this seat's layout slots.
     */
    public int                seat;
    
    /**
     * Counts addHoleCard calls. It can grow past the two hole slots: later cards still set bits in
     * suitMasks but are not stored in holeCards.
     */
    private byte              slotCount;
    
    /**
     * The constructor's second argument, where -1 marks the local seat. displayName shows "BOT"
     * for a local seat whose kind is not -1.
     */
    private int               kind;

    /**
     * Running total of addWinnings for the hand; reset zeroes it.
     */
    public int                extraWon;
    
    /**
     * Equity score from 0 to 1000 computed in startTurn.
     */
    private int               handScore;
    
    /**
     * Draw score from analyseHand: four points per straight out and nine per four-card suit, less
     * the out count when a flush draw and a straight draw occur together.
     */
    public int                handPoints;
    
    /**
     * Copy of handScore that getHandTier reads, with cut points at 350, 500, 750 and 900. reset
     * and startTurn zero it, so it stays 0 before the flop.
     */
    private int               handStrength;
    
    /**
     * Hand category from evaluateHand. It indexes HandNames.names and is compared with opponents'
     * classes in startTurn; analyseHand checks slots 0 and 1 of the record for classes 2 and 3.
     */
    public byte               handClass;
    
    public int                flagS;
    
    public int                flagT;
    
    public int                flagU;
    
    public int                flagV;
    
    public int                flagW;
    
    public int                flagY2;
    
    public boolean            flagZ;
    
    /**
     * decideBet clears it on every call.
     */
    public boolean            slowPlaying;
    
    public String             chipsText;
    
    /**
     * Amount placed by the last commitChips. In the call-cost expressions, lastBetX + (chipsLeft -
     * bet) - lastBetX cancels to chipsLeft - bet.
     */
    public int                lastBetX;
    
    /**
     * Chips added by the last settleToChipsLeft; the call message shows it.
     */
    private int               lastDelta;
    
    public String             name;

    /**
     * Value from BoardScreen.getStackedHeight, taken at the start of each turn; canCallSafely
     * compares it with chipsLeft and targetBet.
     */
    int                       limit;
    
    /**
     * True when the name drawn with sheet item (8, 4) is wider than item (8, 3); see setName.
     */
    public boolean            spriteFlag;
    
    /**
     * When true, drawPlayer places and renders the shared highlightAnim on this seat.
     */
    public boolean            highlighted;
    
    /**
     * One bitmask per suit with bit r set for each card of rank r passed to addHoleCard. startTurn
     * evaluates it as the seat's full set of cards and removes the hole cards to leave the rest.
     */
    private int[]             suitMasks;
    
    public int                nameCode;
    
    public int                unusedX;
    
    /**
     * Tested by the isPhase helpers. Hard mode sets it to 0 at construction, and announceResult
     * checks phase 3 on the other seats.
     */
    public int                phase;
    
    /**
     * analyseHand sets it to 1 when both cards of record slots 0 and 1 pass containsCard,
     * otherwise to rankCode of slot 0; 0 means it was not evaluated.
     */
    public int                preflopA;
    
    /**
     * Same as preflopA, but for record slots 2 and 3 and only for handClass 3.
     */
    public int                preflopB;
    
    /**
     * analyseHand sets this when exactly one rank completes a straight.
     */
    private boolean           drawOne;
    
    /**
     * analyseHand sets this when exactly two ranks complete a straight.
     */
    private boolean           drawTwo;
    
    /**
     * analyseHand sets this when some suit holds exactly four cards across the board and the hole
     * cards.
     */
    private boolean           flushDraw;
    
    /**
     * Action chosen for this seat: 4 from foldAction, 5 for all-in, 0 or 1 from setRaiseTarget, 2
     * or 3 from startTurn, baseAction from callOrCheck, and 7 after reset.
     */
    public byte               nextAction;
    
    public String             nameText;
    
    /**
     * Shared by every seat; drawPlayer moves it to the highlighted seat before each render.
     */
    public static SoundChannels highlightAnim;
    
    /**
     * Indexed by [playerCount - 2][seat index]; getPositionFactor reads it.
     */
    public static int[][]      positionTable;
    
    /**
     * Amount this seat won in the hand. announceResult picks its message tier from it, and
     * getWinnings returns 0 for a folded seat.
     */
    int                       prize;
    
    public static int[]        actionChances;
    
    public static byte[]       startingHandTable;
    
    /**
     * Non-zero once a probe has been recorded; reset zeroes it, and hasProbed tests it.
     */
    public int                probes;
    
    /**
     * Guard that makes announceResult run only once until reset clears it.
     */
    boolean                    announced;
    
    public static int handRowsStart;
    
    public static int actionBlocksStart;
    
    public static int betSizesStart;
    
    int                        extraLimit;
    
    /**
     * Count of showMessage calls since resetTurn; hasUpdates tests it.
     */
    int                        updates;
    
    boolean                    isLocal;
    
    boolean                    folded;
    
    /**
     * Number of cards drawn face up. setShowCards sets it to cardCount or 0, and isRevealed tests
     * it.
     */
    int                        pendingCount = 0;
    
    int                        visibleCount = 0;
    
    int                        unusedR;
    
    int                        dealtCards = 0;
    
    /**
     * Total bet the chosen action aims for. The sizing helpers set it and setRaiseTarget and
     * callOrCheck clamp it; foldAction sets it to 0.
     */
    public int                 raiseTarget;
    
    /**
     * Weights for opponent holdings. startTurn reads [higher][lower] rank for suited pairs and
     * [lower][higher] for offsuit pairs, so the two halves of the table hold the two kinds and the
     * diagonal holds pocket pairs.
     */
    public static int[][]      handValues;
    
    /**
     * Per-street counters, indexed 2 to 5 by board size, that goAllIn increments; reset zeroes
     * them.
     */
    private int[]              raiseCounts;
    
    /**
     * Per-street flags indexed like raiseCounts. goAllIn sets this seat's flag and clears every
     * other seat's flag for the same street, so at most one seat holds it after a raise.
     */
    private boolean[]          roundReached;
    
    public String              startText;
    
    /**
     * Chips behind, not counting bet. checkBust and commitChips mark the seat eliminated when it
     * reaches 0.
     */
    public int                 stack;
    
    /**
     * Profile percentages from cardWork. getBucketThreshold uses startPct before the flop and pctA
     * afterwards; decideBet uses pctB as the bet chance.
     */
    public int                 startPct;
    
    public int                 startPctB;
    
    public int                 pctA;
    
    public int                 pctB;
    
    /**
     * Set with stack by setChipsValue and shifted with it by addChips. setRaiseTarget and
     * callOrCheck use it as the all-in cap.
     */
    public int                 startStack;
    
    /**
     * Total bet goAllIn will reach. startTurn seeds it with chipsLeft plus gainedExp, commitTarget
     * sets it to bet plus stack, and setRaiseTarget uses it as the lowest raise.
     */
    int                        targetBet;
    
    /**
     * Starts at 25000 minus the startTurn argument and is counted down by reduceThinkTime,
     * stopping at 0.
     */
    int                        thinkTime;
    
    /**
     * Percentage ceiling for the random rolls in shouldBluff and shouldContinue, read from the
     * profile row.
     */
    public int                 threshold;
    
    /**
     * Set when stack reaches 0 after chips move, and cleared by reset. isActive and the seat walks
     * skip such seats.
     */
    boolean                    eliminated;
    
    String                     unusedName;
    
    int                        lastStack;
    
    /**
     * Actions this seat has taken on the current street; the turn walk clears it each street.
     */
    int                        actionsTaken;
    
    /**
     * The stack against the pot on the flop, in big blinds; read on later streets.
     */
    int                        potOdds;
    
    int                        turnMark;
    
    /**
     * The highest side pot this seat paid into; only pots up to it can be won.
     */
    int                        turnIndex;
    
    /**
     * Reserve seats of the career table (mode 3).
     */
    boolean                    isReserve;
    
    /**
     * Cash mirror of saveData[535], the local player's money outside the table stack.
     */
    public int                 bankroll;
    
    public int                 level;
    
    public int                 wins;
    
    public int                 losses;
    
    public int                 rank;
    
    public int                 experience;
    
    /**
     * Server seat status; 2 is the seat to act.
     */
    public byte                status;
    
    public boolean             isDealer;
    
    public boolean             disconnected;
    
    public boolean             busy;
    
    public boolean             done;
    
    public boolean             isSkipped;
    
    public boolean             mucked;
    
    public int                 pot;
    
    public int                 bettingRound;
    
    public int                 betAmount;
    
    /**
     * Chips put in over the hand as the server or settleRound counts them.
     */
    public int                 totalBet;
    
    public int                 actionTimer;
    
    public int                 chatTimer;
    
    public int                 highlightTimer;
    
    public int                 nameTimer;
    
    public String              chatText;
    
    Object                     nameLabel;
    
    Object                     actionLabel;
    
    Object                     avatarFrame;
    
    Object                     stats;
    
    Object                     bestCards;
    
    /**
     * i is the seat index and j the kind, with -1 for the local player.
     */
    public Player( int i, int j ) {
        holeCards = new CardSlot[2];
        suitMasks = new int[4];
        bestA = new int[5];
        bestB = new int[5];
        actionCodes = new byte[3];
        raiseCounts = new int[6];
        roundReached = new boolean[6];
        seat = i;
        // The local seat also becomes BoardScreen.localPlayer, so only the last local Player built
        // stays registered there.
        this.isLocal = ( j == -1 );
        if ( this.isLocal ) {
            BoardScreen.localPlayer = this;
        }
        kind = j;
        if ( isLocal ) {
            // The local seat takes its name code from saveData[103] and its name from the string
            // stored at 104.
            nameCode = BoardScreen.saveData[103];
            setName( BoardScreen.readString( 104 ) );
        } else if ( BoardScreen.difficulty == 0 ) {
            // In difficulty 0, each remote seat draws a string key that has not been used yet and
            // takes its name from it.
            int nameKey = BoardScreen.pickUnusedShortCode();
            nameCode = BoardScreen.findShortByKey( nameKey );
            setName( GLLib.getString( nameKey ) );
        }
        // Hard mode replaces the texts with a single space and, for the local seat, loads
        // cardsSeen and reads the saved name again.
        if ( BoardScreen.isHardMode() ) {
            phase = 0;
            cardsSeen = new boolean[24];
            if ( isLocal ) {
                BoardScreen.readFlagBits( cardsSeen );
                setName( BoardScreen.readString( 104 ) );
            }
            startText = " ";
            bonusText = " ";
            nameText = " ";
        }
        // Computer seats outside hard mode read a six-entry profile row chosen by table size. For
        // example, with playerCount 4 the row starts at 18, so threshold comes from cardWork[23]
        // and aggression from cardWork[22].
        if ( isRemote() && !BoardScreen.isHardMode() ) {
            i = ( ( BoardScreen.playerCount - 1 ) * 6 );
            startPct = BoardScreen.cardWork[i];
            startPctB = BoardScreen.cardWork[i + 1];
            pctA = startPct;
            pctB = startPctB;
            threshold = BoardScreen.cardWork[i + 5];
            aggression = BoardScreen.cardWork[i + 4];
        }
    }
    
    /**
     * Rank 13 and suit 4 act as wildcards. The result is true when the ranks match or either card
     * has rank 13, and the suits match or either card has suit 4.
     */
    private static boolean sameHandGroup( CardSlot first,
            CardSlot second ) {
        int i = 0;
        if ( first.getRank() == 13 || second.getRank() == 13 ) {
            i = 1;
        }
        int j = 0;
        if ( first.getSuit() == 4 || second.getSuit() == 4 ) {
            j = 1;
        }
        int k = ( i != 0 ) ? 1 : ( ( first.getRank() == second.getRank() ) ? 1 : 0 );
        int l = ( j != 0 ) ? 1 : ( ( first.getSuit() == second.getSuit() ) ? 1 : 0 );
        return ( ( k != 0 ) && ( l != 0 ) );
    }
    
    static int combineBits( int i, int j ) {
        return ( i | j );
    }
    
    /**
     * In gameType 6 only the local seat plays, and only with sound enabled. Otherwise sound also
     * needs saveData[4] at 0, fastForward off, no sprite on piece 2 and nothing already playing.
     */
    private void startChannelIfReady( int i ) {
        if ( BoardScreen.gameType == 6 ) {
            if ( isLocal && BoardScreen.soundEnabled ) {
                BoardScreen.startChannel( i, 1, 0 );
            }
            return;
        }
        boolean muted = ( BoardScreen.saveData[4] != 0 );
        if ( ( !muted && !BoardScreen.fastForward )
                && ( !BoardScreen.hasSprite( BoardScreen.sprites[2], -1 ) )
                && !BoardScreen.isPlaying() && BoardScreen.soundEnabled ) {
            BoardScreen.startChannel( i, 1, 0 );
        }
    }
    
    /**
     * Rounds to the nearest multiple of getStage(), which must not be zero since it is the
     * divisor; an exact half rounds down. With a stage of 20, 130 gives 120 (remainder 10 is not
     * above 10) and 131 gives 140.
     */
    private static int roundBet( int i ) {
        int j = BoardScreen.getStage();
        int k = i / j;
        int l = i % j;
        int rounded = k * j;
        if ( l > ( j / 2 ) ) {
            return ( rounded + j );
        }
        return rounded;
    }
    
    /**
     * Places a rank against BoardScreen.highRank and lowRank: 2 below high, 3 equal to high, 4
     * below low, 5 equal to low, 6 otherwise.
     */
    private static byte rankCode( int i ) {
        if ( i < BoardScreen.highRank ) {
            return 2;
        }
        if ( i == BoardScreen.highRank ) {
            return 3;
        }
        if ( i < BoardScreen.lowRank ) {
            return 4;
        }
        if ( i == BoardScreen.lowRank ) {
            return 5;
        }
        return 6;
    }
    
    private boolean isRemote() {
        return kind != -1;
    }
    
    /**
     * True when any suit has at least two cards in BoardScreen.boardSuitCounts.
     */
    static boolean hasDoubleSuit() {
        for ( int i = 0; i < 4; i++ ) {
            if ( BoardScreen.boardSuitCounts[i] >= 2 ) {
                return true;
            }
        }
        return false;
    }
    
    static boolean getHasPairs() {
        return BoardScreen.hasPairs;
    }
    
    /**
     * Works only after the flop: activeCount 0 logs a warning and returns early. It rebuilds every
     * draw field from scratch, so it must run after startTurn has set handClass, bestA and bestB
     * for the same cards.
     */
    private void analyseHand() {
        int stage = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        if ( stage == 2 ) {
            GLLib.log( "WARNING!!! analyseHand is used PreFlop" );
            return;
        }
        // Cleared before the pair loop, so stale draws from the previous street cannot survive.
        handPoints = 0;
        flushDraw = false;
        drawOne = false;
        drawTwo = false;
        preflopA = 0;
        preflopB = 0;
        // Board cards come from BoardScreen.betSlots; only the first activeCount entries are read.
        CardSlot board[] = BoardScreen.betSlots;
        int boardMasks[] = new int[4];
        int count = BoardScreen.activeCount;
        // Rank bits are shifted up by one so that bit 0 can hold the ace as a low card
        for ( int k = 0; k < count; k++ ) {
            byte suit = board[k].getSuit();
            byte rank = board[k].getRank();
            boardMasks[suit] |= 1 << ( rank + 1 );
            if ( rank == 12 ) {
                boardMasks[suit] |= 1;
            }
        }
        
        // With two hole cards the loop runs once. With more cards each pair overwrites the draw
        // flags, and handPoints keeps adding up.
        for ( int first = 0; first < holeCards.length; first++ )
            for ( int second = first + 1; second < holeCards.length; second++ ) {
                int holeMasks[] = new int[4];
                byte suit = holeCards[first].getSuit();
                byte rank = holeCards[first].getRank();
                holeMasks[suit] |= 1 << ( rank + 1 );
                if ( rank == 12 ) {
                    holeMasks[suit] |= 1;
                }
                suit = holeCards[second].getSuit();
                rank = holeCards[second].getRank();
                holeMasks[suit] |= 1 << ( rank + 1 );
                if ( rank == 12 ) {
                    holeMasks[suit] |= 1;
                }
                // The suits are merged, so the straight scan sees the set of ranks present
                // regardless of suit.
                int boardBits = boardMasks[1] | boardMasks[2];
                boardBits |= boardMasks[0] | boardMasks[3];
                int holeBits = holeMasks[1] | holeMasks[2];
                holeBits |= holeMasks[0] | holeMasks[3];
                int lastMissing = -1;
                int outs = 0;
                // Count the distinct ranks that would complete a straight using at least one hole card
                for ( int shift = 9; shift > -1; shift-- ) {
                    // Window at shift covers mask bits shift to shift+4, that is ranks shift-1 to
                    // shift+3 with bit 0 as the low ace. The scan runs from the highest window
                    // down to the lowest.
                    int boardSpan = boardBits >> shift & 0x1f;
                    int holeSpan = holeBits >> shift & 0x1f;
                    // Windows where every hole bit is already on the board, including windows with
                    // no hole bits at all, cannot give this hand a draw and are skipped.
                    if ( ( boardSpan & holeSpan ) == holeSpan ) {
                        continue;
                    }
                    int combined = boardSpan | holeSpan;
                    // A full window means a made straight, so counting outs stops.
                    if ( combined == 31 ) {
                        break;
                    }
                    for ( int gapBit = 0; gapBit < 5; gapBit++ ) {
                        // gapMask is the window with only bit gapBit cleared. A match means exactly one
                        // rank is missing, since the full case has already left the loop. Bit 0
                        // stands for the ace, so shift + gapBit == 0 maps to rank 12; otherwise the
                        // missing rank is shift + gapBit - 1.
                        int gapMask = ~( 1 << gapBit ) & 0x1f;
                        if ( ( combined & gapMask ) == gapMask ) {
                            int missing;
                            if ( ( shift + gapBit ) == 0 ) {
                                missing = 12;
                            } else {
                                missing = ( shift + gapBit ) - 1;
                            }
                            // Only a repeat of the latest missing rank is ignored. Example: hole
                            // rank 8 (bit 9) with board ranks 5, 6, 7 gives rank 9 in window 6 and
                            // rank 4 in window 5, so outs is 2, drawTwo is set and handPoints
                            // gains 8.
                            if ( missing != lastMissing ) {
                                outs++;
                                lastMissing = missing;
                            }
                        }
                    }
                    
                }
                
                drawOne = ( outs == 1 );
                drawTwo = ( outs == 2 );
                handPoints += outs << 2;
                // Bits 1 to 13 are counted, so an ace held in both bit 0 and bit 13 counts once.
                for ( int suitIndex = 0; suitIndex < 4; suitIndex++ ) {
                    int suitBits = boardMasks[suitIndex] | holeMasks[suitIndex];
                    int suited = 0;
                    for ( int rankBit = 1; rankBit < 14; rankBit++ ) {
                        if ( ( ( 1 << rankBit ) & suitBits ) != 0 ) {
                            suited++;
                        }
                    }
                    
                    if ( suited == 4 ) {
                        flushDraw = true;
                        handPoints += 9;
                    }
                }
                
                // With both kinds of draw, one point per straight out is taken back. Example: a
                // flush draw plus two outs gives 8 + 9 - 2 = 15.
                if ( flushDraw && ( drawOne || drawTwo ) ) {
                    handPoints -= outs;
                }
                // Classes 2 and 3 rate the paired slots of the record: 1 when both cards pass
                // containsCard, else the rankCode tier of the slot's rank.
                if ( ( handClass == 2 ) || ( handClass == 3 ) ) {
                    int firstBest[] = bestA;
                    int secondBest[] = bestB;
                    if ( BoardScreen.containsCard( firstBest[0], secondBest[0] )
                            && BoardScreen.containsCard( firstBest[1], secondBest[1] ) ) {
                        preflopA = 1;
                    } else {
                        preflopA = rankCode( firstBest[0] );
                    }
                }
                if ( handClass == 3 ) {
                    int firstBest[] = bestA;
                    int secondBest[] = bestB;
                    if ( BoardScreen.containsCard( firstBest[2], secondBest[2] )
                            && BoardScreen.containsCard( firstBest[3], secondBest[3] ) ) {
                        preflopB = 1;
                    } else {
                        preflopB = rankCode( firstBest[2] );
                    }
                }
            }
            
    }
    
    /**
     * Stack measured in units of getStageDoubled plus getStage, or 0 when that unit is 0. Example:
     * 10 and 20 give a unit of 30, so a stack of 450 gives 15.
     */
    private int chipRatio() {
        int i = BoardScreen.getStageDoubled();
        int j = i + BoardScreen.getStage();
        if ( j == 0 ) {
            return 0;
        }
        return stack / j;
    }
    
    /**
     * Walks every seat after the selected one, wrapping round to it, and counts those still in,
     * not eliminated and not yet acted. The selected seat itself is left out.
     */
    static int countLivePlayers() {
        int i = BoardScreen.getSelectedIndex();
        int j = ( i + 1 ) % BoardScreen.playerCount;
        int k;
        Player other;
        for ( k = 0; j != i; j++, j %= BoardScreen.playerCount ) {
            other = BoardScreen.players[j];
            if ( other.isActive() && !other.eliminated && !other.acted ) {
                k += 1;
            }
        }
        return k;
    }
    
    /**
     * Called after chips move; a seat with no chips left gets actionState 4, so showMessage posts
     * the out-of-chips message.
     */
    private void checkBust() {
        if ( stack == 0 ) {
            eliminated = true;
            actionState = 4;
        }
    }
    
    /**
     * True when any other seat, counted from the selected one, is eliminated.
     */
    static boolean anyOutAfterSelf() {
        int i = BoardScreen.getSelectedIndex();
        for ( int j = ( i + 1 ) % BoardScreen.playerCount; j != i; j++, j %= BoardScreen.playerCount ) {
            Player other = BoardScreen.players[j];
            if ( other.eliminated ) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Clamps i to 0 to 100; j and k do not affect the result.
     */
    static int clampPercent( int i, int j, int k ) {
        if ( i < 0 ) {
            return 0;
        }
        if ( i > 100 ) {
            return 100;
        }
        return i;
    }
    
    /**
     * Weighted mix in which k percent comes from j. Example: i 40, j 80, k 25 give (3000 + 2000) /
     * 100 = 50.
     */
    public static int blend( int i, int j, int k ) {
        return ( i * ( 100 - k ) + j * k ) / 100;
    }
    
    /**
     * The width of item (8, 3) is captured before item (8, 4) is selected. spriteFlag is then set
     * when Sprite.textWidth exceeds that width after the text is applied.
     */
    public void setName( String s ) {
        name = s;
        GameBase.selectItem( 8, 3 );
        int width = GameBase.itemW;
        GameBase.selectItem( 8, 4 );
        BoardScreen.buttons[GameBase.sheetIndex].measureText( s, null );
        spriteFlag = Sprite.textWidth > width;
    }
    
    /**
     * Every card sets its suit mask bit, including cards beyond the two hole slots.
     */
    public void addHoleCard( CardSlot card ) {
        int i = card.getSuit();
        int j = card.getRank();
        suitMasks[i] |= 1 << j;
        if ( slotCount < holeCards.length ) {
            holeCards[slotCount] = card;
        }
        slotCount++;
    }
    
    /**
     * Calls when the equity percentage i * 100 / j is at least the share of pot plus bonus that
     * the call costs. Example on the flop with aggression 40, effective stack 500, pot 200 and 60
     * to call: the bonus is 100, under its cap of 320, so 6000 / 300 gives 20 as the share needed.
     */
    public void decideCall( int i, int j ) {
        int k = ( j == 0 ) ? 0 : i * 100 / j;
        int tableTotal = BoardScreen.getTotalChips();
        int toCall = ( lastBetX + ( BoardScreen.chipsLeft - bet ) ) - lastBetX;
        int effectiveStack = maxOtherChips();
        int stage = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        // The bonus exists only on the flop (50% of aggression, cap factor 4) and the turn (33%,
        // factor 2). Before the flop and on the river the needed share is the bare call cost
        // against the pot.
        int stackShare;
        int potFactor;
        if ( stage == 3 ) {
            stackShare = 50;
            potFactor = 4;
        } else {
            int stage2 = -1;
            switch ( BoardScreen.activeCount ) {
                case 0:
                    stage2 = 2;
                    break;
                
                case 3:
                    stage2 = 3;
                    break;
                
                case 4:
                    stage2 = 4;
                    break;
                
                case 5:
                    stage2 = 5;
                    break;
            }
            if ( stage2 == 4 ) {
                stackShare = 33;
                potFactor = 2;
            } else {
                potFactor = 0;
                stackShare = 0;
            }
        }
        int callBonus = ( stackShare * aggression ) / 100;
        callBonus = ( effectiveStack * callBonus ) / 100;
        int bonusCap = ( potFactor * tableTotal * aggression ) / 100;
        if ( callBonus >= bonusCap ) {
            callBonus = bonusCap;
        }
        int needed = ( tableTotal + callBonus ) == 0 ? 0 : ( toCall * 100 ) / ( tableTotal + callBonus );
        if ( k >= needed ) {
            callOrCheck();
        } else {
            foldAction();
        }
    }
    
    public void setTargetBet( int i ) {
        targetBet = i;
    }
    
    /**
     * Prepares the seat to act. i is subtracted from the 25000 think time. Computer seats outside
     * hard mode also get action codes and, after the flop, a fresh equity score and draw analysis.
     */
    public void startTurn( int i ) {
        // The lowest full raise is the current bet level plus the last raise size recorded in
        // gainedExp.
        targetBet = BoardScreen.chipsLeft + BoardScreen.gainedExp;
        limit = BoardScreen.getStackedHeight( this );
        thinkTime = 25000 - i;
        if ( isRemote() && !BoardScreen.isHardMode() ) {
            byte callCode = canCallSafely() ? ( byte ) 0 : 7;
            byte raiseCode = isCalled() ? ( byte ) 3
                    : ( canRaise() ? ( byte ) 2 : 7 );
            actionCodes[0] = callCode;
            actionCodes[1] = raiseCode;
            actionCodes[2] = 4;
            // nextAction defaults to 2 when a bet already stands and to 3 when chipsLeft is 0;
            // raiseTarget starts at the bet level.
            nextAction = ( BoardScreen.chipsLeft > 0 ) ? ( byte ) 2
                    : ( byte ) 3;
            raiseTarget = BoardScreen.chipsLeft;
            raiseTarget = BoardScreen.chipsLeft;
            int stage = -1;
            switch ( BoardScreen.activeCount ) {
                case 0:
                    stage = 2;
                    break;
                
                case 3:
                    stage = 3;
                    break;
                
                case 4:
                    stage = 4;
                    break;
                
                case 5:
                    stage = 5;
                    break;
            }
            if ( stage > 2 ) {
                if ( isRemote() ) {
                    handStrength = 0;
                    int outcomes[] = new int[4];
                    // boardMasks begins as every known card minus the hole cards, so it holds only
                    // the board while candidate pairs are added and removed.
                    int boardMasks[] = new int[4];
                    int candidateA[] = new int[5];
                    int candidateB[] = new int[5];
                    handClass = BoardScreen.evaluateHand( suitMasks, bestA,
                            bestB );
                    for ( int suitIndex = 0; suitIndex < 4; suitIndex++ ) {
                        boardMasks[suitIndex] = suitMasks[suitIndex];
                    }
                    
                    for ( int holeIndex = 0; holeIndex < holeCards.length; holeIndex++ ) {
                        boardMasks[holeCards[holeIndex].getSuit()] -= 1 << holeCards[holeIndex]
                                .getRank();
                    }
                    
                    // Give every unseen pair of cards to an opponent and tally weighted wins, ties and losses
                    for ( int suitA = 0; suitA < 4; suitA++ ) {
                        for ( int rankA = 0; rankA < 13; rankA++ ) {
                            if ( ( ( suitMasks[suitA] >> rankA ) & 1 ) != 0 ) {
                                continue;
                            }
                            for ( int suitB = suitA; suitB < 4; suitB++ ) {
                                // When both cards share a suit and rankB starts at 0, the condition
                                // reassigns rankB to rankA + 1. The second card therefore always lies
                                // above the first, and each unordered pair is tried once. If rankA is
                                // 12, rankB becomes 13 and the rest of that suit is skipped.
                                for ( int rankB = 0; rankB < 13; rankB++ )
                                    if ( ( suitB != suitA ) || ( rankB != 0 )
                                            || ( ( rankB = rankA + 1 ) != 13 ) ) {
                                        // The test uses suitMasks, which holds both hole and board
                                        // cards, so candidate cards never duplicate a known card.
                                        if ( ( ( suitMasks[suitB] >> rankB ) & 1 ) != 0 ) {
                                            continue;
                                        }
                                        // The pair is added before evaluation and removed right
                                        // afterwards, leaving boardMasks ready for the next pair.
                                        boardMasks[suitA] |= 1 << rankA;
                                        boardMasks[suitB] |= 1 << rankB;
                                        int valueCol;
                                        int valueRow;
                                        // Sorting the ranks this way sends suited pairs and
                                        // offsuit pairs to opposite halves of handValues; see the
                                        // field note.
                                        if ( suitA == suitB ) {
                                            if ( rankA < rankB ) {
                                                valueCol = rankA;
                                                valueRow = rankB;
                                            } else {
                                                valueCol = rankB;
                                                valueRow = rankA;
                                            }
                                        } else if ( rankA > rankB ) {
                                            valueCol = rankA;
                                            valueRow = rankB;
                                        } else {
                                            valueCol = rankB;
                                            valueRow = rankA;
                                        }
                                        // Candidate records go into candidateA and candidateB.
                                        // Equal classes are then split by compareRecords against
                                        // this seat's bestA.
                                        byte otherClass = BoardScreen.evaluateHand(
                                                boardMasks, candidateA, candidateB );
                                        int order = BoardScreen.compareInts( otherClass,
                                                handClass );
                                        if ( order == 0 ) {
                                            order = BoardScreen.compareRecords(
                                                    candidateA, bestA, otherClass );
                                        }
                                        int outcome;
                                        if ( order < 0 ) {
                                            outcome = 0;
                                        } else if ( order > 0 ) {
                                            outcome = 2;
                                        } else {
                                            outcome = 1;
                                        }
                                        outcomes[outcome] += handValues[valueRow][valueCol];
                                        boardMasks[suitA] &= ~( 1 << rankA );
                                        boardMasks[suitB] &= ~( 1 << rankB );
                                        
                                    }
                                
                            }
                            
                        }
                        
                    }
                    
                    // Results with order < 0 count in full, ties count half and order > 0 counts
                    // nothing, so the score runs from 0 to 1000. Example: weights 600, 200, 200
                    // give (600 + 100) * 1000 / 1000 = 700.
                    handScore = ( ( outcomes[0] + ( outcomes[1] >> 1 ) ) * 1000 )
                            / ( outcomes[0] + outcomes[1] + outcomes[2] );
                    
                    handStrength = handScore;
                } else {
                    // This branch logs the hand class with displayName.
                    handClass = BoardScreen.evaluateHand( suitMasks, bestA,
                            bestB );
                    GLLib.log( ( new StringBuffer() ).append(
                            "Computed hand rank("
                                    + HandNames.names[handClass] ).append(
                            ") for player [" + displayName() ).append( "]" )
                            .toString() );
                }
                // analyseHand runs after evaluateHand, because it reads handClass and the bestA
                // and bestB records set just above.
                analyseHand();
            }
        }
    }
    
    /**
     * Never lets thinkTime drop below 0.
     */
    public void reduceThinkTime( int i ) {
        thinkTime = Math.max( 0, thinkTime - i );
    }
    
    public void setStack( int i ) {
        setChipsValue( i, false );
    }
    
    /**
     * A negative amount removes chips. stack, startStack and the chip text all move together.
     */
    public void addChips( int i ) {
        stack += i;
        startStack += i;
        chipsText = BoardScreen.formatValue( stack );
    }
    
    /**
     * Also lifts chipsLeft, so after any setBet chipsLeft is at least this seat's bet.
     */
    public void setBet( int i ) {
        bet = i;
        betText = BoardScreen.formatAmount( bet, true, 10000 );
        if ( i > BoardScreen.chipsLeft ) {
            BoardScreen.chipsLeft = i;
        }
    }
    
    /**
     * Posts at most the whole stack. Example: a 50 blind from a 30 stack posts 30, leaves 0 and
     * marks the seat eliminated. It resets consecutiveRaises and records the amount in lastBetX.
     */
    public void commitChips( int i ) {
        int j = Math.min( i, stack );
        setBet( j );
        addChips( -j );
        if ( stack == 0 ) {
            eliminated = true;
        }
        BoardScreen.consecutiveRaises = 0;
        lastBetX = j;
    }
    
    /**
     * Turns a desired total bet into raiseTarget and nextAction. A target below targetBet is
     * raised to it; a target of at least two thirds of startStack becomes an all-in with
     * nextAction 5. Example: startStack 300 and target 210 give 300 and action 5.
     */
    public void setRaiseTarget( int i ) {
        if ( actionCodes[0] == 7 ) {
            callOrCheck();
            return;
        }
        int j = targetBet;
        nextAction = baseAction == 2 ? ( byte ) 0 : ( byte ) 1;
        raiseTarget = i;
        int stage = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        // Before the flop, the seat held in BoardScreen.bigBlindPlayer always uses nextAction 0.
        if ( ( stage == 2 ) && ( BoardScreen.bigBlindPlayer == this ) ) {
            nextAction = 0;
        }
        if ( raiseTarget < j ) {
            raiseTarget = j;
        }
        if ( raiseTarget >= ( ( startStack * 2 ) / 3 ) ) {
            raiseTarget = startStack;
        }
        if ( raiseTarget >= startStack ) {
            nextAction = 5;
            raiseTarget = startStack;
        }
    }
    
    /**
     * Decodes the byte into rank (low four bits) and suit (bits 4 and 5); -1 gives a card with
     * rank and suit -1. Example: 0x2B gives rank 11, suit 2.
     */
    public final void addCard( byte value ) {
        cardBytes[cardCount] = value;
        CardSlot card = new CardSlot( ( value != -1 ) ? ( value & 0xf ) : -1,
                ( value != -1 ) ? ( ( value >> 4 ) & 3 ) : -1 );
        addHoleCard( card );
        cardCount++;
    }
    
    /**
     * Draws, in order, the bet chips with their denomination frame, the current-player marker, the
     * cards and the highlight, each placed from the seat's layout items.
     */
    public final void drawPlayer( Graphics g ) {
        GameBase.selectItem( 9, seat + 23 );
        int i = GameBase.drawX;
        int j = GameBase.drawY;
        if ( bet > 0 ) {
            GameBase.setFrameIndex( 10, 0, BoardScreen.ordinalOf( bet,
                    BoardScreen.chipDenominations ) + 11 );
            GameBase.setText( 10, 1, betText );
            GameBase.draw( g, 10, i, j );
        }
        if ( isCurrentPlayer() ) {
            GameBase.selectItem( 9, seat + 32 );
            BoardScreen.sprites[7].paintFrame( g, 9, GameBase.drawX, GameBase.drawY,
                    0, 0, 0 );
        }
        GameBase.selectItem( 9, seat + 14 );
        int seatX = GameBase.drawX;
        int seatY = GameBase.drawY;
        // Cards show when setShowCards has set pendingCount or revealAll is on. Remote seats draw
        // cardCount cards inside a clip of item (8, 13), so pushClip and popClip must stay paired.
        if ( ( pendingCount > 0 ) || BoardScreen.revealAll ) {
            // Local cards start at item 11 and use pendingCount; remote cards start at item 14 and
            // use cardCount.
            int firstCardItem = isLocal ? 11 : 14;
            if ( !isLocal ) {
                GameBase.selectItem( 8, 13 );
                BoardScreen.pushClip();
                int clipX = GameBase.drawX + seatX;
                int clipY = GameBase.drawY + seatY;
                int clipW = GameBase.itemW;
                int clipH = GameBase.itemH;
                GLLib.setClip( GLLib.graphics, clipX, clipY, clipW, clipH, true );
            }
            int shownCount = isLocal ? pendingCount : cardCount;
            for ( int card = 0; card < shownCount; card++ ) {
                GameBase.selectItem( 8, firstCardItem + card );
                // The local seat draws sprites instead of card faces once it has folded.
                if ( !isLocal || !folded ) {
                    BoardScreen.drawCard( g, cardBytes[card], GameBase.drawX + seatX,
                            GameBase.drawY + seatY );
                } else {
                    int spriteX = GameBase.drawX + seatX;
                    int spriteY = GameBase.drawY + seatY;
                    BoardScreen.drawSprites( g, spriteX, spriteY );
                }
            }
            
            if ( !isLocal ) {
                BoardScreen.popClip();
            }
        }
        if ( highlighted ) {
            GameBase.selectItem( 8, 26 );
            // The highlight offset from item (8, 26) is added to the seat origin.
            seatX += GameBase.drawX;
            seatY += GameBase.drawY;
            highlightAnim.posX = seatX;
            highlightAnim.posY = seatY;
            highlightAnim.render();
        }
    }
    
    /**
     * Hard-mode remote seats show string 2636 followed by the seat number while autoPlay is on;
     * every other case shows name, except the local "BOT" case.
     */
    public String displayName() {
        if ( isLocal ) {
            if ( kind != -1 ) {
                return "BOT";
            }
            return name;
        }
        if ( !BoardScreen.isHardMode() ) {
            return name;
        }
        if ( BoardScreen.autoPlay ) {
            return ( new StringBuffer() ).append( GLLib.getString( 2636 ) )
                    .append( seat ).toString();
        }
        return name;
    }
    
    public boolean isPhase0() {
        return phase == 0;
    }
    
    public boolean isPhase4() {
        return phase == 4;
    }
    
    public boolean isPhase2() {
        return phase == 2;
    }
    
    public boolean isPhase3() {
        return phase == 3;
    }
    
    public boolean isActive() {
        return !folded && !eliminated;
    }
    
    /**
     * Folding marks the seat as acted and posts the fold message through actionState 3.
     */
    public void fold() {
        actionState = 3;
        acted = true;
        folded = true;
        showMessage();
    }
    
    public boolean isFolded() {
        return folded;
    }
    
    /**
     * A seat whose cards are showing, through setShowCards or the local flips.
     */
    public boolean isRevealed() {
        return pendingCount > 0;
    }
    
    /**
     * Marks the seat as having acted without a message, for a seat that cannot add chips.
     */
    public void skipTurn() {
        acted = true;
    }
    
    /**
     * Adds chips through addChips and also keeps the per-hand total in extraWon.
     */
    public void addWinnings( int i ) {
        addChips( i );
        extraWon += i;
    }
    
    /**
     * Posts the result once per hand. String 1058 is used when no rival remains; otherwise a prize
     * tier is chosen for each full 100000000. Example: 250000000 gives tier 2 and string 1055. A
     * prize of 0 or less posts no message, but the shot animation still plays.
     */
    public void announceResult() {
        if ( !announced ) {
            announced = true;
            boolean alone = true;
            // In difficulty 0 any rival that has not folded counts; in other difficulties only
            // rivals in phase 3 count.
            for ( int i = 0; i < BoardScreen.playerCount; i++ ) {
                if ( ( BoardScreen.players[i] != this )
                        && !BoardScreen.players[i].folded ) {
                    if ( BoardScreen.difficulty == 0 || BoardScreen.players[i]
                            .isPhase3() ) {
                        alone = false;
                    }
                }
            }
            
            int j = -1;
            int k = -1;
            if ( alone ) {
                k = 1058;
            } else {
                if ( prize >= 900000000 ) {
                    k = 1046;
                    j = 9;
                } else if ( prize >= 800000000 ) {
                    k = 1049;
                    j = 8;
                } else if ( prize >= 700000000 ) {
                    k = 1050;
                    j = 7;
                } else if ( prize >= 600000000 ) {
                    k = 1051;
                    j = 6;
                } else if ( prize >= 500000000 ) {
                    k = 1052;
                    j = 5;
                } else if ( prize >= 400000000 ) {
                    k = 1053;
                    j = 4;
                } else if ( prize >= 300000000 ) {
                    k = 1054;
                    j = 3;
                } else if ( prize >= 200000000 ) {
                    k = 1055;
                    j = 2;
                } else if ( prize >= 100000000 ) {
                    k = 1056;
                    j = 1;
                } else if ( prize > 0 ) {
                    k = 1057;
                    j = 0;
                }
                // Only the local seat outside gameType 6 unlocks the tier-numbered achievement.
                if ( isLocal && ( j != -1 )
                        && ( BoardScreen.gameType != 6 ) ) {
                    BoardScreen.unlockAchievement( j );
                    BoardScreen.commonDirty = BoardScreen.commonDirty;
                    // The OR with true sets userDirty.
                    BoardScreen.userDirty = BoardScreen.userDirty | true;
                }
                
            }
            if ( k != -1 ) {
                BoardScreen.addMessage( this, GLLib.getString( k ) );
            }
            // The shot animation starts and ends on the seat's own slot; hard mode passes -1 and
            // 35 where other modes pass currentScreen.
            GameBase.selectItem( 9, seat + 14 );
            int x = GameBase.drawX;
            int y = GameBase.drawY;
            BoardScreen.addShotAnim( x, y, x, y, BoardScreen.sprites[12], 1,
                    -1, 1, this, BoardScreen.isHardMode() ? -1
                            : BoardScreen.currentScreen, false, BoardScreen
                            .isHardMode() ? 35 : BoardScreen.currentScreen );
        }
    }
    
    /**
     * Zeroes the update counter and sets actionState 6, which showMessage ignores.
     */
    public void resetTurn() {
        updates = 0;
        actionState = 6;
    }
    
    public boolean hasUpdates() {
        return updates > 0;
    }
    
    /**
     * Each call counts an update and sets displayTicks. When the sound array is empty or null, the
     * sound index is -1. Bet and all-in messages show the current bet; the call message shows
     * lastDelta.
     */
    public void showMessage() {
        updates++;
        displayTicks = 3;
        String s = null;
        String keyText = BoardScreen.formatAmount( bet, true, 10000 );
        int i;
        switch ( actionState ) {
            case 0:
            case 5:
                BoardScreen.bonusA = true;
                if ( isLocal ) {
                    BoardScreen.bonusB = true;
                }
                byte[] bytes = BoardScreen.betSounds;
                byte betSound = bytes != null && bytes.length >= 1 ? bytes[GLLib
                        .randomInt( 0, bytes.length )] : -1;
                startChannelIfReady( betSound );
                i = ( actionState == 5 ) ? 1039 : 1043;
                s = BoardScreen.formatKeyText( i, keyText );
                break;
            
            case 1:
                bytes = BoardScreen.callSounds;
                byte callSound = bytes != null && bytes.length >= 1 ? bytes[GLLib
                        .randomInt( 0, bytes.length )] : -1;
                startChannelIfReady( callSound );
                s = BoardScreen.formatKeyText( 1041, BoardScreen.formatAmount(
                        lastDelta, true, 10000 ) );
                
                break;
            
            case 2:
                bytes = BoardScreen.checkSounds;
                byte checkSound = bytes != null && bytes.length >= 1 ? bytes[GLLib
                        .randomInt( 0, bytes.length )] : -1;
                startChannelIfReady( checkSound );
                s = GLLib.getString( 1042 );
                break;
            
            case 3:
                startChannelIfReady( 8 );
                s = GLLib.getString( 1040 );
                break;
            
            case 4:
                BoardScreen.bonusA = true;
                if ( isLocal ) {
                    BoardScreen.bonusB = true;
                }
                startChannelIfReady( 7 );
                s = BoardScreen.formatKeyText( 1044, keyText );
                break;
        }
        if ( s != null ) {
            BoardScreen.addMessage( this, s );
        }
    }
    
    /**
     * Brings the bet up to chipsLeft and charges the difference. Example: chipsLeft 100, bet 40
     * gives lastDelta 60, stack minus 60 and actionState 1 (call); a zero difference gives 2
     * (check). The first call of a round moves callRound from 0 to 1.
     */
    public void settleToChipsLeft() {
        lastDelta = BoardScreen.chipsLeft - bet;
        addChips( -lastDelta );
        setBet( BoardScreen.chipsLeft );
        acted = true;
        actionState = ( lastDelta > 0 ) ? 1 : 2;
        checkBust();
        if ( actionState == 1 ) {
            BoardScreen.consecutiveRaises++;
            if ( BoardScreen.callRound == 0 ) {
                BoardScreen.callRound = 1;
            }
        }
        showMessage();
    }
    
    /**
     * True when the seat has already matched the bet level and still has chips.
     */
    public boolean isCalled() {
        return BoardScreen.chipsLeft == bet && stack > 0;
    }
    
    public boolean isSuited() {
        CardSlot first = holeCards[0];
        CardSlot second = holeCards[1];
        return first.getSuit() == second.getSuit();
    }
    
    public boolean hasAce() {
        CardSlot first = holeCards[0];
        CardSlot second = holeCards[1];
        return ( first.getRank() == 12 ) || ( second.getRank() == 12 );
    }
    
    public boolean hasKing() {
        CardSlot first = holeCards[0];
        CardSlot second = holeCards[1];
        return ( first.getRank() == 11 ) || ( second.getRank() == 11 );
    }
    
    /**
     * i is the call amount plus lastBetX, and the raise range widens as consecutiveRaises grows:
     * 2x to 3x, then 2x to 4x, then 3x to 5x, each minus lastBetX. Example: lastBetX 20, chipsLeft
     * 100, bet 20 gives i 100, and the range 180 to 280 with no prior raises.
     */
    public void raiseRandom() {
        int i = lastBetX + ( BoardScreen.chipsLeft - bet );
        int j = ( i * 2 - lastBetX );
        int k = ( i * 3 - lastBetX );
        if ( BoardScreen.consecutiveRaises == 1 ) {
            j = i * 2 - lastBetX;
            k = i * 4 - lastBetX;
        } else if ( BoardScreen.consecutiveRaises >= 2 ) {
            j = i * 3 - lastBetX;
            k = i * 5 - lastBetX;
        }
        j = roundBet( GLLib.randomInt( j, k ) );
        setRaiseTarget( j );
    }
    
    /**
     * Post-flop choice for a computer seat, driven by the hand tier, how many seats remain, the
     * pot share the call costs, the bucket threshold and the actionCodes[1] state. Each branch
     * ends in one sizing helper that writes nextAction and raiseTarget.
     */
    public void decideBet() {
        int tier = getHandTier();
        int potPercent = getPotPercent();
        int bucket = getBucketThreshold();
        boolean manyPlayers = BoardScreen.countActivePlayers() > 2;
        boolean noneLeft = countLivePlayers() == 0;
        boolean halfLeft = countLivePlayers() >= ( BoardScreen
                .countActivePlayers() / 2 );
        // A new bluff is allowed only before the second raise round and when no seat after this
        // one is eliminated; a seat already bluffing may continue.
        boolean mayBluff = !bluffing
                || ( ( BoardScreen.raiseRound < 2 ) && ( !anyOutAfterSelf() ) );
        if ( bluffing && ( !mayBluff ) ) {
            bluffing = false;
        }
        if ( slowPlaying ) {
            slowPlaying = false;
        }
        switch ( tier ) {
            case 0:
            case 1:
                // With weak hands and more than two seats, the seat folds unless actionCodes[1] is
                // 3. Then it bluffs only when at most one seat is left to act.
                if ( manyPlayers ) {
                    if ( isDrawing() ) {
                        if ( bluffing || ( ( countLivePlayers() <= 1 ) && mayBluff && shouldBluff() ) ) {
                            bluffing = true;
                            makeValueBet();
                        } else {
                            callOrCheck();
                        }
                    } else {
                        foldAction();
                    }
                } else if ( isDrawing() ) {
                    if ( bluffing || ( mayBluff && shouldBluff() ) ) {
                        bluffing = true;
                        makeValueBet();
                    } else if ( noneLeft ) {
                        int betChance = ( pctB * aggression ) / 100;
                        chooseAction( 1, betChance, 7, 100 - betChance );
                    } else {
                        callOrCheck();
                    }
                } else if ( bluffing || ( mayBluff && shouldBluff() ) ) {
                    bluffing = true;
                    makeValueRaise();
                } else {
                    foldAction();
                }
                break;
            
            case 2:
            case 3:
                // Middling hands check the call share against getBucketThreshold. A call costing
                // at most 10% of the stack is taken even when the share is too high.
                boolean strong = tier == 3;
                if ( manyPlayers ) {
                    if ( isDrawing() ) {
                        if ( halfLeft ) {
                            if ( strong ) {
                                chooseAction( 0, pctB, 7, 100 - pctB );
                            } else if ( potPercent <= bucket ) {
                                callOrCheck();
                            } else {
                                foldAction();
                            }
                        } else if ( strong ) {
                            chooseAction( 1, pctB, 7, 100 - pctB );
                        } else if ( potPercent <= bucket ) {
                            callOrCheck();
                        } else {
                            foldAction();
                        }
                    } else if ( BoardScreen.raiseRound == 1 ) {
                        if ( ( !strong && !noneLeft ) || ( potPercent > bucket ) ) {
                            foldAction();
                        } else {
                            callOrCheck();
                        }
                    } else if ( strong && noneLeft && ( potPercent <= bucket ) ) {
                        callOrCheck();
                    } else if ( getStackPercent() <= 10 ) {
                        callOrCheck();
                    } else {
                        foldAction();
                    }
                } else if ( isDrawing() ) {
                    if ( noneLeft && strong ) {
                        int raiseChance = ( pctB * aggression ) / 100;
                        chooseAction( 1, raiseChance, 7, 100 - raiseChance );
                    } else if ( strong ) {
                        tryProbe();
                    } else {
                        callOrCheck();
                    }
                } else if ( strong && ( potPercent <= bucket ) ) {
                    callOrCheck();
                } else if ( getStackPercent() <= 10 ) {
                    callOrCheck();
                } else {
                    foldAction();
                }
                break;
            
            case 4:
                // Tier 4 mostly bets or raises: chooseAction weights of 80/20 and 67/33 pick
                // between probe, value bet and value raise.
                if ( manyPlayers ) {
                    if ( isDrawing() ) {
                        if ( halfLeft ) {
                            chooseAction( 0, 80, 1, 20 );
                        } else {
                            chooseAction( 1, 67, 0, 33 );
                        }
                    } else if ( BoardScreen.raiseRound == 1 ) {
                        chooseAction( 4, pctB, 7, 100 - pctB );
                    } else {
                        callOrCheck();
                    }
                } else if ( isDrawing() ) {
                    if ( noneLeft ) {
                        makeValueBet();
                    } else {
                        tryProbe();
                    }
                } else if ( BoardScreen.raiseRound <= 2 ) {
                    chooseAction( 4, pctB, 7, 100 - pctB );
                } else {
                    callOrCheck();
                }
                
                break;
        }
    }
    
    /**
     * Chooses fold, but calls instead when the stack is at most a quarter of lastBetX or no larger
     * than getStageDoubled. Example: lastBetX 400 and startStack 80 give 20, so the seat calls.
     */
    public void foldAction() {
        nextAction = 4;
        raiseTarget = 0;
        if ( lastBetX > 0
                && ( startStack * 100 / lastBetX <= 25 || ( startStack <= BoardScreen
                        .getStageDoubled() ) ) ) {
            callOrCheck();
        }
    }
    
    /**
     * When slot 0 is not 7, a call amount of at least two thirds of startStack becomes an all-in.
     */
    public void callOrCheck() {
        nextAction = baseAction;
        raiseTarget = baseBet;
        if ( ( actionCodes[0] != 7 )
                && ( raiseTarget >= ( ( startStack * 2 ) / 3 ) ) ) {
            raiseTarget = startStack;
        }
        if ( raiseTarget >= startStack ) {
            nextAction = 5;
            raiseTarget = startStack;
        }
    }
    
    /**
     * Returns 3 when either index is negative, after logging both.
     */
    final int getPositionFactor() {
        int i = BoardScreen.playerCount - 2;
        int j = BoardScreen.findPlayerIndex( this );
        int k = 3;
        if ( ( i >= 0 ) && ( j >= 0 ) ) {
            k = positionTable[i][j];
        } else {
            GLLib.log( ( new StringBuffer() ).append( "+++++ idx1, idx2: " )
                    .append( i ).append( ", " ).append( j ).toString() );
        }
        return k;
    }
    
    /**
     * Call cost as a percentage of pot plus call. Example: pot 300, call 100 gives 25; an empty
     * pot with nothing to call gives 0.
     */
    final int getPotPercent() {
        int i = BoardScreen.getTotalChips();
        int j = ( lastBetX + ( BoardScreen.chipsLeft - bet ) ) - lastBetX;
        int k = i + j;
        if ( k == 0 ) {
            return 0;
        }
        return ( j * 100 ) / k;
    }
    
    /**
     * Call cost as a percentage of the stack. It is 100 when the call is at least the stack or the
     * stack is 0. Example: stack 400, call 40 gives 10.
     */
    final int getStackPercent() {
        int i = stack;
        int j = ( lastBetX + ( BoardScreen.chipsLeft - bet ) ) - lastBetX;
        if ( ( j < i ) && ( i != 0 ) ) {
            return ( j * 100 ) / i;
        }
        return 100;
    }
    
    /**
     * Compares the two hole cards, ordered high then low, against the nut pair for the highest bit
     * 0 to 10 set in handFlags. Before the flop only a pair of rank-12 cards gets past the first
     * check. Rank 13 and suit 4 sort lowest as -1.
     */
    final boolean hasPlayableHand() {
        for ( int i = 0; i < holeCards.length; i++ )
            for ( int j = i + 1; j < holeCards.length; j++ ) {
                CardSlot first = holeCards[i];
                CardSlot second = holeCards[j];
                int stage = -1;
                switch ( BoardScreen.activeCount ) {
                    case 0:
                        stage = 2;
                        break;
                    
                    case 3:
                        stage = 3;
                        break;
                    
                    case 4:
                        stage = 4;
                        break;
                    
                    case 5:
                        stage = 5;
                        break;
                }
                if ( stage == 2 ) {
                    if ( first.getRank() != 12 ) {
                        return false;
                    }
                    if ( second.getRank() != 12 ) {
                        return false;
                    }
                }
                byte rankA = ( first.getRank() == 13 ) ? ( byte ) -1 : first
                        .getRank();
                byte rankB = ( second.getRank() == 13 ) ? ( byte ) -1 : second
                        .getRank();
                CardSlot high;
                CardSlot low;
                if ( rankA != rankB ) {
                    high = ( rankA > rankB ) ? first : second;
                    low = ( rankA > rankB ) ? second : first;
                } else {
                    byte suitA = ( first.getSuit() == 4 ) ? ( byte ) -1 : first
                            .getSuit();
                    byte suitB = ( second.getSuit() == 4 ) ? ( byte ) -1 : second
                            .getSuit();
                    if ( suitA != suitB ) {
                        high = ( suitA > suitB ) ? first : second;
                        low = ( suitA > suitB ) ? second : first;
                    } else {
                        high = first;
                        low = second;
                    }
                }
                // If no bit is set, k ends at 0 after the last pass.
                int k = 0;
                for ( int l = 0; l < 11; l++ ) {
                    k = 10 - l;
                    if ( ( BoardScreen.handFlags & ( 1 << k ) ) != 0 ) {
                        break;
                    }
                }
                
                // A null nutCards ends the inner loop, so the method returns false.
                if ( BoardScreen.nutCards == null ) {
                    break;
                }
                CardSlot nutHigh = BoardScreen.nutCards[k][0];
                CardSlot nutLow = BoardScreen.nutCards[k][1];
                boolean highMatches = sameHandGroup( high, nutHigh );
                boolean lowMatches = sameHandGroup( low, nutLow );
                if ( ( highMatches && lowMatches ) ) {
                    return true;
                }
            }
            
        return false;
    }
    
    /**
     * Meaningful only on the flop and turn; before the flop and on the river it logs a warning and
     * returns false.
     */
    final boolean hasStraightDraw() {
        int stage = -1;
        int stage2 = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage2 = 2;
                break;
            
            case 3:
                stage2 = 3;
                break;
            
            case 4:
                stage2 = 4;
                break;
            
            case 5:
                stage2 = 5;
                break;
        }
        if ( stage != 2 && stage2 != 5 ) {
            return drawOne || drawTwo;
        }
        GLLib.log( "WARNING!!! doIHaveAStraightDraw is used PreFlop or on the River" );
        return false;
    }
    
    /**
     * Any straight or flush draw found by analyseHand.
     */
    final boolean hasDraw() {
        return drawOne || drawTwo || flushDraw;
    }
    
    /**
     * Same stage gate as hasStraightDraw: the flop and turn only.
     */
    final boolean hasFlushDraw() {
        int stage = -1;
        int stage2 = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage2 = 2;
                break;
            
            case 3:
                stage2 = 3;
                break;
            
            case 4:
                stage2 = 4;
                break;
            
            case 5:
                stage2 = 5;
                break;
        }
        if ( stage != 2 && stage2 != 5 ) {
            return flushDraw;
        }
        GLLib.log( "WARNING!!! doIHaveAFlushDraw is used PreFlop or on the River" );
        return false;
    }
    
    /**
     * Maps the 0 to 1000 strength to tiers. Example: 780 gives 3, and 349 gives 0.
     */
    public int getHandTier() {
        if ( handStrength >= 900 ) {
            return 4;
        }
        if ( handStrength >= 750 ) {
            return 3;
        }
        if ( handStrength >= 500 ) {
            return 2;
        }
        if ( handStrength >= 350 ) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Lower chip ratios give higher tiers. Example: a ratio of 15 gives 1, and 1 or less gives 4.
     */
    public int getPositionTier() {
        int i = chipRatio();
        if ( i <= 1 ) {
            return 4;
        }
        if ( i <= 5 ) {
            return 3;
        }
        if ( i <= 10 ) {
            return 2;
        }
        if ( i < 20 ) {
            return 1;
        }
        return 0;
    }
    
    /**
     * True when startTurn saw the bet already matched and stored raise code 3.
     */
    final boolean isDrawing() {
        return actionCodes[1] == 3;
    }
    
    final boolean hasProbed() {
        return probes != 0;
    }
    
    /**
     * Index 2 is the flag goAllIn sets when activeCount is 0.
     */
    final boolean reachedFlop() {
        return roundReached[2];
    }
    
    /**
     * Returns this seat if it holds the index-2 flag, else the first active seat after the
     * selected one that holds it, or null.
     */
    final Player findNextFlopPlayer() {
        if ( roundReached[2] ) {
            return this;
        }
        int i = BoardScreen.getSelectedIndex();
        for ( int j = ( i + 1 ) % BoardScreen.playerCount; j != i; j++, j %= BoardScreen.playerCount ) {
            Player other = BoardScreen.players[j];
            if ( other.isActive() && !other.eliminated && other.roundReached[2] ) {
                return other;
            }
        }
        
        return null;
    }
    
    /**
     * Looks at the flag one index below the current stage: index 1 before the flop, 2 on the flop.
     * It checks this seat first, then the other active seats in turn order.
     */
    final Player findFlopPlayer() {
        int stage = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        if ( roundReached[stage - 1] ) {
            return this;
        }
        int i = BoardScreen.getSelectedIndex();
        for ( int j = ( i + 1 ) % BoardScreen.playerCount; j != i; j++, j %= BoardScreen.playerCount ) {
            Player other = BoardScreen.players[j];
            if ( other.isActive() && !other.eliminated ) {
                int otherStage = -1;
                switch ( BoardScreen.activeCount ) {
                    case 0:
                        otherStage = 2;
                        break;
                    
                    case 3:
                        otherStage = 3;
                        break;
                    
                    case 4:
                        otherStage = 4;
                        break;
                    
                    case 5:
                        otherStage = 5;
                        break;
                }
                if ( other.roundReached[otherStage - 1] ) {
                    return other;
                }
            }
        }
        
        return null;
    }
    
    /**
     * True when no seat holds the index-2 raise flag or that seat has already acted again.
     */
    final boolean isLastToAct() {
        Player other = findNextFlopPlayer();
        if ( other == null ) {
            return true;
        }
        return other.acted;
    }
    
    /**
     * True when bet plus stack exceeds the current bet level.
     */
    public boolean canRaise() {
        return ( bet + stack ) > BoardScreen.chipsLeft;
    }
    
    public boolean canCallSafely() {
        return ( limit > BoardScreen.chipsLeft && targetBet < limit );
    }
    
    public boolean isLocalPlayer() {
        return isLocal;
    }
    
    /**
     * Raises the bet to targetBet, charging at most the stack. An opening bet gets actionState 5
     * and a raise gets 0. gainedExp keeps the raise size: chipsLeft 100 and targetBet 250 give
     * 150. Outside hard mode it also reopens action for every seat that has not folded.
     */
    public void goAllIn() {
        boolean opening = BoardScreen.chipsLeft == 0;
        actionState = opening ? 5 : 0;
        int i = targetBet - bet;
        if ( i > stack ) {
            i = stack;
        }
        addChips( -i );
        if ( targetBet > BoardScreen.chipsLeft ) {
            BoardScreen.gainedExp = targetBet - BoardScreen.chipsLeft;
        }
        setBet( targetBet );
        if ( !BoardScreen.isHardMode() ) {
            int j = -1;
            switch ( BoardScreen.activeCount ) {
                case 0:
                    j = 2;
                    break;
                
                case 3:
                    j = 3;
                    break;
                
                case 4:
                    j = 4;
                    break;
                
                case 5:
                    j = 5;
                    break;
            }
            // Marks this seat as the street's raiser; the loop below clears the same flag on every
            // other seat.
            roundReached[j] = true;
            j = -1;
            switch ( BoardScreen.activeCount ) {
                case 0:
                    j = 2;
                    break;
                
                case 3:
                    j = 3;
                    break;
                
                case 4:
                    j = 4;
                    break;
                
                case 5:
                    j = 5;
                    break;
            }
            raiseCounts[j]++;
            acted = true;
            BoardScreen.raiseRound++;
            for ( int other = 0; other < BoardScreen.playerCount; other++ )
                if ( BoardScreen.players[other] != this ) {
                    j = -1;
                    switch ( BoardScreen.activeCount ) {
                        case 0:
                            j = 2;
                            break;
                        
                        case 3:
                            j = 3;
                            break;
                        
                        case 4:
                            j = 4;
                            break;
                        
                        case 5:
                            j = 5;
                            break;
                    }
                    BoardScreen.players[other].roundReached[j] = false;
                    if ( !BoardScreen.players[other].folded ) {
                        BoardScreen.players[other].acted = false;
                    }
                }
            // A raise moves callRound to 2 from either 0 or 1.
            if ( ( BoardScreen.callRound == 0 )
                    || ( BoardScreen.callRound == 1 ) ) {
                BoardScreen.callRound = 2;
            }
        }
        checkBust();
        BoardScreen.consecutiveRaises = 0;
        showMessage();
    }
    
    public void startNewTurn() {
        startTurn( 0 );
    }
    
    public int getThinkTime() {
        return thinkTime;
    }
    
    public int getLimit() {
        return limit;
    }
    
    /**
     * Pushes the whole stack by setting targetBet to bet plus stack before goAllIn.
     */
    public void commitTarget() {
        targetBet = bet + stack;
        goAllIn();
    }
    
    public int getChips() {
        return stack;
    }
    
    public int getBet() {
        return bet;
    }
    
    /**
     * difficultyLevel overrides the local seat's result: 1 gives 900000000, which reaches the top tier
     * in announceResult, and 2 gives 0.
     */
    public int getWinnings() {
        // The override is checked before folded, so a folded local seat still gets it.
        if ( BoardScreen.difficultyLevel == 1 && isLocal ) {
            return 900000000;
        }
        if ( BoardScreen.difficultyLevel == 2 && isLocal ) {
            return 0;
        }
        if ( folded ) {
            return 0;
        }
        return prize;
    }
    
    /**
     * Clears per-hand state before dealing. Records go to -1, action codes to 7 and counters to 0;
     * stack and names are kept.
     */
    public void reset() {
        folded = false;
        eliminated = false;
        announced = false;
        clearCards();
        bet = 0;
        prize = 0;
        extraWon = 0;
        turnIndex = 0;
        resetTurn();
        for ( int i = 0; i < holeCards.length; i++ ) {
            holeCards[i] = null;
        }
        
        for ( int j = 0; j < suitMasks.length; j++ ) {
            suitMasks[j] = 0;
        }
        
        for ( int k = 0; k < 5; k++ ) {
            bestA[k] = -1;
            bestB[k] = -1;
        }
        
        for ( int l = 0; l < 6; l++ ) {
            raiseCounts[l] = 0;
            roundReached[l] = false;
        }
        
        slotCount = 0;
        handClass = 0;
        handScore = 0;
        lastBetX = 0;
        raiseTarget = 0;
        nextAction = 7;
        for ( int index = 0; index < actionCodes.length; index++ ) {
            actionCodes[index] = 7;
        }
        
        handStrength = 0;
        bluffing = false;
        slowPlaying = false;
        acted = false;
        probes = 0;
    }
    
    /**
     * Resets the card counters only; the cardBytes contents stay and are overwritten by the next
     * addCard calls.
     */
    public void clearCards() {
        visibleCount = 0;
        cardCount = 0;
        pendingCount = 0;
        dealtCards = 0;
    }
    
    /**
     * In hard mode the dealer is current; otherwise the last aggressor is.
     */
    public boolean isCurrentPlayer() {
        if ( BoardScreen.isHardMode() ) {
            return BoardScreen.dealer == this;
        }
        return BoardScreen.lastAggressor == this;
    }
    
    /**
     * Probe bet of 40 to 60 percent of the pot. Example: a pot of 500 gives 200 to 300, rounded by
     * roundBet and then clamped by setRaiseTarget.
     */
    public void tryProbe() {
        int i = BoardScreen.getTotalChips();
        int lower = i * 40 / 100;
        int upper = i * 60 / 100;
        i = roundBet( GLLib.randomInt( lower, upper ) );
        GLLib.log( ( new StringBuffer() ).append( "#### makeProbeBet range = [" )
                .append( lower ).append( ", " ).append( upper ).append( "]" )
                .toString() );
        setRaiseTarget( i );
    }
    
    /**
     * Value bet of 60 to 100 percent of the pot, rounded and clamped the same way.
     */
    public void makeValueBet() {
        int i = BoardScreen.getTotalChips();
        int lower = i * 60 / 100;
        int upper = i * 100 / 100;
        i = roundBet( GLLib.randomInt( lower, upper ) );
        GLLib.log( ( new StringBuffer() ).append(
                "#### makeValueBet range = [" ).append( lower ).append( ", " )
                .append( upper ).append( "]" ).toString() );
        setRaiseTarget( i );
    }
    
    /**
     * Raises by at least twice the call, up to the larger of two thirds of the pot and three times
     * the call. Example: call 50, pot 300, bet 20 gives a range of 120 to 220.
     */
    public void makeValueRaise() {
        int i = ( lastBetX + ( BoardScreen.chipsLeft - bet ) ) - lastBetX;
        int j = BoardScreen.getTotalChips();
        int minRaise = i * 2;
        int k = j * 2 / 3;
        if ( k < ( i * 3 ) ) {
            k = i * 3;
        }
        int lower = bet + minRaise;
        int upper = k + bet;
        i = roundBet( GLLib.randomInt( lower, upper ) );
        GLLib.log( ( new StringBuffer() ).append(
                "#### makeValueRaise range = [" ).append( lower ).append( ", " )
                .append( upper ).append( "] with curBet = " ).append( bet )
                .toString() );
        setRaiseTarget( i );
    }
    
    /**
     * Targets the current stack; with stack equal to startStack this passes the all-in check and
     * gives nextAction 5.
     */
    public void raiseAllIn() {
        setRaiseTarget( stack );
    }
    
    public void foldIfPossible() {
        foldAction();
    }
    
    public void callNow() {
        callOrCheck();
    }
    
    /**
     * Before the flop, or at aggression 35 or more, the rolls always happen; otherwise a random
     * gate passes with a chance that grows with aggression. Then two rolls, or three with more
     * than three active seats, must each be at most threshold.
     */
    final boolean shouldBluff() {
        boolean result = false;
        int stage = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        if ( stage == 2 || aggression >= 35
                || GLLib.randomInt( 0, 100 ) >= ( 100 - aggression ) ) {
            int i = GLLib.randomInt( 0, 100 );
            int j = GLLib.randomInt( 0, 100 );
            int k = threshold;
            int thirdRoll = 0;
            if ( BoardScreen.countActivePlayers() > 3 ) {
                thirdRoll = GLLib.randomInt( 0, 100 );
                if ( i <= k && j <= k && thirdRoll <= k ) {
                    result = true;
                }
            } else if ( i <= k && j <= k ) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * After the flop with aggression under 35, a roll below 100 - aggression returns false.
     * Otherwise one roll at most threshold gives true.
     */
    final boolean shouldContinue() {
        boolean result = false;
        int stage = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        if ( ( stage != 2 )
                && ( GLLib.randomInt( 0, 100 ) < 100 - aggression )
                && aggression < 35 ) {
            return false;
        }
        if ( GLLib.randomInt( 0, 100 ) <= threshold ) {
            result = true;
        }
        return result;
    }
    
    /**
     * Maps the profile percentage to a call-share limit: under 25 gives 33, then 40, 45 and, from
     * 75 up, 50. Example: 60 gives 45.
     */
    final int getBucketThreshold() {
        int stage = -1;
        switch ( BoardScreen.activeCount ) {
            case 0:
                stage = 2;
                break;
            
            case 3:
                stage = 3;
                break;
            
            case 4:
                stage = 4;
                break;
            
            case 5:
                stage = 5;
                break;
        }
        int pct = ( stage > 2 ) ? pctA : startPct;
        if ( pct < 25 ) {
            return 33;
        }
        if ( ( pct >= 25 ) && ( pct < 50 ) ) {
            return 40;
        }
        if ( ( pct >= 50 ) && ( pct < 75 ) ) {
            return 45;
        }
        if ( pct >= 75 ) {
            return 50;
        }
        return -1;
    }
    
    /**
     * Buckets the two hole cards into a starting-hand class from 0 to 21. Pairs give 18 to 21 by
     * rank, then strong aces and kings, then connectors and one-gappers by how high the lower card
     * is. Class 0 is the weakest catch-all.
     */
    public int classifyHand() {
        CardSlot first = holeCards[0];
        CardSlot second = holeCards[1];
        boolean pair = isPocketPair();
        boolean suited = isSuited();
        boolean ace = hasAce();
        boolean king = hasKing();
        byte highRank = ( first.getRank() >= second.getRank() ) ? first.getRank() : second
                .getRank();
        byte lowRank = ( first.getRank() >= second.getRank() ) ? second.getRank() : first
                .getRank();
        if ( pair ) {
            // Pair buckets: ranks 0 to 3 give 18, 4 to 6 give 19, 7 to 9 give 20, and higher gives
            // 21.
            if ( first.getRank() <= 3 ) {
                return 18;
            }
            if ( first.getRank() <= 6 ) {
                return 19;
            }
            if ( first.getRank() <= 9 ) {
                return 20;
            }
            return 21;
        }
        if ( ace && suited && ( lowRank >= 0 ) ) {
            if ( lowRank >= 9 ) {
                return 17;
            }
            return 15;
        }
        if ( ace && !suited && ( lowRank >= 6 ) ) {
            if ( lowRank >= 9 ) {
                return 16;
            }
            return 14;
        }
        if ( king && suited && ( lowRank >= 3 ) && ( lowRank <= 8 ) ) {
            return 13;
        }
        if ( king && !suited && ( lowRank >= 6 ) && ( lowRank <= 8 ) ) {
            return 12;
        }
        // Ranks are moved up one bit as in analyseHand. The gap scan reads bits 0 to 12 only, so
        // an ace is measured at its low position.
        int i = ( 1 << ( first.getRank() + 1 ) | 1 << ( second.getRank() + 1 ) );
        if ( ace ) {
            i |= 1;
        }
        // Count the empty ranks between the two hole cards
        boolean started = false;
        int j = 0;
        for ( int k = 0; k < 13; k++ )
            if ( ( ( 1 << k ) & i ) != 0 ) {
                if ( started ) {
                    break;
                }
                started = true;
            } else if ( started ) {
                j++;
            }
        // No empty rank between the cards means connected. Example: ranks 10 and 9 give 7 suited
        // or 5 offsuit.
        if ( j == 0 ) {
            if ( ( highRank >= 9 )
                    && ( lowRank >= 8 ) ) {
                return ( suited ) ? 7 : 5;
            }
            if ( ( highRank >= 3 ) && ( lowRank >= 2 ) ) {
                return ( suited ) ? 3 : 1;
            }
            return 0;
        }
        // One empty rank. Example: ranks 9 and 7 give 8 suited or 6 offsuit.
        if ( j == 1 ) {
            if ( ( highRank >= 9 )
                    && ( lowRank >= 7 ) ) {
                return ( suited ) ? 8 : 6;
            }
            if ( ( highRank >= 5 ) && ( lowRank >= 3 ) ) {
                return ( suited ) ? 4 : 2;
            }
            return 0;
        }
        if ( ( j == 2 ) && suited && ( highRank >= 9 ) && ( lowRank >= 6 ) ) {
            return 9;
        }
        if ( ( first.getRank() >= 9 ) && ( second.getRank() >= 9 ) ) {
            return 11;
        }
        if ( suited ) {
            return 10;
        }
        return 0;
    }
    
    public boolean isPocketPair() {
        CardSlot first = holeCards[0];
        CardSlot second = holeCards[1];
        return ( first.getRank() == second.getRank() );
    }
    
    /**
     * Largest stack among the other active seats, capped at this seat's stack, which is the
     * effective stack for decideCall.
     */
    public int maxOtherChips() {
        int i = BoardScreen.getSelectedIndex();
        int j = 0;
        Player other;
        for ( int k = ( i + 1 ) % BoardScreen.playerCount; k != i; k++, k %= BoardScreen.playerCount ) {
            other = BoardScreen.players[k];
            if ( other.isActive() && ( j < other.stack ) ) {
                j = other.stack;
            }
        }
        
        if ( stack < j ) {
            j = stack;
        }
        return j;
    }
    
    /**
     * A roll below j picks action i, otherwise k; l does not affect the choice. Codes: 0 probe, 1
     * value bet, 2 continuation, 3 blocking, 4 value raise, 5 all-in, 6 fold, 7 call or check, 8
     * random raise.
     */
    public void chooseAction( int i, int j, int k, int l ) {
        int action = GLLib.randomInt( 0, 100 );
        if ( action < j )
            action = i;
        else action = k;
        switch ( action ) {
            case 0:
                tryProbe();
                break;
            
            case 1:
                makeValueBet();
                break;
            
            case 2:
                // Continuation and blocking bets fall back to callOrCheck when chipRatio is 10 or
                // less.
                if ( chipRatio() <= 10 ) {
                    callOrCheck();
                    break;
                }
                int contTotal = BoardScreen.getTotalChips();
                int contLower = contTotal * 50 / 100;
                int contUpper = contTotal * 75 / 100;
                int contAmount = roundBet( GLLib.randomInt( contLower, contUpper ) );
                GLLib.log( ( new StringBuffer() ).append(
                        "#### makeContinuationBet range = [" ).append( contLower )
                        .append( ", " ).append( contUpper ).append( "]" ).toString() );
                setRaiseTarget( contAmount );
                break;
            
            case 3:
                if ( chipRatio() <= 10 ) {
                    callOrCheck();
                    break;
                }
                int blockTotal = BoardScreen.getTotalChips();
                int blockLower = blockTotal * 40 / 100;
                int blockUpper = blockTotal * 60 / 100;
                int blockAmount = roundBet( GLLib.randomInt( blockLower, blockUpper ) );
                GLLib.log( ( new StringBuffer() ).append(
                        "#### makeBlockingBet range = [" ).append( blockLower ).append(
                        ", " ).append( blockUpper ).append( "]" ).toString() );
                setRaiseTarget( blockAmount );
                break;
            
            case 4:
                makeValueRaise();
                break;
            
            case 5:
                raiseAllIn();
                break;
            
            case 6:
                foldAction();
                break;
            
            case 7:
                callOrCheck();
                break;
            
            case 8:
                raiseRandom();
                break;
        }
    }
    
    /**
     * Sets stack and startStack together. When flag is true, lastStack and the chip text are left
     * unchanged.
     */
    public void setChipsValue( int i, boolean flag ) {
        stack = i;
        startStack = i;
        if ( !flag ) {
            lastStack = i;
            chipsText = BoardScreen.formatValue( stack );
        }
    }
    
    @Override
    public String toString() {
        return displayName();
    }
    
    /**
     * Showing reveals every card dealt so far; hiding sets the count to 0.
     */
    public void setShowCards( boolean flag ) {
        pendingCount = flag ? cardCount : 0;
    }
    
    /**
     * Builds a bit mask in stages. A base mask comes from the position factor and whether a raise
     * war is on (raiseRound above 1 with aggression 50 or more). Bits are then added or cleared
     * for pot share, stack share, heads-up play, table size and position tier. When flag is true
     * the pot share is fixed at 32, which takes the middle pot branch.
     */
    public int computeMask( boolean flag ) {
        int tier = getPositionTier();
        int position = getPositionFactor();
        int potPercent = flag ? 32 : getPotPercent();
        int headsUp = countLivePlayers() <= 1 ? 1 : 0;
        int mask = 0;
        // Example: position 1 with raiseRound at most 1 starts from 0x3b00a0.
        if ( ( position == 0 ) || ( position == 3 ) ) {
            if ( ( BoardScreen.raiseRound > 1 ) && ( aggression >= 50 ) ) {
                mask |= 0x200000;
            } else {
                mask |= 0x0330080;
            }
        } else if ( position == 1 ) {
            if ( ( BoardScreen.raiseRound > 1 ) && ( aggression >= 50 ) ) {
                mask |= 0x220000;
            } else {
                mask |= 0x3b00a0;
            }
        } else if ( ( BoardScreen.raiseRound > 1 ) && ( aggression >= 50 ) ) {
            mask |= 0x230000;
        } else {
            mask |= 0x003f81a0;
        }
        if ( ( potPercent < 25 ) || ( getStackPercent() <= 2 ) ) {
            mask |= 0x003fe3ea;
        } else if ( ( potPercent >= 33 ) && ( getStackPercent() > 4 ) ) {
            if ( potPercent < 50 ) {
                mask |= 0x003300a0;
            } else if ( aggression >= 50 ) {
                mask &= ~0x000cffff;
            } else {
                mask &= ~0x00041f5f;
            }
        } else {
            mask |= 0x003ba1e8;
            if ( getStackPercent() <= 5 ) {
                mask |= 0x40000;
            }
        }
        // A call costing at least 15% of the stack clears the low sixteen bits and bits 18 and 19.
        if ( getStackPercent() >= 15 ) {
            mask &= ~0x000cffff;
        }
        if ( ( headsUp != 0 ) && ( potPercent < 50 ) ) {
            mask |= 0x003c0000;
        }
        if ( ( BoardScreen.countActivePlayers() < 4 )
                && ( getStackPercent() > 2 ) ) {
            mask &= ~0x000c075e;
        }
        // Tiers 1 and 2 clear some bits, tier 3 adds some, and tier 4 sets all of bits 0 to 21.
        if ( tier == 1 ) {
            mask &= ~0x000c0016;
        } else if ( tier == 2 ) {
            mask &= ~0x000c0216;
        } else if ( tier == 3 ) {
            mask |= 0x003fc3fe;
        } else if ( tier == 4 ) {
            mask |= 0x003fffff;
        }
        return mask;
    }
    
}
