package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Graphics;

// This file holds a slice of the board screen class. It covers the prize wheel phases, the slot
// animation states and save-data helpers, plus the number and text formatting helpers.
public final class BoardScreen extends TileScene {
  private static boolean transitionPending;

  private static boolean transitionReady;

  private static int frameDelta;

  private static boolean pendingRedraw;

  private static boolean bonusEnabled;

  private static int stateTimer;

  private static int pendingCost;

  private static int bonusTimerA;

  private static int roundTimer;

  private static int roundTimerCopy;

  private static int tickCountdown;

  private static int roundLength;

  private static int actionTimer;

  private static int lastRow;

  public static Player[] players;

  public static Player localPlayer;

  public static int playerCount;

  private static int roundTier;

  private static int stepSize;

  private static int gold;

  private static int gameStage;

  private static boolean fullAccess;

  private static boolean resultPending;

  private static boolean lockedFlag;

  private static int[][] activeTable;

  private static boolean roundIntroShown;

  private static int wheelSpeed;

  private static int wheelOffset;

  private static short[][] levelTable;

  private static Player leftSlot;

  public static Player rightSlot;

  private static int stakeUnit;

  public static int gameMode2;

  private static Connection2 connection;

  private static boolean finished;

  private static String roomName;

  private static boolean tournamentStarted;

  private static boolean[] actorDone;

  private static byte formatRules[];

  private static StringBuffer numberBuffer;

  public static boolean soundEnabled;

  private static boolean sfxEnabled;

  private static int[] savedState;

  private static int[] pendingSlotA;

  private static int pendingSlotB[];

  private static short[] cellStartX;

  private static short[] cellStartY;

  private static boolean cellActive[];

  private static boolean layoutFailed;

  private static boolean active;

  public static byte[] saveData;

  public static int currentScreen = -1;

  private static int nextScreen = -1;

  private static int previousScreen = -1;

  public static Sprite[] sprites = new Sprite[30];

  private static int selectedId = -1;

  private static int selectedAlt = -1;

  private static int[][] rewardTableA = {
    { 600, -3, 300, 800, 200, 700, -1, 400, 1000, -1 },
    { 21, 35, 19, 36, 19, 36, 22, 21, 20, 22 },
    { 23, 23, 23, 23, 23, 23, 23, 23, 23, 23 },
  };

  private static int[][] rewardTableB = {
    { -3, 500, -3, 1000, -1, 2500, -3, 500, -3, -1 },
    { 35, 19, 35, 21, 22, 20, 35, 19, 35, 22 },
    { 32, 32, 32, 32, 32, 32, 32, 32, 32, 32 },
  };

  private static int[][] rewardTableC = {
    { -3, 3000, -2, 2000, -3, 10000, -1, 4000, -3, 2000 },
    { 35, 21, 25, 19, 35, 20, 22, 36, 35, 19 },
    { 33, 33, 33, 33, 33, 33, 33, 33, 33, 33 },
  };

  private static int levelIndex = 0;

  private static int levelVariant = 0;

  private static boolean dirty = false;

  private static boolean slotBusy;

  private static int touchScreen;

  private static int selectedItem;

  public static boolean flagX;

  public static boolean flagY;

  private static int localeIndex;

  private static String thousandsSeparator;

  private static int sfxVolume;

