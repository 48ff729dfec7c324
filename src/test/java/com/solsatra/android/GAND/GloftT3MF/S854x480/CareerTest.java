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
		Script random = toTheCareerMap();
		GameBase.selectItem(4, 9);
		assertFalse(GameBase.itemEnabled);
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
		playEvent(8, 50);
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

	@Test
	public void aSecondPlaceInAnEventPaysTheSecondPrizeAndOpensTheNextEvents() throws Exception
	{
		finishTheFirstEventSecond(toTheCareerMap());
		assertEquals(GLLib.getString(1092), GameBase.getText(84, 6));
		assertEquals(BoardScreen.formatValue(200), GameBase.getText(84, 8));
		// the entry fee
		assertEquals(BoardScreen.formatAmount(100, false, Integer.MAX_VALUE), GameBase.getText(84, 4));
		assertEquals(5000 - 100 + 200, chips());
		// event 0 second (place index 1, + 2); events 1 and 2 open
		byte[] com = GLLib.readRecord("com");
		assertEquals(List.of(3, 1, 1, 0), List.of((int) com[431], (int) com[432], (int) com[433], (int) com[434]));
	}

	@Test
	public void aBustAtTheRebuyTableOpensTheRebuyScreenWhoseSliderBuysChips() throws Exception
	{
		Script random = toTheCareerMap();
		finishTheFirstEventSecond(random);
		tapItem(84, 0);
		waitFor(-1);
		idle(1500);
		// event 1, the rebuy table (mode 4): fee 200, blinds 10/20, 200 chips a seat, a chip of
		// the bank buys one; the user's 9 7 loses to every pair
		byte[] top = hands(card(7, 2), card(5, 3), card(12, 0), card(11, 0), card(10, 0), card(9, 0), card(8, 0),
				card(7, 0), card(6, 0), card(5, 0));
		random.queue(9, List.of(6));
		random.queue(52, shuffleFor(top));
		playEvent(9, 26);
		assertEquals(0, BoardScreen.localPlayer.stack);
		int bank = chips();
		assertEquals(5000 - 100 + 200 - 200, bank);
		// to the middle of the track (15, 21): from 1 to the table's 200, (200 - 1) / 2 + 1 = 100
		// snapped to a whole big blind (20)
		GameBase.selectItem(15, 21);
		drag(GameBase.drawX + 20, GameBase.drawX + GameBase.itemW / 2, GameBase.drawY + 20);
		assertEquals(BoardScreen.formatAmount(100, true, Integer.MAX_VALUE) + "/" + BoardScreen.formatAmount(200, true, Integer.MAX_VALUE),
				GameBase.getText(15, 23));
		tapItem(15, 1);
		assertEquals(bank - 100, chips());
		// back at the table, where the next hand may have taken a blind from them
		assertEquals(100, BoardScreen.localPlayer.stack + BoardScreen.localPlayer.bet);
	}

	private Script toTheCareerMap() throws Exception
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
		return random;
	}

	// Stage 0, event 0 (nine seats of 100 chips, fee 100, prizes 300/200/100) in one hand: the
	// user's K K all in against seat 1's A A and a pair at each other seat (Q Q down to 9 9, then
	// K K, Q Q and J J of the other suits), which all call.
	private void finishTheFirstEventSecond(Script random) throws Exception
	{
		random.queue(52, shuffleFor(hands(card(11, 0), card(11, 1), card(12, 0), card(10, 0), card(9, 0), card(8, 0),
				card(7, 0), card(11, 2), card(10, 2), card(9, 2))));
		playEvent(8, 50);
	}

	// Event item (layer 4) paid and played, the user all in on each turn and closing each
	// achievement notice (layer 73), until the table leaves for the given screen.
	private void playEvent(int item, int screen) throws Exception
	{
		tapItem(4, item);
		idle(1000);
		tapItem(28, 3);
		waitFor(-1);
		idle(1500);
		assertEquals(34, BoardScreen.currentScreen);
		for (int i = 1; i < 9; i++)
			BoardScreen.players[i].aggression = 100;
		for (int t = 0; t < 300000 && BoardScreen.currentScreen == 34; t += 40)
		{
			if ((Integer) get("connectStep") == 2 && get("actingPlayer") == get("localPlayer"))
				tapItem(11, 3);
			if ((Boolean) invoke("isRecordMatch", 73))
				tapItem(73, 1);
			idle(40);
		}
		idle(1000);
		assertEquals(screen, BoardScreen.currentScreen);
	}

	// A deck's top: the user's two cards, a pair for each other seat (the card given and the
	// one of the next suit), then the board 2 2 3 3 4 (suits 2 and 3), which pairs no hole card.
	private static byte[] hands(byte first, byte second, byte... pairs)
	{
		byte[] top = {first, second, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				card(0, 2), card(0, 3), card(1, 2), card(1, 3), card(2, 2)};
		for (int i = 0; i < 8; i++)
		{
			top[2 * i + 2] = pairs[i];
			top[2 * i + 3] = (byte) (pairs[i] + 16);
		}
		return top;
	}
}
