package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Graphics;

public final class BoardScreen extends TileScene {
   private static boolean transitionPending;
   private static boolean transitionReady;
   private static int navHistoryLength;
   private static byte[] packWeights;
   private static int[] packCounts;
   private static int[][] cellFlags;
   private static int pendingId;
   private static boolean pendingFlag;
   private static boolean flushAll;
   private static String inputText;
   private static boolean pendingRedraw;
   private static int nextPhase;
   private static int currentScreenId;
   private static int[] itemIds;
   private static int[] itemTargets;
   private static String errorText;
   private static int errorCode;
   private static int errorDetailX;
   private static int errorDetailZ;
   private static int errorDetailY;
   private static int cursorTimer;
   private static int keyboardLayer;
   private static boolean backspaceHeld;
   private static boolean levelReady;
   private static boolean backPressed;
   public static boolean autoPlay;
   private static int baseY;
   private static int lastState;
   private static int lastSelect;
   private static int menuSubId;
   private static boolean nextStateFlag;
   private static boolean dialogFlag;
   private static int buttonStyle;
   private static String dialogText;
   private static int bonusCost;
   private static int afterBonusState;
   private static boolean networkBusy;
   private static boolean networkReady;
   private static int[] menuValues;
   private static int[] labelKeys;
   private static int[] hintFlags;
   private static int[] optionFlags;
   private static int[] itemCosts;
   private static String[] itemNames;
   public static Player[] players;
   public static Player localPlayer;
   public static int playerCount;
   private static Player activeList;
   public static Player currentSlot;
   private static int selectionState;
   public static int chipsLeft;
   public static int gameMode2;
   public static int difficulty;
   private static int potTotal;
   private static int animFrame;
   static boolean autoPlay2;
   private static int comboCount;
   private static boolean errorShown;
   private static int pendingAction;
   private static int accountMode;
   private static boolean connected;
   private static String[] logLines;
   private static Player[] logUnits;
   private static int logHead;
   private static int logCount;
   public static int activeCount;
   private static int actionCount2;
   private static boolean finished;
   private static String defaultTitle;
   private static String[] countries;
   private static byte[] formatRules;
   public static boolean soundEnabled;
   private static int[] savedState;
   private static short[] cellStartX;
   private static short[] cellStartY;
   private static int[][] savedStates;
   public static byte[] saveData;
   public static int currentScreen = -1;
   private static int nextState = -1;
   private static int lastScreen = -1;
   private static boolean initializing = false;
   public static Sprite[] sprites = new Sprite[30];
   private static boolean loadingMenu = false;
   private static int gameMode = -1;
   private static int initialStep = 1;
   static final int[] damageTable;
   private static int focusedIndex;
   private static long[] timers;
   private static int[] timeouts;
   private static boolean[] timerActive;
   private static boolean[] timerPaused;
   private static boolean[] conditions;
   private static StringBuffer logBuilder;
   private static boolean boardActive;
   public static boolean flagX;
   public static boolean flagY;
   private static int localeIndex;
   private static boolean joinRequested2;
   private static boolean schedulePending;
   private static int scheduleTicks;
   private static int activeId;
   private static long scheduleTime;
   private static int scheduleX;
   private static int scheduleY;
   private static boolean scheduleFlag;

   /**
    * The first character of key is skipped and the rest is parsed as the row of cellFlags, so a
    * key like "x3" selects row 3. Only the first slot with load bit 1 is loaded; its index is
    * returned, or -1 if no slot in the row has the bit.
    */
   private static int loadSpriteFrame(String key, Sprite[] spriteSlots) {
      int index = Integer.parseInt(key.substring(1));

      for (int i = 0; i < cellFlags[index].length; i++) {
         // low 12 bits hold the load flags, high 16 bits a palette mask
         int flags = cellFlags[index][i] & 4095;
         if ((flags & 1) != 0) {
            int param = cellFlags[index][i] >> 16 & 65535;
            new StringBuffer().append("Load sprite: ").append(i);
            initSpriteFrame(index, spriteSlots, i, flags, param);
            return i;
         }
      }

      return -1;
   }

