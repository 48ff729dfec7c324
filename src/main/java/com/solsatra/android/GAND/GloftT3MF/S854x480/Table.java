package com.solsatra.android.GAND.GloftT3MF.S854x480;

import java.util.Calendar;
import java.util.Date;

public final class Table extends GameBase {
	private static int[][] cellFlags;
	private static int sessionSlot;
	private static int menuOptionOffset;
	private static int[] menuOptionValues;
	private static String[] menuOptionLabels;
	private static int straightTop;
	private static int flushSuit2;
	private static int flushHigh;
	private static int straightHigh;
	private static int tripRank;
	private static int rankMask;
	public static int gameMode2;
	private static int sliderTop;
	private static int sliderHeight;
	private static int startValue;
	private static int endY;
	private static int dir;
	private static int curValue;
	private static int sliderItem;
	private static int sliderFocus;
	private static boolean sliderActive;
	public static int cardCount;
	private static String lobby_name;
	private static String lobby_host;
	private static GameScreen[] shotAnims;
	private static int[] shotData;
	private static Object[] shotOwners;
	private static boolean[] shotSlotFree;
	private static boolean[] shotLooping;
	private static boolean cursorSet;
	public static byte[] saveData;
	public static Sprite[] sprites = new Sprite[30];
	private static byte[] panels;
	private static String visitedLobbies;
	private static int cursorItem;
	private static int cursorFocus;
	public static boolean flagX;
	public static boolean flagY;

	/**
	 * Returns true when a member of the first lobby entry has our credential but a session id
	 * other than "S" plus sessionSlot, meaning the same account is present in another session. An
	 * empty list "[]" returns false without parsing.
	 */
	private static boolean hasOtherLobbyMember(String jsonResponse) {
		boolean found = false;

		if (!"[]".equals(jsonResponse)) {
			try {
				JsonNode json = new JsonNode(jsonResponse);
				json = json.getArray("json")[0];

				JsonNode[] members = json.getArray("members");

				for (int i = 0; i < members.length; i++) {
					String credential = Renderer.getCredential();
					String memberCredential = members[i].getString("credential");
					String memberSessionId = members[i].getString("session_id");

					if (credential.equals(memberCredential)
							&& !new StringBuffer().append("S").append(sessionSlot).toString().equals(memberSessionId)) {
						return true;
					}
				}
			} catch (Exception e) {
				// a malformed response counts as no other member
			}
		}

		return found;
	}

	private static void markCell(int x, int y) {
		// Clears bit 0 and sets bit 2. For example, a cell value of 3 becomes 6.
		cellFlags[x][y] &= -2;
		cellFlags[x][y] |= 4;
	}

