package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import app.lcdui.PointerTarget;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The jobs behind the main menu, each from its tap: the wheel, the chips shop, the album, the
// lessons, the settings and their text pages, and the profile's keyboard, owned items and avatars.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest
{
	// A first run in English: the name "abc", the welcome reward (5000 chips), the main menu.
	@Before
	public void reachTheMainMenu() throws Exception
	{
		reset();
		System.setProperty("microedition.locale", "en-US");
		toTheMainMenu();
	}

	@After
	public void close() throws Exception
	{
		controller.pause().stop().destroy();
		System.clearProperty("microedition.locale");
	}

	@Test
	public void aPaidSpinChargesItsCostAndPaysWhereTheWheelStops() throws Exception
	{
		tapItem(1, 3);
		idle(600);
		tapItem(5, 1);
		idle(1000);
		set("selectedAlt", -1);
		tapItem(59, 7);
		idle(300);
		assertEquals(4500, chips());
		idle(12000);
		// the result popup (layer 51) names the prize the wheel stopped on
		assertEquals(28, BoardScreen.currentScreen);
		assertEquals(4500 + prizeInChips(), chips());
		// beside the answer that spins again, the price it charges (text 2572)
		assertEquals(BoardScreen.formatKeyText(2572, BoardScreen.formatAmount(500, true, Integer.MAX_VALUE)), GameBase.getText(51, 11));
	}

	@Test
	public void theDailySpinIsFreeOnceADay() throws Exception
	{
		// the last spin a day ago
		long then = System.currentTimeMillis() - 86400000L;
		invoke("writeIntAt", 464, (int) (then >> 32));
		invoke("writeIntAt", 468, (int) then);
		tapItem(1, 3);
		idle(600);
		tapItem(5, 0);
		idle(1000);
		assertEquals(46, BoardScreen.currentScreen);
		set("selectedAlt", -1);
		tapItem(59, 7);
		idle(12000);
		assertEquals(5000 + prizeInChips(), chips());
		tapItem(51, 3);
		idle(1000);
		assertEquals(5, BoardScreen.currentScreen);
		// spun today: the daily item no longer takes a tap
		tapItem(5, 0);
		idle(1000);
		assertEquals(5, BoardScreen.currentScreen);
	}

	@Test
	public void aShopItemIsBoughtWithChipsOnASecondTap() throws Exception
	{
		tapItem(76, 7);
		idle(1000);
		tapItem(42, 3);
		idle(500);
		// list cell 0 of tab 3 (flags 485, prices /6 object 16): a first tap marks it, a second buys
		tapCell(42, 15, 0);
		assertEquals(5000, chips());
		tapCell(42, 15, 0);
		assertEquals(3000, chips());
		assertEquals(1, GLLib.readRecord("com")[485] & 1);
	}

	@Test
	public void anAlbumPieceCostsThePriceItsPromptShows() throws Exception
	{
		tapItem(76, 9);
		idle(1000);
		tapItem(34, 6);
		idle(1000);
		pause();
		tapItem(71, 121);
		idle(1000);
		tapItem(50, 1);
		idle(1000);
		assertEquals(7, BoardScreen.currentScreen);
		assertEquals(4500, chips());
		assertEquals(1, (int) (Integer) invoke("readShort", 491));
	}

	@Test
	public void aFullAlbumRowPaysItsRewardOnce() throws Exception
	{
		tapItem(76, 9);
		idle(1000);
		tapItem(34, 6);
		idle(1000);
		// cells 16, 20, 24 and 28 hold pieces 0..3 (the second block shows the pieces transposed)
		for (int cell = 16; cell <= 28; cell += 4)
		{
			pause();
			tapItem(71, 121 + cell);
			idle(1000);
			tapItem(50, 1);
			idle(1000);
		}
		assertEquals(3000, chips());
		assertEquals("1", GameBase.getText(71, 153 + 20));
		// the row's reward (item 9, popup 12), tapped in the last rows of its 36: +1000, and the pieces
		// it took leave the row open
		pause();
		GameBase.selectItem(71, 9);
		tap(GameBase.drawX + 8, GameBase.drawY + 32);
		idle(1000);
		tapItem(50, 1);
		idle(1000);
		assertEquals(4000, chips());
		pause();
		tapItem(71, 9);
		idle(1000);
		assertEquals(7, BoardScreen.currentScreen);
		assertEquals(4000, chips());
	}

	@Test
	public void aSoldItemRefundsHalfItsPriceAndLeavesTheList() throws Exception
	{
		// item 1 of the shop's tab 3 costs 4000
		tapItem(76, 7);
		idle(1000);
		tapItem(42, 3);
		idle(500);
		tapCell(42, 15, 1);
		tapCell(42, 15, 1);
		assertEquals(1000, chips());
		// profile, owned items (screen 11): a first tap marks it, a second asks (popup 23), yes sells
		tapItem(76, 2);
		idle(1000);
		tapItem(17, 7);
		idle(1000);
		tapCell(88, 11, 0);
		tapCell(88, 11, 0);
		idle(500);
		// the prompt names item 1 (text 2165)
		assertTrue(GameBase.getText(50, 3).contains(GLLib.getString(2165)));
		tapItem(50, 1);
		idle(1000);
		assertEquals(3000, chips());
		assertEquals(0, GLLib.readRecord("com")[485] & 2);
		assertTrue((Boolean) get("listEmpty"));
	}

	@Test
	public void theProfileAtTheLastLevelOfTheCostTableShowsItsCostAndAFullBar() throws Exception
	{
		int[] costs = (int[]) get("levelCosts");
		((byte[]) get("saveData"))[551] = (byte) costs.length;
		invoke("writeIntAt", 547, costs[costs.length - 1]);
		tapItem(76, 2);
		idle(1000);
		assertEquals(8, BoardScreen.currentScreen);
		assertTrue(GameBase.getText(17, 39).contains("/" + BoardScreen.formatAmount(costs[costs.length - 1], false, Integer.MAX_VALUE)));
		assertEquals(100, invoke("getProgressPercent"));
	}

	@Test
	public void anAvatarBoughtInThePickerCostsItsPrice() throws Exception
	{
		tapItem(76, 2);
		idle(1000);
		tapItem(17, 30);
		idle(1000);
		// avatar 1 (the list's second cell, 100 high) costs 5000 (/6 object 18)
		GameBase.selectItem(18, 9);
		int x = GameBase.drawX + 20, y = GameBase.drawY + 120;
		for (int i = 0; i < 2; i++)
		{
			pause();
			tap(x, y);
			idle(300);
		}
		idle(700);
		tapItem(50, 1);
		idle(1000);
		assertEquals(10, BoardScreen.currentScreen);
		assertEquals(0, chips());
		assertEquals(1, ((byte[]) get("saveData"))[103]);
	}

	@Test
	public void aLessonDealsStacksPromptsAndMarksItselfDone() throws Exception
	{
		tapItem(1, 2);
		idle(600);
		tapItem(3, 2);
		idle(1000);
		tapItem(24, 3);
		waitFor(22);
		idle(1500);
		for (int i = 0; i < 2; i++)
		{
			assertEquals(1000, BoardScreen.players[i].stack);
			assertEquals(2, BoardScreen.players[i].cardCount);
		}
		assertTrue(GameBase.isItemVisible(22, 1));
		// a tap on the prompt ends the lesson: its own bit at 523, then the next lesson (1) sets its own
		tapItem(22, 3);
		idle(1500);
		assertEquals(1, ((byte[]) get("saveData"))[523]);
		tapItem(50, 1);
		waitFor(22);
		idle(1500);
		tapItem(22, 3);
		idle(1500);
		assertEquals(3, ((byte[]) get("saveData"))[523]);
	}

	@Test
	public void theTutorialDealsPromptsAndWithTheOtherLessonsDonePaysTheLessonsReward() throws Exception
	{
		// lessons 1..3 done (bits 0..2 at 523)
		((byte[]) get("saveData"))[523] = 7;
		tapItem(1, 2);
		idle(600);
		tapItem(3, 2);
		idle(1000);
		tapItem(24, 6);
		waitFor(23);
		idle(1500);
		// the script seats two at 1000 each, deals the flop and prompts with the player's name
		assertEquals(2, BoardScreen.playerCount);
		assertEquals(1000, BoardScreen.players[1].stack);
		assertEquals(3, BoardScreen.activeCount);
		assertTrue(GameBase.getText(23, 1).endsWith("abc"));
		tapItem(23, 3);
		idle(1500);
		assertEquals(15, ((byte[]) get("saveData"))[523]);
		// back to the lesson menu, which pays the 500 chips once all four are done
		tapItem(50, 2);
		waitPastLoading();
		idle(1000);
		assertEquals(40, BoardScreen.currentScreen);
		assertEquals(5500, chips());
	}

	@Test
	public void aProfileResetEndsInTheNameEntryAndTheWelcomeAmount() throws Exception
	{
		openSettings();
		tapItem(31, 15);
		idle(1000);
		tapItem(50, 1);
		idle(1500);
		// the reset's notice, then the name entry
		tapItem(26, 0);
		idle(1000);
		assertEquals(12, BoardScreen.currentScreen);
		enterName("xyz");
		tapItem(61, 6);
		idle(600);
		assertEquals(40, BoardScreen.currentScreen);
		assertEquals(5000, chips());
	}

	@Test
	public void afterTheOnlineStakesAComputerPlayerStillGradesItsPairOnTheBoard() throws Exception
	{
		// a seeded random source: the same deal and the same computer players' moves each run
		useRandom(new Random(1));
		// the online cash stakes (screen 30) set the table size, 9
		tapItem(1, 1);
		idle(600);
		tapItem(2, 2);
		idle(1000);
		assertEquals(30, BoardScreen.currentScreen);
		tapItem(37, 6);
		idle(1000);
		tapItem(2, 0);
		idle(600);
		// a quick table where the user calls: a computer player holding one pair after the flop
		// grades it against the board cards (1 when both cards of the pair lie there, else 2..6)
		tapItem(1, 2);
		idle(600);
		tapItem(3, 0);
		idle(1000);
		tapItem(25, 3);
		waitFor(34);
		Player pair = null;
		for (int t = 0; t < 300 && pair == null; t++)
		{
			tapItem(11, 1);
			idle(400);
			for (int i = 0; i < BoardScreen.playerCount; i++)
				if (!BoardScreen.players[i].isLocal && BoardScreen.activeCount >= 3 && BoardScreen.players[i].handClass == 2)
					pair = BoardScreen.players[i];
		}
		assertTrue(pair.preflopA > 0);
	}

	@Test
	public void soundAndMusicSwitchedOffStayOffAfterARestart() throws Exception
	{
		openSettings();
		// the title is text 2585 as the locale's rule leaves it
		assertEquals(GLLib.getString(2585), GameBase.getText(31, 1));
		tapItem(31, 4);
		tapItem(31, 5);
		idle(300);
		assertFalse((Boolean) get("soundEnabled"));
		controller.pause().stop().destroy();
		GloftT3MF.engine = null;
		set("dialogId", -1);
		start();
		assertEquals(5, BoardScreen.currentScreen);
		assertFalse((Boolean) get("soundEnabled"));
		assertFalse((Boolean) get("debugEnabled"));
		// on again from the settings
		openSettings();
		tapItem(31, 4);
		idle(300);
		assertTrue((Boolean) get("soundEnabled"));
		assertEquals(1, GLLib.readRecord("com")[2]);
	}

	@Test
	public void theSettingsTextPagesShowTheirTextAndGoBack() throws Exception
	{
		openSettings();
		tapItem(31, 13);
		idle(1000);
		assertEquals(44, BoardScreen.currentScreen);
		assertEquals(GLLib.getString(2666), GameBase.getText(91, 4));
		tapItem(91, 5);
		idle(1000);
		assertEquals(14, BoardScreen.currentScreen);
		tapItem(31, 11);
		idle(1000);
		assertEquals(19, BoardScreen.currentScreen);
		assertEquals(GLLib.getString(2667), GameBase.getText(91, 4));
		tapItem(91, 5);
		idle(1000);
		assertEquals(14, BoardScreen.currentScreen);
	}

	@Test
	public void theGuideShowsItsTextInItsAreaAndADragDownTheAreaScrollsItUp() throws Exception
	{
		openSettings();
		tapItem(31, 11);
		idle(1000);
		assertTrue(GameBase.getText(91, 10).startsWith(GLLib.getString(2668) + "\n\n" + GLLib.getString(2669)));
		GameBase.selectItem(91, 9);
		int top = GameBase.drawY, x = GameBase.drawX + 100;
		GameBase.selectItem(91, 10);
		assertEquals(top, GameBase.drawY);
		View view = controller.get().currentDisplayable.getView();
		float vx = PointerTarget.ORIGIN_X + x * PointerTarget.SCALE_X;
		for (int i = 0; i <= 9; i++)
		{
			float vy = PointerTarget.ORIGIN_Y + (top + 20 + 10 * Math.min(i, 8)) * PointerTarget.SCALE_Y;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i < 9 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, vx, vy, 0));
			idle(40);
		}
		GameBase.selectItem(91, 10);
		assertEquals(top - 80, GameBase.drawY);
		// the knob down to its track's end: the last of the text's 21 lines, 20 apart (ten strings,
		// each and a blank line), ends at the foot of the area (300 high)
		GameBase.selectItem(91, 6);
		drag(GameBase.drawX + 10, GameBase.drawY + 20, GameBase.drawX + 10, GameBase.drawY + 298);
		GameBase.selectItem(91, 10);
		assertEquals(top + 300 - 21 * 20, GameBase.drawY);
	}

	@Test
	public void theAchievementsKnobFollowsTheListAndTheListTheKnob() throws Exception
	{
		tapItem(76, 9);
		idle(1000);
		tapItem(34, 5);
		idle(1000);
		GameBase.selectItem(68, 6);
		int top = GameBase.drawY, height = GameBase.itemH, x = GameBase.drawX + 8;
		GameBase.selectItem(68, 8);
		int margin = GameBase.drawY - top;
		// a drag up the list: the knob stands as far down its track as the list has scrolled
		drag(400, 400, 400, 200);
		idle(1000);
		GameBase.selectItem(68, 8);
		assertTrue(GameBase.viewScroll < 0);
		assertEquals(top + margin + (height - 2 * margin) * GameBase.viewScroll / GameBase.viewScrollMin, GameBase.drawY);
		// the knob down to its track's end: the list at its end
		drag(x, top + margin, x, top + height - 2);
		assertEquals(GameBase.viewScrollMin, GameBase.viewScroll);
	}

	@Test
	public void theKeyboardsShiftTypesACapitalIntoTheProfileName() throws Exception
	{
		tapItem(76, 2);
		idle(1000);
		tapItem(17, 3);
		idle(1000);
		tapItem(56, 70);
		type("Q");
		tapItem(56, 74);
		idle(1000);
		assertEquals(8, BoardScreen.currentScreen);
		assertEquals("abcQ", new String(GLLib.readRecord("com"), 105, 4));
	}

	// What the slot the wheel stopped on paid in chips: its amount, or for -1 a random amount
	// (unless a rare item came instead); a collection piece (-3) pays none.
	private static int prizeInChips() throws Exception
	{
		int slot = ((int[][]) get("activeTable"))[0][(Integer) get("bonusTimerA")];
		return slot > 0 ? slot : slot == -1 && (Integer) get("selectedAlt") < 0 ? (Integer) get("gold") : 0;
	}

	private void openSettings()
	{
		tapItem(76, 9);
		idle(1000);
		tapItem(34, 4);
		idle(1000);
		assertEquals(14, BoardScreen.currentScreen);
	}
}
