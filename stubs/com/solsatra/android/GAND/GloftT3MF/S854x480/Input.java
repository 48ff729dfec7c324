/*
 * Stands in for the outside overlay module that screen 38 shows. It has no content here: its
 * options stay hidden, nothing is confirmed, and the screen is left on its first frame.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

final class Input
{
	static void init(GloftT3MF activity, BoardScreen engine, int width, int height)
	{
	}

	static boolean isFirstOptionVisible()
	{
		return false;
	}

	static boolean isSecondOptionVisible()
	{
		return false;
	}

	static boolean isConfirmed()
	{
		return false;
	}

	static void showDefault()
	{
	}

	static void showPrompt(String text, int locale)
	{
	}

	/** True when the module is done with the screen: with nothing to show, always. */
	static boolean isCodeEntered(int key)
	{
		return true;
	}

	static void update(int inputState)
	{
	}

	static void setPaused(boolean value)
	{
	}

	static void pointerPressed(int x, int y)
	{
	}

	static void pointerDragged(int x, int y)
	{
	}

	static void pointerReleased(int x, int y)
	{
	}
}