	// picks the first lobby whose id is not listed yet and stores its id and address
	private static boolean loadLobby(String jsonResponse) {
		JsonNode lobby = null;
		try {
			JsonNode json = new JsonNode(jsonResponse);
			JsonNode[] lobbies = json.getArray("json");

			// check for a lobby not used yet
			for (int i = 0; i < lobbies.length; i++) {
				String id = lobbies[i].getString("id");
				// This is a substring match, so an id contained inside a longer listed id also
				// counts as listed.
				if (visitedLobbies.indexOf(id) == -1) {
					lobby = lobbies[i];
					break;
				}
			}

			// No lobby available
			if (lobby == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		// Once a lobby is picked the result is true even if reading its fields throws. Any field
		// not yet assigned keeps its previous value.
		try {
			lobby_name = lobby.getString("id");
			lobby_host = Renderer.buildAddress(lobby.getString("lobby_host"), lobby.getInt("lobby_port"));
		} catch (Exception e) {

		}
		return true;

	}

	private static void runEventLoop(int layerNo, int layerFlags) {
		int i5 = GameBase.selectLayerData(layerNo);
		int itemIdx = 0;
		// Items are read in order until curPos reaches the layer end returned by selectLayerData.
		// Only opcodes 0, 12 and 17 load a resource.
		while (GameBase.curPos < i5) {
			GameBase.readItemHeader(itemIdx);
			GameBase.readItemBody(GameBase.curOpcode);
			switch (GameBase.curOpcode) {
				case 0:
				case 12:
				case 17:
					loadResource("/3", GameBase.sheetIndex, 12, -1, false);
					break;
				default:
					break;
			}
			itemIdx++;
		}
	}

	private static void setCursor(int itemIdx, int focusIdx) {
		Table.cursorFocus = focusIdx;
		Table.cursorItem = itemIdx;
		cursorSet = true;
		GameBase.selectItem(Table.cursorItem, Table.cursorFocus);
		// Every call flips cursorToggle between selectItem and writeItem, so the new cursor item
		// is written in the flipped state.
		GameBase.cursorToggle = !GameBase.cursorToggle;
		GameBase.writeItem(Table.cursorItem, Table.cursorFocus);
	}

	private static void beginSlide(int startValue, int endY) {
		// Item 91 focus 8 is selected only to read the frame height used as the margin. Focus 6
		// then supplies the track position and size.
		GameBase.selectItem(91, 8);
		int margin = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);
		sliderItem = 91;
		sliderFocus = 6;
		GameBase.selectItem(sliderItem, sliderFocus);
		int top = GameBase.drawY;
		// For example, itemH 200 with margin 12 gives a 176-pixel track starting 12 below the item
		// top.
		sliderHeight = GameBase.itemH - 2 * margin;
		sliderTop = top + margin;
		// All slider fields must be set before applySliderToWidget reads them.
		Table.startValue = startValue;
		Table.endY = endY;
		Table.curValue = startValue;
		Table.dir = 1;
		Table.sliderActive = true;
		applySliderToWidget();
	}

	private static final void clearMenuSlots(int maskVector, int count) {
		int i = 0;
		while (i < count) {
			// The mask bit index is shifted by menuOptionOffset. Each marked slot gets string 2212
			// and value 0.
			if (isFlagSet(maskVector, menuOptionOffset + i)) {
				menuOptionLabels[i] = GLLib.getString(2212);
				menuOptionValues[i] = 0;
			}
			i++;
		}
	}

	// reads a per-tier state byte from the save data
	private static int getStateByte(int goldTier, int unlockStage) {
		// Each tier owns 4 bytes from offset 431, so unlockStage must be 0-3. For example, tier 2,
		// stage 1 reads byte 440. The byte is returned signed.
		return saveData[goldTier * 4 + 431 + unlockStage];
	}

	private static void ensureStateSet(int goldTierIdx, int unlockStageIdx) {
		// Writes 1 only when the state is still 0, so a higher stage already reached is kept.
		if (getStateByte(goldTierIdx, unlockStageIdx) == 0) {
			setByteAt(goldTierIdx, unlockStageIdx, 1);
		}
	}

	private static byte packCard(int rank, int suit) {
		// Bits 0-3 hold the rank and bits 4-5 the suit. For example, rank 12, suit 3 packs to 0x3C
		// = 60.
		return (byte) ((suit & 3) << 4 | (rank & 15));
	}

	public static final boolean containsCard(int rank, int suit) {
		for (int i = 0; i < Table.cardCount; i++) {
			// An empty slot (-1) reads as rank -1 and suit -1, so it never matches a real card.
			// Only the first cardCount entries are searched.
			if ((Table.panels[i] == -1 ? -1 : Table.panels[i] & 15) == rank
					&& (Table.panels[i] == -1 ? -1 : Table.panels[i] >> 4 & 3) == suit) {
				return true;
			}
		}
		return false;
	}

	public static int compareInts(int a, int b) {
		return a < b ? -1 : a > b ? 1 : 0;
	}

	private static void applyCountFlags(int totalCount, int usedCount) {
		// Saving needs more than 10 unused. For example, with total 20, used 9 passes and used 10
		// fails.
		boolean canSave = usedCount + 10 < totalCount;
		boolean canOverwrite = usedCount > 1;
		GameBase.setItemFlag(74, 20, canSave);
		GameBase.setItemFlag(74, 19, canOverwrite);
		GameBase.setItemFlag(74, 24, canSave || canOverwrite);
		GameBase.setItemFlag(74, 18, totalCount - usedCount >= 3);
		GameBase.setItemFlag(74, 17, totalCount - usedCount >= 3);
		if (totalCount == 0) {
			GameBase.setItemFlag(74, 25, true);
		}
	}

	private static boolean applyBonus(int type, int value) {
		boolean newRecord = true;

		switch (type) {
			case 0:
				int wonIdx = Table.gameMode2 * 2 + 26;
				// Counters are stored as 16-bit big-endian pairs. For example, bytes 0x01, 0x2C
				// read as 300, and adding value gives the new total written back.
				int totalWon = (saveData[wonIdx] & 255) << 8 | saveData[wonIdx + 1] & 255;
				writeShortAt(wonIdx, totalWon + value);
				break;

			case 1:
				// In hard mode each gameMode2 has its own 4-byte record at 32 + mode*4; otherwise
				// one shared record sits at 44.
				int scoreIdx = Table.isHardMode() ? Table.gameMode2 * 4 + 32 : 44;
				int currentHigh = Table.readInt(scoreIdx);
				if (value > currentHigh) {
					writeIntAt(scoreIdx, value);
				} else {
					newRecord = false;
				}
				break;

			case 2:
				int levelIdx = Table.gameMode2 * 4 + 53;
				int currentHighLevel = Table.readInt(levelIdx);
				if (value > currentHighLevel) {
					writeIntAt(levelIdx, value);
				} else {
					newRecord = false;
				}
				break;

			case 3:
				int bbIdx = 5;
				int totalBigBlinds = (saveData[bbIdx] & 255) << 8 | saveData[bbIdx + 1] & 255;
				writeShortAt(bbIdx, totalBigBlinds + value);
				break;

			case 4:
				int poolIdx = 7;
				int totalPool = (saveData[poolIdx] & 255) << 8 | saveData[poolIdx + 1] & 255;
				writeShortAt(poolIdx, totalPool + value);
				break;

			case 5:
				int streakIdx = 13;
				int totalStreak = (saveData[streakIdx] & 255) << 8 | saveData[streakIdx + 1] & 255;
				writeShortAt(streakIdx, totalStreak + value);
				break;

			case 6:
				int handIdx = Table.gameMode2 * 4 + 70;
				// Get the current value
				int currentHand = Table.readInt(handIdx);
				if (value > currentHand) {
					writeIntAt(handIdx, value);
					// A new hand record also rewrites the level map at 82 + mode*5.
					unpackLevelMap(Table.gameMode2 * 5 + 82);
				} else {
					newRecord = false;
				}
				break;

			case 7:
				switch (value) {
					case 0:
					case 1:
					case 2:
						// Values 0, 1 and 2 bump the counters at 97, 99 and 101 by one. Other
						// values change nothing but still report a new record.
						int resultIdx = value * 2 + 97;
						int totalResult = (saveData[resultIdx] & 255) << 8 | saveData[resultIdx + 1] & 255;
						writeShortAt(resultIdx, totalResult + 1);
						break;
				}
				break;

			case 8:
				int pointsIdx = 15;
				// The points total is clamped so it never goes below zero.
				writeIntAt(pointsIdx, Math.max(Table.readInt(pointsIdx) + value, 0));
				break;

			case 9:
				int adIdx = 24;
				int totalAds = (saveData[adIdx] & 255) << 8 | saveData[adIdx + 1] & 255;
				writeShortAt(adIdx, totalAds + value);
				break;

			case 10:
				int usIdx = 19;
				int currentUs = Table.readInt(usIdx);
				// This record is kept only while gameMode2 is 2. In any other mode the result is
				// false.
				if (Table.gameMode2 == 2 && value > currentUs) {
					writeIntAt(usIdx, value);
				} else {
					newRecord = false;
				}
				break;

			case 11:
				int itIdx = 23;
				int currentIt = saveData[itIdx] & 255;
				if (value > currentIt) {
					// This stat is a single unsigned byte. Values above 255 wrap when cast, since
					// the compare is against 0..255.
					saveData[itIdx] = (byte) value;
				} else {
					newRecord = false;
				}
				break;

			case 12:
				int champIdx = 9;
				int totalChamp = (saveData[champIdx] & 255) << 8 | saveData[champIdx + 1] & 255;
				writeShortAt(champIdx, totalChamp + value);
				break;

			case 13:
				int aiIdx = 11;
				int totalAiTeam = (saveData[aiIdx] & 255) << 8 | saveData[aiIdx + 1] & 255;
				writeShortAt(aiIdx, totalAiTeam + value);
				break;
		}

		// newRecord is false only for a record type whose value did not beat the stored one.
		// Accumulating counters always report true.
		if (newRecord) {
			flagX = flagX;
			flagY |= true;
		}

		return newRecord;
	}

	private static void beginSlideAlt(int startValue, int endY) {
		// Same as beginSlide, but it measures on item 78 focus 15 and tracks focus 14.
		GameBase.selectItem(78, 15);
		int margin = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);
		sliderItem = 78;
		sliderFocus = 14;
		GameBase.selectItem(sliderItem, sliderFocus);
		int top = GameBase.drawY;
		sliderHeight = GameBase.itemH - 2 * margin;
		sliderTop = top + margin;
		Table.startValue = startValue;
		Table.endY = endY;
		Table.curValue = startValue;
		Table.dir = 1;
		Table.sliderActive = true;
		applySliderToWidget();
	}

