package com.solsatra.android.GAND.GloftT3MF.S854x480;

import java.util.Calendar;
import java.util.Date;

public final class Table extends GameBase {
	private static boolean transitionPending;
	private static boolean transitionReady;
	private static boolean pendingRedraw;
	private static boolean confirmPending;
	private static int pendingCost;
	private static int sliderLimit;
	private static boolean dailyGift;
	public static Player[] players;
	public static Player localPlayer;
	public static int playerCount;
	private static int sitCount;
	private static Player activeList;
	private static int gameStage;
	private static byte[] lookupRowA;
	private static byte[] lookupRowB;
	private static byte[] lookupColA;
	private static byte[] lookupColB;
	private static byte[] comboTable;
	private static byte[] dealData;
	public static int chipsLeft;
	private static int baseBet;
	private static int bonusSkip;
	public static int settingsFlags1;
	public static int difficulty;
	private static int[] bettingLevels;
	private static int pendingCost2;
	private static int actionCount;
	private static int bonusTier;
	private static int chipUnit;
	public static int[] blindTable;
	private static int labelX;
	private static int layoutWidth;
	private static int layoutOffsetX;
	private static int maxHeight;
	private static int scrollDir;
	private static int scrollPos3;
	private static int sliderPixel;
	private static int activeWidgetId;
	private static int activePanelId;
	private static boolean dirty2;
	static boolean autoPlay2;
	private static int comboCount;
	private static int pendingScreen;
	private static int dealCount;
	public static int gameMode;
	private static int minBuyIn;
	private static int blindLevel;
	private static int[][] layoutA;
	private static boolean extraLifeOffered;
	private static int challengeScore;
	public static boolean soundEnabled;
	private static boolean menuExitPending;
	private static boolean dirty;
	public static byte[] options;
	public static int currentScreen = -1;
	private static int attackTimer = -1;
	private static int prevState = -1;
	private static int selectedIndex;
	private static boolean autoContinue;
	public static int[] cardWork;
	private static int lastTrackValue;
	private static boolean dragStarted;
	private static boolean dragActive;
	private static int pendingX;
	private static String[] dir;
	private static int currentMenu;
	private static int selectedMenu;
	private static int focusPanelId;

