package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.runtime.AssetStreams;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

// Issue 10: the packs /0-/7 as the game's start and loading screen read them.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackTest
{
	// {layer, highest item} the code addresses: the literal (layer, item) arguments of GameBase's
	// item calls, setupView, setRangeVisible and setCellHighlight in the game package, and the
	// loop bounds of computed items (24: 3+i<4, 38: 27+i over a 4-column /6 row, 54: 10+i<5,
	// 72: 10+k<4). Layers not listed are only drawn or walked.
	private static final int[] ADDRESSED = {0, 1, 1, 11, 2, 0, 3, 3, 4, 21, 5, 9, 7, 7, 8, 26, 9, 48,
			10, 1, 11, 7, 12, 7, 13, 3, 14, 9, 15, 14, 16, 11, 17, 41, 18, 9, 22, 3, 24, 6, 25, 33, 26, 1,
			27, 14, 28, 15, 29, 13, 30, 11, 34, 3, 35, 10, 36, 5, 37, 21, 38, 29, 39, 33, 41, 20, 42, 15,
			43, 6, 44, 6, 45, 5, 46, 7, 48, 2, 49, 5, 51, 12, 52, 4, 54, 22, 55, 1, 56, 79, 58, 9, 59, 65,
			60, 22, 61, 12, 62, 0, 64, 9, 65, 0, 67, 1, 68, 9, 69, 8, 70, 7, 71, 193, 72, 13, 73, 5,
			74, 26, 75, 6, 76, 17, 77, 8, 78, 17, 79, 0, 80, 71, 81, 3, 82, 18, 83, 0, 84, 12, 86, 13,
			87, 1, 88, 11, 89, 3, 90, 40, 91, 11, 92, 1};

	@Before
	public void forgetEarlierRuns() throws Exception
	{
		reset();
	}

	@After
	public void close() throws Exception
	{
		controller.pause().stop().destroy();
		forgetEarlierRuns();
	}

	@Test
	public void everyPackLoadsThroughTheLoadingScreenWithNoEntryMissing() throws Exception
	{
		start();
		int[][] entries = (int[][]) get("cellFlags");
		for (int p = 0; p < 8; p++)
		{
			byte[] head = new byte[4];
			try (InputStream in = AssetStreams.getResourceAsStream("/" + p))
			{
				assertNotNull("pack /" + p, in);
				assertEquals(4, in.read(head));
			}
			// the game sizes its entry marks by the entries it knows of each pack
			assertEquals("entries of /" + p, entries[p].length, GLLib.readIntAt(head, 0));
			GLLib.openPack("/" + p);
			// every entry holds data, but /1's two, which nothing reads
			for (int i = 0; i < entries[p].length; i++)
				assertTrue("pack /" + p + " entry " + i, p == 1 || GLLib.readPackBytes(i).length > 0);
		}
	}

	@Test
	public void everyLayerHasTheItemsTheCodeAddresses() throws Exception
	{
		start();
		for (int k = 0; k < ADDRESSED.length; k += 2)
			assertTrue("layer " + ADDRESSED[k] + " item " + ADDRESSED[k + 1],
					GameBase.getItemCount(ADDRESSED[k]) > ADDRESSED[k + 1]);
	}

	// Builds the activity as Launch does and advances the main looper in 40 ms frames until the
	// loading screen has passed its last pack; nothing on the way may end in the frame's catch-all.
	private void start() throws Exception
	{
		controller = Robolectric.buildActivity(GloftT3MF.class).setup();
		for (int t = 0; t < 20000 && (int) get("packIndex") != 8; t += 40)
			idle(40);
		assertEquals("loading finished", 8, get("packIndex"));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GLLib"))
			assertTrue(item.msg, !item.msg.startsWith("Global exception"));
	}
}
