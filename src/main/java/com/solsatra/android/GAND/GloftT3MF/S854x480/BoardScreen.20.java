package com.solsatra.android.GAND.GloftT3MF.S854x480;

import platform.device.storage.StoreException;
import platform.device.storage.StoreManager;

// Round results, menu actions, network packet handling and save initialisation of BoardScreen.
// The other members of the class are declared in its other parts.
public final class BoardScreen extends GameBase {

	private static int retryCount;
	private static boolean transitionPending;
	private static boolean transitionReady;
	private static boolean pendingRedraw;
	private static boolean bonusEnabled;
	private static int lastScore;
	private static int connectStep;
	private static int pendingStep;
	private static boolean wasWinner;
	private static int previousAction;
	private static boolean busy;
	private static int itemTimer;
	public static Player[] players;
	public static Player localPlayer;
	public static int playerCount;
	private static Player turnPlayer;
	public static Player currentSlot;
	private static short[][] rankFrames;
	private static int timeLeft;
	public static int gameMode;
	private static int cursorIndex;
	public static int connectionState;
	private static int costLimit;
	private static int[] colorArray;
	private static int entryFee;
	private static int lobbyState;
	private static boolean connected;
	private static int[][] layoutB;
	private static int[][] layoutC;
	private static boolean reconnecting;
	private static NetClient client;
	private static boolean turnStarted;
	private static String roomName;
	private static boolean tournamentStarted;
	private static Effect[] effects;
	private static int[] effectData;
	private static boolean[] effectHidden;
	private static boolean[] effectLayer;
	private static String[] languageCodes;
	public static boolean soundEnabled;
	private static boolean debugEnabled;
	private static int[] savedState;
	private static boolean[] slotActive;
	private static int[][] savedStates;
	public static byte[] saveData;
	public static int currentScreen = -1;
	private static int nextState = -1;
	private static int lastScreen = -1;
	private static byte[] connectPayload = {0, 0, 10, 75, 0, 5, 5, 5};
	public static Sprite[] sprites = new Sprite[30];
	private static int pendingAction = -1;
	private static int bonusCount = 0;
	private static boolean flag4;
	private static int[] itemPool;
	private static boolean autoAdvance;
	private static boolean[] menuFlags;
	private static int menuIndex;
	private static int prizeTier;
	private static String blockedRooms;
	private static int turnCount;
	public static boolean flagX;
	public static boolean flagY;
	private static int languageIndex;

