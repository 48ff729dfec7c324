package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertEquals;

import com.solsatra.android.standin.StandInServer;
import com.solsatra.android2d.iap.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The store (screen 43) with the stand-in's shop profile (stubs/.../standin/shop.txt): two cash packs,
// slot 2 over HTTP and slot 3 by SMS, whose channel the store follows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest
{
	@Before
	public void reachTheMainMenu() throws Exception
	{
		StandInServer.start(0);
		System.setProperty(StandInServer.SETTING, StandInServer.address());
		BillingService.setPaidForTest(false);
		System.setProperty("microedition.locale", "en-US");
		reset();
		toTheMainMenu();
	}

	@After
	public void close() throws Exception
	{
		controller.pause().stop().destroy();
		StandInServer.stop();
		System.clearProperty(StandInServer.SETTING);
		System.clearProperty("microedition.locale");
		reset();
	}

	@Test
	public void aPackBoughtUnpaidEndsInTheFailedNoticeAndAWrongCodeIsRefused() throws Exception
	{
		tapItem(76, 8);
		idle(1000);
		assertEquals(43, BoardScreen.currentScreen);
		// both packs of the profile are listed
		assertEquals(2, get("cashCount"));
		// a first tap marks a pack, a second buys it; the billing answers unpaid
		tapCell(47, 0, 0);
		tapCell(47, 0, 0);
		idle(1000);
		// the failed-purchase notice (popup 22, layer 52)
		assertEquals(28, BoardScreen.currentScreen);
		assertEquals(52, get("currentScreenId"));
		// OK: back in the store, whose top bar keeps the chips through the language reload, and
		// whose items and back answer
		tapItem(52, 2);
		idle(1500);
		assertEquals("$5,000", GameBase.getText(76, 10));
		tapItem(47, 2);
		idle(1000);
		assertEquals(48, get("currentTab"));
		tapItem(46, 3);
		idle(1000);
		assertEquals(47, get("currentTab"));
		// the store follows the SMS channel: the purchase waits for a code (flag 530), which item 5
		// now offers (screen 45); three digits are refused (2567), the message alone on screen
		tapItem(46, 5);
		idle(1000);
		assertEquals(45, BoardScreen.currentScreen);
		for (int i = 0; i < 3; i++)
			tapItem(54, 16);
		tapItem(54, 28);
		idle(1000);
		assertEquals(GLLib.getString(2567), GameBase.getText(26, 1));
		assertEquals(0, invoke("getRecordLow", 54));
		tapItem(26, 0);
		idle(1000);
		// two more make five, checked and refused (popup 5, layer 58): nothing credited
		tapItem(54, 16);
		tapItem(54, 16);
		tapItem(54, 28);
		idle(1000);
		assertEquals(58, get("currentScreenId"));
		assertEquals(5000, chips());
		tapItem(58, 4);
		idle(1000);
		tapItem(54, 43);
		idle(1000);
		assertEquals(43, BoardScreen.currentScreen);
	}

	@Test
	public void aPremiumItemBoughtUnpaidStaysLocked() throws Exception
	{
		tapItem(76, 8);
		idle(1000);
		tapItem(47, 2);
		idle(1000);
		assertEquals(48, get("currentTab"));
		tapCell(48, 0, 0);
		tapCell(48, 0, 0);
		idle(1000);
		assertEquals(52, get("currentScreenId"));
		tapItem(52, 2);
		idle(1500);
		byte[] save = (byte[]) get("saveData");
		assertEquals(0, save[588] & 1);
		assertEquals(0, save[590]);
		assertEquals(5000, chips());
		// back to tab 47: the store's tab is static and would outlive the test
		tapItem(46, 3);
		idle(1000);
		assertEquals(47, get("currentTab"));
	}

	@Test
	public void theShopsShortfallPromptOffersTheStore() throws Exception
	{
		tapItem(76, 7);
		idle(1000);
		tapItem(42, 3);
		idle(500);
		// item 2 of tab 3 costs 6000, more than the 5000 chips: popup 14
		tapCell(42, 15, 2);
		tapCell(42, 15, 2);
		idle(1000);
		assertEquals(GLLib.getString(2524), GameBase.getText(50, 3));
		tapItem(50, 1);
		idle(1000);
		assertEquals(43, BoardScreen.currentScreen);
	}
}
