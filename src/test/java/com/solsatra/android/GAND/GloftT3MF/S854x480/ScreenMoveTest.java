package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Issue 8: screen moves run through the engine's frame (leave, apply, enter) and the back key.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenMoveTest
{
	private int start;

	@Before
	public void bootToAStableScreen() throws Exception
	{
		reset();
		// splash (1) moves on by itself, loading (4) after a tap; wait for the screen after them
		start = start();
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
}