	private static void refreshStatus(boolean winner) {
		wasWinner = winner;
		int total = readInt(535);
		autoAdvance = false;
		int prize;
		if (isHardMode()) {
			if (gameMode != 2) {
				cursorIndex = 0;
				if (wasWinner) {
					// A winner's place is one less than the number of active units, not 0.
					cursorIndex = countActiveUnits(false, true) - 1;
				}
				else if (localPlayer.winnings <= 0) {
					// rank the local player among those still in the round
					for (int i = 0; i < playerCount; i++) {
						// The local player ranks one lower for every other player still in the
						// round who has winnings, or who has none but a higher agent id.
						if (players[i] != null && players[i] != localPlayer && (players[i].isPlaying() || players[i].isDead())) {
							if (players[i].winnings > 0)
								cursorIndex++;
							else if (players[i].getAgentId() > localPlayer.getAgentId())
								cursorIndex++;
						}
					}
				}
			}

			if (gameMode == 2) {
				prize = localPlayer.winnings;
				cursorIndex = countActiveUnits(false, true) - 1;
				autoAdvance = prize > 0;
			}
			else if (gameMode == 1) {
				int tier = saveData[423];
				applyBonus(7, cursorIndex);

				if (cursorIndex < rankFrames[rankFrames.length - 1].length) {
					advanceFrame(rankFrames[rankFrames.length - 1][cursorIndex]);
				}

				// Column 0 of a layoutB row is never used as a prize: place 0 reads column 1, and
				// a place at or past the last column pays 0.
				if (cursorIndex < layoutB[tier].length - 1) {
					prize = layoutB[tier][cursorIndex + 1];
				}
				else {
					prize = 0;
				}

				if (cursorIndex == 0) {
					autoAdvance = true;
					tier++;
					// The tier advances only on a win and wraps, so with three layoutB rows tier 2
					// goes back to 0; any other placing resets it to 0.
					saveData[423] = (byte)(tier % layoutB.length);
				}
				else {
					saveData[423] = 0;
				}
			}
			else if (gameMode == 0 && cursorIndex < 3) {
				if (cursorIndex == 0)
					applyBonus(5, 1);

				// Only places 0 to 2 reach this line, so the layoutC row for prizeTier must have
				// at least four entries.
				prize = layoutC[prizeTier][cursorIndex + 1];
				autoAdvance = true;
			}
			else {
				prize = 0;
			}
			total += prize;
			addToTotals(prize, false);
			if (isHardMode() && bonusEnabled && localPlayer != null) {
				// Read from offset 535 again after addToTotals rather than taken from total.
				localPlayer.balance = readInt(535);
			}
			if (autoAdvance)
				unlockAchievement(34);
		}
		else {
			autoAdvance = connectStep == 9;
			if (gameMode == 2) {
				prize = localPlayer.winnings;
				total += prize;
				cursorIndex = autoAdvance ? 0 : playerCount;
				addToTotals(localPlayer.winnings, true);
				localPlayer.setState(0, false);
				// cursorIndex above was set from the connectStep test, but the result flag shown
				// to the player is replaced here by whether the winnings beat costLimit.
				autoAdvance = prize > costLimit;
			}
			else if (cursorIndex != -1 && cursorIndex < colorArray.length && colorArray[cursorIndex] != -1) {
				prize = colorArray[cursorIndex];
			}
			else {
				prize = 0;
			}
		}

		GameBase.setText(84, 4, formatAmount(entryFee, false, Integer.MAX_VALUE));
		GameBase.setText(84, 12, formatValue(total));
		GameBase.setText(84, 11, formatValue(lastScore));
		GameBase.setText(84, 8, formatValue(prize));
		// A cursorIndex of -1 shows "-"; any other place shows string cursorIndex + 1091.
		GameBase.setText(84, 6, cursorIndex != -1 ? GLLib.getString(cursorIndex + 1091) : "-");
		GameBase.setTextId(84, 2, autoAdvance ? 1066 : 1067);
		drawStatusPanel();
		lastScreen = currentScreen;
		nextState = 50;
		transitionReady = true;
		transitionPending = true;
		pendingRedraw = true;
	}

	private static final void handleMenuAction(boolean refresh) {
		// Actions 7 and 2 keep their value, while any other action is replaced by the current menu
		// result.
		if (refresh && pendingAction != 7 & pendingAction != 2) {
			pendingAction = GLLib.getMenuResult();
		}
		switch (pendingAction) {
		case 0:
			try {
				GLLib.setLanguage(languageCodes[languageIndex] == "vi" ? "vs" : languageCodes[languageIndex]);
				GLLib.loadStrings();
				if (needsReload()) {
					reload();
				}
			} catch (Exception e) {}
			// The menu result is read again even when loading strings or reloading threw an
			// exception.
			pendingAction = GLLib.getMenuResult();
			break;

		case 1:
			previousAction = pendingAction;
			openScreen(2, 13, true);
			break;

		case 2:
			if (!"http_2d".equals(getCashLabel())) {
				setFlagBit(531, 0, true);
				flagX |= true;
				flagY = flagY;
			}
			break;

		case 3:
			openScreen(22, 13, true);
			if (!"http_2d".equals(getCashLabel())) {
				GLLib.setLanguage(languageCodes[languageIndex] == "vi" ? "vs" : languageCodes[languageIndex]);
				GLLib.loadStrings();
				try {
					if (needsReload()) {
						reload();
					}
				} catch (Exception e) {}
			}
			break;

		case 6:
			resetLobbyState();
			break;

		case 7:
			if (soundEnabled) {
				startChannel(13, 1, 7);
			}
			startMatch();
			openScreen(4, 13, true);
			break;

		case 8:
			openScreen(22, 13, true);
			break;

		case 9:
			openScreen(2, 13, true);
			break;

		case 10:
			resetLobbyState();
			break;

		case 11:
			if (!"http_2d".equals(getCashLabel())) {
				GLLib.loadStrings();
				pendingAction = GLLib.getMenuResult();
				try {
					if (needsReload()) {
						reload();
					}
				} catch (Exception e) {}
				openScreen(2, 13, true);
				break;
			}
			// Reached only when the cash label is "http_2d"; the other path breaks after opening
			// screen 2.
			resetLobbyState();
			break;

		case 12:
			if (!"http_2d".equals(getCashLabel())) {
				setFlagBit(531, 0, true);
				flagX |= true;
				flagY = flagY;
				previousAction = 12;
			}
			break;

		default:
			break;
		}
	}