  private static void runPhase(int phase) {
    switch(phase) {
      case 0: {
        if(fullAccess) {
          // Sound channels are resumed here and paused in phase 1, but only while fullAccess is
          // set.
          for(int i = 0; i < ResourceLoader.channelLimit; i++) {
            SoundChannels.queueResume(i);
          }

          SoundChannels.processQueue();
        }

        if((gameStage == 0 || gameStage == 1) && isFlagSet(472, 0)) {
          setFlagBit(472, 0, false);
        }

        resetSlots(false);
        resetSlot(59, 4);
        if(gameStage != 0) {
          resetSlot(76, 4);
        }

        if(!fullAccess) {
          roundLength = 10;
          wheelOffset = 0;
          sprites[26].setVisible(true);
          for(int i = 0; i < 25; i++) {
            actorDone[i] = true;
          }

          switch(gameStage) {
            case 0:
            case 1:
              TileScene.setTextId(59, 4, 2089);
              TileScene.setFrameIndex(59, 1, 3);
              TileScene.setFrameIndex(59, 42, 6);
              TileScene.setFrameIndex(59, 0, 0);
              activeTable = rewardTableA;
              break;

            case 2:
              TileScene.setTextId(59, 4, 2434);
              TileScene.setFrameIndex(59, 1, 4);
              TileScene.setFrameIndex(59, 42, 7);
              TileScene.setFrameIndex(59, 0, 1);
              activeTable = rewardTableB;
              break;

            case 3:
              // Winning a -2 slot sets this same flag. Every later setup of stage 3 then turns
              // slot 2 into a 5000 prize with frame 20.
              rewardTableC[0][2] = isFlagSet(488, 15) ? 5000 : -2;
              rewardTableC[1][2] = isFlagSet(488, 15) ? 20 : 25;
              TileScene.setTextId(59, 4, 2433);
              TileScene.setFrameIndex(59, 1, 5);
              TileScene.setFrameIndex(59, 42, 8);
              TileScene.setFrameIndex(59, 0, 2);
              activeTable = rewardTableC;
              break;

            default:
              break;
          }

          bonusTimerA = 0;
          fullAccess = false;
          roundIntroShown = false;
        }

        // Row 0 of the table holds the prize or a negative code, row 1 the frame for item i+32,
        // and row 2 the frame for item i+10. All tables are ten wide to match roundLength.
        for(int i = 0; i < roundLength; i++) {
          TileScene.setFrameIndex(59, i + 32, activeTable[1][i]);
          TileScene.setFrameIndex(59, i + 10, activeTable[2][i]);
          // Slots with frames 22, 25 or 35 show a label for the special negative codes (-1, -2,
          // -3) and a formatted number otherwise.
          if(activeTable[1][i] == 22 | activeTable[1][i] == 25 | activeTable[1][i] == 35) {
            int textId;
            if(activeTable[0][i] == -2) {
              textId = 2555;
            } else if(activeTable[0][i] == -1) {
              textId = 2556;
            } else if(activeTable[0][i] == -3) {
              textId = 2638;
            } else {
              textId = -1;
            }
            TileScene.setText(59, i + 20,
                textId == -1 ? formatNumber(activeTable[0][i], true, Integer.MAX_VALUE) : GLLib.getString(textId));
          } else {
            TileScene.setText(59, i + 20, formatNumber(activeTable[0][i], true, Integer.MAX_VALUE));
          }
        }

        TileScene.setItemFlag(59, 7, !fullAccess);
        TileScene.setItemFlag(59, 8, !fullAccess);
        TileScene.setItemFlag(59, 5, !fullAccess);
        TileScene.setTextId(59, 6, gameStage == 0 ? 2088 : 2128);
        TileScene.setItemFlag(59, 6, !fullAccess);
        TileScene.setItemFlag(59, 9, !fullAccess && (gameStage != 0 || gameStage != 1));
        TileScene.setItemFlag(59, 2, !fullAccess && gameStage != 0);

        int cost;
        // Stages 2 and 3 cost 500 and 2000. Other stages cost 0 and show text 2637 instead of a
        // number.
        switch(gameStage) {
          case 2:
            cost = 500;
            break;

          case 3:
            cost = 2000;
            break;

          default:
            cost = 0;
            break;
        }

        String costText;
        if(cost == 0) {
          costText = GLLib.getString(2637);
        } else {
          int shownCost;
          switch(gameStage) {
            case 2:
              shownCost = 500;
              break;

            case 3:
              shownCost = 2000;
              break;

            default:
              shownCost = 0;
              break;
          }
          costText = formatNumber(shownCost, true, Integer.MAX_VALUE);
        }
        TileScene.setText(59, 9, formatText(2435, costText));

        if(gameStage != 0 && gameStage != 1) {
          break;
        }

        // the free wheel round counter runs from 1 to 5 and is kept in the save data
        if((roundTier = saveData[463]) >= 0 && roundTier != 5) {
          roundTier++;
          break;
        }
        roundTier = 1;
        break;
      }

      case 1:
        if(fullAccess) {
          for(int i = 0; i < ResourceLoader.channelLimit; i++) {
            SoundChannels.queuePause(i);
          }

          SoundChannels.processQueue();
        }

        break;

      case 2: {
        if(resultPending) {
          if(tryUpgradeLevel(gameStage, true)) {
            rollRandomTier();
          } else {
            int threshold;
            switch(gameStage) {
              case 2:
                threshold = 500;
                break;

              case 3:
                threshold = 2000;
                break;

              default:
                threshold = 0;

                break;
            }
            // On a failed upgrade the stage's cost is stored before opening screen 14.
            pendingCost = threshold;
            openScreen(14, 13, true);
          }

          resultPending = false;
        }

        drawPanel(43, 64, 3, 59);

        int k = frameDelta;
        spin: {
          if(roundTimer > 0) {
            // roundTimer stops shrinking once it is within two steps of zero, so the end of the
            // spin is driven only by tickCountdown.
            if(roundTimer > (stepSize << 1)) {
              roundTimer -= k;
            }

            tickCountdown -= k;

            if(tickCountdown <= 0) {
              // The slot interval grows with elapsed spin time, a twentieth of it clamped to
              // 25..200 ms; after 1000 ms of spinning each step takes 50 ms.
              stepSize = Math.max(Math.min((roundTimerCopy - roundTimer) / 20, 200), 25);

              // This can advance several slots in one frame when frameDelta covers more than one
              // step. It keeps stepping past the deceleration window until the highlight reaches
              // lastRow, so the wheel always stops on that slot.
              do {
                if(tickCountdown > 0) {
                  break spin;
                }

                bonusTimerA = (bonusTimerA + 1) % roundLength;
                tickCountdown += stepSize;
              } while(roundTimer > (stepSize << 1) || bonusTimerA != lastRow);

              roundTimer = 0;
            }
          } else if(fullAccess) {

            if(actionTimer != 0) {
              actionTimer -= k;
              if(actionTimer <= 0) {
                if(soundEnabled) {
                  startChannel(1, 1, 7);
                }

                for(int i = 0; i < 25; i++) {
                  actorDone[i] = true;
                }

                switch(activeTable[0][bonusTimerA]) {
                  case -3: {
                    selectedId = GLLib.random(0, 16);
                    // Each of the sixteen counters is a two-byte big-endian value, so index n
                    // lives at offset 491 + 2n.
                    int gemCount = readShort((selectedId << 1) + 491);
                    writeShortAt((selectedId << 1) + 491, gemCount + 1);
                    drawStatusPanel();
                    break;
                  }

                  case -2:
                    setFlagBit(488, 15, true);
                    lockedFlag = true;
                    break;

                  case -1: {
                    int rand = GLLib.random(0, 100);

                    rareReward: {
                      // The rare reward is only possible outside stages 0 and 1, and only when
                      // rand is above 98.
                      if(gameStage != 1 && gameStage != 0 && rand > 98) {
                        if(rand == 99) {
                          // skip the rare reward once all four of its bits are already set
                          int[] rareBits = { 4, 5, 6, 7 };
                          boolean allSet = true;
                          for(int i = 0; i < rareBits.length; i++) {
                            allSet &= isFlagSet(486, rareBits[i]);
                          }
                          if(allSet) {
                            break rareReward;
                          }
                        }

                        // This loop only ends once it finds a clear bit among 4..7, so it relies
                        // on the all-set check above never letting it run with every bit set.
                        do {
                          selectedAlt = GLLib.random(4, 8);
                        } while(isFlagSet(486, selectedAlt));

                        setFlagBit(486, selectedAlt, true);
                        drawStatusPanel();
                        break;
                      }
                    }

                    gold = -1;
                    // The loop retries until it draws a positive entry, so every reward table must
                    // keep at least one positive value in row 0.
                    while(gold <= 0) {
                      gold = activeTable[0][GLLib.random(0, activeTable[0].length)];
                    }

                    addToTotals(gold, false);
                    if(isHardMode() && bonusEnabled && localPlayer != null) {
                      localPlayer.message = readInt(535);
                    }
                    break;
                  }

                  default:
                    addToTotals(gold = activeTable[0][bonusTimerA], false);
                    if(isHardMode() && bonusEnabled && localPlayer != null) {
                      localPlayer.message = readInt(535);
                    }
                    break;
                }

                // The flags are set for every prize, not only in stages 0 and 1.
                flagX = flagY = true;

                if(gameStage == 1 || gameStage == 0) {
                  // The 64-bit time is stored as two big-endian ints, the high half at 464 and the
                  // low half at 468, next to the round counter byte at 463.
                  long time = System.currentTimeMillis();
                  saveData[463] = (byte) roundTier;

                  writeIntAt(464, (int) (time >> 32));

                  writeIntAt(468, (int) time);

                  flagX = flagY = true;
                }

                openScreen(8, 13, true);
                fullAccess = false;

                TileScene.setItemFlag(59, bonusTimerA + 32, true);
                actionTimer = 0;
              } else {
                TileScene.setItemFlag(59, bonusTimerA + 32, isOneIn(400));

                if(!roundIntroShown) {
                  roundIntroShown = true;
                  SoundChannels.flushQueue();
                  switch(gameStage) {
                    case 0:
                    case 1:
                      if(soundEnabled) {
                        startChannel(25, 1, 7);
                      }
                      break;

                    case 2:
                      if(soundEnabled) {
                        startChannel(27, 1, 7);
                      }
                      break;

                    case 3:
                      if(soundEnabled) {
                        startChannel(26, 1, 7);
                      }
                      break;
                    default:
                      break;
                  }
                }
              }
            } else {
              // time in ms the winning slot stays highlighted
              actionTimer = 3000;

              TileScene.selectItem(59, bonusTimerA + 32);

              int frame = gameStage == 3 ? 6 : gameStage == 2 ? 7 : 1;

              int lx = TileScene.drawX;
              int ly = TileScene.drawY;
              Sprite shadowShot = sprites[24];
              int screen = currentScreen;

              addShotAnim(lx, ly, lx, ly, shadowShot, frame, -1, 1, null, screen, false, screen);
            }
          }
        }

        TileScene.setItemFlag(59, 31, fullAccess);
        TileScene.setFrameIndex(59, 31, bonusTimerA + 9);

        if(touchScreen == 59 && active) {
          switch(selectedItem) {
            case 5:
              if(soundEnabled) {
                startChannel(12, 1, 7);
              }
              previousScreen = currentScreen;
              nextScreen = 5;
              transitionReady = true;
              transitionPending = true;
              pendingRedraw = true;
              break;

            case 7: {
              if(tryUpgradeLevel(gameStage, true)) {
                rollRandomTier();
                break;
              }
              int threshold;
              switch(gameStage) {
                case 2:
                  threshold = 500;
                  break;

                case 3:
                  threshold = 2000;
                  break;

                default:
                  threshold = 0;

                  break;
              }
              pendingCost = threshold;
              openScreen(14, 13, true);
              break;
            }

            default:
              break;
          }
        }

        break;
      }

      default:
        break;
    }

  }

