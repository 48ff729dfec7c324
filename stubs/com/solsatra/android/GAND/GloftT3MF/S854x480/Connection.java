/*
 * Stands in for the game's online-services client: accounts, rooms, leaderboards and server time,
 * over HTTP through HttpFetcher, against the server named by the system property t3mf.server
 * ("host:port").
 * Every request is a GET: HttpFetcher's POST needs setDoOutput(true), which it only sets on old
 * firmware.
 * Requests queue and run one at a time; update(), called once a frame, finishes the running one
 * and starts the next. A finished request shows its code for one frame through pollEvent() and
 * getState(); a failed one shows in hasError(), getException(), getResponseCode() and
 * getLastRequest() until the next request starts or reset().
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

final class Connection
{
	// request codes, as the callers test them
	private static final int USER = 6, SEARCH = 13, LOBBY = 14, JOIN = 15, UPDATE_ROOM = 16, CREATE_ROOM = 17,
			ENTER = 18, JOINED = 19, ROOM = 20, ROOM_GONE = 21, REQUEST_JOIN = 22, LEAVE = 23, ROOM_DATA = 24,
			PRUNE = 25, SESSION = 27, SCORES = 28, POST_SCORE = 29, LOGIN = 30, TIME = 31;

	private static final class Request
	{
		final int code;
		final String path;
		final String params;
		final String room;

		Request(int code, String path, String params, String room)
		{
			this.code = code;
			this.path = path;
			this.params = params;
			this.room = room;
		}
	}

	// set by configure(), which the game skips when EnableOnline is "0"
	private static boolean online;
	private static String userName;
	private static String password;
	private static String loginType;
	private static String userId;
	private static String token;
	private static boolean connected;
	private static boolean started;
	private static boolean federationReady;
	private static String channel;
	private static String lobby;
	private static Connection2 session;
	private static boolean sessionAnnounced;
	private static final Vector queue = new Vector();
	private static Request running;
	private static HttpFetcher fetcher;
	private static int event;
	private static boolean error;
	private static int failedRequest = -1;
	private static Throwable exception;
	private static int responseCode;
	private static String response;
	private static String timeString;

	// The stand-in server asks for no client identity and logs nothing, so these keep nothing.
	static void setProjectId(String s)
	{
	}

	static void setGameId(String s)
	{
	}

	static void setVersion(String s)
	{
	}

	static void setPlatform(String s)
	{
	}

	static void setVerbose(boolean b)
	{
	}

	/** Turns online services on; the EnableOnline value itself (often absent) carries nothing more. */
	static void configure(String enableOnline)
	{
		online = true;
	}

	static void setUserName(String s)
	{
		userName = s;
		forgetLogin();
	}

	static void setPassword(String s)
	{
		password = s;
		forgetLogin();
	}

	static void setLoginType(String s)
	{
		loginType = s;
		forgetLogin();
	}

	private static void forgetLogin()
	{
		userId = null;
		token = null;
		connected = false;
	}

	/** The account id the server gave at the last login, else the user name set. */
	static String getUserId()
	{
		return userId != null ? userId : userName;
	}

	static String getCredentialType()
	{
		return loginType;
	}

	static String getCredential()
	{
		return getCredentialType() + ":" + getUserId();
	}

	static String getAccountToken()
	{
		return token != null ? token : password;
	}

	static boolean isStarted()
	{
		return started;
	}

	static void start()
	{
		reset();
		started = true;
	}

	static boolean isFederationReady()
	{
		return federationReady;
	}

	static void initFederation()
	{
		federationReady = true;
	}

	static void clearRequests()
	{
		queue.removeAllElements();
	}

	/** Forgets every request, result and error; a request already sent still reaches the server. */
	static void reset()
	{
		queue.removeAllElements();
		running = null;
		fetcher = null;
		event = 0;
		error = false;
		failedRequest = -1;
		exception = null;
		responseCode = 0;
		response = null;
	}

	/** Ends the room session. */
	static void close()
	{
		if (session != null)
			session.disconnect();
		session = null;
	}

	/** Sends the next queued request now instead of at the next update(). */
	static void flush()
	{
		if (running == null)
			startNext();
	}

	static void saveState()
	{
		flush();
	}

	static void update()
	{
		event = 0;
		if (running != null)
		{
			if (!fetcher.failed && fetcher.responseText == null)
				return;
			finish();
			return;
		}
		if (session != null && session.ready && !sessionAnnounced)
		{
			sessionAnnounced = true;
			event = SESSION;
			return;
		}
		startNext();
	}

	static int pollEvent()
	{
		return event;
	}

	static int getState()
	{
		return event;
	}

	static boolean hasPending()
	{
		return running != null || !queue.isEmpty();
	}

	static boolean hasError()
	{
		return error;
	}

	static boolean isIdle()
	{
		return !hasPending() && !error;
	}

	static int getLastRequest()
	{
		if (running != null)
			return running.code;
		if (!queue.isEmpty())
			return ((Request) queue.elementAt(0)).code;
		return error ? failedRequest : -1;
	}

	static Throwable getException()
	{
		return exception;
	}

	static int getResponseCode()
	{
		return responseCode;
	}

	static String getResponse()
	{
		return response;
	}

	/** Server time in ms as decimal text; the own clock until the server told its time. */
	static String getTimeString()
	{
		return timeString != null ? timeString : String.valueOf(System.currentTimeMillis());
	}

	static void search(String query)
	{
		queue(SEARCH, "/rooms/search", "q=" + enc(query), null);
	}

	static void createRoom(String name, int maxPlayers, String[] kv, Object unused)
	{
		queue(CREATE_ROOM, "/rooms/create", "room=" + enc(name) + "&max=" + maxPlayers + pairs(kv), name);
	}

	static void setRoomData(String room, String user, String[] kv)
	{
		queue(ROOM_DATA, "/rooms/data", "room=" + enc(room) + "&user=" + enc(user) + pairs(kv), room);
	}

	static void updateRoom(String room, Object unused, String[] kv)
	{
		queue(UPDATE_ROOM, "/rooms/update", "room=" + enc(room) + pairs(kv), room);
	}

	/** Enters a room one created (event 18, response = room id). */
	static void enterRoom(String room)
	{
		queue(ENTER, "/rooms/enter", "room=" + enc(room), room);
	}

	/** Takes a seat in another's room (event 19, response = room id). */
	static void joinRoom(String room)
	{
		queue(JOIN, "/rooms/enter", "room=" + enc(room), room);
	}

	/** Asks whether a room still has a seat (event 22). */
	static void requestJoin(String room, Object unused)
	{
		queue(REQUEST_JOIN, "/rooms/check", "room=" + enc(room), room);
	}

	static void leaveRoom(String room, String user)
	{
		queue(LEAVE, "/rooms/leave", "room=" + enc(room) + "&user=" + enc(user), room);
	}

	/** Room data as {"room":{...}} (state 20), or state 21 when the room is gone. */
	static void requestRoom(String room)
	{
		queue(ROOM, "/rooms/get", "room=" + enc(room), room);
	}

	/** Gives back the seats of members whose session has gone, so the room is found again. */
	static void showMessage(String room)
	{
		queue(PRUNE, "/rooms/prune", "room=" + enc(room), room);
	}

	/** Drops the event and response of this frame. */
	static void clearMessages()
	{
		event = 0;
		response = null;
	}

	static void setChannel(String s)
	{
		channel = s;
	}

	static void setLobby(String address)
	{
		lobby = address;
	}

	static String buildAddress(String host, int port)
	{
		return host + ":" + port;
	}

	/** Asks the server for the lobby of the channel (event 14); its relay becomes the lobby address. */
	static void refresh()
	{
		queue(LOBBY, "/lobby", "channel=" + enc(channel), null);
	}

	/** A session to the current lobby address for a room; it connects on join(). */
	static Connection2 openSession(String roomId)
	{
		return new Connection2(lobby, roomId);
	}

	static void setSession(Connection2 c)
	{
		session = c;
	}

	/** Watches the session: event 27 once it is in its room. */
	static void attach(Connection2 c)
	{
		session = c;
		sessionAnnounced = false;
	}

	/** Connects the session into its room as the own credential (the room was named at openSession). */
	static void join(Connection2 c, String room)
	{
		c.open(getCredential());
	}

	/** Asks for a user (only "me": logs in, creating the account on first use); state 6, response = its JSON. */
	static void requestUser(String who)
	{
		queue(USER, "/users/" + who, "", null);
	}

	/** Logs in and then fetches the server time (state 31). */
	static void requestUserList()
	{
		queue(LOGIN, "/users/me", "", null);
		queue(TIME, "/time", "", null);
	}

	static boolean isConnected()
	{
		return connected;
	}

	static void connect()
	{
		requestUserList();
	}

	/** Logs in again with the current credentials, then fetches the server time (state 31). */
	static void resetSession()
	{
		forgetLogin();
		requestUserList();
	}

	static void cancelRequest()
	{
		queue.removeAllElements();
		running = null;
		fetcher = null;
	}

	/** Reads a leaderboard page (state 28); around = the page that holds the own entry. */
	static void submitScore(String board, String offset, String count, boolean around, Object unused)
	{
		queue(SCORES, "/scores", "board=" + enc(board) + "&offset=" + enc(offset) + "&count=" + enc(count) + "&around=" + around, null);
	}

	/** Posts the own score (state 29; HTTP 409 when the "higher" rule keeps the old one). */
	static void requestScores(String board, String order, String who, String score, String policy, String name,
			Object unused1, Object unused2, String period, String[] extra)
	{
		queue(POST_SCORE, "/scores", "board=" + enc(board) + "&order=" + enc(order) + "&who=" + enc(who) + "&score=" + enc(score)
				+ "&policy=" + enc(policy) + "&name=" + enc(name) + (period != null ? "&period=" + enc(period) : "") + pairs(extra), null);
	}

	private static void queue(int code, String path, String params, String room)
	{
		queue.addElement(new Request(code, path, params, room));
	}

	private static void startNext()
	{
		if (queue.isEmpty())
			return;
		Request r = (Request) queue.elementAt(0);
		queue.removeElementAt(0);
		error = false;
		exception = null;
		responseCode = 0;
		String server = System.getProperty("t3mf.server");
		if (!online)
		{
			fail(r, new IOException("Network not available"));
			return;
		}
		if (server == null)
		{
			fail(r, new UnknownHostException("t3mf.server is not set"));
			return;
		}
		String url = "http://" + server + r.path;
		String params = r.params + "&u=" + enc(userName) + "&p=" + enc(password) + "&t=" + enc(loginType);
		fetcher = new HttpFetcher(false);
		running = r;
		fetcher.get(url + "?", params);
	}

	private static void finish()
	{
		Request r = running;
		HttpFetcher f = fetcher;
		running = null;
		fetcher = null;
		responseCode = f.responseCode;
		if (!f.failed)
		{
			succeed(r, f.responseText);
			return;
		}
		if (r.code == ROOM && f.responseCode == 404)
		{
			event = ROOM_GONE;
			return;
		}
		Throwable t = f.error;
		if (t == null && r.room != null && f.responseCode == 404)
			t = new IOException("room with id " + r.room + " does not exist");
		if (t == null && (r.code == JOIN || r.code == ENTER || r.code == REQUEST_JOIN) && f.responseCode == 409)
			t = new IOException("room " + r.room + " is full");
		fail(r, t);
	}

	private static void fail(Request r, Throwable t)
	{
		error = true;
		exception = t;
		failedRequest = r.code;
		response = "Failed";
		// Leaderboard screens read their code and then hasError(); the others only see the error.
		event = r.code == SCORES || r.code == POST_SCORE ? r.code : 0;
	}

	private static void succeed(Request r, String text)
	{
		response = text;
		event = r.code;
		try
		{
			switch (r.code)
			{
				case USER:
				case LOGIN:
					JSONObject user = new JSONObject(text);
					userId = user.getString("id");
					token = user.getString("token");
					connected = true;
					if (r.code == LOGIN)
						event = 0;
					break;
				case TIME:
					timeString = text.trim();
					break;
				case CREATE_ROOM:
					response = new JSONObject(text).getString("id");
					break;
				case ENTER:
				case JOIN:
					JSONObject room = new JSONObject(text);
					response = room.getString("id");
					lobby = buildAddress(room.getString("lobby_host"), room.getInt("lobby_port"));
					if (r.code == JOIN)
						event = JOINED;
					break;
				case LOBBY:
					JSONObject hall = new JSONObject(text);
					if (lobby == null)
						lobby = buildAddress(hall.getString("lobby_host"), hall.getInt("lobby_port"));
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			fail(r, e);
		}
	}

	/** Key/value pairs as k0/v0, k1/v1 ... form fields; pairs with a null key or value are left out. */
	private static String pairs(String[] kv)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0, n = 0; kv != null && i + 1 < kv.length; i += 2)
		{
			if (kv[i] == null || kv[i + 1] == null)
				continue;
			sb.append("&k").append(n).append("=").append(enc(kv[i])).append("&v").append(n).append("=").append(enc(kv[i + 1]));
			n++;
		}
		return sb.toString();
	}

	private static String enc(String s)
	{
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
