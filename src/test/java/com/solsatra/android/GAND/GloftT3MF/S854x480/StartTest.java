package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

// Issue 11: the start path (splash, loading, language choice or name entry, main menu) as the
// launcher runs it; issue 42: the music it starts and the sounds of the menus.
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

	@Test
	public void theMusicPlaysOnChannelZeroAndAMenuTapStartsItsSoundWhileTheSettingsSaySo() throws Exception
	{
		// the host's media info for every sound, an hour long as the launcher gives it; the
		// players the game builds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		List<MediaPlayer> built = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> built.add(player));
		System.setProperty("microedition.locale", "en-US");
		toTheMainMenu();
		assertTrue(SoundChannels.isPlaying(0));
		assertEquals(0, SoundChannels.getSampleIndex(0));
		// the options (76, 9), then their settings entry (34, 4): its tap plays
		tapItem(76, 9);
		idle(1000);
		int n = built.size();
		tapItem(34, 4);
		idle(1000);
		assertEquals(n + 1, built.size());
		assertTrue(built.get(n).isPlaying());
		// sound (31, 4) and music (31, 5) off, back (31, 3): the same tap plays nothing
		tapItem(31, 4);
		tapItem(31, 5);
		idle(300);
		assertFalse(SoundChannels.isPlaying(0));
		tapItem(31, 3);
		idle(1000);
		assertEquals(20, BoardScreen.currentScreen);
		tapItem(34, 4);
		idle(1000);
		assertEquals(n + 1, built.size());
		// music on again: sample 0 on channel 0
		tapItem(31, 5);
		idle(300);
		assertTrue(SoundChannels.isPlaying(0));
		assertEquals(0, SoundChannels.getSampleIndex(0));
	}
}