  private static String getLevelText(int column) {
    // Each level has four variant rows, so row = levelIndex * 4 + levelVariant.
    int value = levelTable[(levelIndex << 2) + levelVariant][column];
    String text;
    switch(column) {
      case 2:
      case 7:
        text = formatNumber(value, true, Integer.MAX_VALUE);
        break;
      case 3:
        // Shows the value and its double, e.g. 100 becomes "$100/$200" under rule 0.
        text = new StringBuffer().append(formatNumber(value, true, Integer.MAX_VALUE)).append("/")
            .append(formatNumber(value << 1, true, Integer.MAX_VALUE)).toString();
        break;
      case 4:
        text = formatNumber(value, true, Integer.MAX_VALUE);
        break;
      case 5:
        // Column 5 holds an offset added to text id 2093. Other unlisted columns return null.
        value += 2093;
        text = GLLib.getString(value);
        break;
      default:
        text = null;
        break;
    }
    return text;
  }

  private static int getLevelValue(int column) {
    return levelTable[(levelIndex << 2) + levelVariant][column];
  }

  private static void shiftLevel(int step) {
    // Adding 8 keeps the result non-negative for backward steps; from level 0 a step of -1 gives
    // 7.
    levelIndex = (levelIndex + step + 8) % 8;
    refreshRow(4, false);
    dirty = true;
  }

