package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.lcdui.PointerTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Moving from the main menu (screen 5): its dialogs 1 (online on), 2 (online modes), 3 (offline)
// and 5 (wheel), the top bar (layer 76) and the options page, each entry to its screen and back.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest
{
	// A first run in English: the name entry, the welcome reward, then the main menu.
	@Before
	public void reachTheMainMenu() throws Exception
	{
		reset();
		System.setProperty("microedition.locale", "en-US");
		toTheMainMenu();
	}

	@After
	public void close()
	{
		controller.pause().stop().destroy();
		System.clearProperty("microedition.locale");
	}

	@Test
	public void theQuickGameReachesATableWithCardsDealtAndBlindsPosted() throws Exception
	{
		int chips = chips();
		tapItem(1, 2);
		idle(600);
		tapItem(3, 0);
		idle(1000);
		assertEquals(21, BoardScreen.currentScreen);
		tapItem(25, 3);
		waitPastLoading();
		idle(3000);
		assertEquals(34, BoardScreen.currentScreen);
		// nine seats by default, two cards each, 1000 of entry fee paid, blinds 10 and 20 posted
		assertEquals(9, BoardScreen.playerCount);
		boolean small = false, big = false;
		for (int i = 0; i < 9; i++)
		{
			assertEquals(2, BoardScreen.players[i].cardCount);
			small |= BoardScreen.players[i].bet == 10;
			big |= BoardScreen.players[i].bet == 20;
		}
		assertTrue(small && big);
		assertEquals(chips - 1000, chips());
	}

	@Test
	public void theQuickGameKeepsTheSeatsChosenBeforeTheShortfallPopup() throws Exception
	{
		invoke("writeIntAt", 535, 100);
		tapItem(1, 2);
		idle(600);
		tapItem(3, 0);
		idle(1000);
		// the seats slider (25, 11) dragged to the left end of its track (25, 29): two seats
		GameBase.selectItem(25, 29);
		int left = GameBase.drawX;
		GameBase.selectItem(25, 11);
		drag(GameBase.drawX + 8, left, GameBase.drawY + 8);
		// short of the 1000 fee: popup 81, closed; then with the chips, start again
		tapItem(25, 3);
		idle(1000);
		tapItem(81, 1);
		idle(1000);
		assertEquals(21, BoardScreen.currentScreen);
		invoke("writeIntAt", 535, 5000);
		tapItem(25, 3);
		waitPastLoading();
		idle(3000);
		assertEquals(34, BoardScreen.currentScreen);
		assertEquals(2, BoardScreen.playerCount);
	}

	@Test
	public void theCreditsFromTheTablesSkipRollAQuickStrokeTurnsThemAndBackReturnsToTheTable() throws Exception
	{
		toTheQuickTable();
		idle(3000);
		tapItem(9, 48);
		idle(1000);
		assertEquals(51, BoardScreen.currentScreen);
		int y = (Integer) get("listScrollY");
		idle(400);
		assertTrue((Integer) get("listScrollY") < y);
		// 240 pixels down in 80 ms: the strings roll down afterwards
		View view = controller.get().currentDisplayable.getView();
		float vx = PointerTarget.ORIGIN_X + 427 * PointerTarget.SCALE_X;
		for (int i = 0; i < 4; i++)
		{
			float vy = PointerTarget.ORIGIN_Y + (150 + 120 * Math.min(i, 2)) * PointerTarget.SCALE_Y;
			// a release within 100 ms of real time after the stroke left an item is a tap (back)
			if (i == 3)
				pause();
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, vx, vy, 0));
			idle(40);
		}
		y = (Integer) get("listScrollY");
		idle(400);
		assertTrue((Integer) get("listScrollY") > y);
		back();
		assertEquals(34, BoardScreen.currentScreen);
	}

	@Test
	public void aCareerEventReachesItsTable() throws Exception
	{
		tapItem(1, 2);
		idle(600);
		tapItem(3, 1);
		idle(1000);
		assertEquals(29, BoardScreen.currentScreen);
		tapItem(4, 8);
		idle(1000);
		assertEquals(33, BoardScreen.currentScreen);
		// the first event's page (mode 0) pays its fee and goes with any item but 2 (back)
		tapItem(28, 3);
		waitPastLoading();
		idle(1500);
		assertEquals(34, BoardScreen.currentScreen);
		assertEquals(9, BoardScreen.playerCount);
	}

	@Test
	public void aLessonOpensItsScriptedTable() throws Exception
	{
		tapItem(1, 2);
		idle(600);
		tapItem(3, 2);
		idle(1000);
		assertEquals(13, BoardScreen.currentScreen);
		tapItem(24, 3);
		waitPastLoading();
		idle(1500);
		assertEquals(22, BoardScreen.currentScreen);
		// the script of lesson 0 seats the user and one player and shows its prompt (layer 22)
		assertEquals(2, BoardScreen.playerCount);
		assertTrue(GameBase.isItemVisible(22, 1));
	}

	@Test
	public void anOnlineModeOpensItsStakesAndBackReturnsToTheOnlineDialog() throws Exception
	{
		tapItem(1, 1);
		idle(600);
		assertEquals(2, get("dialogId"));
		tapItem(2, 2);
		idle(1000);
		assertEquals(30, BoardScreen.currentScreen);
		back();
		assertEquals(5, BoardScreen.currentScreen);
		assertEquals(2, get("dialogId"));
	}

	@Test
	public void aSitAndGoBeyondTheChipsNamesTheAmountShort() throws Exception
	{
		invoke("writeIntAt", 535, 100);
		tapItem(1, 1);
		idle(600);
		tapItem(2, 3);
		idle(1000);
		tapItem(38, 3);
		idle(1000);
		// no store to offer without a network: popup 14 names the level's 200
		assertTrue(GameBase.getText(81, 2).endsWith(BoardScreen.formatAmount(200, true, Integer.MAX_VALUE)));
	}

	@Test
	public void aPaidSpinOpensTheWheelAndBackReturnsToTheMenu() throws Exception
	{
		tapItem(1, 3);
		idle(600);
		assertEquals(5, get("dialogId"));
		tapItem(5, 1);
		idle(1000);
		assertEquals(46, BoardScreen.currentScreen);
		back();
		assertEquals(5, BoardScreen.currentScreen);
	}

	@Test
	public void eachTopBarElementOpensItsScreenAndBackReturnsToTheMenu() throws Exception
	{
		int[][] elementToScreen = {{2, 8}, {7, 41}, {8, 43}, {9, 20}};
		for (int[] e : elementToScreen)
		{
			tapItem(76, e[0]);
			idle(1000);
			assertEquals(e[1], BoardScreen.currentScreen);
			back();
			assertEquals(5, BoardScreen.currentScreen);
		}
	}

	@Test
	public void eachOptionsEntryOpensItsScreenAndBackReturnsToTheOptions() throws Exception
	{
		tapItem(76, 9);
		idle(1000);
		int[][] itemToScreen = {{4, 14}, {5, 6}, {6, 7}, {7, 18}};
		for (int[] e : itemToScreen)
		{
			tapItem(34, e[0]);
			idle(1000);
			assertEquals(e[1], BoardScreen.currentScreen);
			back();
			assertEquals(20, BoardScreen.currentScreen);
		}
		tapItem(34, 2);
		idle(1000);
		assertEquals(5, BoardScreen.currentScreen);
	}

	@Test
	public void aTouchMovesTheHighlightOffTheFirstEntryTheKeysMovedItTo()
	{
		// up, then left twice: the keys' highlight ends on dialog 1's first entry (item 0)
		View view = controller.get().currentDisplayable.getView();
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT})
		{
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			idle(80);
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			idle(160);
		}
		assertTrue(GameBase.isItemChecked(1, 0));
		// a press on the offline entry (item 2) takes the highlight
		GameBase.selectItem(1, 2);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, PointerTarget.ORIGIN_X + (GameBase.drawX + 8) * PointerTarget.SCALE_X,
				PointerTarget.ORIGIN_Y + (GameBase.drawY + 8) * PointerTarget.SCALE_Y, 0));
		idle(200);
		assertTrue(GameBase.isItemChecked(1, 2));
		assertFalse(GameBase.isItemChecked(1, 0));
	}

	private void back()
	{
		View view = controller.get().currentDisplayable.getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(80);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(1000);
	}
}
