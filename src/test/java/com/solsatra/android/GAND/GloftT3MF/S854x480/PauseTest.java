package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Issue 14: the pause menu (screen 27, page 35) of a table, the activity's pause, resume and a
// new start, and the support link that the app property URL-SUPPORT sets.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseTest
{
	@Before
	public void reachTheMainMenu() throws Exception
	{
		reset();
		System.setProperty("microedition.locale", "en-US");
		System.setProperty("URL-SUPPORT", "http://localhost/help?game=^s");
		toTheMainMenu();
	}

	@After
	public void close()
	{
		controller.pause().stop().destroy();
		System.clearProperty("microedition.locale");
		System.clearProperty("URL-SUPPORT");
	}

	@Test
	public void backAndTheTopBarOpenThePauseMenuWhoseQuitReturnsToTheMainMenu()
	{
		openTheQuickGame();
		back();
		assertEquals(27, BoardScreen.currentScreen);
		// resume (2) returns to the table; the top bar's pause (76/9) opens the menu again
		tapItem(35, 2);
		idle(800);
		assertEquals(34, BoardScreen.currentScreen);
		tapItem(76, 9);
		idle(800);
		assertEquals(27, BoardScreen.currentScreen);
		// quit (4) asks (popup 13 on screen 28), yes goes through the loading screen to the menu
		tapItem(35, 4);
		idle(800);
		tapItem(50, 1);
		waitPastLoading();
		idle(1000);
		assertEquals(5, BoardScreen.currentScreen);
	}

	@Test
	public void aResumeAfterAPauseDuringATableShowsThePauseMenu()
	{
		openTheQuickGame();
		controller.pause().stop();
		idle(400);
		controller.restart().resume();
		idle(800);
		assertEquals(27, BoardScreen.currentScreen);
	}

	// Closed on a table and started again in the same process: the new engine must not take the
	// old one's pause for an interrupt of the table.
	@Test
	public void aStartAfterTheAppWasClosedOnATableOpensTheMainMenu() throws Exception
	{
		openTheQuickGame();
		controller.pause().stop().destroy();
		assertEquals(5, start());
		assertEquals("abc", invoke("readString", 104));
	}

	@Test
	public void theOptionsLinkOpensTheSupportAddressOfItsSetting()
	{
		tapItem(76, 9);
		idle(1000);
		assertEquals(20, BoardScreen.currentScreen);
		tapItem(34, 3);
		String url = shadowOf(controller.get()).getNextStartedActivity().getDataString();
		assertTrue(url, url.matches("http://localhost/help\\?game=(T3MF|TH3M)"));
	}

	private static void openTheQuickGame()
	{
		toTheQuickTable();
		idle(2000);
		assertEquals(34, BoardScreen.currentScreen);
	}

	private static void back()
	{
		View view = controller.get().currentDisplayable.getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(80);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(800);
	}
}