  private static String formatWithText(int textId, int argTextId) {
    String[] args = { GLLib.getString(argTextId) };
    return format(GLLib.getString(textId), args);
  }

  private static void sendSlotMessage(int slot, int value) {
    PacketBuffer packet = new PacketBuffer();
    packet.writeInt(24);
    packet.writeInt(0);
    packet.writeInt(slot);
    packet.writeInt(value);
    // The packet is built in all cases but sent only when a connection exists. Its field order is
    // 24, 0, slot, value.
    if(connection != null) {
      packet.finish();
      connection.send(packet.getBytes());
    }
  }

  private static void updateSlotState(int gameSlot, int newState) {
    if(newState == 2) {
      slotBusy = false;
      // Each pending animation is cleared once used, so a queued animation plays only once. If
      // none was queued, animation 0 is used here and animation 1 for state 5.
      int anim = pendingSlotA[gameSlot];
      pendingSlotA[gameSlot] = -1;
      TileScene.playAnimation(gameSlot, anim == -1 ? 0 : anim, false);
      newState = 3;
    } else if(newState == 5) {
      slotBusy = false;
      int anim = pendingSlotB[gameSlot];
      pendingSlotB[gameSlot] = -1;
      if(anim == -1) {
        anim = 1;
      }
      // When the requested animation is missing, the slot goes to state 7 and layoutFailed is
      // raised instead of playing anything.
      if(!TileScene.hasAnimation(gameSlot, anim)) {
        newState = 7;
        layoutFailed = true;
      } else {
        TileScene.playAnimation(gameSlot, anim, false);
        newState = 6;
      }
    }
    // the high 16 bits keep the slot's record, the low bits its state
    savedState[gameSlot] = getRecordHigh(gameSlot) << 16 | newState;
    // States 0 and 8 stop the slot's layer. This happens after the state is stored.
    if(newState == 0 || newState == 8) {
      TileScene.stopLayer(gameSlot);
    }
  }