   /**
    * Words are tested in the order 0, 3, 2, 1, not by index. Returns -1 when the bit is clear in
    * all four, so bits needs at least four entries.
    */
   private static int findFirstSetBit(int[] bits, int bit) {
      return (bits[0] & 1 << bit) != 0 ? 0 : ((bits[3] & 1 << bit) != 0 ? 3 : ((bits[2] & 1 << bit) != 0 ? 2 : ((bits[1] & 1 << bit) != 0 ? 1 : -1)));
   }

   /**
    * Orders records by field 0 first, then breaks ties by mode: 1, 5, 6 and 9 compare fields 1 to
    * 4 in turn; 2 compares fields 2 to 4; 3 compares field 2 then field 4; 4 compares fields 3 and
    * 4; 7 compares field 3; 8 compares field 4. Mode 0 treats everything as equal, and any other
    * mode keeps the field-0 result. The scanning modes read up to index 4, so records need five
    * entries.
    */
   public static int compareRecords(int[] left, int[] right, int mode) {
      int result;
      if (mode == 0) {
         result = 0;
      } else {
         result = compareInts(left[0], right[0]);
         if (result == 0) {
            compare:
            switch (mode) {
               case 1:
               case 5:
               case 6:
               case 9:
                  int k = 1;

                  // Every exit from this loop leaves the whole switch through the label, so
                  // control never falls into the next case.
                  while (true) {
                     if (k >= 5) {
                        result = 0;
                        break compare;
                     }

                     if (left[k] < right[k]) {
                        result = -1;
                        break compare;
                     }

                     if (left[k] > right[k]) {
                        result = 1;
                        break compare;
                     }

                     k++;
                  }
               case 2:
                  k = 2;

                  while (true) {
                     if (k >= 5) {
                        result = 0;
                        break compare;
                     }

                     if (left[k] < right[k]) {
                        result = -1;
                        break compare;
                     }

                     if (left[k] > right[k]) {
                        result = 1;
                        break compare;
                     }

                     k++;
                  }
               case 3:
                  result = compareInts(left[2], right[2]);
                  if (result == 0) {
                     result = compareInts(left[4], right[4]);
                  }
                  break;
               case 4:
                  k = 3;

                  while (true) {
                     if (k >= 5) {
                        result = 0;
                        break compare;
                     }

                     if (left[k] < right[k]) {
                        result = -1;
                        break compare;
                     }

                     if (left[k] > right[k]) {
                        result = 1;
                        break compare;
                     }

                     k++;
                  }
               case 7:
                  result = compareInts(left[3], right[3]);
                  break;
               case 8:
                  result = compareInts(left[4], right[4]);
            }
         }
      }

      return result;
   }

   /**
    * Copies 24 flags, eight from each of groups 485, 486 and 487, into flags[0..23], and returns
    * how many are set. flags needs at least 24 entries; null returns 0 without reading anything.
    */
   public static final int readFlagBits(boolean[] flags) {
      int count = 0;
      if (flags == null) {
         return 0;
      } else {
         int pos = 0;

         for (int i = 0; i < 8; i++) {
            boolean bit = isFlagSet(485, i);
            if (bit) {
               count++;
            }

            flags[pos++] = bit;
         }

         for (int i = 0; i < 8; i++) {
            boolean bit = isFlagSet(486, i);
            if (bit) {
               count++;
            }

            flags[pos++] = bit;
         }

         for (int i = 0; i < 8; i++) {
            boolean bit = isFlagSet(487, i);
            if (bit) {
               count++;
            }

            flags[pos++] = bit;
         }

         return count;
      }
   }

   private static String maskText(String text, char maskChar, boolean revealLast) {
      logBuilder.setLength(0);

      for (int i = 0; i < text.length(); i++) {
         char ch = text.charAt(i);
         // Every character becomes '*' except the last one when revealLast is set. The constant 42
         // fits a char, so the ternary appends a character, not digits.
         logBuilder.append(i == text.length() - 1 && revealLast ? ch : 42);
      }

      return logBuilder.toString();
   }

