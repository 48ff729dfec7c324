package com.solsatra.android.GAND.GloftT3MF.S854x480;

/**
 * One card: rank 0..12 (12 = ace) and suit 0..3. Rank 13 and suit 4 stand for any rank and any
 * suit. A card byte holds the rank in its low four bits and the suit in bits 4-5; -1 is no card,
 * which callers pass on as rank -1, suit -1.
 */
final class CardSlot
{
	private static final String RANKS = "23456789TJQKA*";
	private byte rank;
	private byte suit;

	CardSlot()
	{
		this(13, 4);
	}

	CardSlot(int rank, int suit)
	{
		this.rank = (byte) rank;
		this.suit = (byte) suit;
	}

	byte getRank()
	{
		return rank;
	}

	byte getSuit()
	{
		return suit;
	}

	void setRank(byte rank)
	{
		this.rank = rank;
	}

	void setSuit(byte suit)
	{
		this.suit = suit;
	}

	// rank letter and suit digit, e.g. "A3"; "**" for the wildcard, "-" for a part that is not set
	public String toString()
	{
		char r = rank >= 0 && rank < RANKS.length() ? RANKS.charAt(rank) : '-';
		return new StringBuffer().append(r).append(suit == 4 ? "*" : suit >= 0 ? String.valueOf(suit) : "-").toString();
	}
}