	private static void rollItemDrop(boolean force) {
		int value = GLLib.random(0, 100);
		// A roll below 10 in mode 2 or below 15 in mode 1 drops an item, and force drops one
		// whatever the roll.
		if ((gameMode == 2 && value < 10 || gameMode == 1 && value < 15) | force) {
			int item = GLLib.random(0, 16);
			// The item goes into the first free slot, marked -1. When the pool is full it is lost,
			// but itemTimer is still reset.
			for (int i = 0; i < itemPool.length; i++) {
				if (itemPool[i] == -1) {
					itemPool[i] = item;
					break;
				}
			}
			if (!busy)
				busy = popPendingIndex();
			itemTimer = 0;
		}
	}

	private static int countRemainingPlayers(boolean skipDisconnected) {
		int count = 0;
		for (int i = 0; i < playerCount; i++) {
			// Every players entry below playerCount must be non-null.
			if (!players[i].eliminated && (!skipDisconnected || !players[i].disconnected)) {
				count++;
			}
		}
		return count;
	}

	private static void placeEffects(boolean layer) {
		if (effects != null && !isSettingEnabled(56)) {
			// effectData holds 13 ints per effect: position at 7 and 8, owning screen at 12
			for (int i = 0; i < 25; i++) {
				int base = i * 13;
				if (effectData[base + 12] == currentScreen && !effectHidden[i] && effects[i] != null && layer == effectLayer[i]) {
					int x = effectData[base + 7];
					int y = effectData[base + 8];
					Effect effect = effects[i];
					effect.posX = x;
					effect.posY = y;
					effects[i].paint();
				}
			}
		}
	}

	private static Player playerAt(int index) {
		// Any index outside the array, including a negative byte, gives null, and callers then
		// drop the rest of that packet.
		if (players == null || index < 0 || index >= players.length) {
			return null;
		}
		return players[index];
	}