	// Handles the item chosen in the current menu and starts the matching screen transition.
	private static final void handleInputState() {
		if (menuExitPending) {
			// A pendingScreen of -1 means no target was chosen, so the current menu is shown
			// again.
			if (pendingScreen == -1) {
				showMenu(currentMenu, 4);
			} else {
				int state = pendingScreen;

				// A screen change records the screen being left, stores the target in attackTimer
				// and raises the three transition flags together.
				prevState = currentScreen;
				attackTimer = state;
				transitionReady = true;
				transitionPending = true;
				pendingRedraw = true;
			}
		}
		if (dirty) {
			switch (selectedMenu) {
			case 0:
				switch (focusPanelId) {
				case 1:
					if (soundEnabled) {
						startChannel(13, 1, 7);
					}
					openScreen(0, 3, true);
					break;

				default:
					break;
				}
				break;

			case 1:
				switch (focusPanelId) {
				case 0: {
					// If the stored amount is below tier 0's second column, the game opens screen
					// 14 instead of seating the player.
					if (readInt(535) < layoutA[0][1]) {
						pendingCost = layoutA[0][1];
						openScreen(14, 13, true);
						break;
					}
					extraLifeOffered = true;
					difficulty = 1;
					settingsFlags1 = 2;
					sitCount = 9;
					// Takes the stored amount plus a third, multiplying before dividing so no
					// precision is lost. Example: 3000 gives 4000.
					int bigBlindAmount = readInt(535) * 4 / 3;
					// pick the highest blind tier the player can afford
					for (int i = layoutA.length - 1; i >= 0; --i) {
						if ((bigBlindAmount >= layoutA[i][2])
								|| (i == 0)) {
							baseBet = layoutA[i][0];
							minBuyIn = layoutA[i][1];
							blindLevel = layoutA[i][2];
							break;
						}
					}
					autoContinue = false;
					challengeScore = 37;
					if (isInputBlocked()) {
						prevState = currentScreen;
						attackTimer = 37;
						transitionReady = true;
						transitionPending = true;
						pendingRedraw = true;
						break;
					}

					prevState = currentScreen;
					attackTimer = 47;

					transitionReady = true;
					transitionPending = true;
					pendingRedraw = true;
					break;
				}

				case 1:
					extraLifeOffered = false;
					difficulty = 1;
					autoContinue = false;
					refreshRow(currentMenu, false);
					currentMenu = 2;
					break;

				case 2:
					difficulty = 0;
					refreshRow(currentMenu, false);
					currentMenu = 3;
					break;

				case 3: {
					refreshRow(currentMenu, false);
					long lastTime = readLong(464);
					long currentTimeMillis = System.currentTimeMillis();
					// Clears the claimed flag once a day has passed since the stored time. The
					// item therefore becomes available only when the flag is clear and at least
					// one day has elapsed.
					if (getFlagBit(472, 0) && daysBetween(currentTimeMillis, lastTime) > 0) {
						setFlagBit(472, 0, false);
					}
					boolean condition;
					if (!getFlagBit(472, 0) && daysBetween(currentTimeMillis, lastTime) > 0) {
						condition = true;
					} else {
						condition = false;
					}
					setItemLoop(5, 0, condition);
					setFrameIndex(5, 0, condition ? 47 : 49);
					setItemFlag(5, 9, !condition);
					setItemFlag(5, 8, !condition);
					// While the item is unavailable, the clock text is shown instead.
					if (!condition) {
						showClockText(currentTimeMillis);
					}
					currentMenu = 5;
					break;
				}

				case 9:
				case 11:
					// Only panel 11 sets confirmPending. Panel 9 clears it.
					confirmPending = focusPanelId == 11;
					refreshRow(currentMenu, false);
					pendingScreen = 38;
					break;

				default:
					break;
				}

				if (soundEnabled) {
					startChannel(13, 1, 7);
				}
				break;

			case 2: {
				switch (focusPanelId) {
				case 0:
					refreshRow(currentMenu, false);
					currentMenu = 1;
					break;

				case 2:
					settingsFlags1 = 2;
					refreshRow(currentMenu, false);
					pendingScreen = 30;
					break;

				case 3:
					settingsFlags1 = 0;
					refreshRow(currentMenu, false);
					pendingScreen = 32;
					break;

				case 4:
					settingsFlags1 = 1;
					refreshRow(currentMenu, false);
					pendingScreen = 31;
					break;

				default:
					break;
				}

				int sound = focusPanelId == 0 ? 12 : 13;
				if (soundEnabled) {
					startChannel(sound, 1, 7);
				}
				break;
			}

			case 3: {
				int sound = focusPanelId == 3 ? 12 : 13;
				if (soundEnabled) {
					startChannel(sound, 1, 7);
				}

				switch (focusPanelId) {
				case 0:
					autoContinue = false;
					refreshRow(currentMenu, false);
					pendingScreen = 21;
					break;

				case 1:
					refreshRow(currentMenu, false);
					pendingScreen = 29;
					break;

				case 2:
					refreshRow(currentMenu, false);
					pendingScreen = 13;
					break;

				case 3:
					refreshRow(currentMenu, false);
					// dailyGift decides whether to return to menu 1 or menu 16.
					currentMenu = ((dailyGift) ? 1 : 16);
					break;

				default:
					break;
				}
				break;
			}

			case 5:
				switch (focusPanelId) {
				case 0:
					if (soundEnabled) {
						startChannel(13, 1, 7);
					}
					gameStage = 1;
					break;

				case 1: {
					if (soundEnabled) {
						startChannel(13, 1, 7);
					}

					gameStage = 2;
					// Stops the sound found by code 0, if any is found.
					int index = findIndexByCode(0);
					if (index != -1) {
						Sound.queueStop(index);
						Sound.processQueue();
					}
					break;
				}

				case 2: {
					if (soundEnabled) {
						startChannel(13, 1, 7);
					}

					gameStage = 3;
					int index = findIndexByCode(0);
					if (index != -1) {
						Sound.queueStop(index);
						Sound.processQueue();
					}

					prevState = currentScreen;
					attackTimer = 46;

					transitionReady = true;
					transitionPending = true;
					pendingRedraw = true;
					// This case returns early because its transition is already set. Cases 0 and 1
					// fall through to the shared transition below.
					return;
				}

				case 3:
					if (soundEnabled) {
						startChannel(12, 1, 7);
					}

					refreshRow(currentMenu, false);
					currentMenu = ((dailyGift) ? 1 : 16);
					// Returns without a transition and only switches menus.
					return;

				default:
					return;
				}

				prevState = currentScreen;
				attackTimer = 46;

				transitionReady = true;
				transitionPending = true;
				pendingRedraw = true;
				break;

			case 16:
				switch (focusPanelId) {
				case 0:
					autoContinue = false;
					refreshRow(currentMenu, false);
					pendingScreen = 21;
					break;

				case 1:
					refreshRow(currentMenu, false);
					pendingScreen = 29;
					break;

				case 2:
					refreshRow(currentMenu, false);
					pendingScreen = 13;
					break;

				case 3: {
					refreshRow(currentMenu, false);
					long lastTime = readLong(464);
					long currentTimeMillis = System.currentTimeMillis();
					if (getFlagBit(472, 0) && daysBetween(currentTimeMillis, lastTime) > 0) {
						setFlagBit(472, 0, false);
					}
					boolean condition;
					if (!getFlagBit(472, 0) && daysBetween(currentTimeMillis, lastTime) > 0) {
						condition = true;
					} else {
						condition = false;
					}
					setItemLoop(5, 0, condition);
					setFrameIndex(5, 0, condition ? 47 : 49);
					setItemFlag(5, 9, !condition);
					setItemFlag(5, 8, !condition);
					if (!condition) {
						showClockText(currentTimeMillis);
					}
					currentMenu = 5;
					break;
				}

				case 9:
				case 11:
					confirmPending = focusPanelId == 11;
					refreshRow(currentMenu, false);
					pendingScreen = 38;
					break;

				default:
					break;
				}

				if (soundEnabled) {
					startChannel(13, 1, 7);
				}
				break;

			default:
				break;
			}
		}
	}

