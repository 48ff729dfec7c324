package com.solsatra.android.GAND.GloftT3MF.S854x480;

/**
 * Names of the hand classes that evaluateHand returns and the nut-card table is indexed by, for
 * the log.
 */
final class HandNames
{
	static final String[] names = {"Nothing", "High card", "One pair", "Two pair", "Three of a kind", "Straight",
			"Flush", "Full house", "Four of a kind", "Straight flush", "Royal flush"};
}
