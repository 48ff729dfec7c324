package com.solsatra.android.util;

import android.content.Context;

/**
 * Holds the running activity as the Context the lcdui layer builds its views and services from.
 */
public class ContextHolder
{
	private static Context context;

	public static Context getContext()
	{
		return context;
	}

	public static void setContext(Context c)
	{
		context = c;
	}
}
