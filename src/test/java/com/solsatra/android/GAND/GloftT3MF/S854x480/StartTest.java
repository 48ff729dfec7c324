package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.lcdui.PointerTarget;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Issue 11: the start path (splash, loading, language choice or name entry, main menu) as the
// launcher runs it.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	private ActivityController<GloftT3MF> controller;

	@Before
	public void forgetEarlierRuns() throws Exception
	{
		// the engine and these screen fields are static and outlive a test in this JVM
		GloftT3MF.engine = null;
		set("errorShown", false);
		set("backPressed", false);
		set("firstRun", false);
		set("dialogId", -1);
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
		tapItem(61, 4);
		for (int i = 0; i < 20; i++)
			tapItem(56, 72);
		type("ab");
		tapItem(56, 74);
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
		tapItem(61, 4);
		for (int i = 0; i < 20; i++)
			tapItem(56, 72);
		type("abc");
		tapItem(56, 74);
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

	// Builds the activity as the launcher does and returns the first screen after splash (1) and
	// loading (4), which waits for a tap when it is done.
	private int start()
	{
		controller = Robolectric.buildActivity(GloftT3MF.class).setup();
		for (int t = 0; t < 20000 && (BoardScreen.currentScreen <= 1 || BoardScreen.currentScreen == 4); t += 200)
		{
			idle(200);
			if (BoardScreen.currentScreen == 4)
				tap(427, 240);
		}
		// the new screen's page opens over a few frames before it takes taps
		idle(400);
		return BoardScreen.currentScreen;
	}

	// On the game's keyboard (layer 56) key 4 + k carries the label 36 + k.
	private void type(String text)
	{
		for (char c : text.toCharArray())
			for (int k = 0; k < 32; k++)
				if (String.valueOf(c).equals(GameBase.getText(56, 36 + k)))
				{
					tapItem(56, 4 + k);
					break;
				}
	}

	private void tapItem(int layer, int item)
	{
		GameBase.selectItem(layer, item);
		tap(GameBase.drawX + 8, GameBase.drawY + 8);
	}

	private void tap(int x, int y)
	{
		View view = controller.get().currentDisplayable.getView();
		float vx = PointerTarget.ORIGIN_X + x * PointerTarget.SCALE_X, vy = PointerTarget.ORIGIN_Y + y * PointerTarget.SCALE_Y;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, vx, vy, 0));
		idle(80);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, vx, vy, 0));
		idle(160);
	}

	private static void idle(int ms)
	{
		for (int t = 0; t < ms; t += 40)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	private static void set(String name, Object value) throws Exception
	{
		Field f = BoardScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
