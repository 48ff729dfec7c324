package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Graphics;
import app.ui.lcdui.Image;

public final class BoardScreen extends GameBase {
  private static Image backgroundImage;
  private static boolean transitionPending;
  private static boolean transitionReady;
  private static boolean pendingRedraw;
  private static int pendingCost;
  private static boolean inSpecialMenu;
  private static int[] rowCacheA;
  private static int[] rowCacheB;
  private static int[] cashOwned;
  private static int[] cashSelected;
  private static int[] cashCounts;
  private static String[] cashLabels;
  private static String[] cashPrices;
  private static String[] cashTitles;
  private static int[] itemIds2;
  private static int[] itemValuesA;
  private static int[] itemValuesB;
  private static String[] itemTitles;
  private static String[] itemDescriptions;
  private static int[] itemCodes;
  private static int[] activeFlags;
  private static int[] selectFlags;
  private static boolean inPauseScreen;
  private static boolean refreshPending;
  private static String activeLink;
  private static boolean networkBusy;
  private static boolean networkReady;
  private static boolean gameStarted;
  private static int listIndex;
  private static int cashCount;
  private static boolean dirtyFlag;
  private static int pendingMessage;
  private static int levelIndex;
  public static Player localPlayer;
  private static int cardCount;
  private static int pendingBlockSize;
  public static int chipsLeft;
  private static int baseBet;
  public static int gameMode2;
  public static int difficulty;
  private static int labelX;
  private static int layoutWidth;
  private static int layoutOffsetX;
  private static int maxHeight;
  private static int scrollDir;
  private static int scrollPos3;
  private static int activeWidgetId;
  private static int activePanelId;
  private static boolean dirty2;
  static boolean autoPlay2;
  private static int savedCount;
  private static int minBuyIn;
  private static int blindLevel;
  private static int[][] layoutA;
  private static boolean isPremium;
  private static int[][] layoutB;
  private static int maxPlayers;
  private static Connection2 connection;
  private static int chatChannel;
  private static SoundChannels[] actors;
  private static boolean[] actorDone;
  public static boolean soundEnabled;
  private static boolean blockInput;
  private static boolean active;
  private static boolean dragEnabled;
  public static byte[] saveData;
  public static int currentScreen = -1;
  private static int nextState = -1;
  private static int lastScreen = -1;
  public static Sprite[] sprites = new Sprite[30];
  private static int lastCursor = 0;
  private static int gameMode = -1;
  private static int currentTab = 47;
  /**
   * Screens on which enterMenuScreen and enterSpecialScreen only set a flag and return.
   */
  private static final int[] exclusiveScreens = {28, 4, 39, 20, 27};
  private static int menuState = -1;
  private static int dataA;
  private static int dataB;
  private static int comboTurns;
  private static boolean buyConfirmed;
  private static int buyStep;
  private static int dialogId;
  private static int scrollOffset2;
  private static long[] timers;
  private static int frameCounter2;
  private static int activeScreen;
  private static int selectedItem;

  // Writes the number of set flags, followed by the index of each set flag.
  private static void writeSelectedFlags(PacketBuffer packet, Player player) {
    int count;
    if (player.flags != null) {
      count = 0;
      for (int index = 0; index < player.flags.length; index++) {
        if (player.flags[index]) {
          count++;
        }
      }
    } else {
      count = 0;
    }
    // The receiver reads the count first and then that many indexes, so the two loops must agree
    // on which flags are set.
    packet.writeInt(count);
    int written = 0;
    // The written < count test must stay first: when flags is null, count is 0, so the loop ends
    // before player.flags.length is read.
    for (int index = 0; written < count && index < player.flags.length; index++) {
      if (player.flags[index]) {
        packet.writeInt(index);
        written++;
      }
    }
  }

