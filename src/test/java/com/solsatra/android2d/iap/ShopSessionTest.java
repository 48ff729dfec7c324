package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solsatra.android.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopSessionTest
{
	@Before
	public void startServer() throws Exception
	{
		StandInServer.start(0);
		System.setProperty(StandInServer.SETTING, StandInServer.address());
		BillingService.setPaidForTest(false);
	}

	@After
	public void stopServer()
	{
		StandInServer.stop();
		System.clearProperty(StandInServer.SETTING);
	}

	private static int runSession() throws InterruptedException
	{
		new IAPLib().start("en");
		// Polls every 10 ms for up to 500 tries, about five seconds, and returns whatever result
		// stands then.
		for (int i = 0; i < 500 && IAPLib.getResult() == IAPConstants.STATE_PENDING; i++)
			Thread.sleep(10);
		return IAPLib.getResult();
	}

	@Test
	public void feedWithCashItemEnablesTheShop() throws Exception
	{
		// The session ends timed out, yet the feed's cash pack is already readable at slot 2,
		// while slot 4 holds nothing.
		assertEquals(IAPConstants.STATE_TIMED_OUT, runSession());
		assertEquals("Pack1", IAPLib.getItem(2, "Cash"));
		assertNull(IAPLib.getItem(4, "Cash"));
	}

	@Test
	public void noFeedLeavesTheShopUnavailable() throws Exception
	{
		// With the address cleared, no feed can be read, so the session reports the shop
		// unavailable with a parse error.
		System.clearProperty(StandInServer.SETTING);
		assertEquals(IAPConstants.STATE_UNAVAILABLE, runSession());
		assertEquals(IAPConstants.ERROR_PARSE, IAPLib.getError());
	}
}
