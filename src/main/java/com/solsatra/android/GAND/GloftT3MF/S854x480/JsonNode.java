package com.solsatra.android.GAND.GloftT3MF.S854x480;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON object from a server answer. The constructor never throws: text that does not parse
 * keeps the error, and every getter then throws it. An answer that is an array is read as an
 * object holding it under "json". getString gives objects and arrays as their JSON text, and
 * org.json's getBoolean also takes the string "true".
 */
final class JsonNode
{
	private JSONObject object;
	private RuntimeException error;
	private final String text;

	JsonNode(String text)
	{
		this.text = text;
		try
		{
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONArray)
			{
				object = new JSONObject().put("json", value);
			}
			else
			{
				object = (JSONObject) value;
			}
		}
		catch (Exception e)
		{
			error = new IllegalArgumentException("not a JSON object: " + text, e);
		}
	}

	private JsonNode(JSONObject object)
	{
		this.object = object;
		this.text = null;
	}

	private JSONObject object()
	{
		if (object == null)
			throw error;
		return object;
	}

	JsonNode[] getArray(String key)
	{
		try
		{
			JSONArray array = object().getJSONArray(key);
			JsonNode[] nodes = new JsonNode[array.length()];
			for (int i = 0; i < nodes.length; i++)
			{
				nodes[i] = new JsonNode(array.getJSONObject(i));
			}
			return nodes;
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	String getString(String key)
	{
		try
		{
			return object().getString(key);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	int getInt(String key)
	{
		try
		{
			return object().getInt(key);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	boolean getBoolean(String key)
	{
		try
		{
			return object().getBoolean(key);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public String toString()
	{
		return object != null ? object.toString() : text;
	}
}
