package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The career (screens 29, 33, 34): an event played to its end, its result page (84), its progress
// bytes (431 + 4 x stage + event) in the "com" record, and the events it opens on the map.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CareerTest
{
	@Before
	public void englishFirstRun() throws Exception
	{
		reset();
		System.setProperty("microedition.locale", "en-US");
	}

	@After
	public void close() throws Exception
	{
		controller.pause().stop().destroy();
		System.clearProperty("microedition.locale");
	}

	@Test
	public void aWonEventPaysItsPrizeSavesItsProgressAndOpensTheNextEvents() throws Exception
	{
		Script random = new Script();
		random.queue(9, List.of(6));
		useRandom(random);
		toTheMainMenu();
		tapItem(1, 2);
		idle(600);
		tapItem(3, 1);
		idle(1000);
		assertEquals(29, BoardScreen.currentScreen);
		GameBase.selectItem(4, 9);
		assertFalse(GameBase.curFlagN);
		// stage 0, event 0: nine seats of 100 chips, fee 100, prizes 300/200/100
		tapItem(4, 8);
		idle(1000);
		// each hand's deck from the top: the user's A A, a pair for each other seat (K K down
		// to 6 6), then the board, A A 2 3 4 at nine seats; the user's aces beat every pair
		byte[] top = new byte[23];
		for (int i = 0; i < 9; i++)
		{
			top[2 * i] = card(12 - i, 0);
			top[2 * i + 1] = card(12 - i, 1);
		}
		byte[] board = {card(12, 2), card(12, 3), card(0, 2), card(1, 3), card(2, 2)};
		System.arraycopy(board, 0, top, 18, 5);
		for (int hand = 0; hand < 4; hand++)
			random.queue(52, shuffleFor(top));
		tapItem(28, 3);
		waitFor(-1);
		idle(1500);
		assertEquals(34, BoardScreen.currentScreen);
		for (int i = 1; i < 9; i++)
			BoardScreen.players[i].aggression = 100;
		// the user goes all in on each turn and closes each achievement notice (layer 73)
		for (int t = 0; t < 300000 && BoardScreen.currentScreen == 34; t += 40)
		{
			if ((Integer) get("connectStep") == 2 && get("activeList") == get("localPlayer"))
				tapItem(11, 3);
			if ((Boolean) invoke("isRecordMatch", 73))
				tapItem(73, 1);
			idle(40);
		}
		idle(1000);
		assertEquals(50, BoardScreen.currentScreen);
		assertEquals(GLLib.getString(1091), GameBase.getText(84, 6));
		assertEquals(5000 - 100 + 300, (int) (Integer) invoke("readInt", 535));
		// event 0 won (2); events 1 and 2 open (1); event 3 still closed
		byte[] com = GLLib.readRecord("com");
		assertEquals(List.of(2, 1, 1, 0), List.of((int) com[431], (int) com[432], (int) com[433], (int) com[434]));
		tapItem(84, 0);
		waitFor(-1);
		idle(1500);
		assertEquals(29, BoardScreen.currentScreen);
		tapItem(4, 9);
		idle(1000);
		assertEquals(33, BoardScreen.currentScreen);
	}
}
