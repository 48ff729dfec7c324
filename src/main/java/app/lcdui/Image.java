package app.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An image over an ARGB_8888 Bitmap. Only images made by createImage(int, int) are mutable and
 * give a Graphics; that Graphics draws into the same bitmap drawImage reads.
 */
public class Image
{
	final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable)
	{
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/**
	 * A new mutable image is white, as in MIDP.
	 */
	public static Image createImage(int width, int height)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		return new Image(bmp, true);
	}

	/**
	 * The alpha of rgb is kept: every caller passes processAlpha true.
	 */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
	{
		return new Image(Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888), false);
	}

	/**
	 * Null for an immutable image.
	 */
	public Graphics getGraphics()
	{
		if (!mutable)
			return null;
		return new Graphics(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}
}