   /**
    * Drops leading characters until the rest is narrower than 90% of maxWidth. With maxWidth 200
    * the tail must be under 180. Returns "" for null text or when no tail fits.
    */
   private static String fitTextToWidth(String text, int maxWidth, Sprite sprite) {
      for (int i = 0; text != null && i < text.length(); i++) {
         String substring = text.substring(i, text.length());
         sprite.measureText(substring, null);
         if (Sprite.textWidth < maxWidth - maxWidth / 10) {
            return substring;
         }
      }

      return "";
   }

   private static void queueSlotAction(int accountMode, int pendingAction, int focusedIndex, boolean connected, boolean forceRedraw) {
      BoardScreen.accountMode = accountMode;
      BoardScreen.pendingAction = pendingAction;
      BoardScreen.focusedIndex = focusedIndex;
      BoardScreen.connected = connected;
      lastScreen = currentScreen;
      nextState = 52;
      transitionReady = false;
      transitionPending = true;
      pendingRedraw = true;
   }

   private static void queueMessageAction(int cost, int followUpState, String param1, String param2) {
      bonusCost = cost;
      afterBonusState = followUpState;
      setText(77, 8, param2);
      setText(77, 7, param1);
      lastScreen = currentScreen;
      nextState = 40;
      transitionReady = false;
      transitionPending = true;
      pendingRedraw = true;
   }

   private static final void showPrompt(int textId, int stringId, String[] labels, int[] ids, int[] targets) {
      // Set first, because the setText calls below target this screen id.
      currentScreenId = 50;
      String text;
      if (labels == null) {
         text = GLLib.getString(stringId);
      } else {
         text = formatKeyArgs(stringId, labels);
      }

      setText(currentScreenId, 3, GLLib.formatText(text, formatRules[localeIndex]));
      if (textId == -1) {
         setText(currentScreenId, 4, "");
      } else {
         setTextId(currentScreenId, 4, textId);
      }

      itemIds = ids;
      itemTargets = targets;
   }

   /**
    * Paused and condition flags are reset so a reused slot starts fresh.
    */
   private static void setTimer(int index, long time, int count) {
      timers[index] = time;
      timeouts[index] = count;
      timerActive[index] = true;
      timerPaused[index] = false;
      conditions[index] = false;
   }

   private static void scheduleEvent(int id, long time, int x, int y, boolean flag) {
      // Ignored while an event is already scheduled or sound is off, so the first request wins.
      if (!joinRequested2 && soundEnabled) {
         joinRequested2 = true;
         schedulePending = true;
         scheduleTicks = 0;
         activeId = id;
         scheduleTime = time;
         scheduleX = x;
         scheduleY = y;
         scheduleFlag = flag;
      }
   }

   private static void writePackedString(int offset, String text, int maxLen) {
      byte[] bytes = text.getBytes();
      int length;
      if (maxLen <= 0) {
         length = bytes.length;
      } else {
         length = Math.min(maxLen, bytes.length);
      }

      // Writes a one-byte length prefix at offset, then the bytes right after it. A positive
      // maxLen caps the copied length; zero or a negative value copies the whole string.
      int i = offset++;
      saveData[i] = (byte)length;
      System.arraycopy(bytes, 0, saveData, offset, length);
   }

   private static void scrollView(int index, boolean changeScreen, int offset) {
      selectItem(viewSheet, viewItem);
      int itemW = TileScene.itemW;
      int itemH = TileScene.itemH;
      // Step is one item size along the scroll axis times the row number. With 3 columns, index 7
      // and itemH 40 on a vertical view, the step is 2 * 40 = 80.
      int step = (vertical ? itemH : itemW) * (index / columns);
      // A positive offset scrolls so the target row is at the top. Otherwise offset is used as the
      // scroll position, and clampScroll then keeps it in range.
      scrollOffset = offset > 0 ? -step : offset;
      if (changeScreen) {
         setScreen(index);
      }

      clampScroll();
   }