	// Snaps the slider value to its step and moves the widgets of the active slider.
	private static final void applySliderToWidget() {
		// Snaps the value down to a multiple of scrollDir, then clamps it into [layoutOffsetX,
		// maxHeight]. The maximum itself is left unsnapped so it stays reachable. Example: step 20
		// turns 57 into 40. scrollDir must be non-zero here.
		if (scrollPos3 != Table.maxHeight) {
			scrollPos3 /= scrollDir;
			int sc1 = Table.layoutOffsetX;
			int sc1_1 = Table.maxHeight;
			scrollPos3 *= scrollDir;
			scrollPos3 = Math.max(Math.min(scrollPos3, sc1_1), sc1);
		}
		// This is the inverse of the drag mapping. When both bounds are equal the knob sits at
		// labelX, which also avoids dividing by zero. Example: range 0..1000, value 250, width
		// 200, labelX 100 gives pixel 150.
		sliderPixel = Table.maxHeight == Table.layoutOffsetX ? Table.labelX
				: Table.labelX
						+ (int) ((long) layoutWidth
								* (long) (scrollPos3 - Table.layoutOffsetX)
								/ (long) (Table.maxHeight - Table.layoutOffsetX));
		switch (activeWidgetId) {
		case 14:
			GameBase.setDrawX(activeWidgetId, 4, sliderPixel);
			GameBase.setDrawX(activeWidgetId, 8, sliderPixel);
			GameBase.setDrawX(activeWidgetId, 9, sliderPixel);
			// At or above the player's bet plus extra chips, a fixed text id replaces the number.
			if (scrollPos3 < localPlayer.bet + localPlayer.extraChips) {
				GameBase.setText(activeWidgetId, 9,
						Table.formatValue(scrollPos3));
			} else {
				GameBase.setTextId(activeWidgetId, 9, 1028);
			}
			break;
		case 15:
			GameBase.setDrawX(activeWidgetId, 20, sliderPixel);
			GameBase.setDrawX(activeWidgetId, 22, sliderPixel);
			GameBase.setDrawX(activeWidgetId, 23, sliderPixel);
			GameBase.setText(activeWidgetId, 23,
					new StringBuffer().append(formatAmount(scrollPos3 * chipUnit, true, Integer.MAX_VALUE)).append("/")
							.append(formatAmount(sliderLimit * chipUnit, true, Integer.MAX_VALUE)).toString());
			GameBase.setText(activeWidgetId, 16,
					formatAmount(scrollPos3 * chipUnit + localPlayer.extraChips, true, Integer.MAX_VALUE));
			GameBase.setText(activeWidgetId, 15,
					formatAmount(readInt(535) - scrollPos3, true, Integer.MAX_VALUE));
			GameBase.selectItem(activeWidgetId, 17);
			// The fill bar runs from the item's left edge to the knob, so its width is the knob
			// pixel minus drawX.
			GameBase.itemW = sliderPixel - GameBase.drawX;
			GameBase.writeItem(activeWidgetId, 17);
			break;
		case 18:
			GameBase.setDrawX(activeWidgetId, 10, sliderPixel);
			break;
		case 42:
			GameBase.setDrawX(activeWidgetId, 17, sliderPixel);
			break;
		case 48:
			GameBase.setDrawX(activeWidgetId, 2, sliderPixel);
			break;
		case 41:
			GameBase.setDrawX(activeWidgetId, 20, sliderPixel);
			GameBase.selectItem(activeWidgetId, 15);
			GameBase.itemW = sliderPixel - GameBase.drawX;
			GameBase.writeItem(activeWidgetId, 15);
			break;
		case 37:
			GameBase.setDrawX(activeWidgetId, 19, sliderPixel);
			GameBase.selectItem(activeWidgetId, 16);
			GameBase.itemW = sliderPixel - GameBase.drawX;
			GameBase.writeItem(activeWidgetId, 16);
			break;
		case 25:
			switch (activePanelId) {
			case 29:
				sitCount = scrollPos3;
				GameBase.setDrawX(activeWidgetId, 11, sliderPixel);
				GameBase.setTextId(activeWidgetId, 26, sitCount - 170 + 2281);
				GameBase.setTextId(activeWidgetId, 33, scrollPos3 - 8 + 167);
				break;
			case 30:
				pendingX = scrollPos3;
				GameBase.setDrawX(activeWidgetId, 12, sliderPixel);
				GameBase.setTextId(activeWidgetId, 27, pendingX + 2096);
				GameBase.setTextId(activeWidgetId, 33, scrollPos3 - 8 + 170);
				break;
			case 31:
				bonusSkip = scrollPos3;
				GameBase.setDrawX(activeWidgetId, 13, sliderPixel);
				GameBase.setTextId(activeWidgetId, 25, bonusSkip + 2093);
				GameBase.setTextId(activeWidgetId, 33, scrollPos3 - 8 + 173);
				break;
			}
			break;
		case 38:
			GameBase.setDrawX(activeWidgetId, 20, sliderPixel);
			GameBase.selectItem(activeWidgetId, 17);
			GameBase.itemW = sliderPixel - GameBase.drawX;
			GameBase.writeItem(activeWidgetId, 17);
			break;
		case 82:
			GameBase.setDrawY(activeWidgetId, 17, sliderPixel);
			break;
		case 86:
			GameBase.setDrawY(activeWidgetId, 11, sliderPixel);
			GameBase.setDrawY(activeWidgetId, 13, -scrollPos3);
			break;
		case 70:
			GameBase.setDrawY(activeWidgetId, 7, sliderPixel);
			break;
		case 68:
			GameBase.setDrawY(activeWidgetId, 8, sliderPixel);
			break;
		case 88:
			GameBase.setDrawY(activeWidgetId, 10, sliderPixel);
			break;
		case 91:
			GameBase.setDrawY(activeWidgetId, 8, sliderPixel);
			GameBase.setDrawY(activeWidgetId, 10, -scrollPos3);
			break;
		case 78:
			GameBase.setDrawY(activeWidgetId, 15, sliderPixel);
			GameBase.setDrawY(activeWidgetId, 17, -scrollPos3);
			break;
		case 74:
			GameBase.setDrawY(activeWidgetId, 18, sliderPixel);
			break;
		}
	}

