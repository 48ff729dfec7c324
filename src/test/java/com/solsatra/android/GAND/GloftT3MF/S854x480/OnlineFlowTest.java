package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The online jobs from the main menu against the stand-in server: the login form (screen 47),
// matchmaking (37: search, create, join, its timeout), the buy-in (36) and the online table (35)
// with its chat and its log, a tournament's end, the leaderboards (48), score posting (52) and the
// no-network message.
// Other players are plain HTTP clients of the server; what only a dealing relay sends, the tests
// put in the session's inbox.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineFlowTest
{
	private static final String ALL_TIME = "HOLDEM_POKER_1500_COMMON";

	// A first run in English up to the main menu, as MenuTest does, with score sending on.
	@Before
	public void reachTheMainMenu() throws Exception
	{
		StandInServer.start(0);
		System.setProperty(StandInServer.SETTING, StandInServer.address());
		System.setProperty("HAS-SCORE-SENDING", "1");
		System.setProperty("microedition.locale", "en-US");
		reset();
		// the short sleeps let the HTTP and relay threads answer
		frameSleep = 5;
		toTheMainMenu();
	}

	@After
	public void close()
	{
		controller.pause().stop().destroy();
		Connection.close();
		StandInServer.stop();
		System.clearProperty(StandInServer.SETTING);
		System.clearProperty("HAS-SCORE-SENDING");
		System.clearProperty("microedition.locale");
	}

	@Test
	public void aFirstLoginAtTheLeaderboardGateStoresTheAccountAndPaysTheWelcome() throws Exception
	{
		tapItem(76, 2);
		idle(1000);
		tapItem(17, 8);
		idle(1000);
		assertEquals(47, BoardScreen.currentScreen);
		logIn("alice", "password");
		assertEquals(40, BoardScreen.currentScreen);
		// the server keeps the account under the id the game saved, with the name it shows
		JSONObject me = new JSONObject(http("/users/me?u=alice&p=password&t=gllive"));
		assertEquals(me.getString("id"), readString(552));
		assertEquals("alice", readString(104));
		assertEquals(1, save()[0]);
	}

	@Test
	public void theLeaderboardShowsTheFirstPageTheServerHolds() throws Exception
	{
		for (int i = 1; i <= 12; i++)
			postScore("p" + i, ALL_TIME, i * 1000);
		signInAndOpenTheLeaderboards();
		assertEquals(12, get("scrollTop"));
		assertEquals(1, get("pageFirstRank"));
		assertArrayEquals(new String[] {"p12", "p11", "p10", "p9", "p8", "p7", "p6", "p5", "p4", "p3"}, shownNames());
	}

	@Test
	public void theLeaderboardPagesForwardToItsLastRowsAndBack() throws Exception
	{
		for (int i = 1; i <= 12; i++)
			postScore("p" + i, ALL_TIME, i * 1000);
		signInAndOpenTheLeaderboards();
		tapItem(74, 20);
		idle(2000);
		assertArrayEquals(new String[] {"p2", "p1"}, shownNames());
		assertTrue(GameBase.isItemVisible(74, 19));
		tapItem(74, 19);
		idle(2000);
		assertEquals("p12", shownNames()[0]);
	}

	@Test
	public void theWeeklyBoardIsNamedFromTheServerTime() throws Exception
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(Long.parseLong(http("/time"))));
		postScore("bob", "HOLDEM_POKER_1500_WEEKLY_" + calendar.get(Calendar.DAY_OF_MONTH) / 7, 700);
		signInAndOpenTheLeaderboards();
		tapItem(74, 6);
		idle(2000);
		assertArrayEquals(new String[] {"bob"}, shownNames());
	}

	@Test
	public void theScoreLeftByAnOnlineTableIsPostedToTheThreeBoards() throws Exception
	{
		tapItem(1, 2);
		idle(600);
		tapItem(3, 0);
		idle(1000);
		// What an online cash table leaves (no game server here to play one): hard mode, a
		// table in progress and a score at 543; the next loading screen posts it.
		set("difficulty", 1);
		set("gameType", 0);
		set("bonusEnabled", true);
		invoke("writeIntAt", 543, 5000);
		tapItem(25, 3);
		idle(6000);
		String[] boards = (String[]) get("leaderboardIds");
		for (String board : boards)
		{
			JSONObject top = new JSONObject(http("/scores?board=" + board + "&offset=0&count=10&around=false"))
					.getJSONArray("data").getJSONObject(0);
			assertEquals((int) (Integer) invoke("readInt", 543), top.getInt("score"));
			assertEquals("android:" + readString(552), top.getString("credential"));
		}
	}

	@Test
	public void theQuickOnlineGameCreatesARoomAndSitsAtItsTable() throws Exception
	{
		tapItem(1, 0);
		idle(3000);
		assertEquals(35, BoardScreen.currentScreen);
		// seated with a third of the chips, at the highest stakes whose maximum buy-in 4/3 of
		// them reach (25/50, buy-ins 500 to 5000)
		assertEquals(2, BoardScreen.localPlayer.phase);
		assertEquals(5000 / 3, BoardScreen.localPlayer.stack);
		assertEquals(500, get("minBuyIn"));
		JSONArray rooms = new JSONArray(http("/rooms/search?q="));
		assertEquals(1, rooms.length());
		JSONObject room = rooms.getJSONObject(0);
		assertEquals(get("roomName"), room.getString("id"));
		// the quick game looks for a nine-seat cash table
		assertEquals("2", room.getString("_game_type"));
		assertEquals(9, room.getInt("max_players"));
		assertEquals("android:" + readString(552), room.getJSONArray("members").getJSONObject(0).getString("credential"));
		// the pause menu's Menu (popup 17, yes) leaves the room on the way to the main menu
		String member = "/rooms/search?q=member=android:" + readString(552);
		assertEquals(1, new JSONArray(http(member)).length());
		tapItem(76, 9);
		idle(600);
		assertEquals(27, BoardScreen.currentScreen);
		tapItem(36, 8);
		idle(600);
		tapItem(50, 1);
		waitFor(5);
		assertEquals(5, BoardScreen.currentScreen);
		assertEquals(0, new JSONArray(http(member)).length());
	}

	@Test
	public void aCashGameJoinsTheRoomAnotherPlayerOpenedAndSitsWithItsBuyIn() throws Exception
	{
		tapItem(1, 1);
		idle(600);
		tapItem(2, 2);
		idle(1000);
		assertEquals(30, BoardScreen.currentScreen);
		String bob = "&u=bob&p=pw&t=android";
		http("/rooms/create?room=bobsrm&max=6&k0=_game_type&v0=2&k1=_level&v1=1&k2=_tournament_started&v2=false"
				+ "&k3=_minBuyIn&v3=" + get("minBuyIn") + "&k4=_maxPlayers&v4=" + get("sitCount") + bob);
		http("/rooms/enter?room=bobsrm" + bob);
		tapItem(37, 7);
		idle(3000);
		assertEquals(10, get("connectStep"));
		assertEquals("bobsrm", get("roomName"));
		JSONArray members = new JSONArray(http("/rooms/search?q=")).getJSONObject(0).getJSONArray("members");
		assertEquals(2, members.length());
		assertEquals("android:" + readString(552), members.getJSONObject(1).getString("credential"));
		// the buy-in's OK at its starting amount, the minimum
		assertEquals(36, BoardScreen.currentScreen);
		tapItem(41, 8);
		idle(2000);
		assertEquals(35, BoardScreen.currentScreen);
		assertEquals(2, BoardScreen.localPlayer.phase);
		assertEquals(get("minBuyIn"), BoardScreen.localPlayer.stack);
		assertEquals(5000 - (Integer) get("minBuyIn"), chips());
	}

	@Test
	public void theStakesDragPicksALevelAndTheBuyInDragItsAmountUpToTheChips() throws Exception
	{
		tapItem(1, 1);
		idle(600);
		tapItem(2, 2);
		idle(1000);
		// 5000 chips reach levels 0..3 over the track's 376 pixels from x 212: a third is level 1
		drag(212, 337, 312);
		assertEquals(1, get("sliderAmount"));
		assertEquals(BoardScreen.formatValue(500) + "/" + BoardScreen.formatValue(5000), GameBase.getText(37, 21));
		tapItem(37, 7);
		idle(3000);
		assertEquals(36, BoardScreen.currentScreen);
		assertEquals(500, get("sliderMin"));
		assertEquals(5000, get("sliderMax"));
		drag(212, 590, 312);
		assertEquals(5000, get("sliderAmount"));
		tapItem(41, 8);
		idle(2000);
		assertEquals(5000, BoardScreen.localPlayer.stack);
		assertEquals(0, chips());
	}

	@Test
	public void aSitAndGoTakesItsFeeAndSeatsThePlayerWithTheStartingChips() throws Exception
	{
		tapItem(1, 1);
		idle(600);
		tapItem(2, 3);
		idle(1000);
		assertEquals(32, BoardScreen.currentScreen);
		tapItem(38, 3);
		idle(3000);
		assertEquals(35, BoardScreen.currentScreen);
		assertEquals(2, BoardScreen.localPlayer.phase);
		assertEquals(1500, BoardScreen.localPlayer.stack);
		assertEquals(5000 - (Integer) get("minBuyIn"), chips());
	}

	@Test
	public void aSignedInPlayerLogsInAgainOnTheWayToTheQuickGame() throws Exception
	{
		// The save of an earlier session: signed in, welcome paid, login not skipped.
		save()[0] = 1;
		save()[589] = 1;
		save()[532] = 0;
		tapItem(1, 0);
		idle(1000);
		assertEquals(47, BoardScreen.currentScreen);
		logIn("alice", "password");
		assertEquals(35, BoardScreen.currentScreen);
		String alice = new JSONObject(http("/users/me?u=alice&p=password&t=gllive")).getString("credential");
		assertEquals(alice, new JSONArray(http("/rooms/search?q=member=" + alice)).getJSONObject(0)
				.getJSONArray("members").getJSONObject(0).getString("credential"));
	}

	@Test
	public void aChatLineTypedAtTheTableShowsInTheChatPanel() throws Exception
	{
		toTheCashTable(8);
		tapItem(65, 0);
		idle(500);
		tapItem(64, 6);
		idle(500);
		type("hi");
		tapItem(56, 74);
		idle(1000);
		tapItem(65, 0);
		idle(500);
		assertTrue(GameBase.getText(64, 4), GameBase.getText(64, 4).endsWith("abc:\\0 hi"));
	}

	@Test
	public void aChatLineWithAnAccentedLetterReachesTheChatPanelWhole() throws Exception
	{
		toTheCashTable(8);
		tapItem(65, 0);
		idle(500);
		tapItem(64, 6);
		idle(500);
		// the game's keyboard has no accented keys: the line as a device's own keyboard gives it
		set("inputText", "ol\u00e9");
		tapItem(56, 74);
		idle(1000);
		tapItem(65, 0);
		idle(500);
		assertTrue(GameBase.getText(64, 4), GameBase.getText(64, 4).endsWith("abc:\\0 ol\u00e9"));
	}

	// A packet reads back an empty string and one under a two-byte length as they were written.
	@Test
	public void aPacketReadsBackItsEmptyAndShortLengthStrings()
	{
		PacketBuffer packet = new PacketBuffer();
		packet.writeString("", true);
		packet.writeString("bobsrm", false);
		packet.writeInt(1500);
		packet.writeLength();
		packet.position = 2;
		assertNull(packet.readString(true));
		assertEquals("bobsrm", packet.readString(false));
		assertEquals(1500, packet.getInt());
	}

	// A body the server gets whole, with its length in bytes.
	@Test
	public void aPostSendsItsWholeBodyWithAnAccentedLetter() throws Exception
	{
		byte[][] got = new byte[1][];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			got[0] = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try
		{
			HttpFetcher fetcher = new HttpFetcher(false);
			fetcher.post("http://127.0.0.1:" + server.getAddress().getPort() + "/", "name=Zo\u00e9");
			for (int t = 0; t < 5000 && fetcher.responseText == null && !fetcher.failed; t += 50)
				Thread.sleep(50);
			assertEquals(String.valueOf(fetcher.error), "ok", fetcher.responseText);
			assertEquals("name=Zo\u00e9", new String(got[0], "UTF-8"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void theTableLogShowsTheLineOfAMemberOutOfASeatAndItsButtonHidesIt() throws Exception
	{
		// the buy-in's Back: the player watches (phase 4); Buy opens the buy-in again, and its Back
		// tells the room once more, so the table shows the player out of a seat again
		toTheCashTable(9);
		assertEquals(4, BoardScreen.localPlayer.phase);
		tapItem(63, 0);
		idle(1000);
		tapItem(41, 9);
		idle(2000);
		assertEquals("\\3abc \\0" + GLLib.lookup(1045) + "\n", GameBase.getText(13, 2));
		// the log starts at its window's corner, on screen
		GameBase.selectItem(13, 1);
		int left = GameBase.drawX, top = GameBase.drawY;
		GameBase.selectItem(13, 2);
		assertEquals(left, GameBase.drawX);
		assertEquals(top, GameBase.drawY);
		assertTrue(GameBase.drawX + GameBase.itemW <= 854);
		tapItem(13, 0);
		idle(500);
		assertFalse(GameBase.isItemVisible(13, 2));
		tapItem(13, 0);
		idle(500);
		assertTrue(GameBase.isItemVisible(13, 2));
	}

	@Test
	public void theEndOfAnOnlineTournamentPaysItsPlace() throws Exception
	{
		tapItem(1, 1);
		idle(600);
		tapItem(2, 4);
		idle(1000);
		// the first tier's play: a 500 buy-in
		tapItem(39, 4);
		idle(3000);
		assertEquals(35, BoardScreen.currentScreen);
		assertEquals(4500, chips());
		// the relay's packet 10: the tournament ends for member 0, the player, alone at the table
		relay(10, 0);
		idle(1000);
		assertEquals(50, BoardScreen.currentScreen);
		assertEquals(GLLib.lookup(1091), GameBase.getText(84, 6));
		assertEquals(4500 + 2500, chips());
	}

	@Test
	public void withNoAnswerFromTheRelayTheTimeoutShowsItsMessageAndOkReturnsToTheMenu() throws Exception
	{
		// The rooms name a relay that lets the link in and then stays silent.
		Field relay = StandInServer.class.getDeclaredField("relay");
		relay.setAccessible(true);
		Object own = relay.get(null);
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
		{
			relay.set(null, silent);
			new Thread(() -> {
				try (Socket link = silent.accept())
				{
					DataInputStream in = new DataInputStream(link.getInputStream());
					in.readFully(new byte[in.readUnsignedShort()]);
					link.getOutputStream().write(new byte[] {0, 2, 'O', 'K'});
					while (in.read() >= 0);
				}
				catch (IOException e)
				{
					// the game dropped the link
				}
			}).start();
			tapItem(1, 0);
			idle(3000);
			assertEquals(10, get("connectStep"));
			idle(30000);
			assertEquals(39, BoardScreen.currentScreen);
			assertEquals(GLLib.lookup(2625), get("dialogText"));
			// matchmaking's page (layer 66, a full-screen backdrop) no longer covers the message
			assertEquals(0, invoke("getRecordLow", 66));
			tapItem(26, 0);
			idle(1000);
			assertEquals(5, BoardScreen.currentScreen);
		}
		finally
		{
			relay.set(null, own);
		}
	}

	@Test
	public void withTheServerStoppedTheQuickGameShowsTheNoNetworkMessage() throws Exception
	{
		StandInServer.stop();
		tapItem(1, 0);
		idle(2000);
		assertEquals(39, BoardScreen.currentScreen);
		assertEquals(GLLib.lookup(2627), get("dialogText"));
	}

	// A packet as if the relay had sent it (head: version 4, command, an int; then the fields).
	private static void relay(int command, int... fields) throws Exception
	{
		byte[] packet = new byte[8 + fields.length];
		packet[1] = 4;
		packet[3] = (byte) command;
		for (int i = 0; i < fields.length; i++)
			packet[8 + i] = (byte) fields[i];
		Field inbox = Connection2.class.getDeclaredField("inbox");
		inbox.setAccessible(true);
		((Vector<Object>) inbox.get(get("connection"))).addElement(packet);
	}

	// Online, cash, the first stakes' play; the buy-in's OK (8) at its starting amount, or Back (9).
	private static void toTheCashTable(int item)
	{
		tapItem(1, 1);
		idle(600);
		tapItem(2, 2);
		idle(1000);
		tapItem(37, 7);
		idle(3000);
		assertEquals(36, BoardScreen.currentScreen);
		tapItem(41, item);
		idle(2000);
	}

	// Login at the leaderboard gate; the welcome reward leads to the menu, and the profile's
	// leaderboard item then opens screen 48 directly.
	private void signInAndOpenTheLeaderboards() throws Exception
	{
		tapItem(76, 2);
		idle(1000);
		tapItem(17, 8);
		idle(1000);
		logIn("alice", "password");
		tapItem(77, 2);
		idle(1000);
		tapItem(76, 2);
		idle(1000);
		tapItem(17, 8);
		idle(3000);
		assertEquals(48, BoardScreen.currentScreen);
	}

	// Name and password on the login form (page 60) through the game's keyboard, then login.
	private void logIn(String name, String password)
	{
		tapItem(60, 7);
		idle(500);
		type(name);
		tapItem(56, 74);
		idle(500);
		tapItem(60, 6);
		idle(500);
		type(password);
		tapItem(56, 74);
		idle(500);
		tapItem(60, 11);
		idle(3000);
	}

	// Another player's score, posted straight to the server.
	private static void postScore(String player, String board, int score) throws Exception
	{
		http("/scores?board=" + board + "&order=desc&who=me&score=" + score + "&policy=higher&name=" + player
				+ "&u=" + player + "&p=pw&t=android");
	}

	// The names column (0, type 6) of the leaderboard list view.
	private static String[] shownNames() throws Exception
	{
		Field f = GameBase.class.getDeclaredField("viewArrays");
		f.setAccessible(true);
		Object[][] arrays = (Object[][]) f.get(null);
		for (int i = 0; i < GameBase.viewArrayCount; i++)
			if (((int[]) arrays[i][0])[0] == 0 && ((int[]) arrays[i][0])[1] == 6)
				return (String[]) arrays[i][1];
		return null;
	}

	private static String http(String pathAndQuery) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + StandInServer.address() + pathAndQuery).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static byte[] save() throws Exception
	{
		return (byte[]) get("saveData");
	}

	private static String readString(int offset) throws Exception
	{
		return (String) invoke("readString", offset);
	}
}