  private static void resetSlot(int gameSlot, int nextState) {
    setSlotState(gameSlot, 0, 0, nextState, true);
  }

  private static void writeShortAt(int offset, int value) {
    // Only the low 16 bits are kept, high byte first.
    saveData[offset] = (byte) (value >> 8);
    saveData[offset + 1] = (byte) value;
  }

  // big-endian
  private static void writeIntAt(int offset, int value) {
    saveData[offset] = (byte) (value >>> 24);
    saveData[offset + 1] = (byte) (value >> 16);
    saveData[offset + 2] = (byte) (value >> 8);
    saveData[offset + 3] = (byte) value;
  }

  private static boolean isFlagSet(int offset, int bit) {
    int shift = bit % 8;
    // bit may exceed 7; it selects byte offset + bit/8, so isFlagSet(488, 15) reads bit 7 of byte
    // 489.
    return (saveData[(bit >> 3) + offset] >> shift & 1) != 0;
  }

  private static void playSound(int soundId, int loops) {
    // The sound plays only when channel 0 reports -1, so it never cuts into a sound already on
    // that channel.
    if(sfxEnabled && getChannelSound(0) == -1) {
      SoundChannels.play(soundId, loops, sfxVolume, 0);
      SoundChannels.processQueue();
    }
  }

  private static Player findNextPlayer(Player from, int filter) {
    int index = -1;
    // Starts just before the first player whose seat is above from's. If there is none, index
    // stays -1 and the walk starts at player 0.
    for(int i = 0; i < playerCount; i++) {
      if(players[i].seat > from.seat) {
        index = i - 1;
        break;
      }
    }
    // Each player is visited at most once in array order with wraparound, so from itself can be
    // the last candidate. When nothing matches, and for unknown filters, the result is null.
    for(int i = 0; i < playerCount; i++) {
      index++;
      if(index >= playerCount) {
        index = 0;
      }
      Player candidate = players[index];
      switch(filter) {
        case 0:
          // Players without chips are skipped, except all-in players when gameMode2 is 4.
          if(candidate.chips <= 0 && (!candidate.allIn || gameMode2 != 4)) {
            break;
          }
          return candidate;
        case 1:
          if(candidate.canAct()) {
            return candidate;
          }
          break;
        case 2:
          return candidate;
        case 3:
          if(!candidate.isOut() && !candidate.hasActed && candidate.isInHand() && candidate.currentBet != 0) {
            return candidate;
          }
          break;
        case 4:
          if(!candidate.isOut() && candidate.isInHand()) {
            return candidate;
          }
          break;
        default:
          break;
      }
    }
    return null;
  }

  public static String formatText(int textId, String arg) {
    String[] args = { arg };
    return format(GLLib.getString(textId), args);
  }