	/**
	 * Each suitMasks entry holds one suit's ranks as bits 0 to 12, with bit 12 the Ace (see 4111 =
	 * bits 0-3 plus 12). The result is 10 royal flush, 9 straight flush, 8 four of a kind, 7 full
	 * house, 6 flush, 5 straight, 4 three of a kind, 3 two pair, 2 pair, 1 high card.
	 * partialKickers and firstSuits receive the five cards' ranks and suits.
	 */
	public static byte evaluateHand(int[] suitMasks, int[] partialKickers, int[] firstSuits) {
		Table.straightTop = 0;
		Table.flushSuit2 = 0;
		Table.flushHigh = 0;
		Table.straightHigh = 0;
		Table.tripRank = 0;
		Table.rankMask = 0;
		int found = 0;
		int state = 9;

		// each check falls back to the next lower hand type when it finds nothing
		for (int pass = 0; pass < 6; pass++) {
			switch (state) {
				case 9: // straight and flush detection
				{
					for (int k = 0; k < 4; k++)
						Table.rankMask |= suitMasks[k];

					boolean hasStraight = false;
					// Window j covers bits j to j+4, so straightTop ranges from 4 up to 12
					// (Ace-high). Scanning from the top keeps the highest straight.
					for (int j = 8; j >= 0 && !hasStraight; j--) {
						if ((Table.rankMask >> j & 31) == 31) {
							Table.straightTop = j + 4;
							hasStraight = true;
						}
					}
					// Ace-low straight (A,2,3,4,5)
					if (!hasStraight && (Table.rankMask & 4111) == 4111) {
						Table.straightTop = 3;
						hasStraight = true;
					}
					// flush detection (needs 5+ same suit)
					boolean hasFlush = false;
					for (int j = 0; j < 4 && !hasFlush; j++) {
						if (suitMasks[j] > 0) {
							int cnt = 0;
							for (int k = 0; k < 13; k++) {
								if ((1 << k & suitMasks[j]) != 0)
									cnt++;
								if (cnt == 5) {
									Table.flushSuit2 = j;
									for (int m = 13; m > 5; m--) {
										if ((suitMasks[j] >> m & 1) == 1) {
											Table.flushHigh = m;
											break;
										}
									}
									hasFlush = true;
									break;
								}
							}
						}
					}
					found = 0;
					if (hasStraight && hasFlush) {
						int suitedRanks = Table.rankMask & suitMasks[Table.flushSuit2];
						for (int top = Table.straightTop; top >= 3; top--) {
							if ((suitedRanks >> top - 4 & 31) == 31) {
								Table.straightHigh = top;
								for (int k = 0; k < 5; k++) {
									partialKickers[k] = Table.straightHigh - k;
									firstSuits[k] = Table.flushSuit2;
								}
								// check for royal flush (Ten, Jack, Queen, King, Ace)
								if (Table.straightHigh != 12) {
									found = 9;
									break;
								} else {
									found = 10;
									break;
								}
							}
						}
						// The Ace-low straight flush matches only when the flush suit holds
						// exactly A-2-3-4-5 and no other rank.
						if (found == 0 && suitedRanks == 4111) {
							Table.straightHigh = 3;
							for (int k = 0; k < 4; k++) {
								partialKickers[k] = Table.straightHigh - k;
								firstSuits[k] = findFirstSetBit(suitMasks, partialKickers[k]);
							}
							partialKickers[4] = 12;
							firstSuits[4] = findFirstSetBit(suitMasks, partialKickers[4]);
							found = 9;
						}
					}
					if (found == 0 && hasFlush)
						found = 6;
					else if (found == 0 && hasStraight)
						found = 5;

					if (found == 6) { // Flush hand assembly
						Table.straightHigh = Table.flushHigh;
						partialKickers[0] = Table.flushHigh;
						firstSuits[0] = Table.flushSuit2;

						int cryptoMask = suitMasks[Table.flushSuit2] & ~(1 << Table.flushHigh);

						for (int k = 1; k < 5; k++) {
							partialKickers[k] = highestBitIndex(cryptoMask);
							firstSuits[k] = Table.flushSuit2;
							cryptoMask &= ~(1 << partialKickers[k]);
						}
					} else if (found == 5) { // Straight hand assembly
						Table.straightHigh = Table.straightTop;

						partialKickers[0] = Table.straightTop;
						partialKickers[1] = Table.straightTop - 1;
						partialKickers[2] = Table.straightTop - 2;
						partialKickers[3] = Table.straightTop - 3;

						// Ace-low straight: the Ace is rank 12
						if (Table.straightTop == 3)
							partialKickers[4] = 12;
						else
							partialKickers[4] = Table.straightTop - 4;

						firstSuits[0] = findFirstSetBit(suitMasks, Table.straightTop);
						firstSuits[1] = findFirstSetBit(suitMasks, Table.straightTop - 1);
						firstSuits[2] = findFirstSetBit(suitMasks, Table.straightTop - 2);
						firstSuits[3] = findFirstSetBit(suitMasks, Table.straightTop - 3);

						if (Table.straightTop == 3)
							firstSuits[4] = findFirstSetBit(suitMasks, 12);
						else
							firstSuits[4] = findFirstSetBit(suitMasks, Table.straightTop - 4);
					} else if (found == 0) {
						state = 8;
					}
					break;
				}

				case 3: // Two Pair check
				{
					// A rank held in at least two suits sets its bit here. For example, a 9 of
					// suit 0 and a 9 of suit 3 set bit 7.
					int bits = suitMasks[2] & suitMasks[0] | suitMasks[2] & suitMasks[3] | suitMasks[2] & suitMasks[1]
							| suitMasks[0] & suitMasks[3] | suitMasks[0] & suitMasks[1] | suitMasks[3] & suitMasks[1];

					int pair1 = highestBitIndex(bits);
					if (pair1 != -1 && (bits &= ~(1 << pair1)) != 0) {
						int pair2 = highestBitIndex(bits);

						int remaining = (suitMasks[2] | suitMasks[0] | suitMasks[3] | suitMasks[1]) & ~(1 << pair1)
								& ~(1 << pair2);

						int kicker = highestBitIndex(remaining);

						partialKickers[0] = pair1;
						partialKickers[1] = pair1;
						partialKickers[2] = pair2;
						partialKickers[3] = pair2;
						partialKickers[4] = kicker;

						// Picks the two suits that hold pair1, trying the pairs of absent suits in
						// order. When no test matches, suits 2 and 0 are used.
						if ((suitMasks[2] & (1 << pair1)) == 0 && (suitMasks[0] & (1 << pair1)) == 0) {
							firstSuits[0] = 3;
							firstSuits[1] = 1;
						} else if ((suitMasks[2] & (1 << pair1)) == 0 && (suitMasks[3] & (1 << pair1)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 1;
						} else if ((suitMasks[2] & (1 << pair1)) == 0 && (suitMasks[1] & (1 << pair1)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 3;
						} else if ((suitMasks[0] & (1 << pair1)) == 0 && (suitMasks[3] & (1 << pair1)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 1;
						} else if ((suitMasks[0] & (1 << pair1)) == 0 && (suitMasks[1] & (1 << pair1)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 3;
						} else {
							firstSuits[0] = 2;
							firstSuits[1] = 0;
						}

						if ((suitMasks[2] & (1 << pair2)) == 0 && (suitMasks[0] & (1 << pair2)) == 0) {
							firstSuits[2] = 3;
							firstSuits[3] = 1;
						} else if ((suitMasks[2] & (1 << pair2)) == 0 && (suitMasks[3] & (1 << pair2)) == 0) {
							firstSuits[2] = 0;
							firstSuits[3] = 1;
						} else if ((suitMasks[2] & (1 << pair2)) == 0 && (suitMasks[1] & (1 << pair2)) == 0) {
							firstSuits[2] = 0;
							firstSuits[3] = 3;
						} else if ((suitMasks[0] & (1 << pair2)) == 0 && (suitMasks[3] & (1 << pair2)) == 0) {
							firstSuits[2] = 2;
							firstSuits[3] = 1;
						} else if ((suitMasks[0] & (1 << pair2)) == 0 && (suitMasks[1] & (1 << pair2)) == 0) {
							firstSuits[2] = 2;
							firstSuits[3] = 3;
						} else {
							firstSuits[2] = 2;
							firstSuits[3] = 0;
						}

						firstSuits[4] = findFirstSetBit(suitMasks, kicker);
						found = 3;
					} else {
						found = 0;
					}
					if (found == 0) // fall back to pair detection
						state = 2;
					break;
				}

				case 7: // Three of a kind check
				{
					boolean hasTrips = false;
					// A rank held in at least three suits sets its bit here.
					int t8 = suitMasks[2] & suitMasks[0] & suitMasks[3] | suitMasks[2] & suitMasks[3] & suitMasks[1]
							| suitMasks[2] & suitMasks[0] & suitMasks[1] | suitMasks[0] & suitMasks[3] & suitMasks[1];
					if (t8 != 0) {
						Table.tripRank = highestBitIndex(t8);
						hasTrips = true;
					}

					if (hasTrips) {
						partialKickers[0] = Table.tripRank;
						partialKickers[1] = Table.tripRank;
						partialKickers[2] = Table.tripRank;

						// The first suit found missing the trip rank is left out, and the other
						// three are stored.
						if ((suitMasks[2] & (1 << Table.tripRank)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 3;
							firstSuits[2] = 1;
						} else if ((suitMasks[0] & (1 << Table.tripRank)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 3;
							firstSuits[2] = 1;
						} else if ((suitMasks[3] & (1 << Table.tripRank)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 2;
							firstSuits[2] = 1;
						} else {
							firstSuits[0] = 0;
							firstSuits[1] = 3;
							firstSuits[2] = 2;
						}

						// This mask still holds any second three-of-a-kind rank, so two sets of
						// trips also count as a full house.
						int bits = (suitMasks[2] & suitMasks[0] | suitMasks[2] & suitMasks[3]
								| suitMasks[2] & suitMasks[1] | suitMasks[0] & suitMasks[3]
								| suitMasks[0] & suitMasks[1] | suitMasks[3] & suitMasks[1]) & ~(1 << Table.tripRank);

						// another pair next to the trips makes a full house
						if (bits != 0) {
							int pairRank = highestBitIndex(bits);
							partialKickers[3] = pairRank;
							partialKickers[4] = pairRank;

							if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[0] & (1 << pairRank)) == 0) {
								firstSuits[3] = 3;
								firstSuits[4] = 1;
							} else if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[3] & (1 << pairRank)) == 0) {
								firstSuits[3] = 0;
								firstSuits[4] = 1;
							} else if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[1] & (1 << pairRank)) == 0) {
								firstSuits[3] = 0;
								firstSuits[4] = 3;
							} else if ((suitMasks[0] & (1 << pairRank)) == 0 && (suitMasks[3] & (1 << pairRank)) == 0) {
								firstSuits[3] = 2;
								firstSuits[4] = 1;
							} else if ((suitMasks[0] & (1 << pairRank)) == 0 && (suitMasks[1] & (1 << pairRank)) == 0) {
								firstSuits[3] = 2;
								firstSuits[4] = 3;
							} else {
								firstSuits[3] = 2;
								firstSuits[4] = 0;
							}
							found = 7;
						} else {
							// Without a pair, the two highest other ranks fill the last two cards.
							int t9 = (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << Table.tripRank);

							partialKickers[3] = highestBitIndex(t9);
							partialKickers[4] = highestBitIndex(t9 & ~(1 << partialKickers[3]));

							firstSuits[3] = findFirstSetBit(suitMasks, partialKickers[3]);
							firstSuits[4] = findFirstSetBit(suitMasks, partialKickers[4]);
							found = 4;
						}
					} else {
						found = 0;
					}
					if (found == 0) // fall back to two pair
						state = 3;
					break;
				}

				case 2: // One Pair check
				{
					int bits = suitMasks[2] & suitMasks[0] | suitMasks[2] & suitMasks[3] | suitMasks[2] & suitMasks[1]
							| suitMasks[0] & suitMasks[3] | suitMasks[0] & suitMasks[1] | suitMasks[3] & suitMasks[1];

					int pairRank = highestBitIndex(bits);
					if (pairRank != -1) {
						int t9 = (suitMasks[2] | suitMasks[0] | suitMasks[3] | suitMasks[1]) & ~(1 << pairRank);

						partialKickers[0] = pairRank;
						partialKickers[1] = pairRank;
						partialKickers[2] = highestBitIndex(t9);
						partialKickers[3] = highestBitIndex(t9 & ~(1 << partialKickers[2]));
						partialKickers[4] = highestBitIndex(t9 & ~(1 << partialKickers[2]) & ~(1 << partialKickers[3]));

						if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[0] & (1 << pairRank)) == 0) {
							firstSuits[0] = 3;
							firstSuits[1] = 1;
						} else if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[3] & (1 << pairRank)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 1;
						} else if ((suitMasks[2] & (1 << pairRank)) == 0 && (suitMasks[1] & (1 << pairRank)) == 0) {
							firstSuits[0] = 0;
							firstSuits[1] = 3;
						} else if ((suitMasks[0] & (1 << pairRank)) == 0 && (suitMasks[3] & (1 << pairRank)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 1;
						} else if ((suitMasks[0] & (1 << pairRank)) == 0 && (suitMasks[1] & (1 << pairRank)) == 0) {
							firstSuits[0] = 2;
							firstSuits[1] = 3;
						} else {
							firstSuits[0] = 2;
							firstSuits[1] = 0;
						}

						firstSuits[2] = findFirstSetBit(suitMasks, partialKickers[2]);
						firstSuits[3] = findFirstSetBit(suitMasks, partialKickers[3]);
						firstSuits[4] = findFirstSetBit(suitMasks, partialKickers[4]);
						found = 2;
					} else {
						found = 0;
					}
					if (found == 0)
						state = 1;
					break;
				}

				case 1: // High Card fallback
				{
					int k = suitMasks[0] | suitMasks[2] | suitMasks[1] | suitMasks[3];
					for (int j = 0; j < 5; j++) {
						partialKickers[j] = highestBitIndex(k);
						firstSuits[j] = findFirstSetBit(suitMasks, partialKickers[j]);
						k &= ~(1 << partialKickers[j]);
					}
					found = 1;
					break;
				}

				case 8: // Four of a kind check
				{
					// Only a rank present in all four suits survives the AND.
					int t10 = suitMasks[0] & suitMasks[3] & suitMasks[2] & suitMasks[1];

					if (t10 != 0) {
						int fourRank = highestBitIndex(t10);

						for (int j = 0; j < 4; j++) {
							partialKickers[j] = fourRank;
							firstSuits[j] = j;
						}

						int k = ~(1 << fourRank) & (suitMasks[0] | suitMasks[3] | suitMasks[2] | suitMasks[1]);
						partialKickers[4] = highestBitIndex(k);
						firstSuits[4] = findFirstSetBit(suitMasks, partialKickers[4]);
						found = 8;
					} else {
						found = 0;
					}
					if (found == 0) // fall back to trips
						state = 7;
					break;
				}

				default:
					break;
			}
		}

