package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene {
	private static boolean transitionPending;
	private static boolean transitionReady;
	private static byte[] packWeights;
	private static int[] packCounts;
	private static int[] packDone;
	private static int[][] cellFlags;
	private static int packIndex;
	private static int pendingId;
	private static boolean pendingFlag;
	private static boolean loadComplete;
	private static int idleCount;
	private static int bestDistance;
	private static boolean pendingRedraw;
	private static boolean bonusEnabled;
	private static boolean firstRun;
	private static boolean loadingFlag;
	private static boolean[] actorDone;
	public static boolean soundEnabled;
	public static int currentScreen = -1;
	private static int[] savedState;
	private static int nextState = -1;
	private static int lastScreen = -1;
	private static boolean fresh = false;
	private static int lastMenuId = -1;
	private static int lastSubId = -1;
	private static short[] cursorBounds = null;
	public static Sprite[] sprites = new Sprite[30];
	private static SoundChannels[] effects = new SoundChannels[5];
	public static Sprite[] buttons = new Sprite[6];
	private static short[] boardCorners = new short[4];
	private static short[] cellStartX;
	private static short[] cellStartY;
	private static int localeIndex;

	private static void handleScreenState(int screen) {
		if (screen == 0) {
			fillSlotFlags(true);

			TileScene.setItemVisible(0, 1, true);
			TileScene.setItemVisible(2, 0, true);
			TileScene.setItemVisible(3, 3, true);

			TileScene.setItemVisible(9, 48, true);
			TileScene.setItemEnabled(9, 48, true);

			TileScene.setItemVisible(62, 0, true);
			TileScene.setItemEnabled(62, 0, true);

			// fresh is true only when the previous screen was 1.
			fresh = lastScreen == 1;

			int idx = findIndexByCode(0);
			if (idx != -1) {
				SoundChannels.queueStop(idx);
				SoundChannels.processQueue();
			}

			if (bonusEnabled) {
				resetGameState();
				// With a pending online task, loading is marked complete and no pack counters are
				// set up, so screen 2 goes straight to its completed branch.
				if (hasPendingOnlineTask()) {
					loadComplete = true;
					queueSlotAction(1, pendingId, pendingId, true, false);
					return;
				}
			}

			loadComplete = false;
			resetSlots(false);

			// actorDone needs at least 25 entries.
			for (int i = 0; i < 25; i++) {
				actorDone[i] = true;
			}

			// One counter per pack. packIndex -1 makes the next screen-2 call start with the setup
			// step.
			packCounts = new int[8];
			packDone = new int[8];
			packIndex = -1;

			// The first run always counts as fresh. Later runs keep pendingFlag set once any fresh
			// entry has set it.
			if (firstRun) {
				firstRun = false;
				fresh = true;
			} else {
				pendingFlag |= fresh;
			}

			TileScene.selectItem(7, 0);
			TileScene.sheetIndex = fresh ? 29 : 1;
			TileScene.writeItem(7, 0);

			resetSlot(7, 4);
			TileScene.setItemVisible(7, 6, false);

			// The prompt items are shown only for a pending, non-fresh load.
			if (pendingFlag && !fresh) {
				TileScene.setItemVisible(7, 1, true);
				TileScene.setItemTextId(7, 7, GLLib.pickInRange(2436, 2454));
				TileScene.setItemTextId(7, 5, 2462);
			} else {
				TileScene.setItemTextId(7, 5, -1);
				TileScene.setItemTextId(7, 7, -1);
				TileScene.setItemVisible(7, 1, false);
			}
			return;
		}

		if (screen == 2) {
			if (!loadComplete) {
				long t = System.currentTimeMillis();
				// load packs in slices of about 30 ms per call
				while (true) {
					if (packIndex == -1) {
						decayItemFlags();
						int id = pendingId;
						setSpriteFlag("/3", 8, 16, -1, false);

						// Case 22 has no break, so it marks two extra entries and then also runs
						// the 25/34/35 list.
						switch (id) {
							case 5:
							case 3:
							case 12:
							case 13:
							case 23:
							case 29:
							case 38:
							case 46:
								setSpriteFlag("/3", 14, 16, -1, false);
								setSpriteFlag("/3", 4, 16, -1, false);
								setSpriteFlag("/5", localeIndex + 0, 0, -1, false);
								runEventLoop(0, 12);
								setSpriteFlag("/3", 11, 0, -1, false);
								runEventLoop(4, 12);
								runEventLoop(24, 12);
								runEventLoop(68, 12);
								setSpriteFlag("/3", 9, 12, -1, false);
								runEventLoop(60, 12);
								runEventLoop(59, 12);
								setSpriteFlag("/7", 15, 0, -1, false);
								setSpriteFlag("/3", 26, 12, -1, false);
								break;

							case 22:
								setSpriteFlag("/3", 9, 12, -1, false);
								setSpriteFlag("/5", localeIndex + 0, 0, -1, false);

							case 25:
							case 34:
							case 35:
								setSpriteFlag("/3", 6, 16, -1, false);
								setSpriteFlag("/3", 3, 16, -1, false);
								setSpriteFlag("/3", 16, 16, -1, false);
								setSpriteFlag("/5", localeIndex + 16, 0, -1, false);
								runEventLoop(11, 12);
								runEventLoop(8, 12);
								runEventLoop(9, 12);
								runEventLoop(36, 12);
								setSpriteFlag("/3", 12, 12, -1, false);
								setSpriteFlag("/7", 6, 0, -1, false);
								setSpriteFlag("/7", 18, 0, -1, false);
								setSpriteFlag("/7", 19, 0, -1, false);
								setSpriteFlag("/7", 20, 0, -1, false);
								setSpriteFlag("/7", 7, 0, -1, false);
								setSpriteFlag("/7", 8, 0, -1, false);
								setSpriteFlag("/7", 9, 0, -1, false);
								setSpriteFlag("/7", 10, 0, -1, false);
								setSpriteFlag("/7", 22, 0, -1, false);
								setSpriteFlag("/7", 23, 0, -1, false);
								setSpriteFlag("/7", 24, 0, -1, false);
								setSpriteFlag("/7", 11, 0, -1, false);
								setSpriteFlag("/7", 14, 0, -1, false);
								setSpriteFlag("/7", 16, 0, -1, false);
								setSpriteFlag("/7", 3, 0, -1, false);
								setSpriteFlag("/7", 4, 0, -1, false);
								setSpriteFlag("/7", 30, 0, -1, false);
								setSpriteFlag("/7", 31, 0, -1, false);
								break;

							default:
								break;
						}

						setSpriteFlag("/3", 2, 12, -1, false);
						setSpriteFlag("/5", localeIndex + 8, 0, -1, false);
						setSpriteFlag("/2", 1, 16, -1, false);
						setSpriteFlag("/2", 0, 16, -1, false);
						setSpriteFlag("/2", 2, 16, -1, false);
						setSpriteFlag("/3", 10, 12, -1, false);
						setSpriteFlag("/3", 18, 12, -1, false);

						setSpriteFlag("/3", 20, 12, -1, false);
						setSpriteFlag("/3", 25, 12, -1, false);
						setSpriteFlag("/3", 24, 12, -1, false);
						setSpriteFlag("/3", 27, 12, -1, false);
						setSpriteFlag("/3", 28, 12, -1, false);
						setSpriteFlag("/3", 21, 12, -1, false);
						runEventLoop(7, 12);
						runEventLoop(76, 12);
						runEventLoop(42, 12);
						runEventLoop(56, 12);
						runEventLoop(46, 12);
						runEventLoop(43, 12);
						runEventLoop(26, 12);
						runEventLoop(17, 12);

						setSpriteFlag("/7", 1, 0, -1, false);
						setSpriteFlag("/7", 25, 0, -1, false);
						setSpriteFlag("/7", 27, 0, -1, false);
						setSpriteFlag("/7", 26, 0, -1, false);
						setSpriteFlag("/7", 12, 0, -1, false);
						setSpriteFlag("/7", 13, 0, -1, false);
						setSpriteFlag("/7", 2, 0, -1, false);
						setSpriteFlag("/7", 5, 0, -1, false);
						setSpriteFlag("/7", 0, 0, -1, false);
						setSpriteFlag("/7", 29, 0, -1, false);
						setSpriteFlag("/7", 28, 0, -1, false);
						setSpriteFlag("/7", 17, 0, -1, false);
						setSpriteFlag("/7", 21, 0, -1, false);
						setSpriteFlag("/3", 19, 0, -1, false);

						// After the marks are set, packs 3 and 7 release what they hold before the
						// loop reloads the marked entries.
						for (int i = 0; i < cellFlags.length; i++) {
							String packName = ("/" + i);
							if (!packName.equals("/2") && !packName.equals("/5")) {
								String packName1 = ("/" + i);
								if (packName1.equals("/3")) {
									releaseSprites(Integer.parseInt("/3".substring(1)), sprites, effects);
								} else {
									String packName2 = ("/" + i);
									if (packName2.equals("/2")) {
										releaseSprites(Integer.parseInt("/2".substring(1)), buttons, null);
									} else {
										String packName3 = ("/" + i);
										if (packName3.equals("/5")) {
											flushItemFlags();
										} else {
											String packName4 = ("/" + i);
											if (packName4.equals("/7")) {
												clearFlags();
											}
										}
									}
								}
							}
						}

						System.gc();
					} else if (packCounts[packIndex] != 0) {
						int pack = packIndex;

						// Pack numbers come from the names, so "/3" is pack 3.
						if (pack == Integer.parseInt("/3".substring(1))) {
							loadSpriteFrame("/3", sprites);
						} else if (pack == Integer.parseInt("/2".substring(1))) {
							int s = loadSpriteFrame("/2", buttons);
							// Module data for button s is pack data entry s + 6.
							buttons[s].setModuleData((short[]) GLLib.getPackData(s + 6));
							int b = Integer.parseInt("/2".substring(1));
							// Bit 0x10 of the cell flag asks for the page cache built in
							// setupPackPage.
							if ((cellFlags[b][s] & 0xFFF & 0x10) != 0) {
								setupPackPage(s);
							}
						} else if (pack == Integer.parseInt("/5".substring(1))) {
							loadTextItems();
						} else if (pack == Integer.parseInt("/7".substring(1))) {
							loadNextSound();
						}

						packDone[packIndex]++;
					}

					// At most one pack is advanced per call, because the loop ends right after
					// advancing.
					if (packIndex == -1 || packDone[packIndex] == packCounts[packIndex]) {
						packIndex++;

						// 8 means every pack has been handled, since packCounts and packDone hold
						// 8 entries.
						if (packIndex == 8) {
							// With pendingFlag set the screen stays here and waits for input;
							// otherwise it moves to pendingId at once.
							if (pendingFlag) {
								TileScene.setItemState(7, 3, 3, false);
								TileScene.setItemVisible(7, 4, false);
								TileScene.setItemVisible(7, 6, true);
								loadComplete = true;
							} else {
								int id = pendingId;
								lastScreen = currentScreen;
								nextState = id;
								transitionReady = true;
								transitionPending = true;
								pendingRedraw = true;
							}
						} else {
							// A pack with no marked entries is never opened, but it still costs
							// one call to pass.
							if (packCounts[packIndex] > 0) {
								new StringBuffer().append("Open pack: ").append(packIndex);
								GLLib.openPack(new StringBuffer().append("/").append(packIndex).toString());
							}
							packDone[packIndex] = 0;
						}
						break;
					}

					if (System.currentTimeMillis() - t >= 30L) {
						break;
					}
				}

				int count;
				// Past the last pack the count is 0, so the result is only the sum of all eight
				// weights.
				if (packIndex < 8) {
					count = packCounts[packIndex];
				} else {
					count = 0;
				}

				// Weighted progress: finished packs add their full weight, and the current pack
				// adds its share. With weights 30 before it, weight 40, count 10 and done 5, this
				// gives 30 + 5*40/10 = 50.
				idleCount = (count > 0) ? (packDone[packIndex] * packWeights[packIndex] / count) : 0;

				for (int k = 0; k < packIndex; k++) {
					idleCount += packWeights[k];
				}

				if (loadComplete) {
					TileScene.setItemVisible(7, 6, isOneIn(1000));
				} else {
					TileScene.setItemText(7, 4, formatKeyText(2048, String.valueOf(idleCount)));
				}
			} else {
				idleCount = 100;
				if (loadComplete) {
					TileScene.setItemVisible(7, 6, isOneIn(1000));
				} else {
					TileScene.setItemText(7, 4, formatKeyText(2048, String.valueOf(idleCount)));
				}

				if (GLLib.testBit(19)) {
					// Exceptions from the callback are dropped so the loading screen keeps
					// running.
					try {
						if (fresh) {
							GloftT3MF.instance.onLoadingFinished();
						}
					} catch (Exception e) {
					}
				}

				if (fresh && idleCount == 100) {
					notifyUnit(0, 0);
				}

				if (GLLib.testEvent(0) || GLLib.testBit(5)) {
					if (readString(104) == null) {
						if (soundEnabled) {
							startChannel(13, 1, 7);
						}
					} else if (fresh) {
						if (soundEnabled) {
							startChannel(13, 1, 7);
						}
					} else if (soundEnabled) {
						startChannel(13, 1, 7);
					}

					int id = pendingId;
					lastScreen = currentScreen;
					nextState = id;
					transitionReady = true;
					transitionPending = true;
					pendingRedraw = true;
				}
			}
			return;
		}

		if (screen == 3) {
			return;
		}

		if (screen != 1) {
			return;
		}

		// The loading branch of screen 2 needs these arrays, so screen 0 must allocate them again
		// first.
		packWeights = null;
		packCounts = null;
		packDone = null;
		resetSlots(false);
		TileScene.setItemVisible(7, 4, true);
		TileScene.setItemState(7, 3, 3, true);
	}

	private static void writeSaveSlots(int layer) {
		GLLib.beginTextLoad();
		// (char) 124 is '|'.
		Sprite.setSeparatorChar((char) 124);

		markCell(Integer.parseInt("/5".substring(1)), layer + 8);
		GLLib.loadTextChunk("/5", layer + 8);

		if (bonusEnabled) {
			markCell(Integer.parseInt("/5".substring(1)), layer + 0);
			GLLib.loadTextChunk("/5", layer + 0);

			markCell(Integer.parseInt("/5".substring(1)), layer + 16);
			GLLib.loadTextChunk("/5", layer + 16);
		} else {
			markCell(Integer.parseInt("/5".substring(1)), layer + 0);
			GLLib.loadTextChunk("/5", layer + 0);

			markCell(Integer.parseInt("/5".substring(1)), layer + 16);
			GLLib.loadTextChunk("/5", layer + 16);
		}

		if (!loadingFlag) {
			connectAndPoll(true, false);
		}
	}

	private static void setupPackPage(int p) {
		Sprite s = buttons[p];
		// Only pages 0 to 2 get a cache, and page 1 also builds frame cache 0.
		switch (p) {
			case 0:
			case 2:
				s.initCache(0);
				break;
			case 1:
				s.initCache(0);
				s.buildFrameCache(0, 1, 1, -1);
				break;
		}
	}

	// Picks the nearest visible item in the given direction from the current cursor.
	private static void findNearestCell(int direction) {
		int curCx = cursorBounds[0] + cursorBounds[2] / 2;
		int curCy = cursorBounds[1] + cursorBounds[3] / 2;

		bestDistance = Integer.MAX_VALUE;

		int curM = lastMenuId;
		int curS = lastSubId;

		int cap;
		int sx;
		int sy;

		// Directions 0 and 1 need the target right or left of the cursor, and 2 and 3 need it
		// above or below. The sideways offset counts ten times. Moving right to an item 30 right
		// and 5 off gives 30 + 5*10 = 80.
		switch (direction) {
			default: {
				sx = 0;
				sy = 0;
				cap = 0;
			}
			break;

			case 0: {
				sx = 1;
				sy = 10;
				cap = 0;
			}
			break;

			case 1: {
				sx = -1;
				sy = 10;
				cap = 0;
			}
			break;

			case 2: {
				sx = 10;
				sy = -1;
				cap = 1;
			}
			break;

			case 3: {
				sx = 10;
				sy = 1;
				cap = 1;
			}
			break;
		}

		// Only layers whose record low value is 4 are searched, and only items with curFlagN set.
		// The current item is skipped.
		for (int i = 0; i < savedState.length; i++) {
			if (getRecordLow(i) != 4) {
				continue;
			}

			int itemCount = TileScene.getLayerItemCount(i);
			short itemX = cellStartX[i];
			short itemY = cellStartY[i];

			for (int j2 = 0; j2 < itemCount; j2++) {
				TileScene.selectItem(i, j2);
				if (!TileScene.curFlagN) {
					continue;
				}

				if (curS == i && j2 == curM) {
					continue;
				}

				boardCorners = null;
				boardCorners = computeBounds(i, j2, boardCorners, itemX, itemY);

				int cx = boardCorners[0] + boardCorners[2] / 2;
				int cy = boardCorners[1] + boardCorners[3] / 2;

				int dx = (cap == 0 ? (cx - curCx) * sx : Math.abs((cx - curCx) * sx));
				int dy = (cap != 0 ? (cy - curCy) * sy : Math.abs((cy - curCy) * sy));

				int distance;
				if (dx >= 0 && dy >= 0) {
					distance = dx + dy;
				} else {
					distance = Integer.MAX_VALUE;
				}

				// Cone test: a horizontal move rejects items whose horizontal offset is at most
				// 2/3 of the vertical one. For example, 20 right and 30 down fails because 20 <=
				// 20. Vertical moves use the mirrored test.
				if (distance < bestDistance) {
					if (cap != 0) {
						if ((Math.abs(boardCorners[0] + boardCorners[2] / 2 - curCx) << 1) / 3 >= Math.abs(boardCorners[1] + boardCorners[3] / 2 - curCy)) {
							distance = Integer.MAX_VALUE;
						}
					} else {
						if (Math.abs(boardCorners[0] + boardCorners[2] / 2 - curCx) <= (Math.abs(boardCorners[1] + boardCorners[3] / 2 - curCy) << 1) / 3) {
							distance = Integer.MAX_VALUE;
						}
					}

					// The comparison is strict, so on a tie the first item found wins.
					if (distance < bestDistance) {
						bestDistance = distance;
						lastMenuId = j2;
						lastSubId = i;
					}
				}
			}
		}
	}

}