  public static final String formatNumber(int value, boolean withCurrency, int abbreviateFrom) {
    if(numberBuffer == null) {
      numberBuffer = new StringBuffer();
    }
    numberBuffer.setLength(0);
    int groupThreshold;
    String prefix;
    String decimalSeparator;
    String suffix;
    String groupSeparator;
    switch(formatRules[localeIndex]) {
      case 0:
        suffix = "";
        prefix = withCurrency ? "$" : "";
        groupThreshold = 3;
        decimalSeparator = ".";
        groupSeparator = ",";
        break;
      case 1:
        prefix = "";
        decimalSeparator = ",";
        groupSeparator = ".";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 3;
        break;
      case 2:
        groupSeparator = thousandsSeparator;
        prefix = "";
        decimalSeparator = ",";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 4;
        break;
      case 3:
        prefix = "";
        decimalSeparator = ",";
        groupSeparator = ".";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 3;
        break;
      case 4:
        prefix = withCurrency ? "$" : "";
        groupSeparator = thousandsSeparator;
        suffix = "";
        groupThreshold = 4;
        decimalSeparator = ",";
        break;
      case 5:
        prefix = withCurrency ? "$" : "";
        groupSeparator = ".";
        suffix = "";
        groupThreshold = 3;
        decimalSeparator = ",";
        break;
      case 6:
        groupSeparator = thousandsSeparator;
        prefix = "";
        decimalSeparator = ",";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 4;
        break;
      case 10:
        groupSeparator = thousandsSeparator;
        prefix = "";
        decimalSeparator = ",";
        suffix = withCurrency ? "^$" : "";
        groupThreshold = 4;
        break;
      case 11:
        prefix = "";
        decimalSeparator = ",";
        groupSeparator = ".";
        suffix = withCurrency ? "$" : "";
        groupThreshold = 4;
        break;
      case 12:
        groupSeparator = thousandsSeparator;
        prefix = "";
        decimalSeparator = ",";
        suffix = withCurrency ? "$" : "";
        groupThreshold = 3;
        break;
      case 15:
        suffix = "";
        prefix = withCurrency ? "$" : "";
        groupThreshold = 3;
        decimalSeparator = ".";
        groupSeparator = ",";
        break;
      case 16:
        prefix = "";
        groupSeparator = thousandsSeparator;
        suffix = withCurrency ? "$" : "";
        groupThreshold = 3;
        decimalSeparator = ",";
        break;
      case 18:
        suffix = "";
        prefix = withCurrency ? "$" : "";
        groupThreshold = 3;
        decimalSeparator = ".";
        groupSeparator = ",";
        break;
      // Unlisted rules have empty separators, so grouped digits run together and no currency mark
      // is added.
      default:
        groupThreshold = 3;
        prefix = "";
        decimalSeparator = "";
        suffix = "";
        groupSeparator = "";
        break;
    }
    boolean negative;
    if(value < 0) {
      value = Math.abs(value);
      negative = true;
    } else {
      negative = false;
    }
    int wholePart;
    String fraction;
    if(value >= abbreviateFrom) {
      // scale to hundredths of K, M or B with rounding; the last two digits become the fraction
      String scaled = String.valueOf(((int) (((long) value << 8 << 1)
          / (value >= 1000000000 ? 10000000 : value < 1000000 ? 10 : 10000) + 1L) >> 1) + 128 >> 8);
      wholePart = Integer.parseInt(scaled.substring(0, scaled.length() - 2));
      fraction = scaled.substring(scaled.length() - 2, scaled.length());
    } else {
      fraction = "";
      wholePart = value;
    }
    String digits = String.valueOf(wholePart);
    // Separators go in only when the digit count exceeds groupThreshold, so with a threshold of 4
    // a four-digit value such as 1234 stays ungrouped. Past that a separator lands before every
    // third digit from the right, so 1234567 becomes "1,234,567" under rule 0.
    if(digits.length() > groupThreshold) {
      for(int i = 0; i < digits.length(); i++) {
        char digit = digits.charAt(digits.length() - 1 - i);
        numberBuffer.insert(0, digit);
        if(i > 0 && i % 3 == 2 && i != digits.length() - 1) {
          numberBuffer.insert(0, groupSeparator);
        }
      }
    } else {
      numberBuffer.append(wholePart);
    }
    numberBuffer.insert(0, prefix);
    // The minus sign goes in front of the prefix, giving "-$500" rather than "$-500".
    if(negative) {
      numberBuffer.insert(0, "-");
    }
    // A fraction of "00" is dropped and a trailing zero is cut, so "50" prints as ".5" while "05"
    // stays ".05".
    if(fraction.length() > 0 && !"00".equals(fraction)) {
      numberBuffer.append(decimalSeparator);
      if(fraction.charAt(1) == '0') {
        numberBuffer.append(fraction.charAt(0));
      } else {
        numberBuffer.append(fraction);
      }
    }
    numberBuffer.append(value < abbreviateFrom ? "" : value >= 1000000000 ? "B" : value < 1000000 ? "K" : "M");
    numberBuffer.append(suffix);
    return numberBuffer.toString();
  }