  private static void drawHud(Player player) {
    if (isHardMode()) {
      // In hard mode the HUD is drawn only on screen 35, for an active player, while input is not
      // blocked.
      if(currentScreen != 35 || !player.isActive() || blockInput)
        return;

      if(!player.waiting) {
        refreshRow(11, true);
        if(localPlayer.slots != 0) {
          boolean canAct = !localPlayer.isAllIn() && !localPlayer.isFolded();
          GameBase.setText(12, 7, GLLib.getString(canAct ? 1028 : 1036));
          GameBase.setItemFlag(12, 1, localPlayer.isAllIn());
          GameBase.setItemFlag(12, 5, localPlayer.isAllIn());
          // The amount shown is chipsLeft minus the player's chips, formatted with 10000 as the
          // limit passed in.
          GameBase.setText(12, 6, localPlayer.isAllIn() ? GLLib.getString(1026) : BoardScreen.formatKeyText(1030, BoardScreen.formatAmount(chipsLeft - localPlayer.chips, true, 10000)));
          GameBase.setItemFlag(12, 2, !canAct);
          GameBase.setItemFlag(12, 6, !canAct);
          if(!localPlayer.isActive() || localPlayer.busy || localPlayer.done) {
            refreshRow(12, true);
            return;
          }

          if(currentScreen == 35) {
            resetSlot(12, 4);
          }
        }

        return;
      }
    }
    else if(!player.waiting) {
      // Item 13 shows text 1038 only when saveData[4] is zero and autoplay is off; otherwise it is
      // hidden.
      if((saveData[4] != 0 ? 1 : 0) == 0 && !autoPlay2) {
        GameBase.setTextId(9, 13, 1038);
        GameBase.setItemFlag(9, 13, true);
        return;
      }

      GameBase.setItemFlag(9, 13, false);
      return;
    }

    if(difficulty == 0) {
      GameBase.setItemFlag(9, 13, false);
    }

    GameBase.setRangeVisible(11, 0, 7, true);
    GameBase.setItemFlag(11, 2, player.getBetState());
    GameBase.setTextId(11, 6, (chipsLeft == 0 ? 1031 : 1027));
    GameBase.setTextId(11, 4, 1024);
    boolean allInOrFolded = player.isAllIn() || player.isFolded();
    GameBase.setItemFlag(11, 1, allInOrFolded);
    if(allInOrFolded) {
      GameBase.setText(11, 5, player.isAllIn() ? GLLib.getString(1026) : BoardScreen.formatKeyText(1030, BoardScreen.formatAmount(chipsLeft - player.chips, true, 10000)));
    }

    resetSlot(11, 4);
  }

  private static void sendSaveState(boolean full, int amount) {
    int type = 4;

    if(full) {
      refreshRow(65, true);
      refreshRow(11, true);
      refreshRow(12, true);
      refreshRow(14, true);
    }
    else {
      // The per-turn buy and combo state is cleared only in the partial form.
      dataA = 0;
      dataB = saveData[551];
      comboTurns = 0;
      buyConfirmed = false;
      buyStep = 0;
      refreshRow(63, true);
      if(BoardScreen.gameMode2 == 2) {
        // The amount is added to the player's chips and taken from the totals before
        // localPlayer.reset() runs.
        localPlayer.addChips(amount, false);
        addToTotals(-amount, true);
        applyBonus(10, amount);
      }

      localPlayer.reset();
    }

    // The field order here is the wire layout, so any change must be matched by whoever reads the
    // packet.
    PacketBuffer packet = new PacketBuffer();
    packet.writeInt(4);
    packet.writeInt(0);

    if(!full) {
      type = 2;
    }

    // Type 4 is the full form and type 2 the partial one; only type 2 adds the betting-round, pot
    // and flag fields after the shared part.
    packet.writeByte(((byte)type));
    packet.writeString(BoardScreen.readString(104), true);
    packet.writeInt(localPlayer.seat);
    packet.writeInt(saveData[551]);
    packet.writeInt(BoardScreen.readInt(535));
    BoardScreen.writeSelectedFlags(packet, localPlayer);
    packet.writeInt(localPlayer.wins);
    packet.writeInt(localPlayer.losses);
    packet.writeString(localPlayer.nameA, true);
    packet.writeString(localPlayer.nameB, true);
    packet.writeString(localPlayer.nameC, true);
    if(type == 2) {
      // The byte casts keep only the low 8 bits of bettingRound and saveData[103].
      packet.writeByte(((byte)localPlayer.bettingRound));
      packet.writeByte(((byte)saveData[103]));
      packet.writeInt(localPlayer.slots);
      packet.writeInt(localPlayer.pot);
      packet.writeByte(((byte)(localPlayer.flagZ ? 1 : 0)));
    }

    // The packet is built every time but sent only when a connection exists; the button states are
    // still updated without one.
    if(BoardScreen.connection != null) {
      packet.finish();
      BoardScreen.connection.send(packet.toByteArray());
    }

    BoardScreen.updateButtonStates();
  }

