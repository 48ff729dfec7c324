/*
 * Opens a named asset stream through AssetStreams without using the class argument; defaultCount
 * is a shared value of 3.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import com.solsatra.android.runtime.AssetStreams;

import java.io.InputStream;

final class ResourceLoader
{
	public static int defaultCount = 3;

	public static final InputStream openResource(final Class class1, final String s)
	{
		return AssetStreams.getResourceAsStream(s);
	}
}
