package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene
{

	private static boolean transitionPending;

	private static boolean transitionReady;

	private static boolean pendingRedraw;

	private static int connectStep;

	private static int nextStep;

	private static int pendingBlockSize;

	private static int playerId;

	private static String[] cashLabels;

	private static int firstOptionIndex;

	private static boolean optionsDirty;

	private static int errorCode2;

	private static int optionsMode;

	private static int cardCount;

	private static int savedSelection;

	private static int baseBet;

	public static int gameMode2;

	private static int labelX;

	private static int layoutWidth;

	private static int layoutOffsetX;

	private static int maxHeight;

	private static int scrollDir;

	private static int scrollPos3;

	private static int activeWidgetId;

	private static int activePanelId;

	private static boolean dirty2;

	private static boolean connected;

	private static int minBuyIn;

	private static int blindLevel;

	private static int[][] layoutC;

	private static int maxPlayers;

	private static Connection2 conn2;

	private static int chatChannel;

	private static String roomName;

	private static String roomId;

	private static String lobbyAddress;

	private static boolean tournamentStarted;

	public static boolean soundEnabled;

	private static boolean active;

	public static byte[] saveData;

	public static int currentScreen = -1;

	private static int nextScreen = -1;

	private static int lastScreen = -1;

	public static Sprite[] sprites = new Sprite[30];

	private static int currentTab = 47;

	private static boolean firstRun2 = true;

	private static boolean isSubmitted;

	private static int dialogId;

	private static int focusedIndex;

	private static int savedIndex;

	private static boolean isDirty;

	private static boolean dirtyFlag2;

	private static int activeScreen;

	private static int selectedItem;

	public static boolean flagX;

	public static boolean flagY;

	private static boolean joinRequested2;


	/**
	 * Picks the first non-blank cash label, starting from the index chosen by the current tab. The
	 * scan has no upper bound, so cashLabels must hold a non-blank entry at or after that index.
	 */
	private static void selectFirstOption() {
		TileScene.prevFocusIndex = 0;
		int i = 0;
		switch(currentTab) {
		case 47:
			i = TileScene.focusIndex;
			break;
		case 48:
			// On tab 48 the scan starts at 1 unless optionsMode is 1 or focus is past 2, in which
			// case it starts at 0.
			i = (optionsMode != 1 && TileScene.focusIndex <= 2)? 1 : 0;
			setFlagBit(590, TileScene.focusIndex, true);
			flagX &= true;
			flagY |= true;
			break;
		}
		while((cashLabels[i] == null) || cashLabels[i].equals(" ") || cashLabels[i].equals("")) i++;
		firstOptionIndex = i;
		// Marks the choice as pending so resetLobbyState applies it to billing.
		optionsDirty = true;
	}

	private static void enterScreen(int data) {
		switch(data) {
		default:
			break;

		case 0:
			resetSlots(false);
			resetSlot(40,4);
			resetSlot(76,4);
			break;

		case 2:
			switch(getStateValue(40)) {
			case 2:
				if (soundEnabled) startChannel(12,1,7);
				enterMenu(true,true,1);
				break;
			}
			break;
		}
	}

	private static final void refreshLobby() {
		runStateMachine(true);
	}

	private static void layoutLobby(int direction) {
		switch(direction) {
		case 0:
			if (matchesTarget(new int[] { 2625, 2624, 2626, 2642 })) notifyUnit(0,0);
			resetSlots(false);
			resetSlot(38,4);
			resetSlot(76,4);
			TileScene.selectItem(38,20);
			// Frame 20 width, halved below to centre the label; layoutWidth is frame 8 width minus
			// it.
			int x = sprites[TileScene.sheetIndex].getFrameWidth(TileScene.frameIndex);
			TileScene.selectItem(38,8);
			labelX = TileScene.drawX+(x>>1);
			layoutWidth = sprites[TileScene.sheetIndex].getFrameWidth(TileScene.frameIndex)-x;
			dirty2 = false;
			maxHeight = 0;
			layoutOffsetX = 0;
			int m = readInt(535);
			// count the level thresholds that have been reached
			for(int y = 1;y < layoutC.length;y++) {
				if (m >= layoutC[y][0]) maxHeight++;
			}
			cardCount = 9;
			scrollDir = 1;
			activeWidgetId = 38;
			activePanelId = 7;
			baseBet = 10;

			// The slider restarts at the offset when coming back from screen 5; otherwise it
			// restores the saved position, clamped below if it is past the reachable levels.
			scrollPos3 = (lastScreen == 5)? layoutOffsetX : savedIndex;
			if (scrollPos3 > maxHeight) {
				scrollPos3 = layoutOffsetX;
			}

			// With baseBet 10 this shows the formatted pair for 10 and 20.
			String betStr = new StringBuffer().append(formatAmount(baseBet,true,Integer.MAX_VALUE)).append("/").append(formatAmount(baseBet<<1,true,Integer.MAX_VALUE)).toString();
			TileScene.setText(38,21,betStr);
			applySliderToWidget();
			refreshLevelLabels();
			break;

		case 2:
			if (active && (activeScreen == 38)) {
				switch(selectedItem) {
				case 2:
					if (soundEnabled) startChannel(12,1,7);
					dialogId = 2;
					lastScreen = currentScreen;
					nextScreen = 5;
					transitionReady = transitionPending = pendingRedraw = true;
					break;

				case 3:
					int m2 = readInt(535);
					// When the balance is short, the required amount is kept in pendingBlockSize
					// for screen 14 instead of moving on.
					if (m2 < minBuyIn) {
						pendingBlockSize = minBuyIn;
						openScreen(14,3,true);
					} else {
						savedIndex = scrollPos3;
						if (soundEnabled) startChannel(13,1,7);
						chatChannel = 37;
						if (isInputBlocked()) {
							lastScreen = currentScreen;
							nextScreen = 37;
							transitionReady = transitionPending = pendingRedraw = true;
						} else {
							lastScreen = currentScreen;
							nextScreen = 47;
							transitionReady = transitionPending = pendingRedraw = true;
						}
					}
					break;
				}
			}
			if (handleSliderDrag())
			{
				refreshLevelLabels();
				// Kept so the slider position survives leaving and re-entering this screen.
				savedIndex = scrollPos3;
			}
			break;
		}
	}

	private static String getCashText() {
		String[] names = new String[]
				{ GLLib.getConfigString(2, "Cash"),
						GLLib.getConfigString(3, "Cash") };
		String sName = " ";
		for(int i = 0;i<names.length;i++) {
			// The last configured name wins; config slot i maps to billing slot i+2. Returns " "
			// rather than null or empty.
			if ((names[i] == null) || " ".equals(names[i]) || "".equals(names[i])) continue;
			sName = GLLib.billing.getDisplayName(i+2);
		}
		return ((sName == null) || "".equals(sName))? " " : sName;
	}

	private static void runConnectionStep(int data) {
		boolean connectedFailed = false;
		switch(data) {
		default:
			break;

		case 0:
			if (gameMode2 != 2) {
				maxPlayers = 9;
			}
			int index = findIndexByCode(0);
			if (index != -1) {
				SoundChannels.queueStop(index);
				SoundChannels.processQueue();
			}
			resetSlots(false);
			resetSlot(66,4);
			// Timer 8 runs for 30000 ms, that is 30 seconds, bound to the current screen.
			setTimer(8,30000L,currentScreen);
			nextStep = 2;
			if (connectStep != nextStep) {
				connectStep = nextStep;
			}
			focusedIndex = 5;
			connected = false;

			GLLib.log("Connecting to game");

			firstRun2 = true;
			isSubmitted = true;
			isDirty = false;
			dirtyFlag2 = connectedFailed;
			joinRequested2 = connectedFailed;
			break;
		case 2:
			// A step set during one call takes effect on the next, so the machine advances at most
			// one step per poll.
			if (connectStep != nextStep) {
				connectStep = nextStep;
			}
			int message = Connection.pollEvent();
			switch(connectStep) {
			default:
				break;
			case 2:
				if (!Connection.isFederationReady()) {
					GLLib.log("Init federation");
					Connection.initFederation();
				}
				// A non-zero first save byte means a logged-in user, who is first checked for
				// another session; guests go straight to the room search.
				if (saveData[0] != 0) {
					GLLib.log("GLLive user: check same device");
					Connection.search(new StringBuffer().append("member=").append(Connection.getMemberName()).append(":").append(Connection.getMemberId()).toString());
					nextStep = 3;
					break;
				}
				GLLib.log("Guest: try to find empty room");
				Connection.search(buildQueryString());
				nextStep = 4;
				break;
			case 3:
				if (message != 13) break;
				if (hasOtherLobbyMember(Connection.getResponse())) {
					if (soundEnabled) startChannel(17,1,7);
					openDialog(GLLib.getText(2642),false,focusedIndex,false,true,true,8);
				} else {
					Connection.search(buildQueryString());
					nextStep = 4;
				}
				break;
			case 7:if (message != 17) break;
				roomName = Connection.getResponse();
				String[] params = new String[] { "session_id", "S"+playerId };
				Connection.setRoomData(roomName,Connection.getUserId(),params);
				Connection.enterRoom(roomName);
				nextStep = 1;
				tournamentStarted = true;
				break;
			case 1:
				if ((message == 19) || (message == 18)) {
					roomId = Connection.getResponse();
					conn2 = Connection.openSession(roomId);
					Connection.setSession(conn2);
					Connection.flush();
					Connection.attach(conn2);
					Connection.join(conn2,roomName);
				} else {
					if (message == 27) {
						conn2.setActive(true);
						nextStep = 9;
					}
				}
				break;
			case 8:
				if (message == 14) {
					Connection.requestJoin(roomName,null);
					String[] ids = new String[] { "session_id", "S"+playerId };
					Connection.setRoomData(roomName,Connection.getUserId(),ids);
				} else {
					if (message != 22) break;
					Connection.joinRoom(roomName);
					nextStep = 1;
					tournamentStarted = false;
				}
				break;
			case 4:
				if (message == 13) {
					String serverMessage;
					// "[]" means no open room, so one is created (step 7). A parsed room leads to
					// a join (step 8). A null response leaves the step unchanged.
					if ("[]".equals(serverMessage = Connection.getResponse())) {
						connectedFailed = false;
						nextStep = 7;
					} else if (serverMessage == null) {
						connectedFailed = false;
					} else {
						connectedFailed = loadLobby(serverMessage);
						if (connectedFailed) {
							nextStep = 8;
						} else {
							nextStep = 7;
						}
					}
	                Connection.setChannel("lobby");
	                Connection.setLobby(lobbyAddress);
	                Connection.flush();
					Connection.refresh();
					// A room is created only when not joining an existing one.
					if (!connectedFailed) {
						try {
							// Key/value pairs; modes 0 and 1 leave the last two or four slots
							// null.
							String extras[] = new String[10];
							extras[0] = "_game_type";
							extras[1] = new StringBuffer().append("").append(gameMode2).toString();
							extras[2] = "_level";
							extras[3] = new StringBuffer().append("").append(saveData[551]).toString();
							extras[4] = "_tournament_started";
							extras[5] = "false";
							if (gameMode2 == 1) {
								extras[6] = "_round";
								extras[7] = new StringBuffer().append("").append(saveData[423]).toString();
							} else if (gameMode2 == 0) {
								extras[6] = "_minBuyIn";
								extras[7] = new StringBuffer().append("").append(minBuyIn).toString();
							} else {
								extras[6] = "_minBuyIn";
								extras[7] = new StringBuffer().append("").append(minBuyIn).toString();
								extras[8] = "_maxPlayers";
								extras[9] = new StringBuffer().append("").append(maxPlayers).toString();
							}
							// Six random letters form the room name.
							Connection.createRoom(randomLetters(6), maxPlayers, extras, null);
						} catch (Exception returnValue) {}
					}
					break;
				}
				break;
			case 9:
				// Setup packet: mode 2 sends a count byte and three ints, mode 0 a fixed 1500, and
				// other modes one byte from save slot 423. The step advances even if conn2 is
				// null.
				if (gameMode2 == 2) {
					String id = BoardScreen.roomName;
					int playerCount = BoardScreen.cardCount;
					int minBuyIn = BoardScreen.minBuyIn;
					int used = BoardScreen.blindLevel;
					int max = BoardScreen.baseBet;
					PacketBuffer buffer = buildChatMessage(2,id);
					buffer.writeByte((byte)playerCount);
					buffer.writeInt(minBuyIn);
					buffer.writeInt(used);
					buffer.writeInt(max);
					if (conn2 != null) {
						buffer.writeLength();
						conn2.send(buffer.toByteArray());
					}
				}
				else if (gameMode2 == 0) {
					String id = BoardScreen.roomName;
					PacketBuffer buffer = buildChatMessage(0,id);
					buffer.writeInt(1500);
					if (conn2 != null) {
						buffer.writeLength();
						conn2.send(buffer.toByteArray());
					}
				} else {
					String id = BoardScreen.roomName;
					int minBuy = saveData[423];
					PacketBuffer buffer = buildChatMessage(1,id);
					buffer.writeByte((byte)minBuy);
					if (conn2 != null) {
						buffer.writeLength();
						conn2.send(buffer.toByteArray());
					}
				}
				nextStep = 10;
				break;

			case 10:
				// Packets are read only once the session reports ready.
				if (!conn2.ready) {
					break;
				}
				processIncomingPackets(false);
				break;
			}
			break;
		}
	}

	private static String getCashLabel() {
		String sFId = "";
		String[] names = new String[] { GLLib.getConfigString(2, "Cash"),
				GLLib.getConfigString(3, "Cash") };
		for(int i = 0;i<names.length;i++) {
			if ((names[i] == null) || " ".equals(names[i]) || "".equals(names[i])) continue;
			sFId = GLLib.billing.getTypeName(i+2);
		}
		// Returns "" when no cash option is configured.
		return sFId;
	}

	private static String randomLetters(int num) {
		byte[] letters = new byte[num];
		// Codes 97 to 122 are lowercase ASCII letters.
		for(int i = 0;i<letters.length;i++) letters[i] = (byte)GLLib.randomRange(97,122);
		return new String(letters);
	}

	private static void resetLobbyState() {
		if (optionsDirty) {
			// Uses the same +2 offset from label index to billing slot. The flag is cleared before
			// the state machine runs, so the choice is applied only once.
			GLLib.billing.select(firstOptionIndex+2);
			optionsDirty = false;
			if (!"http_2d".equals(getCashLabel())) {
				errorCode2 = 12;
				setFlagBit(530,0,true);
			}
			runStateMachine(true);
		}
	}
}