  private static void showLevelInfo(boolean showCurrent, boolean showMax) {
    if(showMax) {
      GameBase.setText(37, 9, String.valueOf(maxPlayers));
    }
    if(showCurrent) {
      // scrollPos3 must be a valid row of layoutA, whose columns hold the base bet, the minimum
      // buy-in and the blind level.
      baseBet = layoutA[scrollPos3][0];
      minBuyIn = layoutA[scrollPos3][1];
      blindLevel = layoutA[scrollPos3][2];
      // The pair shows the base bet and double it, so 50 becomes "50/100".
      GameBase.setText(37, 20, (formatValue(baseBet) + "/" + formatValue(baseBet << 1)));
      GameBase.setText(37, 21, (formatValue(minBuyIn) + "/" + formatValue(blindLevel)));
    }
  }

  private static boolean releaseSprite(Sprite sprite) {
    boolean released = false;

    for(int index = 0; index < 25; ++index) {
      // Only the first 25 actors are checked. Every match not yet done is marked done, and the
      // result reports whether any was.
      if(!actorDone[index] && BoardScreen.actors[index] != null && BoardScreen.actors[index].owner == sprite) {
        actorDone[index] = true;
        released = true;
      }
    }
    return released;
  }

  private static boolean matchesTarget(int[] values) {
    // Matching happens only when the last screen was 39. The link is compared with the localized
    // text of each id.
    if(lastScreen != 39) {
      return false;
    }

    for(int index = 0; index < values.length; ++index) {
      if(GLLib.getString(values[index]).equals(activeLink)) {
        return true;
      }
    }
    return false;
  }

  private static final void setupLabelMenu() {
    String[] labels = new String[BoardScreen.cashLabels.length];
    cashCount = 0;
    for(int i = 0; i < BoardScreen.cashLabels.length; ++i) {
      labels[i] = BoardScreen.cashLabels[i];
      // A label counts only if it is not null, not a single space and not empty.
      if(BoardScreen.cashLabels[i] == null || BoardScreen.cashLabels[i].equals(" ") || "".equals(BoardScreen.cashLabels[i])) {
        continue;
      }
      ++cashCount;
    }

    // With exactly one real label, it is moved to slot 0 and the other slots are nulled, so every
    // item uses it.
    if(cashCount == 1) {
      for(int i = 0; i < BoardScreen.cashLabels.length; ++i) {
        if(BoardScreen.cashLabels[i] != null && !BoardScreen.cashLabels[i].equals(" ") && !"".equals(BoardScreen.cashLabels[i])) {
          labels[0] = BoardScreen.cashLabels[i];
          if(i == 0) {
            continue;
          }
          labels[i] = null;
          continue;
        }

        if(i == 0) {
          continue;
        }

        labels[i] = null;
      }
    }

    BoardScreen.itemIds2 = new int[8];
    BoardScreen.itemValuesA = new int[8];
    BoardScreen.itemValuesB = new int[8];
    BoardScreen.itemTitles = new String[8];
    BoardScreen.itemCodes = new int[8];
    BoardScreen.itemDescriptions = new String[8];
    for(int i = 0; i < BoardScreen.itemIds2.length; ++i) {
      BoardScreen.itemIds2[i] = i + 0;
      // With more than one real label, items 0 to 2 use labels[1] and items 3 to 7 use labels[0].
      // labels[1] is read then, so cashLabels needs at least two entries unless exactly one label
      // is real.
      BoardScreen.itemTitles[i] = (isFlagSet(588, i) ? isSlotSet(i) ? GLLib.getString(2647) : GLLib.getString(2574) : (cashCount == 1 || i > 2 ? labels[0] : labels[1]));
      // Codes run from 2592 for item 0 to 2599 for item 7.
      BoardScreen.itemCodes[i] = i + 2592;
      BoardScreen.itemDescriptions[i] = (isFlagSet(588, i) ? GLLib.getString(2576) : (GLLib.getString(2694) + (cashCount == 1 || i > 2 ? labels[0] : labels[1])));
    }

    GameBase.setupView(BoardScreen.currentTab, 0, 43, -1, 6, false, false);
    // These are the same arrays as itemValuesB and itemValuesA, not copies, so writes through
    // either name change what the view shows.
    BoardScreen.selectFlags = BoardScreen.itemValuesB;
    BoardScreen.activeFlags = BoardScreen.itemValuesA;
    GameBase.addViewArray(4, 5, BoardScreen.activeFlags);
    GameBase.addViewArray(4, 7, BoardScreen.selectFlags);
    GameBase.addViewArray(7, 2, BoardScreen.itemCodes);
    GameBase.addViewArray(2, 0, BoardScreen.itemIds2);
    GameBase.addViewStrings(3, 6, BoardScreen.itemTitles);
    GameBase.addViewStrings(5, 6, BoardScreen.itemDescriptions);
    scrollView(BoardScreen.lastCursor, false, listIndex);
    // lastCursor must be below 8 here, since the arrays hold eight items.
    if(isSlotSet(BoardScreen.lastCursor)) {
      BoardScreen.activeFlags[BoardScreen.lastCursor] = 0;
    }
  }

