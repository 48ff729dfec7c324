/*
 * Tests GLLib's reads of pack entries, text chunk loading and unloading, records saved and read
 * with a key, and the session state when no network is available. These run against the assets
 * bundled with the app. Before each test, ContextHolder is set to the Robolectric application so
 * that file and service lookups have a context.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solsatra.android.util.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Packs, text, records and the shop session, over the packs in src/main/assets.
@RunWith(RobolectricTestRunner.class)
public class GLLibDataTest
{
	@Before
	public void useTheApp()
	{
		// Record files are placed through ContextHolder's context, so it is set before each test.
		ContextHolder.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void packEntriesComeBackAsTheObjectsTheirCallersCastTo()
	{
		// Entries are read by index only between openPack and closePack. Each read is cast to the
		// type its caller expects.
		GLLib.openPack("/6");
		int[][] layout = (int[][]) GLLib.readPackObject(7);
		short[] frames = GLLib.readPackData(1);
		byte[][] rows = (byte[][]) GLLib.loadPackData(23);
		byte[] raw = GLLib.readPackBytes(22);
		GLLib.closePack();
		assertTrue(layout.length > 0 && frames.length > 0 && rows.length >= 13);
		// readIntAt reads an int at a byte offset. The test checks that the int at offset 4 is not
		// below the one at offset 0.
		assertTrue(GLLib.readIntAt(raw, 4) >= GLLib.readIntAt(raw, 0));
	}

	@Test
	public void loadedChunkAnswersItsIdsAndFormatFillsTheMark()
	{
		GLLib.beginTextLoad();
		// Between beginTextLoad and unloadText, chunk 8 of "/5" answers getString for its ids.
		// After unloadText, the same id returns null.
		GLLib.loadTextChunk("/5", 8);
		assertTrue(GLLib.getString(2435).contains("2435"));
		// formatKeyText places the given argument into string 2435.
		assertTrue(BoardScreen.formatKeyText(2435, "77").contains("77"));
		GLLib.unloadText(8);
		assertNull(GLLib.getString(2435));
	}

	@Test
	public void keyedRecordIsReadBackOnlyWithItsKey()
	{
		byte[] data = { 1, 2, 3 };
		// The record is saved under its key. Reading it with the same key returns the bytes, and
		// reading it with a different key returns null.
		GLLib.saveRecord("usr", data, 0, 3, "usr".getBytes());
		assertArrayEquals(data, GLLib.readKeyedRecord("usr", "usr".getBytes()));
		assertNull(GLLib.readKeyedRecord("usr", "com".getBytes()));
	}

	@Test
	public void sessionWithoutNetworkEndsUnavailable() throws InterruptedException
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes hasNetwork return false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(GLLib.hasNetwork());
		GLLib.setLanguage("en");
		GLLib.startSession();
		// Polls every 10 ms, at most 500 times (about 5 seconds), while the session still returns
		// 9, then expects 11.
		for (int i = 0; i < 500 && GLLib.pollSession() == 9; i++)
			Thread.sleep(10);
		assertEquals(11, GLLib.pollSession());
	}
}
