package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen
  extends TileScene
{
  public static int currentScreen = -1;
  private static int nextState = -1;
  private static boolean transitionPending;
  private static boolean transitionReady;
  private static int lastScreen = -1;
  private static boolean pendingRedraw;
  private static String statusText;
  private static int lastKeyCode;
  private static boolean backPressed;
  private static String inputText;
  private static int errorCode;
  private static int errorDetailX;
  private static int errorDetailY;
  private static boolean errorShown;
  private static int currentScreenId;
  public static Sprite[] sprites = new Sprite[30];
  public static Player[] players;
  public static int playerCount;
  public static Player currentSlot;
  public static boolean soundEnabled;
  private static int lastCursor = 0;
  private static int gameMode = -1;
  private static int purchaseMode;
  public static int gameMode2;
  private static int menuIndex = 0;
  public static int difficulty;
  private static int[] priceTable = { 250000, 250000, 650000, 18000000 };
  private static int selectedId = -1;
  private static int selectedAlt = -1;
  private static int bonusRewardAmount;
  private static int gameStage;
  private static int activeBonus;
  private static int[] savedState;
  private static int[][] savedStates;
  private static int gold;
  private static int[] rowCosts;
  private static int pendingCost;
  private static int pendingCost2;
  private static int costLimit;
  private static StringBuffer logBuilder;
  private static boolean blockInput;
  private static int[] itemIds;
  private static int[] itemTargets;
  private static int pendingMessage;
  private static int comboCount2;
  private static String defaultTitle;
  private static boolean busyFlag;
  private static String[] cashLabels;
  private static int[] labelKeys;
  private static int[] costValues;
  private static String[] itemNames;
  private static int bonusIndex;
  private static int[] itemCounts;
  public static boolean flagX;
  public static boolean flagY;
  private static boolean gameStarted;
  private static int lastArg;
  private static int channelId;
  private static Connection2 connection;
  private static int pendingScreen;
  private static int cashCount;
  private static boolean lockedFlag;
  private static boolean showFlag;
  private static boolean cheatFlag;
  public static byte[] saveData;
  private static int pageCount;
  private static SoundChannels[] actors;
  private static Object[] actorTargets;
  private static boolean[] actorDone;
  
  /**
   * Sets up screen paramInt1 (either a prompt or a layout of screen items), remembers the caller,
   * then schedules a transition to state 28. paramBoolean only reaches transitionReady.
   */
  private static void openScreen(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    pendingScreen = paramInt1;lastArg = paramInt2;
    int i = currentScreen;
    // Snapshots the live savedState into the slot for the screen being left; commitInput copies it
    // back when that screen returns. currentScreen must be a valid index here, so the initial -1
    // cannot reach this line.
    System.arraycopy(savedState, 0, savedStates[i], 0, savedState.length);
    int k;
    String str;
    switch (paramInt1)
    {
    default: 
      break;
    case 10: 
      showPrompt(-1, 151, null, new int[] { 1, 2 }, new int[] { 16, 17 });
      break;
    case 17: 
      showPrompt(-1, 2565, null, new int[] { 1, 2 }, new int[] { 24, -1 });
      break;
    case 11: 
      showPrompt(-1, isBusy() ? 374 : 152, isBusy() ? new String[] { formatAmount(5000, true, Integer.MAX_VALUE) } : null, new int[] { 1, 2 }, new int[] { 18, -1 });
      break;
    case 9: 
      showPrompt(-1, purchaseMode == 6 ? 2563 : 2204, new String[] { GLLib.getString(labelKeys[TileScene.focusIndex]), itemNames[TileScene.focusIndex] }, new int[] { 1, 2 }, new int[] { 15, -1 });
      break;
    case 16: 
      showPrompt(-1, 2204, new String[] { GLLib.getString(bonusIndex + 2188), formatAmount(costValues[0], true, Integer.MAX_VALUE) }, new int[] { 1, 2 }, new int[] { 23, -1 });
      break;
    case 21: 
      // focusIndex must be at least 1, because itemCounts is read at focusIndex - 1.
      showPrompt(-1, 2563, new String[] { GLLib.getString(TileScene.focusIndex + 2526 - 1), formatAmount(itemCounts[(TileScene.focusIndex - 1)], true, Integer.MAX_VALUE) }, new int[] { 2, 1 }, new int[] { -1, 29 });
      break;
    case 6: 
      showPrompt(1065, 1064, null, new int[] { 1, 2 }, new int[] { 8, 9 });
      break;
    case 12: 
      showPrompt(-1, 2522, new String[] { formatAmount(1000, true, Integer.MAX_VALUE) }, new int[] { 1, 2 }, new int[] { 19, -1 });
      break;
    case 7: 
      showPrompt(-1, 110, null, new int[] { 1, 2 }, new int[] { 12, 13 });
      break;
    case 25: 
      BoardScreen.currentScreenId = 52;
      TileScene.setText(52, 4, "");
      TileScene.setTextId(BoardScreen.currentScreenId, 3, 2645);
      TileScene.setItemFlag(BoardScreen.currentScreenId, 2, true);
      TileScene.setItemFlag(BoardScreen.currentScreenId, 5, false);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 1, 18);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 3, 0);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 5, 0);
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 1, 1);
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 2, 123);
      itemIds = new int[] { 2 };
      TileScene.selectItem(BoardScreen.currentScreenId, 1);
      itemTargets = new int[] { 34 };
      TileScene.highlightSheet = 18;
      TileScene.highlightFrame = -1;
      TileScene.writeItem(BoardScreen.currentScreenId, 1);
      break;
    case 14: 
      if (isLoading())
      {
        showPrompt(-1, 2524, null, new int[] { 1, 2 }, new int[] { 22, -1 });
      }
      else
      {
        BoardScreen.currentScreenId = 81;
        TileScene.setTextId(81, 3, 2568);
        TileScene.setText(BoardScreen.currentScreenId, 2, formatKeyText(2569, formatAmount(pendingCost, true, Integer.MAX_VALUE)));
        itemIds = new int[] { 1 };
        itemTargets = new int[] { 34 };
      }
      break;
    case 15: 
      if (isLoading())
      {
        showPrompt(-1, 2524, null, new int[] { 1, 2 }, new int[] { 32, 21 });
      }
      else
      {
        BoardScreen.currentScreenId = 81;
        TileScene.setTextId(81, 3, 2568);
        TileScene.setText(BoardScreen.currentScreenId, 2, formatKeyText(2569, formatAmount(pendingCost, true, Integer.MAX_VALUE)));
        itemIds = new int[] { 1 };
        itemTargets = new int[] { 21 };
      }
      break;
    case 18: 
      // The amount offered in the prompt is also stored as pendingCost, so screens 14 and 15 later
      // display this same value.
      pendingCost = costLimit;
      showPrompt(-1, 1100, new String[] { formatAmount(costLimit, true, Integer.MAX_VALUE) }, new int[] { 1, 2 }, new int[] { 25, 26 });
      break;
    case 13: 
      showPrompt(-1, gameMode2 == 6 ? 2557 : 1070, null, new int[] { 1, 2 }, new int[] { 21, -1 });
      break;
    case 5: 
      BoardScreen.currentScreenId = 58;
      pendingMessage = (findFreeSlot() >= 0 ? 2630 : 2065);
      TileScene.setText(BoardScreen.currentScreenId, 1, "");
      TileScene.setTextId(BoardScreen.currentScreenId, 2, 2067);
      TileScene.setTextId(BoardScreen.currentScreenId, 8, 2068);
      TileScene.setTextId(BoardScreen.currentScreenId, 6, 2069);
      TileScene.setTextId(BoardScreen.currentScreenId, 7, 2060);
      TileScene.setFrameIndex(58, 9, 25);
      itemIds = new int[] { 4, 5 };
      itemTargets = new int[] { -1, 7 };
      break;
    case 22: 
      BoardScreen.currentScreenId = 52;
      // The scan has no upper bound: at least one entry of cashLabels must be non-null and neither
      // " " nor "". Otherwise the index runs off the array.
      for (k = 0; (cashLabels[k] == null) || (cashLabels[k].equals(" ")) || (cashLabels[k].equals("")); k++) {}
      // Frame to show. A free slot wins unless gameMode is 8 and none is free. Example: gameMode
      // 3, findFreeSlot() returns 2, so the frame is 2. No free slot, cashCount 1 and the first
      // label at index 0, so the frame is 1.
      k = gameMode == 8 ? (findFreeSlot() < 0 ? cashCount == 1 ? k + 1 : GLLib.getItemCount() - 2 + 1 : findFreeSlot() + 0) : findFreeSlot() >= 0 ? findFreeSlot() + 0 : cashCount == 1 ? k + 1 : lastCursor + 1;
      int n = gameMode == 8 ? findFreeSlot() >= 0 ? 2630 : 2065 : findFreeSlot() >= 0 ? 2630 : 2065;
      // A cash label equal to "http_2d" takes precedence over the network type and the game mode.
      int m = "http_2d".equals(getCashLabel()) ? 2641 : GLLib.getNetworkType() == -1 ? 2624 : gameMode == 8 ? 2584 : 2583;
      TileScene.setTextId(BoardScreen.currentScreenId, 4, n);
      TileScene.setTextId(BoardScreen.currentScreenId, 3, m);
      TileScene.setItemFlag(BoardScreen.currentScreenId, 2, true);
      TileScene.setItemFlag(BoardScreen.currentScreenId, 5, false);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 1, n == 2065 ? 18 : 28);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 3, 0);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 5, 0);
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 1, k);
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 2, 123);
      itemIds = new int[] { 2 };
      TileScene.selectItem(BoardScreen.currentScreenId, 1);
      itemTargets = new int[] { 30 };
      TileScene.highlightSheet = (n == 2065 ? 18 : 28);
      TileScene.highlightFrame = -1;
      TileScene.writeItem(BoardScreen.currentScreenId, 1);
      gameStarted = false;busyFlag = false;
      break;
    case 23: 
      // Integer halving, e.g. a page value of 25 is shown as 12.
      showPrompt(-1, 2590, new String[] { GLLib.getString(labelKeys[TileScene.focusIndex]), formatAmount(getPageItem(pageCount) / 2, true, Integer.MAX_VALUE) }, new int[] { 1, 2 }, new int[] { 31, -1 });
      break;
    case 24: 
      BoardScreen.currentScreenId = 57;
      // Starts at index 1 when cashCount is not 1 and focusIndex is at most 2. The scan skips null
      // and " " labels but not "", and it is unbounded like the one above.
      int j = (cashCount != 1) && (TileScene.focusIndex <= 2) ? 1 : 0;
      for (; (cashLabels[j] == null) || (cashLabels[j].equals(" ")); j++) {}
      TileScene.setText(BoardScreen.currentScreenId, 5, formatKeyArgs(2204, new String[] { GLLib.getString(TileScene.focusIndex + 2592), cashLabels[j] }));
      TileScene.setTextId(BoardScreen.currentScreenId, 1, 2630);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 6, 28);
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 6, TileScene.focusIndex + 0);
      itemIds = new int[] { 3, 4 };
      itemTargets = new int[] { 2, 3 };
      break;
    case 0: 
      showPrompt(-1, 2091, null, new int[] { 1, 2 }, new int[] { 0, currentScreen == 28 ? 1 : -1 });
      break;
    case 1: 
      BoardScreen.currentScreenId = 57;
      // Skips only null labels, starting at focusIndex. A non-null label must exist at or after
      // it.
      for (k = TileScene.focusIndex; cashLabels[k] == null; k++) {}
      TileScene.setTextId(BoardScreen.currentScreenId, 1, 2065);
      TileScene.setText(BoardScreen.currentScreenId, 5, formatKeyText(k == 0 ? 2071 : 2070, cashLabels[k]));
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 6, 18);
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 6, k + 1);
      itemIds = new int[] { 3, 4 };
      itemTargets = new int[] { 2, 3 };
      break;
    case 2: 
      showFlag = true;
      BoardScreen.currentScreenId = 52;
      TileScene.setTextId(BoardScreen.currentScreenId, 3, gameMode != 9 ? 2562 : 2644);
      TileScene.setTextId(BoardScreen.currentScreenId, 4, 2699);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 1, 18);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 3, 1);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 5, 1);
      TileScene.setItemFlag(BoardScreen.currentScreenId, 5, false);
      TileScene.setItemFlag(BoardScreen.currentScreenId, 2, false);
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 2, 125);
      TileScene.selectItem(BoardScreen.currentScreenId, 1);
      TileScene.highlightSheet = 8;
      TileScene.highlightFrame = 0;
      TileScene.writeItem(BoardScreen.currentScreenId, 1);
      itemIds = new int[] { 2 };
      itemTargets = new int[] { 5 };
      break;
    case 27: 
      BoardScreen.currentScreenId = 53;
      pendingMessage = (findFreeSlot() >= 0 ? 2630 : 2065);
      TileScene.setTextId(BoardScreen.currentScreenId, 4, 2701);
      TileScene.setTextId(BoardScreen.currentScreenId, 5, 2106);
      TileScene.setTextId(BoardScreen.currentScreenId, 3, 2693);
      itemIds = new int[] { 2 };
      itemTargets = new int[] { 34 };
      gameStarted = false;
      break;
    case 26: 
      showPrompt(-1, 2648, null, new int[] { 1, 2 }, new int[] { 33, -1 });
      break;
    case 19: 
      showPrompt(-1, 2639, null, new int[] { 1, 2 }, new int[] { 27, -1 });
      break;
    case 20: 
      showPrompt(-1, gameMode2 == 2 ? 1101 : 1102, null, new int[] { 1, 2 }, new int[] { 28, -1 });
      break;
    case 3: 
      BoardScreen.currentScreenId = 58;
      k = findFreeSlot() <= 2 ? 1 : 0;
      str = formatTitle(2110, findFreeSlot() < 0 ? 2695 : k != 0 ? 2696 : 2697);
      pendingMessage = (findFreeSlot() >= 0 ? 2630 : 2065);
      TileScene.setTextId(BoardScreen.currentScreenId, 1, 2701);
      TileScene.setText(BoardScreen.currentScreenId, 2, "");
      TileScene.setText(BoardScreen.currentScreenId, 8, gameStarted ? GLLib.getString(2107) : str);
      TileScene.setTextId(BoardScreen.currentScreenId, 6, 2108);
      TileScene.setTextId(BoardScreen.currentScreenId, 7, 2109);
      TileScene.setFrameIndex(58, 9, 26);
      itemIds = new int[] { 10, 4, 5 };
      itemTargets = new int[] { -1, 20, 6 };
      gameStarted = false;
      break;
    case 4: 
      BoardScreen.currentScreenId = 52;
      int i1 = pendingMessage == 2630 ? 1 : 0;
      TileScene.setTextId(BoardScreen.currentScreenId, 4, 2456);
      // In the price branch menuIndex must be 1..4, since priceTable has four entries and is read
      // at menuIndex - 1. For example, menuIndex 3 gives 650000.
      TileScene.setText(BoardScreen.currentScreenId, 3, formatKeyText(2066, i1 != 0 ? GLLib.getString(menuIndex + 2592) : formatAmount(priceTable[(menuIndex - 1)], true, Integer.MAX_VALUE)));
      TileScene.setItemFlag(BoardScreen.currentScreenId, 2, true);
      TileScene.setItemFlag(BoardScreen.currentScreenId, 5, false);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 1, i1 != 0 ? 28 : 18);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 3, 0);
      TileScene.setSheetIndex(BoardScreen.currentScreenId, 5, 0);
      // The price branch shows frame menuIndex - 1, e.g. menuIndex 3 gives frame 2. The 2630
      // branch shows frame menuIndex itself.
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 1, i1 != 0 ? menuIndex + 0 : menuIndex - 2 + 1);
      TileScene.setFrameIndex(BoardScreen.currentScreenId, 2, 123);
      itemIds = new int[] { 2 };
      TileScene.selectItem(BoardScreen.currentScreenId, 1);
      itemTargets = new int[] { 14 };
      TileScene.highlightSheet = (i1 != 0 ? 28 : 18);
      TileScene.highlightFrame = -1;
      TileScene.writeItem(BoardScreen.currentScreenId, 1);
      break;
    case 8: 
      k = (gameStage != 1 & gameStage != 0 ? 1 : 0) != 0 ? 1 : 0;
      // Label precedence: locked text, then selectedId, then selectedAlt, then the gold amount.
      str = lockedFlag ? GLLib.getString(2555) : selectedId >= 0 ? GLLib.getString(selectedId + 2188) : selectedAlt >= 0 ? GLLib.getString(selectedAlt + 2172) : formatAmount(gold, true, Integer.MAX_VALUE);
      activeBonus = 0;
      BoardScreen.currentScreenId = 51;
      TileScene.setTextId(51, 8, 154);
      TileScene.setText(BoardScreen.currentScreenId, 7, (gameStage == 0) | (gameStage == 1) ? GLLib.getString(2089) : gameStage == 3 ? GLLib.getString(2433) : GLLib.getString(2434));
      TileScene.setText(BoardScreen.currentScreenId, 10, str);
      TileScene.setSheetIndex(51, 4, lockedFlag ? 10 : 20);
      if (selectedId >= 0) {
        TileScene.setFrameIndex(51, 4, selectedId + 0);
      }
      if (selectedAlt >= 0) {
        TileScene.setFrameIndex(51, 5, selectedAlt + 8);
      }
      // Runs after the selectedId frame is set, so a locked state always overrides that frame.
      if (lockedFlag) {
        TileScene.setFrameIndex(51, 4, 15);
      }
      // Items 4, 6 and 5 are mutually exclusive. When both selectedId and selectedAlt are set and
      // the screen is not locked, none of them is shown.
      TileScene.setItemFlag(51, 4, lockedFlag ? true : (selectedId >= 0) && (selectedAlt < 0));
      TileScene.setItemFlag(51, 6, (!lockedFlag) && (selectedId < 0) && (selectedAlt < 0));
      TileScene.setItemFlag(51, 5, (!lockedFlag) && (selectedId < 0) && (selectedAlt >= 0));
      TileScene.setText(BoardScreen.currentScreenId, 11, formatKeyText(2572, formatAmount(bonusRewardAmount, true, Integer.MAX_VALUE)));
      TileScene.setItemFlag(51, 12, k != 0);
      TileScene.setItemFlag(51, 2, k != 0);
      TileScene.setItemFlag(51, 11, k != 0);
      itemIds = new int[] { 2, 3 };
      itemTargets = new int[] { 10, 11 };
      break;
    }
    // Screens 27 and 28 are not recorded, so leaving a prompt keeps the last non-prompt screen in
    // lastKeyCode.
    if ((currentScreen != 28) && (currentScreen != 27)) {
      lastKeyCode = currentScreen;
    }
    lastScreen = currentScreen;
    nextState = 28;transitionReady = paramBoolean;transitionPending = true;pendingRedraw = true;
  }
  
  /**
   * With paramBoolean, every saved snapshot keeps getRecordHigh(paramInt) in its upper 16 bits
   * with the lower 16 zeroed, and the slot state goes to 0. Without it, only a low value of 4
   * advances to 5.
   */
  private static void refreshRow(int paramInt, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      for (int i = 0; i < savedStates.length; i++) {
        savedStates[i][paramInt] = (getRecordHigh(paramInt) << 16);
      }
      updateSlotState(paramInt, 0);
    }
    else if (getRecordLow(paramInt) == 4)
    {
      updateSlotState(paramInt, 5);
    }
    if (TileScene.isLayerAnimated(paramInt)) {
      TileScene.clearScreen();
    }
  }
  
  /**
   * Highest baseY + stackHeight among the other non-removed players (in hard mode only those on
   * the board), capped by the given player's own sum. Example: own 10 + 5 = 15, others at most 12,
   * so the result is 12. With no qualifying others it is min(own, 0).
   */
  public static final int getStackedHeight(Player paramPlayer)
  {
    int i = 0;
    for (int j = 0; j < playerCount; j++) {
      if ((players[j] != paramPlayer) && (!players[j].removed) && ((!isHardMode()) || (players[j].isOnBoard())))
      {
        int k = players[j].baseY + players[j].stackHeight;
        if (k > i) {
          i = k;
        }
      }
    }
    return Math.min(paramPlayer.baseY + paramPlayer.stackHeight, i);
  }
  
  // Sets or clears bit paramInt2 of the flag bytes starting at offset paramInt1.
  private static void setFlagBit(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    // Example: offset 100 and bit 11 give byte 101, bit 3. paramInt2 must be non-negative, because
    // % keeps the sign.
    paramInt1 += (paramInt2 >> 3);
    int i = paramInt2 % 8;
    // -1 - (1 << i) equals ~(1 << i), the mask that clears only bit i.
    saveData[paramInt1] = (paramBoolean ? (byte)((1 << i) | saveData[paramInt1]) : (byte)(-1 - (1 << i) & saveData[paramInt1]));
  }
  
  /**
   * False without a snapshot, or when the low value is 0 or 8. Otherwise paramBoolean tests bit
   * 0x2 of the high value, and false tests bit 0x4.
   */
  private static boolean hasFlag(int paramInt, boolean paramBoolean)
  {
    if (savedState == null) {
      return false;
    }
    return (getRecordLow(paramInt) != 0) && (getRecordLow(paramInt) != 8) && (((paramBoolean) && ((getRecordHigh(paramInt) & 0x2) != 0)) || ((!paramBoolean) && ((getRecordHigh(paramInt) & 0x4) != 0)));
  }
  
  /**
   * Checks screen-12 items in the order 1, 2, 3, 0. The first one whose frame is 35 or 36 is
   * handled, its slot is deactivated and true is returned. Otherwise input rows are refreshed and
   * the result is false.
   */
  private static boolean handleUnitAction(Player paramPlayer)
  {
    if (paramPlayer.active)
    {
      TileScene.selectItem(12, 1);
      if ((TileScene.frameIndex == 35) || (TileScene.frameIndex == 36))
      {
        if (paramPlayer.isReady()) {
          sendUnitUpdate(paramPlayer);
        } else if (difficulty == 0) {
          paramPlayer.discard();
        } else {
          comboCount2 = 0;
          if (paramPlayer.active)
          {
            refreshRow(11, true);
            refreshRow(12, true);
            refreshRow(14, true);
          }
          sendJoinRequest();
        }
        setSlotActive(1, false);
        refreshRow(12, true);
        return true;
      }
      TileScene.selectItem(12, 2);
      if ((TileScene.frameIndex == 35) || (TileScene.frameIndex == 36))
      {
        sendUnitUpdate(paramPlayer);
        setSlotActive(2, false);
        refreshRow(12, true);
        return true;
      }
      TileScene.selectItem(12, 3);
      if ((TileScene.frameIndex == 35) || (TileScene.frameIndex == 36))
      {
        if (paramPlayer.hasAction()) {
          sendUnitUpdate(paramPlayer);
        } else if (difficulty == 0) {
          paramPlayer.applyAction();
        } else {
          if (paramPlayer.active)
          {
            refreshRow(11, true);
            refreshRow(12, true);
            refreshRow(14, true);
          }
          sendCommand(paramPlayer.stackHeight, 0);
        }
        setSlotActive(3, false);
        refreshRow(12, true);
        return true;
      }
      TileScene.selectItem(12, 0);
      if ((TileScene.frameIndex == 35) || (TileScene.frameIndex == 36))
      {
        if (difficulty == 0) {
          paramPlayer.discard();
        } else {
          comboCount2 = 0;
          if (paramPlayer.active)
          {
            refreshRow(11, true);
            refreshRow(12, true);
            refreshRow(14, true);
          }
          sendJoinRequest();
        }
        setSlotActive(0, false);
        refreshRow(12, true);
        return true;
      }
      if (isRecordMatch(56))
      {
        if (currentScreen == 35) {
          commitInput(false);
        } else {
          refreshRow(56, true);
        }
        refreshRow(64, true);
        if (currentScreen == 35) {
          resetSlot(65, 4);
        }
      }
      else if (isRecordMatch(64))
      {
        refreshRow(64, true);
        if (currentScreen == 35) {
          resetSlot(65, 4);
        }
      }
      if (currentScreen == 35) {
        drawHud(paramPlayer);
      } else {
        lastScreen = currentScreen;
        // Switches to screen 35 instead of redrawing the HUD when it is not already showing.
        nextState = 35;transitionReady = true;transitionPending = true;pendingRedraw = true;
      }
      // A non-zero saveData[1] enables the 300 ms vibration.
      if (saveData[1] != 0) {
        GLLib.vibrate(300);
      }
      refreshRow(12, true);
      return false;
    }
    drawHud(paramPlayer);
    return false;
  }
  
  private static void endUnitTurn(Player paramPlayer)
  {
    drawDamageNumbers(paramPlayer, true, true);
    addMessage(paramPlayer, GLLib.getString(1061));
    if (paramPlayer.active)
    {
      // Assumes actors, actorTargets and actorDone hold at least 25 entries.
      for (int i = 0; i < 25; i++) {
        if ((!actorDone[i]) && (actors[i] != null) && (actorTargets[i] == paramPlayer)) {
          actorDone[i] = true;
        }
      }
      blockInput = false;
      refreshRow(64, true);
      refreshRow(65, true);
      refreshRow(11, true);
      refreshRow(12, true);
      refreshRow(14, true);
      if ((gameMode2 == 2) && (currentScreen == 35)) {
        resetSlot(63, 4);
      }
      if (gameMode2 == 2)
      {
        addToTotals(paramPlayer.stackHeight, true);
        paramPlayer.setHeld(0, false);
      }
      else
      {
        refreshStatus(true);
      }
    }
    // The state becomes 4 whether or not the player was active.
    paramPlayer.state = 4;
    // A dead player hands currentSlot to the next unit found from it.
    if (paramPlayer.isDead()) {
      currentSlot = findNextUnit(paramPlayer, 4);
    }
    updateButtonStates();
  }
  
  // One byte per (paramInt1, paramInt2) pair, four per row, starting at offset 431.
  private static void setByteAt(int paramInt1, int paramInt2, int paramInt3)
  {
    // Reads the old byte before the write below. cheatFlag is set only when row 7, column 3 goes
    // from 1 to 2.
    if ((paramInt1 == 7) && (paramInt2 == 3) && (getStateByte(paramInt1, paramInt2) == 1) && (paramInt3 == 2)) {
      cheatFlag = true;
    }
    // Example: row 7, column 3 gives 28 + 431 + 3 = 462. paramInt2 must be 0..3, or it lands in
    // the next row.
    paramInt1 = (paramInt1 << 2) + 431 + paramInt2;
    saveData[paramInt1] = ((byte)paramInt3);
  }
  
  private static void showUnitInfo(Player paramPlayer)
  {
    if (paramPlayer == null) {
      return;
    }
    TileScene.selectItem(9, 41);
    // The start position must be read before the next selectItem call, which replaces drawX and
    // drawY with the target's position.
    int i = TileScene.drawX;
    int j = TileScene.drawY;
    TileScene.selectItem(9, paramPlayer.row + 14);
    addShotAnim(i, j, TileScene.drawX, TileScene.drawY, sprites[7], findFloorIndex(pendingCost2, rowCosts) + 1, 650, -1, null, isHardMode() ? -1 : currentScreen, false, isHardMode() ? 35 : currentScreen);
  }
  
  /**
   * paramBoolean confirms the edit, false cancels it. On confirm, text shorter than errorDetailY
   * is rejected with a dialog for a few known fields, and the method returns before the screen
   * state is restored.
   */
  private static void commitInput(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      // The length test uses trimmed text, so "ab " counts as 2.
      if ((errorDetailY != -1) && (inputText.trim().length() < errorDetailY))
      {
        if (errorCode == 60) {
          switch (errorDetailX)
          {
          case 22: 
            if (soundEnabled) {
              startChannel(17, 1, 7);
            }
            openDialog(GLLib.getString(2579), false, 0, true, false, true, 10);
            break;
          case 8: 
            if (soundEnabled) {
              startChannel(17, 1, 7);
            }
            openDialog(GLLib.getString(2588), false, 0, true, false, true, 10);
          }
        }
        if (errorCode == 17) {
          switch (errorDetailX)
          {
          case 41: 
            if (soundEnabled) {
              startChannel(17, 1, 7);
            }
            openDialog(GLLib.getString(2579), false, 0, true, false, true, 10);
          }
        }
        if (errorCode == 61) {
          switch (errorDetailX)
          {
          case 12: 
            if (soundEnabled) {
              startChannel(17, 1, 7);
            }
            openDialog(GLLib.getString(2579), false, 0, true, false, true, 10);
          }
        }
        errorShown = true;
        return;
      }
      if ((errorCode != -1) && (errorDetailX != -1))
      {
        if (errorCode == 60)
        {
          // Field 8 stores the text in defaultTitle and displays it masked. Field 22 stores it in
          // statusText and echoes it back unmasked.
          if (errorDetailX == 8) {
            defaultTitle = inputText.trim();
          }
          if (errorDetailX == 22) {
            statusText = inputText.trim();
          }
          logBuilder.setLength(0);
          // Builds the displayed text one character per input character, e.g. "abc" becomes "***"
          // for any field other than 22.
          for (int i = 0; i < inputText.trim().length(); i++) {
            logBuilder.append(errorDetailX == 22 ? String.valueOf(statusText.charAt(i)) : "*");
          }
          inputText = logBuilder.toString();
        }
        TileScene.setText(errorCode, errorDetailX, inputText);
      }
    }
    if (paramBoolean)
    {
      if (soundEnabled) {
        startChannel(13, 1, 7);
      }
    }
    else if (soundEnabled) {
      startChannel(12, 1, 7);
    }
    // Restores the snapshot taken when this screen was opened, so savedStates[currentScreen] must
    // already hold it.
    System.arraycopy(savedStates[currentScreen], 0, savedState, 0, savedState.length);
    TileScene.clearScreen();
    Object localObject;
    switch (currentScreen)
    {
    case 8: 
      if (paramBoolean)
      {
        localObject = TileScene.getText(17, 41).trim();
        // Writes and broadcasts the name only when it differs from the stored one.
        if (!((String)localObject).equals(readString(104)))
        {
          writePackedString(104, (String)localObject, 17);
          flagX |= true;flagY |= false;
          updateSelectedLabel();
          sendPlayerInfo();
          drawStatusPanel();
        }
      }
      break;
    case 35: 
      if (paramBoolean)
      {
        if (inputText.length() > 0)
        {
          String str = inputText;
          // Packet layout: two zero ints followed by the string. The length is only written when a
          // connection exists, and nothing is sent otherwise.
          PacketBuffer localPacketBuffer = new PacketBuffer();
          localPacketBuffer.writeInt(0);
          localPacketBuffer.writeInt(0);
          localPacketBuffer.writeString(str, true);
          if (connection != null)
          {
            localPacketBuffer.writeLength();
            connection.send(localPacketBuffer.toByteArray());
          }
        }
        // Cleared after confirming. The cancel branch calls inputText.trim(), so inputText must be
        // non-null whenever this screen is cancelled.
        inputText = null;
        TileScene.setTextId(64, 9, 1085);
        TileScene.setDrawFlags(64, 9, 1);
        refreshRow(64, true);
        if (currentScreen == 35) {
          resetSlot(65, 4);
        }
      }
      else if (inputText.trim().length() == 0)
      {
        TileScene.setTextId(64, 9, 1085);
        TileScene.setDrawFlags(64, 9, 1);
      }
      else
      {
        TileScene.setText(64, 9, inputText);
        TileScene.setDrawFlags(64, 9, 4);
      }
      break;
    }
    backPressed = false;
  }
  
  public static void startChannel(int paramInt1, int paramInt2, int paramInt3)
  {
    // Use the first idle channel; if all three are busy, stop one other than findIndexByCode(0).
    int i = -1;
    for (int j = 0; j < 3; j++) {
      if (!SoundChannels.isPlaying(j))
      {
        i = j;
        break;
      }
    }
    // All three channels are busy. This stops channel 0, or channel 1 when findIndexByCode(0)
    // returns 0.
    if (i == -1)
    {
      int k = findIndexByCode(0);
      for (int m = 0; m < 3; m++) {
        if (m != k)
        {
          SoundChannels.queueStop(m);SoundChannels.processQueue();
          break;
        }
      }
    }
    else
    {
      // An idle channel still gets a stop queued and processed before the new sound is enqueued.
      SoundChannels.queueStop(i);SoundChannels.processQueue();
    }
    SoundChannels.enqueue(paramInt1, 1, channelId, paramInt3, true);SoundChannels.processQueue();
  }
}
