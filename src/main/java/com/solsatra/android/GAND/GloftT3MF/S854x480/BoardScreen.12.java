package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends GameBase {

	public static Player localPlayer;
	private static int stateIndex;
	private static int[] levelCosts;
	public static int difficulty;
	private static int layoutOffsetX;
	private static int layoutWidth;
	private static int scrollPos;
	private static int maxHeight;
	private static int scrollDir;
	private static int scrollPos3;
	private static int activeWidgetId;
	private static int activePanelId;
	private static boolean dirty2;
	private static int frameCounter;
	private static short[] codes;
	public static boolean soundEnabled;
	private static boolean active;
	public static byte[] saveData;
	public static int currentScreen = -1;
	public static Sprite[] sprites = new Sprite[30];
	private static boolean dirty3;
	private static int[] rowBuffer;
	private static int dataB;
	private static boolean advanceCursor;
	private static int activeScreen;
	private static int selectedItem;
	public static boolean flagX;
	public static boolean flagY;

	private static void onStageChanged(int stage) {
		switch (stage) {
		case 0: { // stage 0 – board grid rebuild
			resetSlots(false);

			int[][] arr1 = new int[8][12];  // base 2214 + cell index
			int[][] arr2 = new int[8][12];  // base 2310 + cell index
			int[][] arr3 = new int[8][12];  // cell index
			int[][] arr4 = new int[8][12];  // attr 1
			int[][] arr5 = new int[8][12];  // attr 2

			String[] labels = new String[12]; // column labels

			for (int l = 0; l < 8; l++) {
				for (int n = 0; n < 12; n++) {
					// Cells are numbered column-major, eight per column, so idx runs 0..95; for
					// example l=2, n=3 gives 26, arr1 2240 and arr2 2336.
					int idx = (n << 3) + l;
					arr1[l][n] = 0x8a6 + idx;
					arr2[l][n] = 0x906 + idx;
					arr3[l][n] = idx;
					// arr4 and arr5 come from the same flag, so a flagged cell gets 0 and 3, an
					// unflagged cell 1 and 0.
					arr4[l][n] = isFlagSet(473, idx) ? 0 : 1;
					arr5[l][n] = isFlagSet(473, idx) ? 3 : 0;
					if (l == 0) {
						// Labels are filled only on the first row, once per column, numbered 1 to
						// 12.
						labels[n] = formatKeyText(0xa00, String.valueOf(n + 1));
					}
				}
			}

			// open the view and fill all cell arrays
			GameBase.setupView(0x44, 9, 0x45, -1, 8, true, false);

			for (int l = 0; l < 8; l++) {
				GameBase.addViewArray(l, 0, arr3[l]);
				GameBase.addViewArray(l + 0x13, 2, arr2[l]);
				GameBase.addViewArray(l + 0xb, 2, arr1[l]);
				GameBase.addViewArray(l + 0xb, 8, arr5[l]);
				GameBase.addViewArray(l + 0x13, 8, arr5[l]);
				GameBase.addViewArray(l, 8, arr4[l]);
			}

			GameBase.addViewLabels(10, 6, labels);
			GameBase.selectItem(0x44, 8);
			// The frame height is read while item 8 is selected, before the selection switches to
			// panel 6.
			int itemH = sprites[GameBase.sheetIndex].getFrameHeight(GameBase.frameIndex);

			activeWidgetId = 0x44;
			activePanelId = 6;
			GameBase.selectItem(activeWidgetId, activePanelId);

			layoutOffsetX = GameBase.drawY + itemH;
			// Insets the width by one frame height on each side.
			layoutWidth   = GameBase.itemH - (itemH << 1);

			// configure scroll-bar proxy from the view's scroll state
			scrollPos  = 0;
			// Negation turns the view's negative scroll values into a positive slider range.
			maxHeight  = -GameBase.scrollMin;
			scrollPos3 = -GameBase.scrollOffset;
			scrollDir  = 1;
			dirty2     = true;
			applySliderToWidget();
			resetSlot(0x44, 4);

			break;
		}

		case 2: { // stage 2
			if (activeScreen == 0x44 && active && selectedItem == 5) {
				if (soundEnabled) enqueue(0xc, 1, 7);
				enterMenu(true, true, 1);
			}
			if (handleTouch(2)) {
				scrollPos3 = -GameBase.scrollOffset;
				applySliderToWidget();
			}
			if (handleSliderDrag()) {
				// The slider writes back to the view with the sign flipped again.
				GameBase.scrollOffset = -scrollPos3;
			}
			break;
		}
		}
	}

	private static void advanceFrame(int dt) {
		dirty3      = false;
		frameCounter += dt;
		writeIntAt(0x223, readInt(0x223) + dt);

		int elapsed = readInt(0x223);
		// check threshold table from top; award best matching level
		for (int i = levelCosts.length - 1; i >= 0; i--) {
			if (elapsed >= levelCosts[i] && i + 1 > saveData[0x227]) {
				applyThresholds(i + 1, rowBuffer);
				// Storing the level stops it from being awarded again.
				saveData[0x227] = (byte)(i + 1);
				GameBase.selectItem(0x4c, 0x11);
				int x = GameBase.drawX;
				int y = GameBase.drawY;
				addShotAnim(x, y, x, y, sprites[0xc], 3, -1, 1,
						null, isHardMode() ? 0x23 : currentScreen, false,
						isHardMode() ? 0x23 : currentScreen);
				scheduleEvent(0xb, 250L, 1, currentScreen, true);
				dirty3 = true;
				rollItemDrop(true);
				sendPlayerInfo();
				break;
			}
		}

		if (saveData[0x227] - dataB >= 2) unlockAchievement(0x5e);

		boolean rearm;
		if (difficulty == 0) {
			rearm = advanceCursor;
		} else {
			rearm = localPlayer.isActive() && localPlayer.lives > 0 && !localPlayer.finished;
		}
		scheduleTimeout(rearm);
		drawStatusPanel();

		flagX |= flagX;
		flagY |= true;
	}

	public static final int findShortByKey(int key) {
		// codes holds key/value pairs
		for (int i = 0; i < codes.length; i += 2) {
			// Returns the first match; a missing key and a stored value of 0 both give 0.
			if (codes[i] == key) return codes[i + 1];
		}
		return 0;
	}
}
