package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Issue 7: an offline hand of the quick game (nine seats, blinds 10/20, 1000 each) as BoardScreen
// plays it, the user acting through the table's buttons (layer 11, the raise slider 14).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerHandTest
{
	// nine hands of class 0 (Player.classifyHand), which a computer player folds against a raise
	private static final byte[] JUNK = {card(5, 0), card(0, 1), card(7, 2), card(1, 3), card(9, 0), card(0, 2),
			card(10, 1), card(1, 2), card(11, 3), card(0, 0), card(7, 1), card(2, 3), card(9, 3), card(1, 1),
			card(10, 2), card(2, 0), card(11, 1), card(3, 2)};
	// 2 7 9 J 4 of mixed suits: no pair, flush or straight for anyone
	private static final byte[] BOARD = {card(0, 3), card(5, 1), card(7, 3), card(9, 2), card(2, 1)};

	private Script random;
	private byte[][] dealt;

	@Before
	public void reachTheMainMenu() throws Exception
	{
		reset();
		System.setProperty("microedition.locale", "en-US");
		useRandom(random = new Script());
		toTheMainMenu();
	}

	@After
	public void close()
	{
		controller.pause().stop().destroy();
		System.clearProperty("microedition.locale");
	}

	@Test
	public void theBlindsArePostedByTheTwoSeatsAfterTheDealer() throws Exception
	{
		openTheQuickGame();
		Player[] p = BoardScreen.players;
		int dealer = indexOf(BoardScreen.dealer);
		for (int i = 0; i < 9; i++)
		{
			int after = (i - dealer + 9) % 9;
			int blind = after == 1 ? 10 : after == 2 ? 20 : 0;
			assertEquals(blind, p[i].bet);
			assertEquals(1000 - blind, p[i].stack);
		}
		assertEquals(20, BoardScreen.chipsLeft);
	}

	@Test
	public void aComputerPlayerFacingARaiseFoldsCallsOrRaisesByItsProfileAndItsHand() throws Exception
	{
		// The user (seat 0) speaks first; seat 1 holds 8 3, seats 2 and 3 two aces each.
		deal(6, new byte[][] {{card(8, 0), card(8, 1)}, {card(6, 1), card(1, 0)}, {card(12, 0), card(12, 1)},
				{card(12, 2), card(12, 3)}});
		openTheQuickGame();
		Player[] p = BoardScreen.players;
		// seats 1 and 2: a passive profile; seat 3: raises whenever its hand allows
		for (int i = 1; i <= 3; i++)
		{
			p[i].aggression = i == 3 ? 100 : 0;
			p[i].startPctB = i == 3 ? 100 : 0;
		}
		until(() -> (Integer) get("connectStep") == 2 && get("actingPlayer") == p[0]);
		// raise by the slider: from the minimum raise 40, ten steps of 2
		tapItem(11, 2);
		for (int i = 0; i < 10; i++)
			tapItem(14, 3);
		tapItem(14, 5);
		assertEquals(60, p[0].bet);
		until(() -> p[3].acted && get("actingPlayer") != p[3]);
		assertTrue(p[1].folded);
		assertEquals(1000, p[1].stack);
		assertEquals(0, p[1].bet);
		assertFalse(p[2].folded);
		assertEquals(60, p[2].bet);
		assertEquals(940, p[2].stack);
		assertTrue(p[3].bet > 60);
		assertEquals(1000 - p[3].bet, p[3].stack);
		assertEquals(p[3].bet, BoardScreen.chipsLeft);
		// the pot: the blinds, the user's raise, the call and the raise
		assertEquals(10 + 20 + 60 + 60 + p[3].bet, BoardScreen.getTotalChips());
	}

	@Test
	public void aRaiseSetByDraggingTheSliderShowsItsAmountAndIsBet() throws Exception
	{
		deal(6, new byte[0][]);
		openTheQuickGame();
		Player p = BoardScreen.players[0];
		until(() -> (Integer) get("connectStep") == 2 && get("actingPlayer") == p);
		tapItem(11, 2);
		idle(400);
		// to the middle of the track (14, 7): from the minimum raise 40 to the 1000 the user holds,
		// 40 + 960 / 2, a whole big blind (20)
		GameBase.selectItem(14, 7);
		drag(GameBase.drawX + 20, GameBase.drawX + GameBase.itemW / 2, GameBase.drawY + 20);
		assertEquals(BoardScreen.formatValue(520), GameBase.getText(14, 9));
		tapItem(14, 5);
		assertEquals(520, p.bet);
		assertEquals(480, p.stack);
	}

	@Test
	public void theMessageLogOpensAndClosesDuringAHandAndTheHandGoesOn() throws Exception
	{
		deal(6, new byte[0][]);
		openTheQuickGame();
		Player[] p = BoardScreen.players.clone();
		until(() -> (Integer) get("connectStep") == 2 && get("actingPlayer") == p[0]);
		boolean open = (Boolean) get("logVisible");
		for (int i = 0; i < 2; i++)
		{
			tapItem(13, 0);
			open = !open;
			assertEquals(open, get("logVisible"));
			GameBase.selectItem(13, 0);
			assertEquals(open ? 27 : 172, GameBase.frameIndex);
		}
		tapItem(11, 0);
		assertTrue(p[0].folded);
		until(() -> p[1].acted);
	}

	@Test
	public void theBestHandTakesThePotAtShowdownAndTheNextHandIsDealt() throws Exception
	{
		// the user's aces against seat 1's kings, all in before the flop
		deal(6, new byte[][] {{card(12, 0), card(12, 1)}, {card(11, 0), card(11, 2)}});
		allInAgainstSeatOne();
		assertEquals(2030, BoardScreen.players[0].stack);
		// seat 1 lost its chips and left; the next hand is dealt, the button and blinds one seat on
		until(() -> BoardScreen.activeCount == 0 && (Integer) get("connectStep") == 2);
		assertEquals(8, BoardScreen.playerCount);
		for (int i = 0; i < 8; i++)
			assertEquals(2, BoardScreen.players[i].cardCount);
		int dealer = indexOf(BoardScreen.dealer);
		assertEquals(6, dealer);
		assertEquals(10, BoardScreen.players[7].bet);
		assertEquals(20, BoardScreen.players[0].bet);
	}

	@Test
	public void equalHandsAtShowdownSplitThePot() throws Exception
	{
		// ace king against ace king: both play A K J 9 7
		deal(6, new byte[][] {{card(12, 0), card(11, 0)}, {card(12, 1), card(11, 2)}});
		allInAgainstSeatOne();
		assertEquals(1015, BoardScreen.players[0].stack);
		assertEquals(1015, BoardScreen.players[1].stack);
	}

	// 2 5 7 8 of one suit on the turn (BoardScreen.analyseBoard, which the computer players read):
	// the window 4-8 holds three of them above the 2, so a straight and a straight flush are
	// possible, the highest with the 6 and the 9
	@Test
	public void aTurnWithThreeRanksInAWindowAboveALowCardAllowsAStraightAndAStraightFlush() throws Exception
	{
		CardSlot[] board = {new CardSlot(0, 1), new CardSlot(3, 1), new CardSlot(5, 1), new CardSlot(6, 1)};
		Method analyse = BoardScreen.class.getDeclaredMethod("analyseBoard", CardSlot[].class, int.class);
		analyse.setAccessible(true);
		analyse.invoke(null, board, 4);
		assertTrue((BoardScreen.handFlags & 1 << 5) != 0);
		assertTrue((BoardScreen.handFlags & 1 << 9) != 0);
		assertEquals("[7, 4]", ranks(BoardScreen.nutCards[5]));
		assertEquals("[7, 4]", ranks(BoardScreen.nutCards[9]));
		assertEquals(1, BoardScreen.nutCards[9][0].getSuit());
	}

	// The user goes all in first; seat 1 calls with its pair or ace king and the seven others fold
	// their junk; the board is dealt out and the pot settled.
	private void allInAgainstSeatOne() throws Exception
	{
		openTheQuickGame();
		Player[] p = BoardScreen.players.clone();
		until(() -> (Integer) get("connectStep") == 2 && get("actingPlayer") == p[0]);
		tapItem(11, 3);
		assertEquals(1000, p[0].bet);
		until(() -> (Integer) get("connectStep") == 8);
		assertTrue(p[0].cardCount == 2 && BoardScreen.activeCount == 5);
		for (int i = 2; i < 9; i++)
			assertTrue(p[i].folded);
	}

	// Scripts the dealer pick and the shuffle so that players[i] is dealt hands[i] (junk for the
	// seats not given) and the board is BOARD: two cards a seat, then the flop, turn and river.
	private void deal(int dealer, byte[][] hands)
	{
		byte[] top = new byte[23];
		dealt = new byte[9][2];
		for (int i = 0; i < 9; i++)
			for (int k = 0; k < 2; k++)
				top[2 * i + k] = dealt[i][k] = i < hands.length ? hands[i][k] : JUNK[(i - hands.length) * 2 + k];
		System.arraycopy(BOARD, 0, top, 18, 5);
		random.queue(9, List.of(dealer));
		random.queue(52, shuffleFor(top));
	}

	// Main menu, offline, quick game, start: the table is dealt and its blinds posted.
	private void openTheQuickGame() throws Exception
	{
		toTheQuickTable();
		until(() -> BoardScreen.currentScreen == 34 && (Integer) get("connectStep") >= 1);
		assertEquals(9, BoardScreen.playerCount);
		if (dealt != null)
		{
			assertEquals(BoardScreen.players[6], BoardScreen.dealer);
			for (int i = 0; i < 9; i++)
				assertArrayEquals(dealt[i], BoardScreen.players[i].cardBytes);
		}
	}

	private static String ranks(CardSlot[] cards)
	{
		return "[" + cards[0].getRank() + ", " + cards[1].getRank() + "]";
	}

	private static int indexOf(Player q)
	{
		for (int i = 0; i < BoardScreen.playerCount; i++)
			if (BoardScreen.players[i] == q)
				return i;
		return -1;
	}

	// Advances the game until the condition holds (a computer player takes 1 to 3 s a turn).
	private void until(BooleanSupplier condition)
	{
		for (int t = 0; t < 120000 && !condition.getAsBoolean(); t += 40)
			idle(40);
		assertTrue(condition.getAsBoolean());
	}
}
