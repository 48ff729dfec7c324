/*
 * Tests asset lookup and record stores after a TestActivity has been created. The stores are read
 * and written through StoreManager's files.
 */
package app.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.lcdui.TestActivity;
import com.solsatra.android.runtime.AssetStreams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platform.device.storage.StoreException;
import platform.device.storage.StoreManager;

@RunWith(RobolectricTestRunner.class)
public class PlatformFilesTest
{
	@Before
	public void createActivity()
	{
		// Before each test, the activity is built only through create.
		Robolectric.buildActivity(TestActivity.class).create();
	}

	@Test
	public void assetOpensByItsPathAndMissingOneIsNull()
	{
		assertNotNull(AssetStreams.getResourceAsStream("/3"));
		assertNull(AssetStreams.getResourceAsStream("/9"));
	}

	@Test
	public void recordStoreKeepsWhatWasWritten() throws Exception
	{
		// The stored record drops the leading 9. Adding it writes the file, so the second open
		// with create false reads the record back.
		StoreManager.openStore("com", true).addRecord(new byte[] { 9, 1, 2, 3 }, 1, 3);
		StoreManager again = StoreManager.openStore("com", false);
		assertEquals(1, again.getNumRecords());
		assertArrayEquals(new byte[] { 1, 2, 3 }, again.getRecord(1));
	}

	@Test(expected = StoreException.class)
	public void deletedStoreDoesNotOpen() throws Exception
	{
		StoreManager.openStore("usr", true);
		// Deleting removes the file, so the next open with create false throws the StoreException
		// the test expects.
		StoreManager.deleteStore("usr");
		StoreManager.openStore("usr", false);
	}
}