   private static void queueData(int id, byte[] data, boolean flag) {
      pendingFlag = flag;
      packWeights = data;
      pendingId = id;
      lastScreen = currentScreen;
      nextState = 4;
      transitionReady = true;
      transitionPending = true;
      pendingRedraw = true;
   }

   private static final void initSpriteFrame(int row, Sprite[] spriteSlots, int slot, int flags, int param) {
      spriteSlots[slot] = new Sprite();
      spriteSlots[slot].load(GLLib.getPackData(slot), 0);
      int count;
      int k;
      // A param of 0 caches only palette 0. Otherwise each set bit below paletteCount is cached,
      // and the loop ends once no higher bits remain. For example, param 5 caches palettes 0 and
      // 2.
      if ((flags & 4) != 0) {
         if (param == 0) {
            spriteSlots[slot].buildCache(0, 0, -1, -1);
         } else {
            count = spriteSlots[slot].paletteCount;

            for (k = 0; (param >> k) != 0 && k < count; k++) {
               if (((param >> k) & 1) != 0) {
                  spriteSlots[slot].buildCache(k, 0, -1, -1);
               }
            }
         }
      }

      if ((flags & 128) != 0) {
         if (param == 0) {
            spriteSlots[slot].buildFrameCache(0, 0, -1);
         } else {
            count = spriteSlots[slot].paletteCount;

            for (k = 0; (param >> k) != 0 && k < count; k++) {
               if (((param >> k) & 1) != 0) {
                  spriteSlots[slot].buildFrameCache(k, 0, -1);
               }
            }
         }
      }

      if ((flags & 16) != 0) {
         Integer.parseInt("/3".substring(1));
      }

      // Precache (8) wins over shared cache (32) when both bits are set.
      if ((flags & 8) != 0) {
         spriteSlots[slot].setPrecache(true);
      } else if ((flags & 32) != 0) {
         spriteSlots[slot].setSharedCache(true, null);
      }

      markCell(row, slot);
   }

   private static void releaseSprites(int row, Sprite[] spriteSlots, SoundChannels[] channels) {
      for (int i = 0; i < cellFlags[row].length && i < spriteSlots.length; i++) {
         int flags = cellFlags[row][i] & 4095;
         // flushAll releases every loaded slot in the row, not only slots marked with bit 2.
         if ((flags & 2) != 0 || flushAll) {
            if (spriteSlots[i] != null) {
               // Channels that point at this sprite are cleared first, so no channel holds the
               // released sprite.
               for (int j = 0; channels != null && j < channels.length; j++) {
                  if (channels[j] != null && channels[j].owner == spriteSlots[i]) {
                     channels[j] = null;
                  }
               }

               spriteSlots[i].release();
               spriteSlots[i] = null;
            }

            // Clears bits 4 and 2 and keeps the upper 20 bits unchanged.
            flags &= -5;
            flags &= -3;
            cellFlags[row][i] = flags & 4095 | cellFlags[row][i] & -4096;
         }
      }
   }

   public static final void drawSprites(Graphics g, int x, int y) {
      sprites[2].paintFrame(g, baseY + 80, x, y, 0, 0, 0);
      sprites[2].paintFrame(g, 79, x, y, 0, 0, 0);
   }

   private static void drawListItems(Graphics g, boolean filter, boolean selectFirst) {
      if (boardActive) {
         int selected = -1;
         if (selectFirst) {
            for (int i = 0; i < savedState.length; i++) {
               if (hasFlag(i, filter) && isLayerAnimated(i)) {
                  selected = i;
                  break;
               }
            }
         }

         for (int i = 0; i < savedState.length; i++) {
            if (hasFlag(i, filter)) {
               if (i == selected) {
                  drawLayer(g, i, cellStartX[i], cellStartY[i], true);
               } else {
                  drawLayer(g, i, cellStartX[i], cellStartY[i], false);
               }
            }
         }

         resetClip();
      }
   }

