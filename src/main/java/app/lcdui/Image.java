package app.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
	 * Decodes PNG (or any format BitmapFactory knows); null when the data does not decode.
	 */
	public static Image createImage(byte[] data, int offset, int length)
	{
		Bitmap bmp = BitmapFactory.decodeByteArray(data, offset, length);
		return bmp == null ? null : new Image(bmp, false);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
	{
		int[] pixels = rgb;
		if (!processAlpha)
		{
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = rgb[i] | 0xFF000000;
		}
		return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), false);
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
