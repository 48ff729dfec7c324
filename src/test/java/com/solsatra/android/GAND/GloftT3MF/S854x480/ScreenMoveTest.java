package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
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

// Issue 8: screen moves run through the engine's frame (leave, apply, enter) and the back key.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenMoveTest
{
	private ActivityController<GloftT3MF> controller;
	private int start;

	@Before
	public void bootToAStableScreen() throws Exception
	{
		controller = Robolectric.buildActivity(GloftT3MF.class).setup();
		// splash (1) moves on by itself, loading (4) after a tap; wait for the screen after them
		for (int t = 0; t < 30000 && (BoardScreen.currentScreen <= 1 || BoardScreen.currentScreen == 4); t += 200)
		{
			idle(200);
			if (BoardScreen.currentScreen == 4)
				tap(controller.get().currentDisplayable.getView());
		}
		start = BoardScreen.currentScreen;
		assertNotEquals(4, start);
	}

	@After
	public void close()
	{
		controller.pause().stop().destroy();
	}

	@Test
	public void aRequestedMoveLeavesTheOldScreenAndEntersTheNewOne() throws Exception
	{
		// the game's own request: lastScreen, nextState and the three flags
		set("lastScreen", start);
		set("nextState", 44);
		set("transitionReady", true);
		set("transitionPending", true);
		set("pendingRedraw", true);
		idle(200);
		assertEquals(44, BoardScreen.currentScreen);
		// the help page filled its text on entering
		assertNotNull(GameBase.getText(91, 10));
		// the old screen went on the history and the leave was done
		assertEquals(start, ((int[]) get("navHistory"))[((Integer) get("navHistoryCount") - 1) % 5]);
		assertEquals(false, get("transitionPending"));
	}

	@Test
	public void backFromASubScreenReturnsToWhereItCameFrom() throws Exception
	{
		set("lastScreen", start);
		set("nextState", 44);
		set("transitionReady", true);
		set("transitionPending", true);
		set("pendingRedraw", true);
		idle(200);
		assertEquals(44, BoardScreen.currentScreen);
		controller.get().currentDisplayable.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(80);
		controller.get().currentDisplayable.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(200);
		assertEquals(start, BoardScreen.currentScreen);
		// leaving the help page released its scroll state
		assertEquals(0, get("scrollPos"));
	}

	private static void tap(View view)
	{
		float x = PointerTarget.ORIGIN_X + 427 * PointerTarget.SCALE_X, y = PointerTarget.ORIGIN_Y + 240 * PointerTarget.SCALE_Y;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(80);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void idle(int ms)
	{
		for (int t = 0; t < ms; t += 40)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	private static Field field(String name) throws Exception
	{
		Field f = BoardScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void set(String name, Object value) throws Exception
	{
		field(name).set(null, value);
	}

	private static Object get(String name) throws Exception
	{
		return field(name).get(null);
	}
}
