package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene {
	public static Player rightSlot;
	public static Sprite[] sprites = new Sprite[30];
	private static int baseBet;
	private static Player leftSlot;

	private static boolean isOneIn(int i) {

		// True for the top remainders: i = 4 gives 1 frame in 4, and i = 10 gives 4 in 10. i must
		// not be 0.
		return (GLLib.frameCounter % i) > (i / 2);

	}

	private static boolean canAct(Player player) {
		// The right slot needs twice the base bet, the left slot the base bet, and any other
		// player just one chip.
		if (player == rightSlot && player.chips < (baseBet << 1))
			return false;
		if (player == leftSlot && player.chips < (baseBet))
			return false;

		return player.chips > 0;
	}

	/**
	 * Fills base (allocated when null) with x, y, w, h as shorts, so out-of-range values wrap.
	 * Opcodes other than 1, 12 and 17 give zero size but still set a position.
	 */
	private static short[] computeBounds(int x, int y, short[] base, int offX,
			int offY) {
		if (base == null) {
			base = new short[4];
		}

		int w = 0, h = 0;
		selectItem(x, y);
		if (curOpcode == 1) {
			w = itemW;
			h = itemH;
		} else if (curOpcode == 12 || curOpcode == 17) {
			if (frameIndex == -1) {
				base[0] = base[1] = base[2] = base[3] = 0;
				return base;
			}
			// Prefers the frame's first rect; otherwise uses its offset and size.
			if (sprites[sheetIndex].getFrameRectCount(frameIndex) > 0) {
				sprites[sheetIndex].getFrameRect(frameIndex, 0, scratchInts, 0);
				w = scratchInts[2];
				h = scratchInts[3];
				drawX += scratchInts[0];
				drawY += scratchInts[1];
			} else {
				drawX += sprites[sheetIndex].getFrameOffsetX(frameIndex);
				drawY += sprites[sheetIndex].getFrameOffsetY(frameIndex);
				h = sprites[sheetIndex].getFrameHeight(frameIndex);
				w = sprites[sheetIndex].getFrameWidth(frameIndex);
			}
		}

		x = drawX + offX;
		y = drawY + offY;

		base[0] = (short) x;
		base[1] = (short) y;
		base[2] = (short) w;
		base[3] = (short) h;

		return base;
	}

	private static int[] scratchInts = new int[4];

	private static int[] actorStates;
	private static boolean[] actorDone;

	private static int pendingBlockSize;

	public static int[] suitCounts;
	public static int handFlags;
	public static int lowRank;
	public static int highRank;
	public static boolean hasPairs;
	private static int flushSuit;
	public static Card[][] nutCards;

	private static int[] cardCounts;

	private static SoundChannels[] actors;

	private static void analyseBoard(Card[] cards, int phase) {
		if ((phase != 3) && (phase != 4) && (phase != 5)) {
			GLLib.log("WARNING!!! AnalyseBoard should be used during Flop/Turn/River");
			return;
		}

		int numOutcomes = 11;
		if (cardCounts == null) {
			cardCounts = new int[numOutcomes];
		}
		for (int i = 0; i < numOutcomes; i++) {
			// -1 marks an outcome whose flag is not set by this call.
			cardCounts[i] = -1;
		}
		if (nutCards == null) {
			nutCards = new Card[numOutcomes][2];
		}
		for (int i = 0; i < numOutcomes; i++) {
			for (int j = 0; j < 2; j++) {
				// Fresh Card objects on every call, so Cards taken from an earlier call are not
				// changed by this one.
				nutCards[i][j] = new Card();
			}
		}
		if (suitCounts == null) {
			suitCounts = new int[4];
		}
		for (int i = 0; i < 4; i++) {
			suitCounts[i] = 0;
		}
		handFlags = 0;
		flushSuit = -1;
		highRank = -1;
		lowRank = -1;
		hasPairs = false;

		// Phase 3, 4 or 5 gives 3, 4 or 5 board cards, so cards must hold at least phase entries.
		int numBoardCards = (phase - 3) + 3;

		// one bit mask per suit, bit (rank + 1) set for each board card
		int[] board = new int[4];
		for (int i = 0; i < numBoardCards; i++) {
			int suit = cards[i].getSuit();
			int val = cards[i].getRank() + 1;
			board[suit] |= (1 << val);
		}

		int merged = board[1] | board[2] | board[0] | board[3];

		for (int i = 13; i > 0; i--) {
			if ((merged & (1 << i)) != 0) {
				if (highRank == -1) {
					highRank = i - 1;
				}
				lowRank = i - 1;
			}
		}

		boolean hasPair = false;
		int gapStart = -1;
		int gapCount = 0;
		for (int i = 13; i > -1; i--) {
			if ((merged & (1 << i)) != 0) {
				if (gapStart == -1) {
					gapStart = i;
				}
				// Restarts counting when a rank is four or more below the window start. Two ranks
				// within that span set hasPairs.
				if (gapStart - i >= 4) {
					gapStart = i;
					gapCount = 1;
				} else {
					gapCount++;
					if (gapCount >= 2) {
						hasPair = true;
					}
				}
			}
		}
		hasPairs = hasPair;

		// Suit counts are taken before the ace-low bit 0 is added below, so an ace counts once.
		for (int i = 0; i < 4; i++) {
			int countCard = 0;
			for (int j = 13; j > 0; j--) {

				if ((board[i] & (1 << j)) != 0) {
					countCard++;
				}
			}
			suitCounts[i] = countCard;
		}

		boolean isStraight = false;
		for (int i = 0; i < 4; i++) {
			// the ace also counts as the lowest card
			if ((board[i] & (1 << 13)) != 0) {
				board[i] |= 1;
			}
			gapStart = -1;
			int gapSize = 0;
			isStraight = false;
			// Only bits 9..13 are checked: three or more of the top five ranks in one suit.
			for (int j = 9; j < 14; j++) {
				if ((board[i] & (1 << j)) != 0) {
					if (gapStart == -1) {
						gapStart = j;
					}
					if ((j - gapStart) >= 5) {
						gapStart = j;
						gapSize = 1;
					} else {
						gapSize++;
						if (gapSize >= 3) {
							isStraight = true;
						}
					}
				}
			}
			if (isStraight) {
				handFlags |= (1 << 10);
				flushSuit = i;
			}
		}

		if ((handFlags & (1 << 10)) != 0) {
			int arrayIndex = 0;
			for (int i = 9; i < 14; i++) {
				if ((board[flushSuit] & (1 << i)) == 0) {
					nutCards[10][arrayIndex].setRank((byte) (i - 1));
					nutCards[10][arrayIndex].setSuit((byte) flushSuit);
					arrayIndex++;
				}

			}
			// Counts only real cards. The remaining slots are filled with the rank 13 / suit 4
			// placeholder.
			cardCounts[10] = arrayIndex;

			while (arrayIndex < 2) {
				nutCards[10][arrayIndex].setRank((byte) 13);
				nutCards[10][arrayIndex].setSuit((byte) 4);
				arrayIndex++;
			}
		}

		for (int i = 0; i < 4; i++) {
			if ((board[i] & (1 << 13)) != 0) {
				board[i] |= 1;
			}
			gapStart = -1;
			int gapSize = 0;
			isStraight = false;
			for (int j = 0; j < 13; j++) {
				if ((board[i] & (1 << j)) != 0) {
					if (gapStart == -1) {
						gapStart = j;
					}
					if ((j - gapStart) >= 5) {
						gapStart = j;
						gapSize = 1;
					} else {
						gapSize++;
						if (gapSize >= 3) {
							isStraight = true;
						}
					}
				}
			}
			if (isStraight) {
				handFlags |= (1 << 9);
				flushSuit = i;
			}

		}

		if ((handFlags & (1 << 9)) != 0) {
			for (int s = 0; s < 9; s++) {
				// Bits in the 5-rank window starting at bit s that the suit lacks. Every window
				// with at most two gaps overwrites the result, so the highest one wins. Bit 0 is
				// the ace-low copy and maps back to rank 12.
				int missingCards = (31 << s) & ~(board[flushSuit] & (31 << s));
				int missing = 0;
				for (int i = s; i < s + 5; i++) {
					if ((missingCards & (1 << i)) != 0) {
						missing++;
					}
				}
				if (missing <= 2) {
					int arrayIndex = 0;
					for (int i = s; i < s + 5; i++) {
						if ((missingCards & (1 << i)) != 0) {
							nutCards[9][arrayIndex].setRank((byte) ((i == 0) ? 12
									: (i - 1)));
							nutCards[9][arrayIndex].setSuit((byte) flushSuit);
							arrayIndex++;
						}
					}
					cardCounts[9] = arrayIndex;
					while (arrayIndex < 2) {
						nutCards[9][arrayIndex].setRank((byte) 13);
						nutCards[9][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					}
				}
			}
		}

		gapStart = -1;
		for (int i = 1; i < 14; i++) {
			int suitCount = 0;
			for (int j = 0; j < 4; j++) {
				if ((board[j] & (1 << i)) != 0) {
					suitCount++;
				}
			}
			if (suitCount >= 2) {
				gapStart = (i - 1);
			}
		}
		if (gapStart != -1) {
			handFlags |= (1 << 8);
			handFlags |= (1 << 7);
		}

		if ((handFlags & (1 << 8)) != 0) {
			// Ranks ascend and each match overwrites, so the highest rank with two or more board
			// cards decides the result.
			for (int i = 1; i < 14; i++) {
				int missingSuits = 0;
				int missing = 0;
				for (int s = 0; s < 4; s++) {
					if ((board[s] & (1 << i)) == 0) {
						missingSuits |= (1 << s);
						missing++;
					}
				}
				if (missing <= 2) {
					int arrayIndex = 0;
					for (int s = 0; s < 4; s++) {
						if ((missingSuits & (1 << s)) != 0) {
							nutCards[8][arrayIndex].setRank((byte) (i - 1));
							nutCards[8][arrayIndex].setSuit((byte) s);
							arrayIndex++;
						}
					}
					cardCounts[8] = arrayIndex;
					while (arrayIndex < 2) {
						nutCards[8][arrayIndex].setRank((byte) 13);
						nutCards[8][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					}
				}
			}
		}

		if ((handFlags & (1 << 7)) != 0) {
			int lowestSpike = -1;
			int arrayIndex = 0;

			for (int i = 13; i > 0; i--) {
				if (lowestSpike == i) {
					continue;
				}
				int countCard = 0;
				for (int s = 0; s < 4; s++) {
					if ((board[s] & (1 << i)) != 0) {
						countCard++;
					}
				}
				if ((lowestSpike == -1) && (countCard >= 2)) {
					lowestSpike = i;
				}

				if (countCard == 0) {
					if ((lowestSpike != -1) && (arrayIndex == 0)) {
						while (arrayIndex < 2) {
							nutCards[7][arrayIndex].setRank((byte) (i - 1));
							nutCards[7][arrayIndex].setSuit((byte) 4);
							arrayIndex++;
						}
						break;
					}

				} else if (countCard == 1) {
					if (lowestSpike != -1) {
						nutCards[7][arrayIndex].setRank((byte) (i - 1));
						nutCards[7][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
						break;
					} else {
						while (arrayIndex < 2) {
							nutCards[7][arrayIndex].setRank((byte) (i - 1));
							nutCards[7][arrayIndex].setSuit((byte) 4);
							arrayIndex++;
						}
						break;
					}
				} else if (countCard == 2) {
					if (lowestSpike == -1) {
						nutCards[7][arrayIndex].setRank((byte) (i - 1));
						nutCards[7][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					} else if (lowestSpike == i) {

						nutCards[7][arrayIndex].setRank((byte) (i - 1));
						nutCards[7][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					} else {
						break;
					}
				} else if (countCard >= 3) {
					if (lowestSpike == i) {
						// Reaching here once marks the highest rank with three or more board cards
						// as lowestSpike; the scan then restarts from the top with that rank
						// skipped by the check above, so it restarts at most once.
						i = 14;
						continue;
					}
					break;
				}
				if (arrayIndex == 2) {
					break;
				}
			}
			cardCounts[7] = arrayIndex;
			while (arrayIndex < 2) {
				nutCards[7][arrayIndex].setRank((byte) 13);
				nutCards[7][arrayIndex].setSuit((byte) 4);
				arrayIndex++;
			}
		}

		int suitCount = 0;
		for (int i = 0; i < 4; i++) {
			suitCount = 0;
			// Starts at bit 1 because bit 0 already holds the ace-low copy, which would count an
			// ace twice.
			for (int s = 1; s < 14; s++) {
				if ((board[i] & (1 << s)) != 0) {
					suitCount++;
				}
			}
			if (suitCount >= 3) {
				handFlags |= (1 << 6);
				flushSuit = i;
				break;
			}
		}
		if ((handFlags & (1 << 6)) != 0) {
			// highest rank of the flush suit not on the board
			int present = 0;
			int arrayIndex = 0;
			for (int s = 13; s > 0; s--) {
				if ((board[flushSuit] & (1 << s)) == 0) {
					nutCards[6][0].setRank((byte) (s - 1));
					nutCards[6][0].setSuit((byte) flushSuit);
					arrayIndex = 1;
					break;
				}
				present++;
				if (present == 5) {
					break;
				}
			}
			// With exactly three flush cards the hand needs two more, so the second slot is rank
			// 13 in the flush suit, meaning any card of that suit. With four or more, one card is
			// enough.
			cardCounts[6] = (suitCount == 3) ? arrayIndex + 1 : arrayIndex;
			while (arrayIndex < 2) {
				nutCards[6][arrayIndex].setRank((byte) 13);
				nutCards[6][arrayIndex].setSuit((suitCount == 3) ? (byte) flushSuit
						: (byte) 4);
				arrayIndex++;
			}
		}

		for (int i = 0; i < 4; i++) {
			if ((board[i] & (1 << 13)) != 0) {
				board[i] |= 1;
			}
		}

		isStraight = false;
		int cardCount = 0;
		gapStart = -1;
		int gapSize = 0;

		for (int c = 0; c < 14; c++) {
			cardCount = 0;
			for (int s = 0; s < 4; s++) {
				if ((board[s] & (1 << c)) != 0) {
					cardCount = 1;
				}
			}
			if (cardCount == 0) {
				continue;
			}
			if (gapStart == -1) {
				gapStart = c;
			}
			if ((c - gapStart) >= 5) {
				gapStart = c;
				gapSize = 1;
			} else {
				gapSize++;
				if (gapSize >= 3) {
					isStraight = true;
				}
			}
		}

		if (isStraight) {
			handFlags |= (1 << 5);
		}

		if ((handFlags & (1 << 5)) != 0) {
			int mask = board[0] | board[1] | board[2] | board[3];
			int arrayIndex = 0;
			// Windows go from the highest down, and the first one with at most two gaps is kept.
			for (int firstBit = 9; firstBit > -1; firstBit--) {
				int missingCards = (31 << firstBit) & ~(mask & (31 << firstBit));
				int missing = 0;
				for (int curBit = firstBit; curBit < firstBit + 5; curBit++) {
					if ((missingCards & (1 << curBit)) != 0) {
						missing++;
					}
				}
				if (missing <= 2) {
					arrayIndex = 0;
					for (int curBit = firstBit; curBit < firstBit + 5; curBit++) {
						if ((missingCards & (1 << curBit)) != 0) {
							nutCards[5][arrayIndex].setRank((byte) ((curBit == 0) ? 12
									: (curBit - 1)));
							nutCards[5][arrayIndex].setSuit((byte) 4);

							arrayIndex++;
						}
					}
					break;
				}
			}
			cardCounts[5] = arrayIndex;
			while (arrayIndex < 2) {
				nutCards[5][arrayIndex].setRank((byte) 13);
				nutCards[5][arrayIndex].setSuit((byte) 4);
				arrayIndex++;
			}
		}

		int missingSuits = 0;
		int missing = 0;
		int arrayIndex = 0;
		int i = 13;
		// This flag is always set. The loop finds the highest rank on the board that has neither
		// all four nor none of its suits, and asks for missing - 1 more cards of it. For example,
		// a single card (3 missing) asks for two, a pair asks for one, and trips (missing == 1)
		// ask for none.
		handFlags |= (1 << 4);
		if ((handFlags & (1 << 4)) != 0) {
			while (i > 0) {
				missing = 0;
				missingSuits = 0;
				for (int s = 0; s < 4; s++) {
					if ((board[s] & (1 << i)) == 0) {
						missingSuits |= (1 << s);
						missing++;
					}
				}
				if ((missing == 0) || (missing == 4)) {
					i--;
					continue;
				} else if (missing == 1) {

					break;

				}
				arrayIndex = 0;
				for (int s = 0; (s < 4) && (arrayIndex < (missing - 1)); s++) {
					if ((missingSuits & (1 << s)) != 0) {
						nutCards[4][arrayIndex].setRank((byte) (i - 1));
						nutCards[4][arrayIndex].setSuit((byte) 4);
						arrayIndex++;
					}
				}
				break;
			}
			cardCounts[4] = arrayIndex;
			while (arrayIndex < 2) {
				nutCards[4][arrayIndex].setRank((byte) 13);
				nutCards[4][arrayIndex].setSuit((byte) 4);
				arrayIndex++;
			}
		}

		// order each pair of nut cards: higher rank first, then higher suit
		for (i = 0; i < 11; i++) {
			if ((handFlags & (1 << (10 - i))) != 0) {
				Card card1 = nutCards[(10 - i)][0];
				Card card2 = nutCards[(10 - i)][1];
				// Rank 13 and suit 4 mark empty slots. Mapping them to -1 keeps a real card in
				// slot 0.
				int val1 = (card1.getRank() != 13) ? card1.getRank() : -1;
				int val2 = (card2.getRank() != 13) ? card2.getRank() : -1;
				if (val1 != val2) {
					nutCards[(10 - i)][0] = (val1 > val2) ? card1 : card2;
					nutCards[(10 - i)][1] = (val1 > val2) ? card2 : card1;
				} else {
					int suit1 = (card1.getSuit() != 4) ? card1.getSuit() : -1;
					int suit2 = (card2.getSuit() != 4) ? card2.getSuit() : -1;
					if (suit1 != suit2) {
						nutCards[(10 - i)][0] = (suit1 > suit2) ? card1 : card2;
						nutCards[(10 - i)][1] = (suit1 > suit2) ? card2 : card1;
					}

				}
			}
		}

		for (i = 0; i < 11; i++) {
			if ((handFlags & (1 << (10 - i))) != 0) {
				int size = cardCounts[(10 - i)];
				Card card1 = nutCards[(10 - i)][0];
				Card card2 = nutCards[(10 - i)][1];

				GLLib.log("" + HandNames.names[(10 - i)] + "\t" + size
						+ " cards for the nuts [" + card1.toString() + " "
						+ card2.toString() + "]");
			}
		}
	}

	private static boolean containsByte(int value, byte[] bytes, int count) {
		// Compares unsigned byte values, and count must not exceed bytes.length.
		int target = value & 0xff;
		for (int i = 0; i < count; i++) {
			if (target == (bytes[i] & 0xff)) {
				return true;
			}
		}
		return false;
	}

	public static final boolean hasSprite(Sprite spr, int color) {
		if (actors == null) {
			return false;
		}
		// 25 slots with 13 ints of state each; index 9 is compared to color, and -1 matches any
		// color.
		for (int i = 0; i < 25; i++) {
			if ((!actorDone[i]) && (actors[i] != null)) {
				if (((actorStates[i * 13 + 9] == color) || (color == -1))
						&& (actors[i].owner == spr)) {
					return true;
				}
			}
		}
		return false;
	}

}
