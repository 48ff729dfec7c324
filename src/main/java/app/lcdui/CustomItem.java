/*
 * Declares an item base class that subclasses extend by supplying paint and their minimum and
 * preferred content sizes; those abstract methods are the only part that carries behaviour. Each
 * concrete method here, including the repaint, invalidate, key, pointer and traversal hooks, only
 * writes an error line to the Android log and returns a fixed default, so no method of this class
 * calls paint or the size methods.
 */
package app.lcdui;

public abstract class CustomItem extends Item
{

	/**
	 * Layout values are single bits, so they can be ORed together: LAYOUT_CENTER | LAYOUT_VCENTER
	 * gives 0x24, and NONE (0) sets no bit.
	 */
	protected static final int LAYOUT_LEFT = 0x01, LAYOUT_RIGHT = 0x02, LAYOUT_CENTER = 0x04, LAYOUT_TOP = 0x08,
			LAYOUT_BOTTOM = 0x10, LAYOUT_VCENTER = 0x20, LAYOUT_NEWLINE_BEFORE = 0x40, LAYOUT_NEWLINE_AFTER = 0x80,
			NONE = 0x0;

	/**
	 * The label is not stored.
	 */
	protected CustomItem( java.lang.String label)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  javax/microedition/lcdui/CustomItem(java.lang.String p0)");

	}

	/**
	 * Returns false for every direction and viewport, and visibleRect is not written.
	 */
	protected boolean traverse( int dir, int viewportWidth, int viewportHeight, int[] visibleRect)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  traverse(int p0, int p1, int p2, int[] p3)");

		return false;
	}

	protected void hideNotify()
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  hideNotify()");

	}

	protected void showNotify()
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  showNotify()");

	}

	/**
	 * Every concrete subclass must supply this together with the four size methods below.
	 */
	protected abstract void paint( app.lcdui.Graphics g, int w, int h);

	/**
	 * Maps no key: 0 comes back for every keyCode.
	 */
	public int getGameAction( int keyCode)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: public  getGameAction(int p0)");

		return 0;
	}

	protected void keyRepeated( int keyCode)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  keyRepeated(int p0)");

	}

	protected abstract int getPrefContentWidth( int height);
	protected abstract int getPrefContentHeight( int width);

	protected void sizeChanged( int w, int h)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  sizeChanged(int p0, int p1)");

	}

	/**
	 * Only logs, so a subclass that calls repaint after changing its state gets no redraw from
	 * here.
	 */
	protected final void repaint()
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected final  repaint()");

	}

	protected final void repaintRegion( int x, int y, int width, int height)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected final  repaint(int p0, int p1, int p2, int p3)");

	}

	 
	/**
	 * Reports 0, so any test of a mode bit against the result is false.
	 */
	protected final int getInteractionModes()
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected final  getInteractionModes()");

		return 0;
	}

	protected abstract int getMinContentWidth();
	protected  abstract int getMinContentHeight();

	protected void traverseOut()
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  traverseOut()");

	}

	protected final void invalidate()
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected final  invalidate()");

	}

	/**
	 * The pointer and key handlers below only log; a subclass reacts to input by overriding them,
	 * and its overrides need not call these versions.
	 */
	protected void pointerReleased( int x, int y)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  pointerReleased(int p0, int p1)");

	}

	protected void pointerPressed( int x, int y)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  pointerPressed(int p0, int p1)");

	}

	protected void pointerDragged( int x, int y)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  pointerDragged(int p0, int p1)");

	}

	protected void keyPressed( int keyCode)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  keyPressed(int p0)");

	}

	protected void keyReleased( int keyCode)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/CustomItem :: protected  keyReleased(int p0)");

	}
}
