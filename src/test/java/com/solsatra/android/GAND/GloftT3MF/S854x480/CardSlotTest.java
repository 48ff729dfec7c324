package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardSlotTest
{
	// the decoding the callers write: rank = low four bits, suit = bits 4-5
	@Test
	public void cardBytesDecodeToRankAndSuitAndBack()
	{
		for (int suit = 0; suit < 4; suit++)
		{
			for (int rank = 0; rank < 13; rank++)
			{
				int b = suit << 4 | rank;
				CardSlot card = new CardSlot(b & 15, b >> 4 & 3);
				assertEquals(rank, card.getRank());
				assertEquals(suit, card.getSuit());
				assertEquals(b, card.getSuit() << 4 | card.getRank());
			}
		}
		assertEquals("A3", new CardSlot(0x3C & 15, 0x3C >> 4 & 3).toString());
	}

	// Seven cards for the computer players' rating (BoardScreen.evaluateHand, bits 0-12 a suit,
	// 12 the ace): the lowest flush, 7 5 4 3 2, and the wheel A-5 of one suit with a suited king
	@Test
	public void theLowestFlushAndASuitedWheelWithAnotherSuitedCardAreRated() throws Exception
	{
		int[] kickers = new int[5], suits = new int[5];
		// 2 3 4 5 7 of suit 2, a 9 and a jack of suit 0
		assertEquals(6, BoardScreen.evaluateHand(new int[] {1 << 7 | 1 << 9, 0, 0x2F, 0}, kickers, suits));
		assertArrayEquals(new int[] {5, 3, 2, 1, 0}, kickers);
		assertArrayEquals(new int[] {2, 2, 2, 2, 2}, suits);
		// A 2 3 4 5 K of suit 3 and a 9 of suit 1
		assertEquals(9, BoardScreen.evaluateHand(new int[] {0, 1 << 7, 0, 4111 | 1 << 11}, kickers, suits));
		assertArrayEquals(new int[] {3, 2, 1, 0, 12}, kickers);
	}
}