   /**
    * Fields must be read in packet order. Values that are discarded are still read so the reader
    * stays aligned. A bad player index ends the read early and leaves state partly updated.
    */
   private static void loadGameState(PacketBuffer reader) {
      potTotal = 0;
      comboCount = 0;
      chipsLeft = 0;
      playerCount = reader.readByte();

      for (int count = 0; count < playerCount; count++) {
         int idx = reader.readByte();
         if (idx < 0 || idx >= players.length) {
            return;
         }

         // Slot 0 is always rebound to the local player before its update.
         if (idx == 0) {
            players[0] = localPlayer;
         }

         players[idx].beginUpdate();
         readUnitState(reader, players[idx], false);
         if (players[idx].state == 3) {
            // Only players in state 3 carry a bet, a time limit and cards. chipsLeft ends as the
            // highest single bet seen.
            int chips = reader.getInt();
            players[idx].setBet(chips);
            potTotal -= chips;
            if (chips > chipsLeft) {
               chipsLeft = chips;
            }

            if (players[idx].status == 2) {
               int secs = reader.getInt();
               // The time limit arrives in seconds and is stored in milliseconds.
               players[idx].setTimeLimit(secs * 1000);
            }

            players[idx].endUpdate();

            for (int k = 0; k < 2; k++) {
               byte slot = readSlotIndex(reader);
               // A slot of -1 means no card is in that position.
               if (slot != -1) {
                  players[idx].addCard(slot);
               }
            }

            if (players[idx].isLocal && players[idx].status != 0) {
               players[idx].setActive(true);
            }
         }
      }

      if (localPlayer.isOut() && currentScreen == 35 && gameMode2 == 2) {
         resetSlot(63, 4);
      }

      int activeIdx = reader.readByte();
      int slotIdx = reader.readByte();
      if (activeIdx < 0 || activeIdx >= players.length || slotIdx < 0 || slotIdx >= players.length) {
         return;
      }

      activeList = players[activeIdx];
      currentSlot = players[slotIdx];
      reader.readByte();
      if (activeList.status == 2 && nextPhase != 5) {
         finished = true;
         handleUnitAction(activeList);
         nextPhase = 5;
      }

      animFrame = 0;
      activeCount = 0;
      actionCount2 = 0;
      releaseSprite(sprites[2]);
      animFrame = actionCount2 = reader.readByte();

      for (int count = 0; count < actionCount2; count++) {
         recordMarker(readSlotIndex(reader));
      }

      byte count = reader.readByte();

      // Each pot entry holds the amount, one more int and nine skipped ints. The bets subtracted
      // above are added back here, and a negative sum is clamped to 0.
      for (int k = 0; k < count; k++) {
         potTotal = reader.getInt() + potTotal;
         reader.getInt();

         for (int i2 = 0; i2 < 9; i2++) {
            reader.getInt();
         }
      }

      if (potTotal < 0) {
         potTotal = 0;
      }

      reader.getInt();
      reader.getInt();
      if (!finished && gameMode2 != 2) {
         setTextId(9, 13, 1111);
         setItemFlag(9, 13, true);
      }

      updateButtonStates();
   }

   private static void readUnitFlags(PacketBuffer reader, Player unit) {
      for (int k = 0; k < unit.awards.length; k++) {
         unit.awards[k] = false;
      }

      // All awards are cleared first, so ids absent from the packet end as false. Ids outside the
      // awards array are ignored.
      int count = reader.getInt();
      if (count > 0) {
         for (int k = 0; k < count; k++) {
            int slot = reader.getInt();
            if (slot >= 0 && slot < unit.awards.length) {
               unit.awards[slot] = true;
            }
         }
      }
   }

