package app.lcdui;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * The Canvas of this lcdui: paints the 854x480 game screen scaled into its view and turns touches
 * into pointer calls in game coordinates through TouchTracker, and keys into key calls.
 */
public abstract class PointerTarget extends Displayable
{
	/**
	 * Android pointer ids run from 0 to 31, and TouchTracker indexes its arrays by id.
	 */
	public static final int MAX_POINTERS = 32;

	private static final int WIDTH = 854, HEIGHT = 480;

	/**
	 * View pixels of game point (0, 0), and view pixels per game pixel. Set in sizeChanged.
	 */
	public static float ORIGIN_X, ORIGIN_Y;
	public static float SCALE_X = 1, SCALE_Y = 1;

	final TouchTracker tracker;

	/**
	 * pointerIdCallback is a public method of the subclass taking the pointer id as one int; it is
	 * called before every pointer call.
	 */
	protected PointerTarget(Method pointerIdCallback)
	{
		tracker = new TouchTracker(this, pointerIdCallback);
	}

	protected abstract void paint(Graphics g);

	protected void pointerPressed(int x, int y)
	{
	}

	protected void pointerDragged(int x, int y)
	{
	}

	protected void pointerReleased(int x, int y)
	{
	}

	protected void keyPressed(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	protected void hideNotify()
	{
	}

	public void repaint()
	{
		postInvalidate();
	}

	/**
	 * The game screen keeps its shape: one scale for both axes, centred in the view.
	 */
	@Override
	protected void sizeChanged(int width, int height)
	{
		float scale = Math.min(width / (float) WIDTH, height / (float) HEIGHT);
		SCALE_X = scale;
		SCALE_Y = scale;
		ORIGIN_X = (width - WIDTH * scale) / 2;
		ORIGIN_Y = (height - HEIGHT * scale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int save = canvas.save();
		canvas.translate(ORIGIN_X, ORIGIN_Y);
		canvas.scale(SCALE_X, SCALE_Y);
		paint(new Graphics(canvas, WIDTH, HEIGHT));
		canvas.restoreToCount(save);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return tracker.onTouchEvent(event);
	}

	/**
	 * Every key, BACK included, goes to the game; repeats of a held key are dropped.
	 */
	@Override
	public boolean handleKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (event.getRepeatCount() == 0)
				keyPressed(event.getKeyCode());
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			keyReleased(event.getKeyCode());
			return true;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		if (!hasWindowFocus)
			hideNotify();
	}
}
