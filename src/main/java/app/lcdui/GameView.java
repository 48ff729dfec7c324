package app.lcdui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The View of a Displayable: it forwards drawing, touch, size, keys and focus to it. Its first
 * layout makes Display.callSerially ready and posts the runnable kept until then.
 */
public class GameView extends View
{
	final Displayable displayable;

	/**
	 * Runs inside the Displayable constructor, so it must not read the subclass's fields.
	 */
	public GameView(Context context, Displayable d)
	{
		super(context);
		displayable = d;
		setFocusable(true);
		setFocusableInTouchMode(true);
		d.setView(this);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		displayable.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return displayable.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		displayable.sizeChanged(w, h);
		if (!Display.serialReady)
		{
			Display.serialReady = true;
			if (Display.pendingRunnable != null)
			{
				post(Display.pendingRunnable);
				Display.pendingRunnable = null;
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		displayable.onScrollChanged(l, t);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		displayable.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return displayable.handleKeyEvent(event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return displayable.handleKeyEvent(event) || super.onKeyUp(keyCode, event);
	}
}