   private static void readUnitState(PacketBuffer reader, Player unit, boolean notify) {
      // before is true when the unit was out, in state 1 or waiting before this update. The quit
      // or bust message is only posted on that path.
      boolean before = !unit.isOut() && (unit.state == 1 ? 1 : 0) == 0 && !unit.isWaiting() ? false : true;
      unit.state = reader.readByte();
      if (unit.state == 2 || unit.state == 3 || unit.state == 4) {
         unit.setName(reader.readString(true));
         unit.level = reader.getInt();
         unit.wins = reader.getInt();
         unit.losses = reader.getInt();
         readUnitFlags(reader, unit);
         unit.rank = reader.getInt();
         unit.experience = reader.getInt();
         unit.avatar = reader.readString(true);
         unit.country = reader.readString(true);
         unit.title = reader.readString(true);
      }

      if (unit.state == 2 || unit.state == 3) {
         unit.status = reader.readByte();
         unit.seat = reader.readByte();
         unit.updateStack(reader.getInt(), notify);
         unit.totalBet = reader.getInt();
         unit.isDealer = reader.readByte() == 1;
      }

      if (unit.state == 3) {
         unit.handValue = reader.getInt();
         unit.handType = reader.readByte();
      }

      if (before && (unit.hasQuit() || unit.isBusted())) {
         if (unit.isLocal) {
            if (currentScreen == 35 && !isRecordMatch(64) && !autoPlay) {
               resetSlot(65, 4);
            }

            refreshRow(63, true);
         }

         addMessage(unit, GLLib.getString(1045));
      }
   }

   private static void setUnitPosition(Player unit, int position) {
      if (difficulty == 0) {
         unit.position = position;
         unit.applyPosition();
      } else {
         if (unit.isLocal) {
            refreshRow(11, true);
            refreshRow(12, true);
            refreshRow(14, true);
         }

         // For example, chips 500, bet 100 and position 200 give a display value of 400.
         int displayValue = unit.chips + unit.bet - position;
         sendCommand(position - chipsLeft, displayValue);
      }
   }

   public static void addMessage(Player unit, String text) {
      // The log is a ring of 20 entries. logHead wraps from 19 back to 0, and logCount stops at
      // 20. Units without a profile are not logged.
      if (logLines != null && (unit == null || unit.getProfile() != null)) {
         logLines[logHead] = text;
         logUnits[logHead] = unit;
         logCount = Math.min(++logCount, 20);
         logHead = ++logHead % 20;
         refreshMessageLog();
      }
   }

   private static void drawDamageNumbers(Player unit, boolean showAll, boolean consume) {
      int damage = unit.bet;
      if (damage > 0) {
         selectItem(9, 41);
         // The target position is captured before the second selectItem, which overwrites
         // TileScene.drawX and drawY.
         int drawX = TileScene.drawX;
         int drawY = TileScene.drawY;
         selectItem(9, unit.tableSlot + 23);
         addShotAnim(
            TileScene.drawX,
            TileScene.drawY,
            drawX,
            drawY,
            sprites[7],
            findFloorIndex(damage, damageTable) + 1,
            650,
            -1,
            null,
            isHardMode() ? -1 : currentScreen,
            false,
            isHardMode() ? 35 : currentScreen
         );
         // consume moves the bet into the pot and zeroes it on the unit.
         if (consume) {
            potTotal += damage;
            unit.setBet(0);
         }

         if (showAll && saveData[4] == 0 && !autoPlay2 && !isPlaying() && soundEnabled) {
            startChannel(7, 1, 7);
         }
      }
   }

   private static void enterLevel(String title, int code, int detailX, int detailY, int detailZ) {
      backPressed = true;
      int screen = currentScreen;
      // The current screen's state is saved before resetSlots clears it.
      System.arraycopy(savedState, 0, savedStates[screen], 0, savedState.length);
      resetSlots(false);
      errorDetailY = detailY;
      errorDetailZ = detailZ;
      errorText = title;
      errorCode = code;
      errorDetailX = detailX;
      cursorTimer = 1000;
      String text;
      // When errorShown is set, the previous inputText is kept. The flag is cleared at the end, so
      // this only applies to one call.
      if (!errorShown) {
         if (errorCode == 60 && errorDetailX == 8) {
            text = defaultTitle;
         } else if (errorCode != -1 && errorDetailX != -1) {
            text = getText(code, detailX);
         } else {
            text = "";
         }

         inputText = text;
         // Ensures inputText is never null before it is shown.
         if (inputText == null) {
            inputText = "";
         }
      }

      levelReady = false;
      setFrameIndex(56, 78, 9);
      resetSlot(56, 4);
      keyboardLayer = 0;
      drawTextGroup();
      setText(56, 68, errorText);
      setText(56, 69, inputText);
      openPanel(56, 4, true);
      setItemFlag(56, 70, true);
      setItemFlag(56, 78, true);
      backspaceHeld = false;
      drawTextGroup();
      errorShown = false;
   }