  private static String formatTextArgs(int textId, Object[] args) {
    return format(GLLib.getString(textId), args);
  }

  private static void setSlotState(int gameSlot, int offsetX, int offsetY, int nextState, boolean instant) {
    cellStartX[gameSlot] = 0;
    cellStartY[gameSlot] = 0;

    if(getRecordLow(gameSlot) == 1) {
      updateSlotState(gameSlot, 4);
    } else {
      updateSlotState(gameSlot, 2);
    }
    // This must follow updateSlotState, which rewrites the whole entry. nextState is ORed into the
    // high half on top of the record bits written there.
    savedState[gameSlot] |= nextState << 16;

    if(instant) {
      cellActive[gameSlot] = true;
    }
    if(TileScene.isLayerAnimated(gameSlot)) {
      TileScene.clearScreen();
    }
  }

  // the table holds pairs of threshold and achievement id
  private static void unlockByThresholds(int value, int[] table) {
    // The table is read as ascending threshold/id pairs and stops at the first threshold not
    // reached. With {10, a, 50, b} a value of 30 unlocks only a.
    for(int i = 0; i < table.length && value >= table[i]; i += 2) {
      unlockAchievement(table[i + 1]);
    }
  }

  private static void showTimeLeft(long time) {
    String[] args = new String[2];
    int hour = getDateField(time, 11);
    int minute = getDateField(time, 12);
    args[0] = String.valueOf(hour == 23 && minute == 0 ? 1 : hour == 0 && minute == 0 ? 24 : 23 - hour);
    // At 14:20 this gives 9 hours and 40 minutes.
    args[1] = String.valueOf(minute == 0 ? 0 : 60 - minute);
    TileScene.setText(5, 9, formatTextArgs(373, args));
  }

  // the low four bits hold the rank and bits 4-5 the suit; bit 7 adds an overlay frame
  public static final void drawCard(Graphics g, int card, int x, int y) {
    // The frame is rank + suit * 13, so card 0x23 draws frame 29.
    sprites[2].paintFrame(g, (card != -1 ? card & 0xf : -1) + (card == -1 ? -1 : card >> 4 & 3) * 13, x, y, 0, 0, 0);
    if((card & 0x80) != 0) {
      sprites[2].paintFrame(g, 79, x, y, 0, 0, 0);
    }
  }

  private static void onRoundStart(PacketBuffer packet) {
    readUnitState(packet, localPlayer, false);
    localPlayer.resetRound();
    if(localPlayer.state == 3) {
      // Two cards are read only when the local player is in state 3, and a -1 card is not added.
      for(int i = 0; i < 2; i++) {
        byte card = readCard(packet);
        if(card != -1) {
          localPlayer.addCard(card);
        }
      }
    }
    // The left slot posts stakeUnit and the right slot twice that. Players already all-in post
    // nothing.
    if(!leftSlot.allIn) {
      leftSlot.postBlind(stakeUnit);
    }
    if(!rightSlot.allIn) {
      rightSlot.postBlind(stakeUnit << 1);
    }
    if(localPlayer.isInHand()) {
      applyBonus(3, 1);
    }
    // finished makes the room update and the second bonus happen once.
    if(!finished) {
      if(isOnlineGame()) {
        if(tournamentStarted) {
          Lobby.updateRoom(roomName, null, new String[] { "_tournament_started", "true" });
        } else {
          Lobby.joinRoom(roomName);
        }
      }
      finished = true;
      TileScene.setItemFlag(9, 13, false);
      if(localPlayer.isInHand()) {
        applyBonus(0, 1);
      }
    }
    stateTimer = 10;
  }
}
