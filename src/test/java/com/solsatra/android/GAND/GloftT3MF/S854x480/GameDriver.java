package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.lcdui.PointerTarget;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// What the game-level tests share (through a static import): the game's statics put back before a
// test, the activity built as the launcher does, the main looper advanced in 40 ms frames, taps at
// the game's 854×480 coordinates, and the walk from a first start to the main menu.
final class GameDriver
{
	static ActivityController<GloftT3MF> controller;
	// wall-clock ms slept after each frame (0: none)
	static int frameSleep;

	private GameDriver()
	{
	}

	// The engine, these screen fields, the game mode, the online client and the random source are
	// static and outlive a test in this JVM; packIndex 8 marks a finished load.
	static void reset() throws Exception
	{
		GloftT3MF.engine = null;
		set("errorShown", false);
		set("backPressed", false);
		set("firstRun", false);
		set("dialogId", -1);
		set("packIndex", -1);
		set("forceFlag", false);
		set("connection", null);
		set("statusText", null);
		set("defaultTitle", null);
		set("gameMode2", 0);
		set("bonusEnabled", false);
		Connection.reset();
		useRandom(new Random(System.currentTimeMillis()));
		frameSleep = 0;
	}

	// The game's random source: the dealer pick, the shuffle and the computer players draw from it.
	static void useRandom(Random random) throws Exception
	{
		Field rnd = GLLib.class.getDeclaredField("rnd");
		rnd.setAccessible(true);
		rnd.set(null, random);
	}

	// Builds the activity as the launcher does and returns the first screen after splash (1) and
	// loading (4); the new screen's page opens over a few frames before it takes taps.
	static int start()
	{
		controller = Robolectric.buildActivity(GloftT3MF.class).setup();
		waitFor(-1);
		idle(400);
		return BoardScreen.currentScreen;
	}

	// A first run (the locale set by the caller): the name "abc", the welcome reward, the main menu.
	static void toTheMainMenu()
	{
		start();
		enterName("abc");
		tapItem(61, 6);
		idle(600);
		tapItem(77, 2);
		idle(1000);
		assertEquals(5, BoardScreen.currentScreen);
	}

	// The name page (layer 61) opens the keyboard: twenty backspaces (72), the name, OK (74).
	static void enterName(String name)
	{
		tapItem(61, 4);
		for (int i = 0; i < 20; i++)
			tapItem(56, 72);
		type(name);
		tapItem(56, 74);
	}

	// On the game's keyboard (layer 56) key 4 + k carries the label 36 + k.
	static void type(String text)
	{
		for (char c : text.toCharArray())
			for (int k = 0; k < 32; k++)
				if (String.valueOf(c).equals(GameBase.getText(56, 36 + k)))
				{
					tapItem(56, 4 + k);
					break;
				}
	}

	// Past the splash (1) and loading (4), which waits for a tap once it is done, up to the given
	// screen (-1: any other).
	static void waitFor(int screen)
	{
		idle(400);
		for (int t = 0; t < 20000 && (BoardScreen.currentScreen <= 1 || BoardScreen.currentScreen == 4
				|| screen != -1 && BoardScreen.currentScreen != screen); t += 200)
		{
			idle(200);
			if (BoardScreen.currentScreen == 4)
				tap(427, 240);
		}
	}

	// The loading screen (4) waits for a tap once it is done.
	static void waitPastLoading()
	{
		idle(400);
		for (int t = 0; t < 10000 && BoardScreen.currentScreen == 4; t += 200)
		{
			idle(200);
			tap(427, 240);
		}
	}

	static void tapItem(int layer, int item)
	{
		GameBase.selectItem(layer, item);
		tap(GameBase.drawX + 8, GameBase.drawY + 8);
	}

	// Cell n of a list view that fills its cells downward, column by column.
	static void tapCell(int layer, int view, int n)
	{
		GameBase.selectItem(layer, view);
		int x = GameBase.drawX, y = GameBase.drawY;
		pause();
		tap(x + 20, y + 20 + 60 * n);
		idle(300);
	}

	static void tap(int x, int y)
	{
		View view = controller.get().currentDisplayable.getView();
		float vx = PointerTarget.ORIGIN_X + x * PointerTarget.SCALE_X, vy = PointerTarget.ORIGIN_Y + y * PointerTarget.SCALE_Y;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, vx, vy, 0));
		idle(80);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, vx, vy, 0));
		idle(160);
	}

	static void idle(int ms)
	{
		for (int t = 0; t < ms; t += 40)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			if (frameSleep > 0)
				sleep(frameSleep);
		}
	}

	// The game tells a quick tap from the last release by the wall clock (100 ms).
	static void pause()
	{
		sleep(150);
	}

	private static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	// the chips the save holds (535)
	static int chips() throws Exception
	{
		return (Integer) invoke("readInt", 535);
	}

	static Object invoke(String name, int... args) throws Exception
	{
		Class<?>[] types = new Class<?>[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++)
		{
			types[i] = int.class;
			values[i] = args[i];
		}
		Method m = BoardScreen.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, values);
	}

	private static Field field(String name) throws Exception
	{
		Field f = BoardScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static void set(String name, Object value) throws Exception
	{
		field(name).set(null, value);
	}

	static Object get(String name)
	{
		try
		{
			return field(name).get(null);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
