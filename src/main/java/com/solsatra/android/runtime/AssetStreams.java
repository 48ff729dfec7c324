package com.solsatra.android.runtime;

import com.solsatra.android.util.ContextHolder;

import java.io.IOException;
import java.io.InputStream;

/**
 * getResourceAsStream over the app's assets: "/3" opens the asset "3".
 */
public class AssetStreams
{
	/**
	 * Null when the asset is missing, as Class.getResourceAsStream.
	 */
	public static InputStream getResourceAsStream(String name)
	{
		if (name.startsWith("/"))
			name = name.substring(1);
		try
		{
			return ContextHolder.getContext().getAssets().open(name);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
