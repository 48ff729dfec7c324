package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.lcdui.PointerTarget;
import com.solsatra.android.standin.StandInServer;
import com.solsatra.android2d.iap.BillingService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

// The store (screen 43) with a shop profile that offers one cash pack over the HTTP channel.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest
{
	private ActivityController<GloftT3MF> controller;

	@Before
	public void reachTheMainMenu() throws Exception
	{
		StandInServer.start(0);
		System.setProperty(StandInServer.SETTING, StandInServer.address());
		StandInServer.putShopItem("1", "id", "pack", "currency", "cash", "slot", "2", "name", "Pack", "channel", "http_2d");
		BillingService.setPaidForTest(false);
		System.setProperty("microedition.locale", "en-US");
		GloftT3MF.engine = null;
		set("dialogId", -1);
		controller = Robolectric.buildActivity(GloftT3MF.class).setup();
		for (int t = 0; t < 20000 && (BoardScreen.currentScreen <= 1 || BoardScreen.currentScreen == 4); t += 200)
		{
			idle(200);
			if (BoardScreen.currentScreen == 4)
				tap(427, 240);
		}
		idle(400);
		tapItem(61, 4);
		for (int i = 0; i < 20; i++)
			tapItem(56, 72);
		// "abc" on the keyboard (layer 56): key 4 + k carries the label 36 + k
		for (char c : "abc".toCharArray())
			for (int k = 0; k < 32; k++)
				if (String.valueOf(c).equals(GameBase.getText(56, 36 + k)))
				{
					tapItem(56, 4 + k);
					break;
				}
		tapItem(56, 74);
		tapItem(61, 6);
		idle(600);
		tapItem(77, 2);
		idle(1000);
		assertEquals(5, BoardScreen.currentScreen);
	}

	@After
	public void close() throws Exception
	{
		controller.pause().stop().destroy();
		StandInServer.stop();
		System.clearProperty(StandInServer.SETTING);
		System.clearProperty("microedition.locale");
		GloftT3MF.engine = null;
		set("dialogId", -1);
	}

	@Test
	public void aCashPackBoughtUnpaidEndsInTheFailedPurchaseNotice() throws Exception
	{
		tapItem(76, 8);
		idle(1000);
		assertEquals(43, BoardScreen.currentScreen);
		// the pack of the profile is listed
		assertEquals(1, get("cashCount"));
		// a first tap marks the pack, a second buys it; the billing answers unpaid
		tapCell(47, 1);
		tapCell(47, 1);
		idle(1000);
		// the failed-purchase notice (popup 22, layer 52) for a pack of the HTTP channel
		assertEquals(28, BoardScreen.currentScreen);
		assertEquals(GLLib.getString(2641), GameBase.getText(52, 3));
		assertEquals(5000, (int) (Integer) invoke("readInt", 535));
	}

	private void tapCell(int layer, int view)
	{
		GameBase.selectItem(layer, view);
		int x = GameBase.drawX, y = GameBase.drawY;
		try
		{
			// the game tells a quick tap from the last release by the wall clock (100 ms)
			Thread.sleep(150);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		tap(x + 20, y + 20);
		idle(300);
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

	private static Object invoke(String name, int arg) throws Exception
	{
		Method m = BoardScreen.class.getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		return m.invoke(null, arg);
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
