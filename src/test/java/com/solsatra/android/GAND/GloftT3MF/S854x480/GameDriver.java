package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.lcdui.PointerTarget;

import com.solsatra.android.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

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

	// What every static field of the app's classes (target/classes, the stand-in server aside: its
	// start and stop forget its data) held when the program first started, read in each Robolectric
	// sandbox before its first test (Start) and put back before each test; arrays as copies, and
	// final arrays, which the game fills in place, refilled.
	private static Map<Field, Object> initial;

	static void reset() throws Exception
	{
		if (initial == null)
			initial = snapshot();
		for (Map.Entry<Field, Object> e : initial.entrySet())
			if (Modifier.isFinal(e.getKey().getModifiers()))
				System.arraycopy(copy(e.getValue()), 0, e.getKey().get(null), 0, Array.getLength(e.getValue()));
			else
				e.getKey().set(null, copy(e.getValue()));
		// the online client's request queue, a final Vector
		Connection.reset();
		frameSleep = 0;
	}

	private static Map<Field, Object> snapshot() throws Exception
	{
		Map<Field, Object> values = new HashMap<>();
		ClassLoader loader = GameDriver.class.getClassLoader();
		String self = GloftT3MF.class.getName().replace('.', '/') + ".class";
		String root = new File(loader.getResource(self).toURI()).getPath().replace(self, "");
		try (Stream<Path> files = Files.walk(Paths.get(root)))
		{
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
			{
				String name = file.toString().substring(root.length(), file.toString().length() - 6).replace('/', '.');
				if (!name.startsWith(StandInServer.class.getPackageName()))
					for (Field f : Class.forName(name, true, loader).getDeclaredFields())
						if (Modifier.isStatic(f.getModifiers()) && (f.getType().isArray() || !Modifier.isFinal(f.getModifiers())))
						{
							f.setAccessible(true);
							values.put(f, copy(f.get(null)));
						}
			}
		}
		return values;
	}

	private static Object copy(Object value)
	{
		if (value == null || !value.getClass().isArray())
			return value;
		Object c = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
		System.arraycopy(value, 0, c, 0, Array.getLength(c));
		if (c instanceof Object[])
			for (int i = 0; i < Array.getLength(c); i++)
				((Object[]) c)[i] = copy(((Object[]) c)[i]);
		return c;
	}

	// The test application (robolectric.properties): each test starts from the program's start.
	public static final class Start extends Application
	{
		@Override
		public void onCreate()
		{
			super.onCreate();
			try
			{
				reset();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	// The game's random source: the dealer pick, the shuffle and the computer players draw from it.
	static void useRandom(Random random) throws Exception
	{
		Field rnd = GLLib.class.getDeclaredField("rnd");
		rnd.setAccessible(true);
		rnd.set(null, random);
	}

	// A scripted random source: answers queued for one bound (9 = the dealer pick, 52 = each swap of
	// the shuffle), a fixed seed for everything else. The shuffle's swap of slot pos draws below
	// 52 - pos from pos on, so a queued swap is answered there less pos.
	static final class Script extends Random
	{
		private final Map<Integer, ArrayDeque<Integer>> answers = new HashMap<>();
		private int pos;

		Script()
		{
			super(7);
		}

		void queue(int bound, Collection<Integer> values)
		{
			answers.computeIfAbsent(bound, b -> new ArrayDeque<>()).addAll(values);
		}

		@Override
		public int nextInt(int bound)
		{
			ArrayDeque<Integer> swaps = answers.get(52);
			if (swaps != null && !swaps.isEmpty() && bound == 52 - pos)
			{
				int answer = swaps.poll() - pos;
				pos = (pos + 1) % 52;
				return answer;
			}
			ArrayDeque<Integer> q = answers.get(bound);
			return q != null && !q.isEmpty() ? q.poll() : super.nextInt(bound);
		}
	}

	static byte card(int rank, int suit)
	{
		return (byte) (suit << 4 | rank);
	}

	// The answers that make the game's shuffle (slot i swapped with answer i) leave top[k] at
	// deck[51 - k], where the deal starts: two cards a seat, then the board; the other cards follow
	// in the built deck's order (rank by rank in each suit).
	static List<Integer> shuffleFor(byte[] top)
	{
		byte[] deck = new byte[52], built = new byte[52];
		boolean[] used = new boolean[64];
		for (int k = 0; k < top.length; k++)
		{
			deck[51 - k] = top[k];
			used[top[k]] = true;
		}
		int free = 0;
		for (int c = 0; c < 52; c++)
		{
			built[c] = card(c % 13, c / 13);
			if (!used[built[c]])
				deck[free++] = built[c];
		}
		List<Integer> swaps = new ArrayList<>();
		for (int pos = 0; pos < 52; pos++)
		{
			int s = pos;
			while (built[s] != deck[pos])
				s++;
			swaps.add(s);
			built[s] = built[pos];
			built[pos] = deck[pos];
		}
		return swaps;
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

	// Main menu, offline (dialog 3), quick game (21), Play: past the loading screen to the table.
	static void toTheQuickTable()
	{
		tapItem(1, 2);
		idle(600);
		tapItem(3, 0);
		idle(1000);
		tapItem(25, 3);
		waitPastLoading();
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

	static void drag(int x1, int x2, int y)
	{
		drag(x1, y, x2, y);
	}

	// A press at (x1, y1), four moves along to (x2, y2) a frame apart, and the release there.
	static void drag(int x1, int y1, int x2, int y2)
	{
		View view = controller.get().currentDisplayable.getView();
		for (int i = 0; i <= 5; i++)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float vx = PointerTarget.ORIGIN_X + (x1 + (x2 - x1) * Math.min(i, 4) / 4) * PointerTarget.SCALE_X;
			float vy = PointerTarget.ORIGIN_Y + (y1 + (y2 - y1) * Math.min(i, 4) / 4) * PointerTarget.SCALE_Y;
			// a release within 100 ms of real time after the pointer left an item is a tap
			if (i == 5)
				pause();
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, vx, vy, 0));
			idle(80);
		}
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
