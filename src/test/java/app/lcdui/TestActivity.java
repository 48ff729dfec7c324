/*
 * A test activity whose startApp makes one Board current through Display. Board is a PointerTarget
 * that paints the left half of the screen red and records its last press in game coordinates.
 */
package app.lcdui;

import android.os.Bundle;

import app.midp.activity.GameActivity;

/**
 * A GameActivity that, like the game's, builds its screen once in startApp and makes it current.
 */
public class TestActivity extends GameActivity
{
	public Board board;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so that the window is created without a title
		// bar.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void startApp()
	{
		// startApp can run more than once, and the null check keeps the same Board that the tests
		// hold.
		if (board == null)
			board = new Board();
		Display.getInstance(this).setCurrent(board);
	}

	@Override
	public void pauseApp()
	{
	}

	@Override
	public void destroyApp(boolean unconditional)
	{
	}

	public static class Board extends PointerTarget
	{
		/**
		 * Both stay at -1 until the first press.
		 */
		public int pressedX = -1, pressedY = -1;

		Board()
		{
			super(null);
		}

		@Override
		protected void paint(Graphics g)
		{
			g.setColor(0xFF0000);
			// 427 of the 854-point width, the left half.
			g.fillRect(0, 0, 427, 480);
		}

		@Override
		protected void pointerPressed(int x, int y)
		{
			pressedX = x;
			pressedY = y;
		}
	}
}