  private static void updateMenuA(int i) {
    switch(i) {
      case 0: {
        resetSlots(false);
        resetSlot(86, 4);
        GameBase.selectItem(86, 13);
        GameBase.linkedLayer = 80;
        GameBase.writeItem(86, 13);
        GameBase.selectItem(80, 71);
        // Each selectItem call replaces the shared GameBase.drawX/drawY/itemW/itemH values, so
        // each one must be read right after its own selectItem and before the next call.
        int layerHeight = GameBase.itemH;
        GameBase.selectItem(86, 12);
        int minOffset = -GameBase.drawY;
        // Scrolling runs from -drawY down to the offset where the bottom of item 12 meets the
        // bottom of layer 80.
        int maxOffset = -(GameBase.drawY + GameBase.itemH - layerHeight);
        GameBase.selectItem(86, 11);
        int thumbHeight = BoardScreen.sprites[GameBase.sheetIndex].getHeight(GameBase.frameIndex);
        activeWidgetId = 86;
        activePanelId = 10;
        GameBase.selectItem(activeWidgetId, activePanelId);
        int trackTop = GameBase.drawY;
        // The track length leaves out one thumb height at each end, and travel starts one thumb
        // height below the track top. A 300-high track with a 20-high thumb gives 260 of travel
        // starting 20 down.
        layoutWidth = GameBase.itemH - (thumbHeight << 1);
        labelX = thumbHeight + trackTop;
        layoutOffsetX = minOffset;
        maxHeight = maxOffset;
        scrollPos3 = minOffset;
        scrollDir = 1;
        dirty2 = true;
        BoardScreen.applySliderToWidget();
        break;
      }
      case 1: {
        resetSlots(false);
        break;
      }
      case 2: {
        switch(getStateValue(86)) {
          case 2: {
            if(BoardScreen.soundEnabled) {
              startChannel(28, 1, 7);
            }
            enterMenu(true, true, 1);
            break;
          }
        }
        // A tap on the content area moves the slider only when nothing is being dragged and no
        // item is active.
        if((!BoardScreen.dragEnabled && !BoardScreen.active ? 0 : 1) == 0) {
          GameBase.selectItem(86, 12);
          if(GLLib.isPointerInRect(GameBase.drawX - GameBase.originX, GameBase.drawY - GameBase.originY, GameBase.itemW, GameBase.itemH)) {
            BoardScreen.updateScrollPos();
            BoardScreen.applySliderToWidget();
          }

        }
        handleSliderDrag();
        break;
      }
    }
  }

  private static void updateMenuB(int i) {
    switch(i) {
      case 0: {
        resetSlots(false);
        resetSlot(78, 4);
        scrollOffset2 = 0;
        buildMenuText();
        break;
      }
      case 1: {
        resetSlots(false);
        break;
      }
      case 2: {
        switch(getStateValue(78)) {
          case 2:
          case 3:
          case 4: {
            // Items 2, 3 and 4 map to scroll offsets 0, 1 and 2.
            scrollOffset2 = selectedItem - 2;
            buildMenuText();
            if(BoardScreen.soundEnabled) {
              startChannel(5, 1, 7);
            }
            break;
          }
          case 5: {
            if(BoardScreen.soundEnabled) {
              startChannel(12, 1, 7);
            }
            enterMenu(true, true, 1);
            break;
          }
        }
        if((!BoardScreen.dragEnabled && !BoardScreen.active ? 0 : 1) == 0) {
          GameBase.selectItem(78, 16);
          if(GLLib.isPointerInRect(GameBase.drawX - GameBase.originX, GameBase.drawY - GameBase.originY, GameBase.itemW, GameBase.itemH)) {
            BoardScreen.updateScrollPos();
            BoardScreen.applySliderToWidget();
          }

        }
        handleSliderDrag();
        break;
      }
    }
  }

