package com.solsatra.android.GAND.GloftT3MF.S854x480;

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
}
