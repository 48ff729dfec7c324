/*
 * Tests how JsonNode reads server replies: number and string getters on an object, a top-level
 * array reached under the key "json", nested objects returned as text to parse again, and text
 * that is not JSON failing only when a value is read.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonNodeTest
{
	@Test
	public void readsTheLeaderboardPage()
	{
		// total_entries is quoted, so getInt must also read a number written as a string; a JSON
		// null comes back as the text "null".
		JsonNode doc = new JsonNode("{\"total_entries\":\"42\",\"data\":[{\"rank\":3,\"avatar_id\":0,"
				+ "\"score\":500,\"display_name\":\"n\",\"credential\":\"gllive:7\",\"country\":null}]}");
		JsonNode[] entries = doc.getArray("data");
		assertEquals(1, entries.length);
		assertEquals(42, doc.getInt("total_entries"));
		assertEquals(3, entries[0].getInt("rank"));
		assertEquals("gllive:7", entries[0].getString("credential"));
		assertEquals("null", entries[0].getString("country"));
	}

	@Test
	public void topLevelArrayIsUnderJson()
	{
		JsonNode lobby = new JsonNode("[{\"id\":\"L1\",\"lobby_host\":\"h\",\"lobby_port\":7000,"
				+ "\"members\":[{\"credential\":\"c\",\"session_id\":\"S1\"}]}]").getArray("json")[0];
		assertEquals("L1", lobby.getString("id"));
		assertEquals(7000, lobby.getInt("lobby_port"));
		assertEquals("S1", lobby.getArray("members")[0].getString("session_id"));
		// An empty top-level array gives a zero-length array.
		assertEquals(0, new JsonNode("[]").getArray("json").length);
	}

	// room attributes are strings, and objects are re-parsed from their text
	@Test
	public void objectValueIsReadAsTextAndTrueStringIsABoolean()
	{
		JsonNode root = new JsonNode("{\"room\":{\"_tournament_started\":\"true\",\"available_slots\":0,"
				+ "\"owner\":{\"credential\":\"c\"}}}");
		JsonNode room = new JsonNode(root.getString("room"));
		assertTrue(room.getBoolean("_tournament_started"));
		assertEquals("c", new JsonNode(room.getString("owner")).getString("credential"));
	}

	@Test(expected = RuntimeException.class)
	public void badTextThrowsOnlyFromTheGetters()
	{
		// The constructor keeps text it cannot parse without throwing, and toString returns that
		// text; only the getter below must throw.
		JsonNode node = new JsonNode("Failed");
		assertEquals("Failed", node.toString());
		node.getString("name");
	}
}
