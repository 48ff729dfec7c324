package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene {

    // number of seats from the starting player to the given one
    public static final int findPlayerIndex(Player t) {
        int turn = 0;
        Player to = leftSlot;
        while (true) {
            if (turn >= playerCount) { turn = -1; break; }
            if (to == players[turn]) { break; }
            ++turn;
        }
        int returnID = 0;
        while (players[turn] != t) {
            ++returnID;
            turn = (turn + 1) % playerCount;
        }
        return returnID;
    }

    // scores the player's best five cards and stores them in packedLevelData
    private static void buildHand(Player t) {
        byte[] holeCards = t.cards;
        int cardCount = holeCards.length + activeCount;
        for (int i = 0; i < handBuffer.length; i++) {
            handBuffer[i] = -1;
        }
        System.arraycopy(holeCards, 0, handBuffer, 0, holeCards.length);
        System.arraycopy(cardIds, 0, handBuffer, holeCards.length, activeCount);
        packedLimit = 0;
        byte[] selectionResultBytes = handBuffer;

        // sort by rank, highest first; empty slots (-1) go last
        for (int i = 0; i < selectionResultBytes.length; i++) {
            for (int i2 = 0; i2 <= selectionResultBytes.length - 2 - i; i2++) {
                if (((selectionResultBytes[i2] == -1) ? -1 : (selectionResultBytes[i2] & 15)) < ((selectionResultBytes[(i2 + 1)] == -1) ? -1 : (selectionResultBytes[(i2 + 1)] & 15))) {
                    byte b = selectionResultBytes[i2];
                    selectionResultBytes[i2] = selectionResultBytes[(i2 + 1)];
                    selectionResultBytes[(i2 + 1)] = b;
                }
            }
        }
        int pairCount = 0;
        clearBytes(rankCounts);
        clearBytes(suitCounts);
        for (int i2 = 0; i2 < cardCount; i2++) {
            int rank = ((handBuffer[i2] == -1) ? -1 : (handBuffer[i2] & 15));
            int suit = ((handBuffer[i2] == -1) ? -1 : (handBuffer[i2] >> 4 & 3));
            rankCounts[rank] = (byte) (rankCounts[rank] + 1);
            suitCounts[suit] = (byte) (suitCounts[suit] + 1);
        }
        int flushSuit = -1;
        boolean flush = false;
        for (int suit = 0; suit < 4; suit++) {
            if (suitCounts[suit] >= 5) {
                flushSuit = suit;
                flush = true;
                break;
            }
        }
        // check straight; an ace also counts below the two
        int span = rankCounts[12] > 0 ? 1 : 0;
        boolean straight = false;
        boolean gap = false;
        boolean fourOfAKind = false;
        int run = span;
        int fourRank = 0;
        int straightHigh = -1;
        int tripleCount = 0;
        for (int rank = 0; rank < 13; rank++) {
            switch (rankCounts[rank]) {
                case 2:
                    pairRanks[pairCount++] = (byte) rank;
                    break;
                case 3:
                    tripleRanks[tripleCount++] = (byte) rank;
                    break;
                case 4:
                    fourOfAKind = true;
                    fourRank = rank;
                    break;
                default:
                    break;
            }
            if (rankCounts[rank] > 0) {
                run++;
                span++;
                if (run >= 5) {
                    straight = true;
                    straightHigh = rank;
                }
            } else {
                run = 0;
                if (gap) {
                    span = 0;
                    gap = false;
                } else {
                    gap = true;
                }
            }
        }
        // a straight flush needs five suited cards inside the straight
        if (flush && straight) {
            int suitedCount = 0;
            for (int i = 0; i < cardCount; i++) {
                if ((((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > straightHigh - 5 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) <= straightHigh) || (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == 12 && straightHigh == 3)) {
                    if (flushSuit == ((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3))) {
                        suitedCount++;
                    }
                }
            }

            if (suitedCount < 5) {
                straight = false;
            }
        }
        // the category sits in the hundred-millions, the ranks below it
        int score;
        if (straight && flush && straightHigh == 12) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > 7) {
                    if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3)) == flushSuit) {
                        if (packedLimit != 0 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) >= ((packedLevelData[packedLimit - 1] == -1) ? -1 : (packedLevelData[packedLimit - 1] & 15))) {
                            continue;
                        }
                        packedLevelData[packedLimit++] = handBuffer[i];
                    }
                }
            }
            score = 900000000;
        } else if (straight && flush) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > straightHigh - 5 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) <= straightHigh && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3)) == flushSuit) {
                    if (packedLimit != 0 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) >= ((packedLevelData[packedLimit - 1] == -1) ? -1 : (packedLevelData[packedLimit - 1] & 15))) {
                        continue;
                    }
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            score = 800000000 + (1 << ((straightHigh == -1) ? -1 : (straightHigh & 15)) << 13);
        } else if (fourOfAKind) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == fourRank) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            score = 700000000 + (1 << ((fourRank == -1) ? -1 : (fourRank & 15)) << 13);
        } else if ((tripleCount == 1 && pairCount > 0) || tripleCount == 2) {
            byte tripleRank;
            byte pairRank;
            if (tripleCount == 2) {
                tripleRank = tripleRanks[1];
                pairRank = tripleRanks[0];
            } else {
                tripleRank = tripleRanks[0];
                pairRank = pairRanks[pairCount - 1];
            }
            int pairTaken = 0;
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == tripleRank) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                } else if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == pairRank && pairTaken < 2) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                    pairTaken++;
                }
            }

            score = (1 << ((pairRank == -1) ? -1 : (pairRank & 15)) << 13) + ((1 << ((tripleRank == -1) ? -1 : (tripleRank & 15)) << 14) + 600000000);
        } else if (flush) {
            int flushValue = 0;
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] >> 4 & 3)) == flushSuit && packedLimit < 5) {
                    int rank = ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15));
                    int power = 5 - packedLimit;
                    int weight = rank;
                    for (int p = 1; p < power; p++) {
                        weight *= rank;
                    }
                    flushValue += weight;
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            score = 500000000 + flushValue;
        } else if (straight) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > straightHigh - 5 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) <= straightHigh) {
                    if (packedLimit != 0 && ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) >= ((packedLevelData[packedLimit - 1] == -1) ? -1 : (packedLevelData[packedLimit - 1] & 15))) {
                        continue;
                    }
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }

            score = 400000000 + (1 << ((straightHigh == -1) ? -1 : (straightHigh & 15)) << 13);
        } else if (tripleCount == 1) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == tripleRanks[0]) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            byte tripleRank = tripleRanks[0];
            score = 300000000 + (1 << ((tripleRank == -1) ? -1 : (tripleRank & 15)) << 13);
        } else if (pairCount >= 2) {
            byte highPair = pairRanks[pairCount - 1];
            byte lowPair = pairRanks[pairCount - 2];
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == lowPair || ((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == highPair) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }

            score = (1 << ((highPair == -1) ? -1 : (highPair & 15)) << 14) + 200000000 + (1 << ((lowPair == -1) ? -1 : (lowPair & 15)) << 13);
        } else if (pairCount == 1) {
            for (int i = 0; i < cardCount; i++) {
                if (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) == pairRanks[0]) {
                    packedLevelData[packedLimit++] = handBuffer[i];
                }
            }
            byte pairRank = pairRanks[0];
            score = 100000000 + (1 << ((pairRank == -1) ? -1 : (pairRank & 15)) << 13);
        } else {
            score = 0;
        }
        int holeUsed = 0;
        int firstHole = holeCards[0] & 0xff;
        int secondHole = holeCards[1] & 0xff;
        for (int i = 0; i < packedLimit; i++) {
            int card = packedLevelData[i] & 0xff;
            if (card == firstHole || card == secondHole) {
                holeUsed++;
            }
        }

        // fill up to five cards with the highest unused kickers
        int kickers = 0;
        while (packedLimit < cardCount && packedLimit < 5) {
            int best = -1;
            for (int i = 0; i < cardCount; i++) {
                boolean z = false;
                for (int k = 0; k < packedLimit; k++) {
                    if ((packedLevelData[k] & 0xff) == (handBuffer[i] & 0xff)) {
                        z = true;
                        break;
                    }
                }
                if (!z) {
                    if (best == -1 || (((handBuffer[i] == -1) ? -1 : (handBuffer[i] & 15)) > ((handBuffer[best] == -1) ? -1 : (handBuffer[best] & 15)))) {
                        best = i;
                    }
                }
            }

            packedLevelData[packedLimit++] = handBuffer[best];
            kickers += 1 << ((handBuffer[best] == -1) ? -1 : (handBuffer[best] & 15));
        }

        score = kickers + score;
        if (isBonusEnabled() && t.isLocalPlayer) {
            applyBonus(6, score);
        }
        t.handScore = score;
    }

    private static void drawMarker(int handID, int invert, int x, int y) {
        if (activeBonus < 3) {
            TileScene.selectItem(y, GLLib.packId(handID, invert));
            int x2 = TileScene.drawX;
            int y2 = TileScene.drawY;
            Sprite sprite = sprites[24];
            int animID = GLLib.packId(2, 6);
            int screen = currentScreen;
            addShotAnim(x2, y2, x2, y2, sprite, animID, -1, 1, null, screen, false, screen);
            activeBonus++;
        }
    }

    private static void selectCell(int sectionResultCodeID, int selectionResultBytesID, boolean invert) {
        if (invert) {
            if (BoardScreen.lastMenuId >= 0) {
                int previousSub = BoardScreen.lastSubId;
                int previousMenu = BoardScreen.lastMenuId;
                if (previousSub != -1) {
                    TileScene.setItemCheck(previousSub, previousMenu, false);
                }
            }

            TileScene.setItemCheck(sectionResultCodeID, selectionResultBytesID, true);
            short x = cellStartX[sectionResultCodeID];
            short y = cellStartY[sectionResultCodeID];
            BoardScreen.lastMenuId = selectionResultBytesID;
            BoardScreen.lastSubId = sectionResultCodeID;
            cursorBounds = computeBounds(sectionResultCodeID, selectionResultBytesID, cursorBounds, x, y);
        } else if (sectionResultCodeID != -1) {
            TileScene.setItemCheck(sectionResultCodeID, selectionResultBytesID, false);
        }
    }

    private static void leaveBoard(int x, boolean y) {
        int resultsOrAdvertisements;
        if (focusedIndex != -1) {
            resultsOrAdvertisements = focusedIndex;
        } else {
            resultsOrAdvertisements = 0;
        }
        int description = resultsOrAdvertisements == 0 && lastScreen == 39 ? 5 : resultsOrAdvertisements;

        if (connection != null) {
            connection.disconnect();
            connection = null;
        }

        if (soundEnabled) {
            playSound(17, 1, 7);
        }
        openDialog(GLLib.lookup(x), connected, description, false, true, true, 9);
        Session.close();
        Session.reset();
    }

    private static void readPlayers(PacketBuffer t) {
        byte numUsers = t.readByte();
        BoardScreen.lastBet = 0;
        BoardScreen.doubleRequested = false;
        BoardScreen.advanceCursor = false;
        for (int b3 = 0; b3 < numUsers; b3++) {

            byte currentBytePos = t.readByte();
            if (currentBytePos < 0 || currentBytePos >= players.length) {
                break;
            }

            Player player = players[currentBytePos];
            player.clearHand();

            for (int i = 0; i < 2; i++) {
                byte b = readCard(t);
                if (b != -1) player.addCard(b);
            }
            readPlayerUpdate(t, player, true);
            player.setCardsVisible(true);

            buildHand(player);

            if (player.isLocalPlayer) {
                BoardScreen.doubleRequested = true;
            } else if (player.chips <= 0 || player.hasFolded()) {
                BoardScreen.lastBet++;
            }
        }
        refreshRow(11, true);
        refreshRow(12, true);
        refreshRow(14, true);
        BoardScreen.nextPhase = 3;
    }

    // marks with 0x80 every card that is not part of the best hand
    private static void prepareUnit(Player unit) {
        buildHand(unit);
        for (int i = 0; i < unit.cards.length; i++) {
            if (!containsByte(unit.cards[i], packedLevelData, packedLevelData.length)) {
                unit.cards[i] = (byte) (unit.cards[i] | 128);
            }
        }
        for (int i2 = 0; i2 < activeCount; i2++) {
            if (!containsByte(cardIds[i2], packedLevelData, packedLevelData.length)) {
                cardIds[i2] = (byte) (cardIds[i2] | 128);
            }
        }
    }

    private static void clearBytes(byte[] output) {
        int i = 0;
        while (i + 100 <= output.length) {
            System.arraycopy(padBlock, 0, output, i, 100);
            i += 100;
        }
        if (i < output.length) {
            System.arraycopy(padBlock, 0, output, i, output.length - i);
        }
    }

    private static String format(String sourceString, Object[] args) {
        logBuilder.setLength(0);
        int length = sourceString.length();
        int replacementCount = 0;
        for (int i = 0; i < length; i++) {
            char c = sourceString.charAt(i);
            if (c == '%' && i != length - 1) {
                if (replacementCount > args.length) {
                    throw new RuntimeException("In format string more pointer to arguments than elements in arguments array");
                }
                switch (sourceString.charAt(i + 1)) {
                    case 'd':
                    case 's':
                        logBuilder.append(args[replacementCount]);
                        replacementCount++;
                        i++;
                        break;
                    default:
                        logBuilder.append(c);
                        break;
                }
            } else {
                logBuilder.append(c);
            }
        }
        return logBuilder.toString();
    }

    private static byte readCard(PacketBuffer t) {
        byte b = t.readByte();
        byte b2 = t.readByte();
        if (b == 5 || b2 == 14) {
            return (byte) -1;
        }
        return packCard(b2, b);
    }

    private static short[] cellStartX;
    private static short[] cellStartY;
    private static int nextPhase;
    public static Player[] players;
    public static int playerCount;
    private static int activeBonus;
    private static short[] cursorBounds = null;
    public static Sprite[] sprites = new Sprite[30];
    private static Player leftSlot;
    private static boolean connected;
    public static int activeCount;
    private static int packedLimit;
    private static Connection2 connection;
    private static boolean advanceCursor;
    private static int lastBet;
    private static byte[] cardIds;
    private static boolean doubleRequested;
    public static boolean soundEnabled;
    private static byte[] handBuffer;
    private static byte[] packedLevelData;
    private static byte[] rankCounts;
    private static byte[] suitCounts;
    private static byte[] pairRanks;
    private static byte[] tripleRanks;
    private static int focusedIndex;
    public static int currentScreen = -1;

    private static final byte[] padBlock;
    private static int lastScreen = -1;
    private static int lastMenuId = -1;
    private static int lastSubId = -1;
    private static StringBuffer logBuilder;
}
