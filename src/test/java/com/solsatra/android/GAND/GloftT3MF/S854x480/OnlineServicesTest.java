package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest
{
	@Before
	public void startServer() throws Exception
	{
		StandInServer.start(0);
		System.setProperty(StandInServer.SETTING, StandInServer.address());
		Connection.configure("1");
		Connection.reset();
	}

	@After
	public void stopServer()
	{
		Connection.close();
		StandInServer.stop();
		System.clearProperty(StandInServer.SETTING);
	}

	// Runs frames until the code shows or a request fails; returns the last code seen.
	private static int await(int code) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			Connection.update();
			if (Connection.getState() == code || Connection.hasError())
				return Connection.getState();
			Thread.sleep(10);
		}
		return -1;
	}

	private static void logIn(String name, String password)
	{
		Connection.setUserName(name);
		Connection.setPassword(password);
		Connection.setLoginType("gllive");
	}

	// A guest is known by its device id, as applyServerConfig sets it.
	private static void guest(String deviceId)
	{
		Connection.setUserName(deviceId);
		Connection.setPassword("token-" + deviceId);
		Connection.setLoginType("android");
	}

	@Test
	public void loginBringsBackTheMeUser() throws Exception
	{
		logIn("alice", "secret");
		Connection.requestUser("me");
		assertEquals(6, await(6));
		JsonNode me = new JsonNode(Connection.getResponse());
		assertEquals("alice", me.getString("name"));
		assertEquals(17, Connection.getUserId().length());
		assertEquals("gllive:" + Connection.getUserId(), me.getString("credential"));
	}

	@Test
	public void postedScoreAppearsOnTheLeaderboardPage() throws Exception
	{
		logIn("bob", "pw");
		Connection.connect();
		assertEquals(31, await(31));
		Connection.requestScores("DAILY_1", "desc", "me", "1500", "higher", "Bob", null, null, "86400",
				new String[] { "avatar_id", "3", "country", "FR" });
		assertEquals(29, await(29));
		assertFalse(Connection.hasError());
		Connection.submitScore("DAILY_1", "0", "10", true, null);
		assertEquals(28, await(28));
		JsonNode page = new JsonNode(Connection.getResponse());
		JsonNode entry = page.getArray("data")[0];
		assertEquals(1, page.getInt("total_entries"));
		assertEquals(1, entry.getInt("rank"));
		assertEquals(1500, entry.getInt("score"));
		assertEquals("Bob", entry.getString("display_name"));
		assertEquals(Connection.getCredential(), entry.getString("credential"));
	}

	private static void createAndEnter(String room, int seats) throws InterruptedException
	{
		Connection.createRoom(room, seats, new String[] { "_game_type", "1", "_level", "3", "_tournament_started", "false", null, null }, null);
		assertEquals(17, await(17));
		Connection.enterRoom(Connection.getResponse());
		assertEquals(18, await(18));
	}

	@Test
	public void roomCreatedByOneClientIsFoundAndJoined() throws Exception
	{
		guest("carol");
		createAndEnter("abcdef", 2);
		guest("dave");
		Connection.search("_game_type=1&_level=1-8&_tournament_started=false&full=false&game_started=true");
		assertEquals(13, await(13));
		JsonNode room = new JsonNode(Connection.getResponse()).getArray("json")[0];
		assertEquals("abcdef", room.getString("id"));
		Connection.joinRoom(room.getString("id"));
		assertEquals(19, await(19));
		assertEquals("abcdef", Connection.getResponse());
	}

	@Test
	public void stoppedServerEndsInTheNoNetworkPath() throws Exception
	{
		StandInServer.stop();
		logIn("alice", "secret");
		Connection.requestUser("me");
		await(6);
		assertTrue(Connection.hasError());
		assertFalse(Connection.isIdle());
		assertEquals(6, Connection.getLastRequest());
		assertEquals("java.net.ConnectException", Connection.getException().getClass().getName());
	}
}
