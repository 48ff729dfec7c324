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

// The store (screen 43) with a shop profile that offers one cash pack over the HTTP channel.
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
		StandInServer.putShopItem("1", "id", "pack", "currency", "cash", "slot", "2", "name", "Pack", "channel", "http_2d");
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
	public void aCashPackBoughtUnpaidEndsInTheFailedPurchaseNotice() throws Exception
	{
		tapItem(76, 8);
		idle(1000);
		assertEquals(43, BoardScreen.currentScreen);
		// the pack of the profile is listed
		assertEquals(1, get("cashCount"));
		// a first tap marks the pack, a second buys it; the billing answers unpaid
		tapCell(47, 1, 0);
		tapCell(47, 1, 0);
		idle(1000);
		// the failed-purchase notice (popup 22, layer 52) for a pack of the HTTP channel
		assertEquals(28, BoardScreen.currentScreen);
		assertEquals(GLLib.getString(2641), GameBase.getText(52, 3));
		assertEquals(5000, chips());
	}
}