		return (byte) found;
	}

	/**
	 * There are 25 slots of 13 ints each, with slot i starting at i*13. Entries 7 and 8 start as
	 * copies of from and to, and 5 and 6 both start as waitMode. Returns -1 when every slot is
	 * taken.
	 */
	public static final int addShotAnim(int from, int to, int targetX, int targetY, Sprite fxSprite, int fxIdx,
			int waitMode, int animLoop, Object owner, int itemIdx, boolean loop, int focusIdx) {
		int slot = -1;
		// find a free slot
		for (int i = 0; i < 25; i++) {
			if (shotSlotFree[i]) {
				slot = i;
				break;
			}
		}

		if (slot != -1) {
			shotSlotFree[slot] = false;
			shotLooping[slot] = loop;
			shotOwners[slot] = owner;
			int base = slot * 13;

			shotData[base + 0] = from;
			shotData[base + 1] = to;
			shotData[base + 2] = targetX;
			shotData[base + 3] = targetY;
			shotData[base + 7] = from;
			shotData[base + 8] = to;
			shotData[base + 5] = waitMode;
			shotData[base + 6] = waitMode;

			shotData[base + 9] = fxIdx;
			shotData[base + 10] = animLoop;
			shotData[base + 11] = itemIdx;
			shotData[base + 12] = focusIdx;

			// GameScreen objects are reused across slots and created only the first time a slot is
			// used.
			if (shotAnims[slot] == null) {
				shotAnims[slot] = new GameScreen();
			}
			shotAnims[slot].setOwner(fxSprite);

			// With waitMode -1 the sequence starts with animLoop right away. Otherwise the loop
			// argument passed is -1.
			if (waitMode == -1)
				shotAnims[slot].setSequence(fxIdx, animLoop);
			else
				shotAnims[slot].setSequence(fxIdx, -1);
		} else
			GLLib.log("No free slots for shot anim. Try to increase SHOTS_MAX_COUNT");
		return slot;
	}

	private static int toDateKey(long example) {
		// Calendar.MONTH is zero-based, so month index 2, day 5 gives year*10000 + 205.
		return getDateField(example, Calendar.YEAR) * 10000 + getDateField(example, Calendar.MONTH) * 100
				+ getDateField(example, Calendar.DAY_OF_MONTH);
	}

	private static int getDateField(long example, int field) {
		Date date = new Date(example);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}

	private static int daysBetween(long d1, long d2) {
		// The key difference equals the day count only within one month. Day 31 of month index 0
		// to day 1 of month index 1 differs by 70, not 1. Both keys use the default time zone.
		return toDateKey(d1) - toDateKey(d2);
	}

}
