package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class Table extends TileScene {

	private static boolean transitionPending;
	private static boolean transitionReady;
	private static int[][] cellFlags;
	private static boolean pendingRedraw;
	private static boolean bonusEnabled;
	private static int nextPhase;
	public static boolean autoPlay;
	private static boolean hasSaved;
	public static Player[] players;
	public static Player localPlayer;
	public static int playerCount;
	private static int auxCounter;
	public static int gainedExp;
	private static int baseBet;
	public static int gameMode2;
	public static int difficulty;
	private static int buyInSelection;
	private static boolean isDealing;
	private static int pendingAction;
	private static int accountMode;
	private static boolean connected;
	private static int minBuyIn;
	private static int[][] levelOptions;
	private static boolean isFinished;
	private static int retryCount;
	private static boolean buttonLock;
	private static int maxPlayers;
	private static Connection2 connection;
	private static boolean extraLifeOffered;
	private static int loginMode;
	private static boolean forceFlag;
	private static String[] countries;
	public static boolean soundEnabled;
	private static boolean retryPending;
	private static int[] savedState;
	private static boolean readyFlag;
	public static byte[] saveData;
	public static int currentScreen = -1;
	private static int lastScreen = -1;
	private static int nextState = -1;
	private static byte[] connHeader = new byte[]{0, 0, 10, 75, 0, 5, 5, 5};
	public static Sprite[] buttons = new Sprite[6];
	private static boolean[] cardHeld = new boolean[96];
	private static boolean firstRun2 = true;
	private static int entryCount;
	private static boolean[] entryFlags2;
	private static boolean isSubmitted;
	private static String[] leaderboardIds;
	private static int dialogId;
	private static int focusedIndex;
	private static int scrollOffset2;
	private static long[] timers;
	private static boolean[] timerActive;
	private static boolean[] conditions;
	private static StringBuffer logBuilder;
	private static boolean isDirty;
	private static boolean dirtyFlag2;
	public static boolean commonDirty;
	public static boolean flagY;

	private static void buildMenuText() {
		// Exactly one of the three tabs, the one at scrollOffset2, is checked; the other two loop.
		for (int i = 0; i < 3; i++) {
			TileScene.setItemCheck(78, i + 2, i == scrollOffset2);
			TileScene.setItemLoop(78, i + 2, i != scrollOffset2);
		}

		buttons[0].reset();
		int layer;
		switch (scrollOffset2) {

			case 0:
				logBuilder.setLength(0);
				for (int i2 = 2469; i2 <= 2483; i2++) {
					// Without a save, ids 2471-2472 are swapped for 2484-2485 and 2476-2479 for
					// 2486-2489. The loop then stops at 2479, so 2480-2483 are left out.
					if (i2 >= 2471 && i2 <= 2472 && !hasSaved) {
						logBuilder.append(GLLib.getString(i2 - 2471 + 2484)).append("\n\n");
					} else if (i2 >= 2476 && i2 <= 2479 && !hasSaved) {
						logBuilder.append(GLLib.getString(i2 - 2476 + 2486)).append("\n\n");
						if (i2 == 2479) {
							break;
						}
					} else {
						logBuilder.append(GLLib.getString(i2)).append("\n\n");
					}
				}

				String text = logBuilder.toString();
				TileScene.setText(79, 0, text);
				TileScene.selectItem(79, 0);
				// measure returns the line count, which is multiplied by the line height. With 12
				// lines of 20 px and an itemH of 200, the text overflows by 40 px, and that
				// overflow is the slide distance.
				int textHeight = buttons[0].measure(text, TileScene.itemW, false)[0];
				textHeight *= buttons[0].getAscent() + buttons[0].getDescent();
				layer = 79;
				TileScene.selectItem(78, 16);
				beginSlideAlt(-TileScene.drawY, -(TileScene.drawY + TileScene.itemH - textHeight));
				break;
			case 1:
				layer = 80;
				TileScene.selectItem(80, 71);
				int height = TileScene.itemH;
				TileScene.selectItem(78, 16);
				beginSlideAlt(-TileScene.drawY, -(TileScene.drawY + TileScene.itemH - height));
				break;
			case 2:
				logBuilder.setLength(0);

				for (int id = 2490; id <= 2500; id++) {
					switch (id) {
						case 2490:
							if (autoPlay && hasSaved) {
								logBuilder.append(GLLib.getString(2501)).append("\n\n");
							} else if (autoPlay && !hasSaved) {
								logBuilder.append(GLLib.getString(2502)).append("\n\n");
							} else
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							break;
						case 2492:
							if (!hasSaved) {
								logBuilder.append(GLLib.getString(2503)).append("\n\n");
							} else
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							break;
						case 2493:
							if (isLoading() && !hasSaved) {
								logBuilder.append(GLLib.getString(2504)).append("\n\n");
							} else if (!isLoading() && hasSaved) {
								logBuilder.append(GLLib.getString(2505)).append("\n\n");
							} else if (!isLoading() && !hasSaved) {
								logBuilder.append(GLLib.getString(2506)).append("\n\n");
							} else
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							break;
						case 2496:
							if (!hasSaved) {
								logBuilder.append(GLLib.getString(2507)).append("\n\n");
							} else
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							break;
						case 2498:
							if (hasSaved) {
								logBuilder.append(GLLib.getString(id)).append("\n\n");
							}
							break;
						case 2499:
							if (isLoading()) {
								if ("http_2d".equals(getCashLabel())) {
									logBuilder.append(GLLib.getString(hasSaved ? 2508 : 2509)).append("\n\n");
								} else
									logBuilder.append(GLLib.getString(hasSaved ? 2499 : 2510)).append("\n\n");
							}
							break;
						case 2500:
							if (!autoPlay) {
								if (isLoading()) {
									logBuilder.append(GLLib.getString(id)).append("\n\n");
								} else if (!isLoading()) {
									logBuilder.append(GLLib.getString(2511)).append("\n\n");
								}
							}
							break;
						default:
							logBuilder.append(GLLib.getString(id)).append("\n\n");
					}

				}

				String helpText = logBuilder.toString();
				TileScene.setText(79, 0, helpText);
				TileScene.selectItem(79, 0);
				int helpHeight = buttons[0].measure(helpText, TileScene.itemW, false)[0] * (buttons[0].getAscent() + buttons[0].getDescent());
				layer = 79;
				TileScene.selectItem(78, 16);
				beginSlideAlt(-TileScene.drawY, -(TileScene.drawY + TileScene.itemH - helpHeight));
				break;
			default:
				layer = 0;
		}

		TileScene.selectItem(78, 17);
		TileScene.linkedLayer = layer;
		TileScene.writeItem(78, 17);
	}

	private static void refreshLevelLabels() {
		// Column 0 of the selected row is the minimum buy-in shown at item 22. The remaining
		// columns fill items 27 onward, so a row of length 4 fills items 27 to 29.
		minBuyIn = levelOptions[buyInSelection][0];
		TileScene.setText(38, 22, formatValue(minBuyIn));

		for (int i = 0; i < levelOptions[buyInSelection].length - 1; i++) {
			TileScene.setText(38, i + 27, formatValue(levelOptions[buyInSelection][i + 1]));
		}

	}

	private static void handleStateUpdate() {

		switch (accountMode) {
			case 0:
				int result = handleNameResponse();
				if (result == 1) {
					dialogId = -1;
					// Byte 589 is set before the 5000 reward is queued, so the reward is offered
					// only once per save.
					boolean hasInvite = (saveData[589] != 0);
					if (!hasInvite) {
						saveData[589] = 1;
						if (soundEnabled)
							startChannel(1, 1, 7);
						queueMessageAction(5000, 5, formatKeyText(2457, formatAmount(5000, true, Integer.MAX_VALUE)), GLLib.getString(2456));
					} else {
						if (loginMode == 5) {
							openDialog(GLLib.getString(325), false, 5, false, true, true, 8);
						} else
							isFinished = true;
					}

					saveData[0] = 1;
					forceFlag = true;
					commonDirty = true;
					flagY = flagY;

					Connection.reset();
					endBonusRound();

				} else if (result == 2) {
					exitTable();
				}

				if (Connection.hasPending()) {
					endBonusRound();
				}
				break;
			case 1:
				int state = Connection.getState();

				if (state == 31) {
					retryCount = 0;
					buildPromoKeys();

					String[] extra = {"avatar_id", "" + saveData[103],
							"country", readString(527)};

					Connection.requestScores(
							leaderboardIds[0], "desc", "me", "" + readInt(543), "higher", readString(104),
							null, null, null, extra
					);
					// The three requests differ only in the leaderboard id and the ninth argument,
					// which is null, "604800" or "86400".
					Connection.requestScores(
							leaderboardIds[1], "desc", "me", "" + readInt(543), "higher", readString(104),
							null, null, "604800", extra
					);
					Connection.requestScores(
							leaderboardIds[2], "desc", "me", "" + readInt(543), "higher", readString(104),
							null, null, "86400", extra
					);
				} else if (state == 29 && ++retryCount == 3) {
					isFinished = true;
					Connection.reset();
				}
		}

		if (isFinished && timers[8] < 29000L) {
			if (connected) {
				queueData(pendingAction, connHeader, false);

			} else {
				int action = pendingAction;
				nextState = currentScreen;
				lastScreen = action;

				transitionReady = false;
				transitionPending = true;
				pendingRedraw = true;
			}

			pendingAction = -1;
			focusedIndex = -1;
			timerActive[8] = false;
			buttonLock = false;
		}

	}

	private static void exitTable() {
		Connection.reset();
		timerActive[8] = false;
		if (soundEnabled)
			startChannel(17, 1, 7);
		openDialog(GLLib.getString(324), false, 47, false, true, true, 8);
		// These bytes are cleared before applyServerConfig reads offsets 552 and 570 again.
		saveData[0] = 0;
		forceFlag = false;
		saveData[552] = 0;
		saveData[570] = 0;

		Connection.reset();
		applyServerConfig();

		commonDirty = true;
		flagY = flagY;
	}

	private static String buildQueryString() {
		String val = "_game_type=" + gameMode2;
		if (gameMode2 == 1) {
			val += "&_round=" + saveData[423];
		} else if (gameMode2 == 0) {
			val += "&_minBuyIn=" + minBuyIn;
		} else {
			val += "&_minBuyIn=" + minBuyIn;
			val += "&_maxPlayers=" + maxPlayers;
		}
		val += "&_tournament_started=false";
		if (!extraLifeOffered) {
			// The lower level bound is kept at 1 or more; with level 3 the range sent is "1-8".
			int minLevel = Math.max(saveData[551] - 5, 1);
			int maxLevel = saveData[551] + 5;
			val += "&_level=" + minLevel + "-" + maxLevel;
		}
		val += "&full=false&game_started=true";

		return val;
	}

	private static void applyServerConfig() {
		String host = readString(552);
		String token = readString(570);

		// Missing credentials are generated once and stored in the save data
		if (host == null || token == null) {
			host = randomLetters(17);
			token = randomLetters(17);
			writePackedString(552, host, 17);
			writePackedString(570, token, 17);
			commonDirty = commonDirty;
			flagY = true;
		}

		boolean live = (saveData[0] != 0);

		Connection.setHost(host);
		Connection.setToken(token);
		Connection.setMode(live ? "gllive" : "android");
	}

	private static void retryIfPending() {
		if (retryPending && isCooldownDone(3)) {
			if (!localPlayer.isInactive() && !localPlayer.isSeated()) {
				// The check-in is resent every 1000 ms until the local player is seated or
				// inactive.
				setTimer(3, 1000L, -1);
				sendCheckIn();
			} else {
				retryPending = false;
			}
		}
	}

	private static void processSelections() {
		if (isCurrentScreen(73) || difficulty == 1 && conditions[4]) {
			// The held-card count covers all 96 cards. When none are held, the row is closed and
			// firstRun2 is set again.
			if (!firstRun2) {
				int i = 0;

				for (int card = 0; card < 96; card++) {
					if (cardHeld[card])
						i++;
				}

				if (i == 0) {
					if (!hasAnyFlag()) {
						isDirty = false;
						TileScene.setItemLoop(13, 0, true);
						TileScene.setItemFlag(9, 48, true);
						TileScene.setItemFlag(62, 0, true);
						if (difficulty == 1 && !autoPlay) {
							resetSlot(65, 4);
						}
					}

					if (soundEnabled)
						startChannel(13, 1, 0);
					firstRun2 = true;
					dirtyFlag2 = true;
					refreshRow(73, false);
				} else {
					handleSelection();
				}
			} else if (!isSubmitted) {
				int i = 0;

				// Only the first entryCount flags are counted.
				for (int j = 0; j < entryCount; j++) {
					if (entryFlags2[j]) i++;
				}

				if (i == 0) {
					isDirty = false;
					if (soundEnabled)
						startChannel(13, 1, 0);
					isSubmitted = true;
					refreshRow(73, false);
					TileScene.setItemLoop(13, 0, true);
					TileScene.setItemFlag(9, 48, true);
					TileScene.setItemFlag(62, 0, true);
					if (difficulty == 1 && !autoPlay) {
						resetSlot(65, 4);
					}
				} else {
					processFlagQueue();
				}
			}
		}
	}

	private static boolean isCashGame(){
		return gameMode2 == 0 || gameMode2 == 1;
	}

	private static void startRound() {

		refreshRow(11, true);
		refreshRow(12, true);
		refreshRow(14, true);

		settleRound();
		// With a base bet of 50, the gained experience is 100.
		gainedExp = baseBet << 1;
		isDealing = true;
		// Only players who are neither seated nor skipped are dealt cards.
		for (int i = 0; i < playerCount; i++) {
			if (!players[i].isSeated() && !players[i].isSkipped) {
				players[i].deal();
			}
		}

		setSlotActive(1, false);
		setSlotActive(2, false);
		setSlotActive(3, false);
		setSlotActive(0, false);
	}

	private static void sendPlayerInfo() {
		if (bonusEnabled && isHardMode()) {
			PacketBuffer packet = new PacketBuffer();
			packet.writeInt(44);
			packet.writeInt(0);
			packet.writeByte((byte)localPlayer.seatIndex);
			packet.writeInt(saveData[551]);
			packet.writeInt(readInt(535));
			packet.writeString(readString(104), true);
			writeSelectedFlags(packet, localPlayer);
			if (connection != null) {
				// The length is written just before sending; without a connection the packet is
				// built and dropped.
				packet.writeLength();
				connection.send(packet.toByteArray());
			}
		}

	}

	private static void sendJoinRequest() {
		PacketBuffer packet = new PacketBuffer();
		packet.writeInt(18);
		packet.writeInt(0);
		packet.writeByte((byte)0);
		if (connection != null) {
			packet.writeLength();
			connection.send(packet.toByteArray());
		}

	}

	private static void sendCheckIn() {
		PacketBuffer packet = new PacketBuffer();
		packet.writeInt(9);
		packet.writeInt(0);
		packet.writeByte((byte)0);
		if (connection != null) {
			packet.writeLength();
			connection.send(packet.toByteArray());
		}

	}

	private static void resetTable() {
		resetSlots(false);
	}

	private static void updateAllSlots() {
		for (int i = 0; i < savedState.length; i++) {
			updateSlotState(i, 8);
		}

	}

	private static boolean isReady() {
		return readyFlag;
	}

	// Writes the common and user records when they are marked as changed
	private static void saveSettings() {
		// The "com" record holds save bytes 0..534. The "usr" record holds the 57 bytes from 535
		// to 591, so fields at 535, 543, 552, 570 and 589 only reach storage when flagY is set.
		if (commonDirty) {
			GLLib.saveRecord("com", saveData, 0, 535, null);
			commonDirty = false;
		}

		if (flagY) {
			byte[] userData = new byte[57];
			System.arraycopy(saveData, 535, userData, 0, 57);
			GLLib.saveRecord("usr", userData, 0, userData.length, "usr".getBytes());
			flagY = false;
		}

	}

	private static int getTouchedIndex() {
		TileScene.selectItem(TileScene.viewSheet, TileScene.viewItem);
		int cellW = TileScene.itemW;
		int cellH = TileScene.itemH;
		TileScene.selectItem(TileScene.pendingFocus, TileScene.viewLayer);
		int originX = TileScene.drawX;
		int originY = TileScene.drawY;
		TileScene.selectItem(TileScene.pendingFocus, TileScene.viewLayer);
		int index;
		// A touch past columns * cell size on the cross axis lies outside the grid and yields -1.
		if (TileScene.vertical && GLLib.pointerX - TileScene.drawX > TileScene.columns * cellW
				|| !TileScene.vertical && GLLib.pointerY - TileScene.drawY > TileScene.columns * cellH) {
			index = -1;
		} else {
			if (TileScene.vertical) {
				int row = (GLLib.pointerY - (originY + TileScene.scrollOffset)) / cellH;
				// The cell index is the column plus the row times columns. With cellW 40, a
				// pointer 90 px right of the origin is column 2; in row 3 with 4 columns that
				// gives index 14. When wrapping, the row is taken modulo arrayLength.
				index = (GLLib.pointerX - originX) / cellW + (TileScene.wrapsScroll ? row % TileScene.arrayLength : row) * TileScene.columns;
			} else {
				int row = (GLLib.pointerY - originY) / cellH;
				int col = (GLLib.pointerX - (originX + TileScene.scrollOffset)) / cellW;
				index = (TileScene.wrapsScroll ? col % TileScene.arrayLength : col) * TileScene.columns + row;
			}

			// Any index outside 0..arrayLength-1, including a touch above or left of the origin,
			// becomes -1.
			if (index < 0 || index >= TileScene.arrayLength) {
				index = -1;
			}
		}

		return index;
	}

	private static void clampScroll() {
		if (!TileScene.wrapsScroll) {
			// Without wrapping, the offset is clamped to the range scrollMin..0. With wrapping,
			// Java's remainder keeps the sign of the dividend, so with scrollExtent 300 an offset
			// of 50 becomes -250 and -10 stays -10; offsets below scrollExtent end up between
			// -scrollExtent and 0.
			TileScene.scrollOffset = Math.min(0, TileScene.scrollOffset = Math.max(TileScene.scrollMin, TileScene.scrollOffset));
		} else {
			TileScene.scrollOffset = (TileScene.scrollOffset - TileScene.scrollExtent) % TileScene.scrollExtent;
		}

	}

	private static int getLocaleIndex() {
		String locale = System.getProperty("microedition.locale");
		if (locale != null) {
			// A locale shorter than two characters throws here.
			String language = locale.substring(0, 2).toLowerCase();
			if (!"pt".equals(language) && !"br".equals(language)) {
				for (int i = 0; i < countries.length; i++) {
					if (countries[i].equals(language)) {
						return i;
					}
				}
				return -1;
			}

			// Portuguese only counts when the locale names Brazil
			if (GloftT3MF.instance.getProperty("microedition.locale").toUpperCase().indexOf("BR") >= 0) {
				return 5;
			}
		}

		return -1;
	}

	private static int loadNextSound() {
		// The parsed list index is 7.
		int listIndex = Integer.parseInt("/7".substring(1));

		for (int i = 0; i < cellFlags[listIndex].length; i++) {
			// Masking with 0xfff and then with 1 leaves only the low bit, so this tests bit 0.
			if ((cellFlags[listIndex][i] & '\u0fff' & 1) != 0) {
				(new StringBuffer()).append("Load sound: ").append(i);
				byte[] data = GLLib.loadSoundData(i);
				// An empty sample is not stored, but the cell is still marked so the next call
				// moves on.
				if (data.length != 0) {
					SoundChannels.storeSample(data, GLLib.sampleType, i, false, 1);
				}

				markCell(listIndex, i);
				return i;
			}
		}

		// This is reached only when no cell in list 7 has bit 0 set.
		throw new RuntimeException("No sounds for loading!");
	}

	private static String formatWithArg(String pattern, String arg) {
		return format(pattern, new String[]{arg});
	}

	private static void setSlotActive(int slot, boolean active) {
		TileScene.setFrameIndex(12, slot, active ? 35 : 37);
		// Activating one of slots 0..3 clears the other three. The recursive calls pass false, so
		// the recursion goes only one level deep.
		if (active) {
			for (int other = 0; other <= 3; other++) {
				if (other != slot) {
					setSlotActive(other, false);
				}
			}
		}

	}

	private static void readPlayerUpdate(PacketBuffer buffer) {
		// The count is a signed byte, so a negative count reads nothing.
		byte count = buffer.readByte();

		for (int i = 0; i < count; i++) {
			byte seat = buffer.readByte();
			// The first out-of-range seat stops parsing, and any entries after it in the packet
			// are not read.
			if (seat < 0 || seat >= players.length) {
				break;
			}
			readUnitState(buffer, players[seat], false);
			if (!players[seat].isSkipped) {
				players[seat].refresh();
				if (players[seat].isAllIn && players[seat].state == 2) {
					applyBonus(4, 1);
				}
			}
		}

		settleRound();
		refreshRow(11, true);
		refreshRow(12, true);
		refreshRow(14, true);
		nextPhase = 8;
	}

}