  private static boolean isLoading() {
    return networkBusy || networkReady;
  }

  // Draws into the background image, then restores the previous drawing target.
  private static void drawScreen(int i) {
    // Values -1 and 0 draw nothing and leave the drawing target untouched.
    if(i != -1 && i != 0) {
      Graphics previous = GLLib.currentGraphics;
      Graphics graphics = backgroundImage.getGraphics();
      // If the background image gives no Graphics, drawing falls back to the default target.
      if(graphics == null) {
        GLLib.currentGraphics = GLLib.defaultGraphics;
      }
      else {
        GLLib.currentGraphics = graphics;
      }
      GameBase.clearScreen();
      switch(i) {
        case 1: {
          GLLib.currentGraphics.setColor(169722);
          GLLib.fillRect(GLLib.currentGraphics, 0, 0, 854, 480);
          // 427 and 240 are half of 854 and 480, which puts this frame at the centre of the
          // screen.
          sprites[23].paint(GLLib.currentGraphics, 0, 427, 240, 0, 0, 0);
          break;
        }
        case 2: {
          GLLib.currentGraphics.setColor(0);
          GLLib.fillRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 3:
          {
            sprites[1].paint(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
            GameBase.draw(GLLib.currentGraphics, 76, 0, 0);
            GLLib.setAlphaColor(1996488704);
            GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
            break;
          }
        case 4: {
          sprites[1].paint(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          GameBase.draw(GLLib.currentGraphics, 76, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 5: {
          GameBase.draw(GLLib.currentGraphics, 42, 0, 0);
          GameBase.draw(GLLib.currentGraphics, 76, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 6: {
          sprites[1].paint(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 7: {
          GameBase.draw(GLLib.currentGraphics, 59, 0, 0);
          break;
        }
        case 8: {
          sprites[1].paint(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 9: {
          GLLib.setAlphaColor(-2147483648);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 10: {
          GameBase.resetClip();
          GameBase.draw(GLLib.currentGraphics, 56, 0, 0);
          // The recursive call adds the full-screen alpha fill of case 9 over frame 56. It is safe
          // because case 9 does not recurse.
          drawScreen(9);
          break;
        }
        case 11: {
          sprites[1].paint(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          break;
        }
        case 12: {
          // The current game scene is drawn inside layer 3 and then dimmed, so the layer push and
          // pop must surround both branches.
          pushLayer(3);
          if(isHardMode()) {
            BoardScreen.runPhaseSetup(3);
          }
          else {
            BoardScreen.runSceneState(3);
          }

          popLayer(3);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
        case 13: {
          sprites[1].paint(GLLib.currentGraphics, 1, 0, 0, 0, 0, 0);
          GameBase.draw(GLLib.currentGraphics, 76, 0, 0);
          GLLib.setAlphaColor(1996488704);
          GLLib.fillAlphaRect(GLLib.currentGraphics, 0, 0, 854, 480);
          break;
        }
      }
      // The previous target is restored even when it was null, in which case the default graphics
      // is used.
      if(previous == null) {
        GLLib.currentGraphics = GLLib.defaultGraphics;
      }
      else {
        GLLib.currentGraphics = previous;
      }
    }
  }

  private static boolean isBusy() {
    return isLoading() || isFlagSet(122, 0);
  }

  private static void enterMenuScreen() {
    // On any exclusive screen, only the pause flag is set, and no match is started or screen
    // opened.
    for(int i = 0; i < BoardScreen.exclusiveScreens.length; ++i) {
      if(currentScreen != BoardScreen.exclusiveScreens[i]) {
        continue;
      }

      inPauseScreen = true;
      return;
    }

    inPauseScreen = false;
    startMatch();
    setFlagBit(531, 0, false);
    switch(currentScreen) {
      case 43: {
        openScreen(4, 13, true);
        break;
      }
      case 45: {
        openScreen(4, 13, false);
        break;
      }
      default: {
        GameBase.setText(92, 1, formatTitle(2679, levelIndex));
        menuState = 0;
        break;
      }
    }
  }

  private static boolean isCooldownDone(int index) {
    // A timer that overshoots below zero also counts as done.
    return BoardScreen.timers[index] <= 0;
  }

  private static void enterSpecialScreen() {
    for(int i = 0; i < BoardScreen.exclusiveScreens.length; ++i) {
      if(currentScreen != BoardScreen.exclusiveScreens[i]) {
        continue;
      }

      inSpecialMenu = true;
      return;
    }

    // Screen 27 opens only when the current screen is not one of the exclusive screens.
    inSpecialMenu = false;
    openScreen(27, 13, true);
  }

  private static void updateScoreScreen(int i) {
    switch(i) {
      case 0: {
        if(matchesTarget(new int[] {2625, 2624, 2626, 2642})) {
          BoardScreen.notifyUnit(0, 0);
        }

        cardCount = 9;
        resetSlots(false);
        resetSlot(37, 4);
        resetSlot(76, 4);
        GameBase.selectItem(37, 19);
        int thumbWidth = BoardScreen.sprites[GameBase.sheetIndex].getWidth(GameBase.frameIndex);
        GameBase.selectItem(37, 2);
        // The thumb centre starts half a thumb in from the track's left edge and moves across the
        // track width minus one thumb width. A 200-wide track with a 20-wide thumb starts at drawX
        // + 10 and moves over 180.
        BoardScreen.labelX = GameBase.drawX + (thumbWidth >> 1);
        BoardScreen.layoutWidth = BoardScreen.sprites[GameBase.sheetIndex].getWidth(GameBase.frameIndex) - thumbWidth;
        BoardScreen.dirty2 = false;
        int chips = BoardScreen.readInt(535);
        layoutOffsetX = 0;
        maxHeight = 0;
        // maxHeight counts levels from 1 upward while the chips are strictly above that level's
        // column-1 value, and it stops at the first level that fails. With chips 500 and values
        // 200 then 1000, maxHeight is 1.
        for(int level = 1; level < BoardScreen.layoutA.length && chips > BoardScreen.layoutA[level][1]; ++level) {
          ++maxHeight;
        }

        // Coming from screen 5 always starts at the lowest level with 6 players; otherwise the
        // values saved in case 1 are restored.
        if(lastScreen == 5) {
          scrollPos3 = layoutOffsetX;
          maxPlayers = 6;
        }
        else {
          maxPlayers = savedCount;
          // The restored position is clamped back to the lowest level when the chips no longer
          // reach it.
          if((scrollPos3 = frameCounter2) > maxHeight) {
            scrollPos3 = layoutOffsetX;
          }
        }

        scrollDir = 1;
        activeWidgetId = 37;
        activePanelId = 14;
        BoardScreen.applySliderToWidget();
        showLevelInfo(true, true);
        break;
      }
      case 1: {
        savedCount = maxPlayers;
        frameCounter2 = scrollPos3;
        break;
      }
      case 2: {
        if(handleSliderDrag()) {
          showLevelInfo(true, false);
          break;
        }
        if(!BoardScreen.active || activeScreen != 37) {
          break;
        }

        switch(selectedItem) {
          case 6: {
            if(BoardScreen.soundEnabled) {
              startChannel(12, 1, 7);
            }
            dialogId = 2;
            // A state change always sets lastScreen, nextState and all three transition flags
            // together.
            lastScreen = currentScreen;
            nextState = 5;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            break;
          }
          case 7: {
            // If the chips fall short of the buy-in, the cost is kept and screen 14 opens instead
            // of changing state.
            if(BoardScreen.readInt(535) < minBuyIn) {
              pendingCost = minBuyIn;
              openScreen(14, 3, true);
              break;
            }
            if(BoardScreen.soundEnabled) {
              startChannel(13, 1, 7);
            }
            chatChannel = 37;
            if(isInputBlocked()) {
              lastScreen = currentScreen;
              nextState = 37;
              transitionReady = true;
              transitionPending = true;
              pendingRedraw = true;
              break;
            }
            lastScreen = currentScreen;
            nextState = 47;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            break;
          }
          case 8: {
            if(BoardScreen.soundEnabled) {
              startChannel(13, 1, 7);
            }
            // Toggles only between 6 and 9 players.
            maxPlayers = maxPlayers == 6 ? 9 : 6;
            showLevelInfo(false, true);
            break;
          }
        }
        break;
      }
    }
  }

  private static void startGame() {
    try {
      GLLib.resetState();
    }
    catch(Exception ex) {

    }
    refreshPending = false;
    gameMode = 1;
    gameStarted = true;
    dirtyFlag = false;
    // Message 2065 is used when selectItemOrNone finds nothing, and 2630 otherwise.
    pendingMessage = selectItemOrNone() == -1 ? 2065 : 2630;
    openScreen(2, 13, true);
  }

  private static void updatePriceScreen(int i) {
    switch(i) {
      case 0: {
        resetSlots(false);
        GameBase.setTextId(41, 2, isPremium ? 1064 : 2130);
        GameBase.setTextId(41, 11, isPremium ? 1069 : 1068);
        GameBase.setText(41, 7, BoardScreen.formatValue(blindLevel));
        GameBase.setText(41, 5, BoardScreen.formatValue(minBuyIn));
        resetSlot(41, 4);
        drawScreen(4);
        GameBase.selectItem(41, 20);
        int thumbWidth = BoardScreen.sprites[GameBase.sheetIndex].getWidth(GameBase.frameIndex);
        GameBase.selectItem(41, 1);
        BoardScreen.labelX = GameBase.drawX + (thumbWidth >> 1);
        BoardScreen.layoutWidth = BoardScreen.sprites[GameBase.sheetIndex].getWidth(GameBase.frameIndex) - thumbWidth;
        // The upper bound is the smaller of the blind level and the chips held, so the chosen
        // amount can never exceed the chips.
        BoardScreen.maxHeight = Math.min(BoardScreen.blindLevel, BoardScreen.readInt(535));
        BoardScreen.scrollPos3 = BoardScreen.layoutOffsetX = BoardScreen.minBuyIn;
        // The step is one hundredth of the slider range and never less than 1. A range of 100 to
        // 5100 gives 50, while a range of 100 to 150 gives 1.
        BoardScreen.scrollDir = Math.max((BoardScreen.maxHeight - BoardScreen.layoutOffsetX) / 100, 1);
        BoardScreen.activeWidgetId = 41;
        BoardScreen.activePanelId = 13;
        BoardScreen.dirty2 = false;
        BoardScreen.applySliderToWidget();
        GameBase.setText(41, 19, BoardScreen.formatValue(BoardScreen.scrollPos3));
        // Item 19 shows the chosen amount and item 18 shows the chips left after it.
        GameBase.setText(41, 18, BoardScreen.formatValue(BoardScreen.readInt(535) - BoardScreen.scrollPos3));
        break;
      }
      case 2: {
        transition: {
          if(BoardScreen.active && activeScreen == 41) {
            switch(selectedItem) {
              case 8: {
                if(BoardScreen.soundEnabled) {
                  startChannel(13, 1, 7);
                }
                sendSaveState(false, BoardScreen.scrollPos3);
                break;
              }
              case 9: {
                if(BoardScreen.soundEnabled) {
                  startChannel(13, 1, 7);
                }
                if(isPremium) {
                  openScreen(13, 13, true);
                  // The premium path opens screen 13 and skips the transition to screen 35.
                  break transition;
                }
                if(!localPlayer.isFree()) {
                  sendSaveState(true, 0);
                }
                break;
              }
              default: {
                // Any other selection leaves the labelled block without a transition, but the
                // slider update below still runs every frame.
                break transition;
              }
            }
            lastScreen = currentScreen;
            nextState = 35;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
          }
        }
        // The slider is polled even on frames where a button was handled.
        if(BoardScreen.handleSliderDrag()) {
          GameBase.setText(41, 19, BoardScreen.formatValue(BoardScreen.scrollPos3));
          GameBase.setText(41, 18, BoardScreen.formatValue(BoardScreen.readInt(535) - BoardScreen.scrollPos3));
        }
        break;
      }
    }
  }

  private static void clearMenuData() {
    cashOwned = null;
    cashSelected = null;
    cashCounts = null;
    rowCacheB = null;
    rowCacheA = null;
    if(BoardScreen.cashPrices != null) {
      String[] prices = BoardScreen.cashPrices;
      // Entries are nulled before the arrays are dropped, so any other holder of the same array
      // also sees them emptied.
      if(prices != null) {
        for(int i = 0; i < prices.length; ++i) {
          prices[i] = null;
        }
      }
    }

    if(BoardScreen.cashTitles != null) {
      String[] titles = BoardScreen.cashTitles;
      if(titles != null) {
        for(int i = 0; i < titles.length; ++i) {
          titles[i] = null;
        }
      }
    }

    BoardScreen.cashPrices = null;
    BoardScreen.cashTitles = null;
    itemIds2 = null;
    itemValuesA = null;
    itemValuesB = null;
    if(BoardScreen.itemTitles != null) {
      String[] itemTitleArr = BoardScreen.itemTitles;
      if(itemTitleArr != null) {
        for(int i = 0; i < itemTitleArr.length; ++i) {
          itemTitleArr[i] = null;
        }
      }
    }

    if(BoardScreen.itemDescriptions != null) {
      String[] itemDescArr = BoardScreen.itemDescriptions;
      if(itemDescArr != null) {
        for(int i = 0; i < itemDescArr.length; ++i) {
          itemDescArr[i] = null;
        }
      }
    }

    BoardScreen.itemDescriptions = null;
    BoardScreen.itemTitles = null;
    itemCodes = null;
  }

  private static void updateOptionScreen(int i) {
    switch(i) {
      case 0: {
        if(matchesTarget(new int[] {2625, 2624, 2626, 2642})) {
          BoardScreen.notifyUnit(0, 0);
        }

        cardCount = 9;
        resetSlots(false);
        resetSlot(39, 4);
        resetSlot(76, 4);
        // saveData[423] indexes layoutB directly, so it must stay within 0 to layoutB.length - 1.
        byte selected = saveData[423];
        minBuyIn = layoutB[selected][0];
        GameBase.setItemFlag(39, 7, selected == 0);
        GameBase.setText(39, 22, selected == 0 ? formatValue(minBuyIn) : "");
        baseBet = 10;
        GameBase.setText(39, 33, (formatAmount(baseBet, true, 2147483647) + "/" + formatAmount(baseBet << 1, true, 2147483647)));
        for(int row = 0; row < layoutB.length; ++row) {
          boolean z1 = row == selected;
          GameBase.setItemFlag(39, row + 4, z1);
          GameBase.setItemFlag(39, row + 23, z1);
          // The selected row shows 111 on row 0 or 2574 otherwise, rows below it show 334, and
          // rows above it show id row + 2125, so row 3 gives 2128.
          GameBase.setTextId(39, row + 26, z1 ? selected == 0 ? 111 : 2574 : row < selected ? 334 : row + 2126 - 1);
        }

        break;
      }
      case 2: {
        if(!BoardScreen.active || activeScreen != 39) {
          break;
        }

        switch(BoardScreen.selectedItem) {
          case 2: {
            if(BoardScreen.soundEnabled) {
              startChannel(12, 1, 7);
            }
            dialogId = 2;
            lastScreen = currentScreen;
            nextState = 5;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            return;
          }
          case 3: {
            if(BoardScreen.soundEnabled) {
              startChannel(13, 1, 7);
            }
            lastScreen = currentScreen;
            nextState = 16;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            return;
          }
          case 4: {
            if(BoardScreen.readInt(535) < minBuyIn) {
              pendingCost = minBuyIn;
              openScreen(14, 3, true);
              return;
            }
          }
          case 5:
          case 6: {
            if(BoardScreen.soundEnabled) {
              startChannel(13, 1, 7);
            }
            chatChannel = 37;
            if(BoardScreen.isInputBlocked()) {
              lastScreen = currentScreen;
              nextState = 37;
              transitionReady = true;
              transitionPending = true;
              pendingRedraw = true;
              break;
            }
            lastScreen = currentScreen;
            nextState = 47;
            transitionReady = true;
            transitionPending = true;
            pendingRedraw = true;
            break;
          }
        }
      }
    }
  }

}