   private static void setSpriteFlag(String key, int slot, int value, int extra, boolean enabled) {
      int row = Integer.parseInt(key.substring(1));
      int flags = cellFlags[row][slot] & 4095;
      // Only slots without load bit 1 are changed. A new entry gets mask 65535 in the high 16
      // bits, which reads back as 65535 through >> 16 & 65535, and it increments the row's count.
      if ((flags & 1) == 0) {
         if ((flags & 4) != 0) {
            cellFlags[row][slot] = flags & -3;
         } else {
            int sx = value | 1;
            int sy = 65535;
            cellFlags[row][slot] = sx & 4095 | sy << 16;
            packCounts[row]++;
         }
      }
   }

   private static void openDialog(String text, boolean flag, int subId, boolean ready, boolean pending, boolean redraw, int style) {
      dialogText = text;
      menuSubId = subId;
      nextStateFlag = true;
      BoardScreen.dialogFlag = flag;
      buttonStyle = style;
      lastScreen = currentScreen;
      nextState = 39;
      transitionReady = ready;
      if (pending) {
         transitionPending = true;
      }

      BoardScreen.pendingRedraw = true;
   }

   private static void connectAndPoll(boolean retry, boolean drain) {
      GLLib.setLanguage(countries[localeIndex] == "vi" ? "vs" : countries[localeIndex]);
      GLLib.startSession();
      gameMode = GLLib.pollSession();
      if (drain) {
         // Keeps polling while the session reports 9, so gameMode holds the first other status.
         while ((gameMode = GLLib.pollSession()) == 9) {
         }
      }

      if (gameMode == 11 || GLLib.getSessionError() == -1 && !loadingMenu || GLLib.getSessionError() == -6) {
         setFlagBit(122, 0, true);
         flagX = flagX | true;
         flagY = flagY;
         networkBusy = false;
         networkReady = false;
      } else {
         networkBusy = true;
         networkReady = true;
         setFlagBit(122, 0, true);
         flagX = flagX | true;
         flagY = flagY;

         // A failure while reading SIM information is swallowed so it does not abort session
         // setup.
         try {
            if (isSimAvailable() && !initializing) {
               storeSimInfo();
            }
         } catch (Exception e) {
         }
      }
   }

   private static void enterMenu(boolean pending, boolean redraw, int extra) {
      navHistoryLength = 1;
      lastScreen = currentScreen;
      nextState = 0;
      transitionReady = true;
      if (pending) {
         transitionPending = true;
      }

      if (redraw) {
         pendingRedraw = true;
      }
   }

   private static final void setMenuOptions(int[] values, int[] hints, int[] labels, int[] options, String[] names, int[] costs, int index) {
      focusIndex = -1;
      nextFocusIndex = -1;
      pendingFocus = -1;
      viewArrayCount = 0;
      menuValues = values;
      labelKeys = labels;
      itemNames = names;
      optionFlags = options;
      itemCosts = costs;
      hintFlags = hints;
      // The index is not clamped when lastState is 7.
      if (index >= 0 && lastState != 7) {
         clampIndex(index, itemNames.length);
      }

      setupView(42, 15, 43, -1, 6, false, false);
      setTextId(43, 5, 2090);
      if (values != null) {
         addViewArray(4, 5, values);
      }

      if (hints != null) {
         addViewArray(4, 7, hints);
      }

      if (labels != null) {
         addViewArray(7, 2, labels);
      }

      if (options != null) {
         addViewArray(2, 0, options);
      }

      if (names != null) {
         addViewLabels(3, 6, names);
      }

      // Falls back to the first item when there is no previous selection.
      scrollView(lastSelect >= 0 ? lastSelect : 0, false, initialStep);
   }
}
