package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Issue 11: the start path (splash, loading, language choice or name entry, main menu) as the
// launcher runs it.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Before
	public void forgetEarlierRuns() throws Exception
	{
		reset();
	}

	@After
	public void close() throws Exception
	{
		controller.pause().stop().destroy();
		System.clearProperty("microedition.locale");
		forgetEarlierRuns();
	}

	@Test
	public void aFirstStartInEnglishAsksForANameAndRefusesAShortOne() throws Exception
	{
		System.setProperty("microedition.locale", "en-US");
		assertEquals(12, start());
		enterName("ab");
		// the game's own message: too short; nothing was stored at 104
		assertEquals(39, BoardScreen.currentScreen);
		assertEquals(GLLib.getString(2579), GameBase.getText(26, 1));
		assertEquals(0, GLLib.readRecord("com")[104]);
	}

	@Test
	public void aStartAfterASavedNameGoesStraightToTheMainMenu() throws Exception
	{
		System.setProperty("microedition.locale", "en-US");
		assertEquals(12, start());
		enterName("abc");
		tapItem(61, 6);
		assertEquals(3, GLLib.readRecord("com")[104]);
		controller.pause().stop().destroy();
		controller = null;
		assertEquals(5, start());
	}

	@Test
	public void aStartInAnUnsupportedLocaleOffersTheLanguageChoice() throws Exception
	{
		System.setProperty("microedition.locale", "ja-JP");
		assertEquals(15, start());
		// item 3 + i picks language i; the choice is kept at 533 / 534
		tapItem(90, 4);
		assertEquals(1, GLLib.readRecord("com")[533]);
		assertEquals(1, GLLib.readRecord("com")[534]);
	}
}