	// Returns true when dragging the slider changed its value.
	private static final boolean handleSliderDrag() {
		boolean bl = false;
		if (activePanelId != -1
				&& GameBase.isSpriteActive(activeWidgetId, activePanelId)) {
			GameBase.selectItem(activeWidgetId, activePanelId);

			// A move is judged when the pointer is released inside the rectangle, or when a press
			// that started inside has left it.
			if (GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY, GameBase.itemW,
					GameBase.itemH)
					&& GLLib.wasPointerReleased(0)
					|| dragStarted
					&& !GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY,
							GameBase.itemW, GameBase.itemH)) {
				switch (activeWidgetId) {
				case 14:
					// For the bet slider, sound 5 plays when the knob moved to a higher pixel and
					// sound 2 when it moved lower.
					if (lastTrackValue < sliderPixel) {
						if (soundEnabled) {
							startChannel(5, 1, 7);
						}
						dragStarted = false;
					} else if (lastTrackValue > sliderPixel) {
						if (soundEnabled) {
							startChannel(2, 1, 7);
						}
						dragStarted = false;
					} else if (lastTrackValue == sliderPixel && dragStarted) {
						if (soundEnabled) {
							startChannel(5, 1, 7);
						}
						dragStarted = false;
					}
					break;
				default:
					if (dragStarted) {
						if (soundEnabled) {
							startChannel(5, 1, 7);
						}
						dragStarted = false;
					} else if (dragActive) {
						if (lastTrackValue != sliderPixel) {
							if (soundEnabled) {
								startChannel(5, 1, 7);
							}
							dragActive = false;
						}
					}
				}
				dragActive = true;
				// Remembers the knob position for the next comparison.
				lastTrackValue = sliderPixel;
			}
			if (GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY, GameBase.itemW,
					GameBase.itemH)
					&& GLLib.wasPointerPressed(0)) {
				dragStarted = true;
			}
			if (GLLib.isPointerDragged(0)
					&& GLLib.isPointerInRect(GameBase.drawX, GameBase.drawY, GameBase.itemW,
							GameBase.itemH)) {
				int prev = scrollPos3;
				// When dirty2 is set the slider tracks the Y axis, otherwise the X axis.
				if (dirty2) {
					sliderPixel = Math.max(Math.min(GLLib.pointerY, Table.labelX
							+ layoutWidth), Table.labelX);
				} else {
					sliderPixel = Math.max(Math.min(GLLib.pointerX, Table.labelX
							+ layoutWidth), Table.labelX);
				}
				// Maps the knob pixel back to a value, rounding to nearest by adding half the
				// track width before dividing. The long casts keep the product from overflowing
				// int. Example: labelX 100, width 200, range 0..1000, pointer 150 gives
				// (50*1000+100)/200 = 250.
				scrollPos3 = (int) (((long) (sliderPixel - Table.labelX)
						* (long) (maxHeight - layoutOffsetX) + (long) (layoutWidth / 2))
						/ layoutWidth) + layoutOffsetX;
				if (activeWidgetId == 14) {
					// The bet slider steps in whole big blinds (twice baseBet), so this must be
					// set before applySliderToWidget snaps the value.
					scrollDir = baseBet << 1;
				}
				Table.applySliderToWidget();
				bl = prev != scrollPos3;
			}
		}
		return bl;
	}

	private static final void settleRound() {
		int n;
		int n2;
		// Sound 7 plays only when options[4] is 0, autoPlay is off, nothing is playing and sound
		// is enabled.
		if (!(options[4] != 0 || autoPlay2
				|| isPlaying() || !soundEnabled)) {
			startChannel(7, 1, 7);
		}
		if (isHardMode()) {
			for (int i = 0; i < playerCount; ++i) {
				Table.drawDamageNumbers(players[i], false, true);
			}
			// In hard mode bets are shown but no pot is built, and chipsLeft is zeroed.
			Table.chipsLeft = 0;
		} else {
			int[] sortIdx = new int[playerCount];
			for (int i = 0; i < playerCount; ++i) {
				sortIdx[i] = players[i].bet;
			}
			sortIdx = GLLib.sortIndices(sortIdx, 1, 0);
			for (int i = 0; i < playerCount; ++i) {
				Table.drawDamageNumbers(players[i], false, false);
			}
			// Builds side pots. Each pass takes min(own bet, this player's remaining bet) from
			// every player into bettingLevels[actionCount]. Example: when the smallest bet comes
			// first, bets 100/300/300 put 300 into the current level and leave 0/200/200.
			for (int i = 0; i < playerCount; ++i) {
				int refund;
				n2 = sortIdx[i];
				// This reads the bet after earlier passes have reduced it, so totalBet and the
				// skip test below both see what is left.
				int bet = players[n2].bet;

				Player player = players[n2];
				player.totalBet += players[n2].bet;

				if (bet == 0) {
					continue;
				}
				players[n2].lastActionIndex = Table.actionCount;
				// A player who cannot raise, a lone survivor, or a round with no chips left adds
				// the bet to the current level without matching it from others.
				if (!players[n2].canRaise
						|| isLastPlayerStanding() || Table.chipsLeft <= 0) {
					int[] accum = Table.bettingLevels;
					n = Table.actionCount;
					accum[n] = accum[n] + bet;
					players[n2].setBet(0);
					continue;
				}

				// take the matching amount from every player into the current side pot
				refund = 0;
				for (int index = 0; index < playerCount; ++index) {
					Player player2 = players[index];
					int n4 = Math.min(players[index].bet, bet);
					n = -n4;
					int n5 = players[index].bet;

					player2.setBet(n + n5);

					refund += n4;
				}
				Table.chipsLeft -= bet;
				int[] accum = Table.bettingLevels;
				n = Table.actionCount;
				accum[n] = accum[n] + refund;
				// Only a player still in the hand closes the current pot. A folded player's share
				// stays in the same level.
				if (players[n2].isOut) {
					continue;
				}
				++Table.actionCount;
			}
			Table.pendingCost2 = 0;
			Table.comboCount = 0;
			for (n2 = 0; n2 < Table.bettingLevels.length; ++n2) {
				Table.pendingCost2 += Table.bettingLevels[n2];
			}
			int[] arrn = Table.blindTable;
			// Game modes 0, 3, 4 and 5 store the pot total in blindTable slots 2 to 5.
			switch (Table.gameMode) {
			case 0:
				n = 2;
				break;
			case 3:
				n = 3;
				break;
			case 4:
				n = 4;
				break;
			case 5:
				n = 5;
				break;
			default:
				n = -1;
			}
			arrn[n] = Table.pendingCost2;
		}
	}

	private static final boolean isLastPlayerStanding() {
		int count = 0;
		for (int i = 0; i < playerCount; ++i) {
			if (!players[i].isOut) {
				continue;
			}
			++count;
		}
		// True when exactly one player is not out.
		return playerCount - count == 1;
	}

	public static final int getTotalChips() {
		int c = 0;
		for (int i = 0; i < playerCount; ++i) {
			c += players[i].bet;
		}
		// Adds outstanding bets to the pot total from the last settle.
		c += pendingCost2;
		return c;
	}

	public static final int countActivePlayers() {
		int c = 0;
		for (int i = 0; i < playerCount; ++i) {
			if (players[i].isOut) {
				continue;
			}
			++c;
		}
		return c;
	}

	public static final int getSelectedIndex() {
		Player selected = activeList;
		for (int i = 0; i < playerCount; ++i) {
			if (selected == players[i]) {
				return i;
			}
		}
		// Returns -1 when activeList is not among the seated players.
		return -1;
	}

	private static final void dealInitialCards() {
		int nextId;
		for (int i = 0; i < dealCount; ++i) {
			// the table is full at nine seats
			if (playerCount == 9) {
				nextId = -1;
			} else {
				nextId = 0;
				int j = 0;
				while (j < playerCount) {
					if (players[j].seat == nextId) {
						++nextId;
					}
					++j;
				}
			}
			if (nextId == -1) {
				break;
			}
			Player player = new Player(nextId, 0);
			// Random chips are rounded down to a whole number of big blinds. Example: baseBet 50
			// turns 1234 into 1200.
			player.setChips(
					GLLib.randomRange(1000, selectedIndex * 9 / dealCount)
							/ (baseBet << 1) * (baseBet << 1), false);
			player.activate();
			addSlot(player);
		}

		--bonusTier;

		updateButtonStates();
	}

	private static final void updateButtonStates() {
		boolean needRedraw = false;
		for (int i = 8; i >= 0; --i) {
			boolean active;
			Player slot = findSlotById(i);
			// With difficulty non-zero, a seat is shown only if it is ready or still has chips.
			if ((slot == null)
					|| ((difficulty != 0)
							&& (!slot.isReady()) && (!slot.hasChips()))) {
				active = false;
			} else {
				active = true;
			}
			GameBase.selectItem(9, i + 14);
			if (GameBase.visible != active) {
				GameBase.visible = active;
				GameBase.writeItem(9, i + 14);
				needRedraw = true;
			}
			GameBase.setItemFlag(9, i + 3, active);
		}
		// The screen is cleared only when some seat's visibility actually changed, and only on
		// screens 34, 35 and 22.
		if ((needRedraw)
				&& ((currentScreen == 34)
						|| (currentScreen == 35) || (currentScreen == 22))) {
			clearScreen();
		}
	}

	private static final void buildCardTable() {
		int count = sitCount - 1;

		int level = 0;
		int ci = sitCount - 1;
		boolean[] taken = new boolean[count];
		for (int i = 0; i < count; ++i) {
			taken[i] = false;
		}

		byte[] dealData = Table.dealData;
		// dealData holds 16 rows of 7 bytes. Byte 6 picks the pass, bytes 2 to 3 give an inclusive
		// repeat range and bytes 4 to 5 an inclusive value range. Only the first row matching the
		// pass is used.
		for (int l = 1; level < count; ++l) {
			for (int e = 0; e < 16; ++e) {
				int idx = e * 7;
				if (dealData[idx + 6] != l) {
					continue;
				}
				int repeat = GLLib.randomRange(dealData[idx + 2],
						dealData[idx + 3] + 1);
				byte b;
				byte b2;
				b = dealData[idx];
				b2 = dealData[idx + 1];
				int r = 0;
				while (r < repeat) {
					if (level >= count) {
						break;
					}

					// pick a random free slot
					int sprite = GLLib.randomRange(0, ci);
					int m = 0;
					int slot;
					for (slot = 0; slot < 8; ++slot) {
						if (taken[slot]) {
							continue;
						}
						if (sprite == m) {
							taken[slot] = true;
							break;
						}
						++m;
					}
					if (slot >= 8) {
						slot = m;
					}

					int[] tfm = cardWork;
					byte[] ca = Table.dealData;
					byte[] sr = lookupRowA;
					byte[] dr = lookupRowB;
					byte[] sc2 = lookupColA;
					byte[] dc = lookupColB;
					byte[] hs = comboTable;
					// cardWork holds six ints per slot.
					int ri = slot * 6;
					tfm[ri] = GLLib.randomRange(sr[b << 1], sr[(b << 1) + 1]);
					tfm[ri + 1] = GLLib.randomRange(dr[b2 << 1], dr[(b2 << 1) + 1]);
					tfm[ri + 2] = GLLib.randomRange(sc2[b << 1], sc2[(b << 1) + 1]);
					tfm[ri + 3] = GLLib.randomRange(dc[b2 << 1], dc[(b2 << 1) + 1]);
					int idx2 = (b << 2) + b2;
					tfm[ri + 4] = GLLib.randomRange(ca[idx + 4], ca[idx + 5] + 1);
					tfm[ri + 5] = GLLib.randomRange(hs[idx2 << 1], hs[(idx2 << 1) + 1]);

					++level;
					--ci;
					++r;
				}
				break;
			}
		}
	}

	private static final void buildPromoKeys() {
		// The time string must parse as a long of milliseconds, or Long.parseLong throws
		// NumberFormatException.
		long now = Long.parseLong(Renderer.getTimeString());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(now));
		// Day of month divided by 7 gives the week index within the month.
		dir[1] = "HOLDEM_POKER_1500_WEEKLY_"
				+ calendar.get(Calendar.DAY_OF_MONTH) / 7;

		// The first field is scaled by 31, so each pair gives a distinct number as long as the
		// second field is below 31.
		dir[2] = "HOLDEM_POKER_1500_DAILY_"
				+ (getDateField(now, 2) * 31 + getDateField(now, 5));
	}
}