	private static void readPackets(boolean drainAll) {
		if (client != null) {
			byte[] packet;
			do {
				packet = client.receive();
				if (packet != null) {
					PacketBuffer buffer = new PacketBuffer();
					buffer.length = packet.length;
					buffer.position = 0;
					System.arraycopy(packet, 0, buffer.data, 0, buffer.length);
					// protocol version check
					short version = buffer.getShort();
					if (version != 4) {
						openDialog(formatKeyArgs(2665, new String[]{String.valueOf(4), String.valueOf(version)}), true, 5, true, true, true, 11);
						client.disconnect();
					}
					else {
						short command = buffer.getShort();
						buffer.getInt();
						switch (command) {
						case 1: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							String text = player.chatText = buffer.readString(true);
							player.chatTimer = 3000;
							GameBase.setText(64, 4,
									new StringBuffer().append(GameBase.getText(64, 4)).append(player.isLocal ? "\n\\2" : "\n\\3")
									.append(player.getName()).append(":\\0 ").append(text).toString());
							break;
						}
						case 3:
							loadGameState(buffer);
							break;

						case 5: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							readUnitState(buffer, player, false);
							updateButtonStates();
							break;
						}

						case 6: {
							byte index = buffer.readByte();
							Player player = playerAt(index);
							if (player == null) {
								break;
							}
							(turnPlayer = player).setSeat(0);
							turnStarted = true;
							if (handleUnitAction(turnPlayer)) {
								pendingStep = 2;
							}
							else {
								pendingStep = 5;
							}
							if (turnPlayer.isLocal) {
								// On the local player's turn, event 16 is scheduled after 400 ms
								// when the seat moved away from currentSlot, or on a later turn
								// while sprite 2 is not shown.
								if (turnPlayer != currentSlot || turnCount > 0 && !hasSprite(sprites[2], -1)) {
									scheduleEvent(16, 400L, 1, currentScreen, true);
								}
								turnCount++;
							}
							break;
						}
						case 7:
							timeLeft = buffer.getInt();
							showCounter();
							break;

						case 8: {
							byte index = buffer.readByte();
							Player player = playerAt(index);
							if (player == null) {
								break;
							}
							drawDamageNumbers(player, true, true);
							player.highlightTimer = 0;
							addMessage(player, GLLib.getString(1060));
							if (player.isSeated()) {
								currentSlot = findNextUnit(player, 4);
							}
							updateButtonStates();
							if (!tournamentStarted && (gameMode == 0 || gameMode == 1)) {
								Renderer.showMessage(roomName);
							}
							break;
						}
						case 10: {
							byte index = buffer.readByte();
							Player player = playerAt(index);
							if (player != null) {
								endUnitTurn(player);
							}
							break;
						}
						case 14:
							processTurn(buffer);
							break;

						case 15:
							readPlayerUpdate(buffer);
							break;

						case 16: {
							gameMode = buffer.readByte();
							buffer.readByte();
							pendingStep = 12;
							break;
						}
						case 19: {
							byte index = buffer.readByte();
							Player player = playerAt(index);
							if (player == null) {
								break;
							}
							player.markOut();
							if (player.isLocal) {
								refreshRow(11, true);
								refreshRow(12, true);
								refreshRow(14, true);
							}
							pendingStep = 2;
							break;
						}
						case 21: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							player.clearTurn();
							pendingStep = 2;
							break;
						}

						case 23: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							player.clearTurn();
							pendingStep = 2;
							break;
						}

						case 25: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							int bet = buffer.getInt();
							int stack = buffer.getInt();
							player.setStack(stack);
							// totalBet is the new stack plus the bet from the same packet.
							player.totalBet = stack + bet;
							player.updateDisplay();
							GLLib.log("=======================");
							if (!player.isLocal) {
								showNotice(2, false);
							}
							pendingStep = 2;
							break;
						}
						case 26:
							loadGameState2(buffer);
							break;

						case 27:
							sendPacketBatch(buffer);
							break;

						case 28:
							selectSlot(readSlotByte(buffer));
							refreshBoard();
							break;

						case 29:
							selectSlot(readSlotByte(buffer));
							refreshBoard();
							break;

						case 30:
							readPlayerList(buffer);
							break;

						case 33: {
							// The fields of this command are read and then discarded.
							buffer.getInt();
							buffer.readByte();
							buffer.readByte();
							break;
						}
						case 43:
							connectionState = 1;
							bonusCount = 0;
							queueData(25, connectPayload, false);
							connected = true;
							lobbyState = 5;
							GLLib.log("Connected successfully");
							menuFlags[8] = false;
							reconnecting = false;
							Renderer.clearMessages();
							retryCount = 0;
							break;

						case 45: {
							Player player = playerAt(buffer.readByte());
							if (player == null) {
								break;
							}
							// The old name and level are kept before they are overwritten, so the
							// rename and level-up messages appear only when a value really
							// changed.
							String oldName = player.getName();
							int oldLevel = player.level;
							player.level = buffer.readByte();
							player.experience = buffer.getInt();
							player.balance = buffer.getInt();
							player.setName(buffer.readString(true));
							readUnitFlags(buffer, player);
							if (currentScreen == 35) {
								GameBase.clearScreen();
							}
							if (oldName != null && !oldName.equals(player.getName())) {
								addMessage((Player) null,
										new StringBuffer()
										.append(formatWithArg(new StringBuffer().append(oldName).append(" ")
										.append(GLLib.getString(1059)).toString(), player.getName())).append("\\0").toString());
							}
							if (oldLevel != player.level) {
								addMessage((Player) null,
										new StringBuffer().append(player.getName()).append(" ").append(GLLib.getString(1063))
										.toString());
							}
							break;
						}
						case 48:
							switch (buffer.readByte()) {
							case 0:
							case 1:
								GLLib.log("Can't join room");
								lastScreen = currentScreen;
								nextState = 37;
								transitionReady = true;
								transitionPending = true;
								pendingRedraw = true;
								blockedRooms = new StringBuffer().append(blockedRooms).append(",").append(roomName).toString();
								// Inside this do-while, continue skips straight to the loop
								// condition, the same as break here.
								continue;

							default:
								continue;
							}

						default:
							GLLib.log("!! Unknown command !!");
							break;
						}
					}
				}
			} while (packet != null && (connectStep == pendingStep || drainAll));
		}
	}

	private static void resetSlots(boolean reset) {
		if (reset) {
			for (int i = 0; i < savedStates.length; i++) {
				for (int j = 0; j < savedState.length; j++) {
					// Each row gets getRecordHigh(j) in its upper 16 bits with the lower 16 bits
					// zero, so 3 becomes 196608. updateSlotState(j, 0) runs once per row, so
					// savedStates.length times for each j, and every row must be at least
					// savedState.length long.
					savedStates[i][j] = getRecordHigh(j) << 16;
					updateSlotState(j, 0);
				}
			}
		}
		else {
			for (int i = 0; i < savedState.length; i++) {
				updateSlotState(i, 0);
			}
		}
		GameBase.clearScreen();
	}

	private static void fillSlotFlags(boolean flag) {
		for (int i = 0; i < slotActive.length; i++) {
			slotActive[i] = flag;
		}
	}

	private static void initGameState(boolean badMemCard) throws StoreException {
		soundEnabled = true;
		debugEnabled = true;
		clearBuffer(saveData);

		// Offset 535 starts at -1 when badMemCard is set, otherwise at 0.
		writeIntAt(535, !badMemCard ? 0 : -1);
		saveData[463] = -1;
		long time = System.currentTimeMillis();
		// The 64-bit clock value is split across two ints: its high half at offset 464 and its low
		// half at 468.
		writeIntAt(464, (int)(time >> 32));
		writeIntAt(468, (int)time);
		saveData[551] = 1;

		setFlagBit(472, 0, true);
		setFlagBit(488, 0, true);
		setFlagBit(122, 0, false);
		setFlagBit(530, 0, false);
		setFlagBit(531, 0, false);
		setFlagBit(591, 0, false);

		for (int i = 1; i < 16; i++)
			setFlagBit(488, i, false);

		for (int i = 0; i < 8; i++)
			setFlagBit(486, i, false);

		// Sixteen two-byte values, covering offsets 491 to 522.
		for (int i = 0; i < 16; i++)
			writeShortAt((i << 1) + 491, 0);

		for (int i = 0; i < 8; i++)
			setFlagBit(487, i, false);

		for (int i = 0; i < 8; i++)
			setFlagBit(485, i, false);

		for (int i = 0; i < 8; i++) {
			setFlagBit(590, i, false);
			// Of the eight bits at 588, only bit 7 starts set.
			setFlagBit(588, i, i == 7);
		}
		saveData[532] = 1;
		saveData[2] = 1;
		saveData[3] = 1;
		setByteAt(0, 0, 1);

		// Any existing "com" store is deleted so that it does not outlive the fresh save data.
		if (GLLib.findStore("com") != null)
			StoreManager.deleteStore("com");

		flagX |= true;
		flagY |= true;
		saveSettings();
		bonusCount = 0;
		menuIndex = 0;
		prizeTier = 0;
	}

	private static void scheduleTimeout(boolean value) {
		if (!flag4) {
			// Nothing is scheduled while flag4 is set; otherwise event 10 or event 9 fires after
			// 250 ms.
			if (value)
				scheduleEvent(10, 250L, 1, currentScreen, true);
			else
				scheduleEvent(9, 250L, 1, currentScreen, true);
		}
	}
}
