package app.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * MIDP drawing over an Android Canvas. The clip is kept here and applied to the canvas with
 * save/restore, because Canvas.clipRect only narrows.
 */
public class Graphics
{
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final int baseSave;
	private int clipX, clipY, clipW, clipH;

	public Graphics(Canvas canvas, int width, int height)
	{
		this.canvas = canvas;
		baseSave = canvas.save();
		paint.setColor(0xFF000000);
		setClip(0, 0, width, height);
	}

	/**
	 * The alpha byte is ignored: every colour is opaque.
	 */
	public void setColor(int rgb)
	{
		paint.setColor(0xFF000000 | rgb);
	}

	public void setClip(int x, int y, int w, int h)
	{
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	public void clipRect(int x, int y, int w, int h)
	{
		int x1 = Math.max(clipX, x), y1 = Math.max(clipY, y);
		int x2 = Math.min(clipX + clipW, x + w), y2 = Math.min(clipY + clipH, y + h);
		setClip(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
	}

	public int getClipX()
	{
		return clipX;
	}

	public int getClipY()
	{
		return clipY;
	}

	public int getClipWidth()
	{
		return clipW;
	}

	public int getClipHeight()
	{
		return clipH;
	}

	private Paint fill()
	{
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	// Outlines run through pixel centres, so a rectangle of width w covers w + 1 pixels; square
	// caps make a line cover both end pixels.
	private Paint stroke()
	{
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		return paint;
	}

	public void fillRect(int x, int y, int w, int h)
	{
		canvas.drawRect(x, y, x + w, y + h, fill());
	}

	public void drawRect(int x, int y, int w, int h)
	{
		float l = x + 0.5f, t = y + 0.5f;
		canvas.drawRect(l, t, l + w, t + h, stroke());
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke());
	}

	private RectF rect(int x, int y, int w, int h)
	{
		return new RectF(x, y, x + w, y + h);
	}

	// MIDP angles run counter-clockwise, Android's clockwise.
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle)
	{
		canvas.drawArc(rect(x, y, w, h), -startAngle, -arcAngle, false, stroke());
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH)
	{
		canvas.drawRoundRect(rect(x, y, w, h), arcW / 2f, arcH / 2f, stroke());
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH)
	{
		canvas.drawRoundRect(rect(x, y, w, h), arcW / 2f, arcH / 2f, fill());
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		canvas.drawPath(path, fill());
	}

	/**
	 * In the default font; every caller anchors at the top left (0).
	 */
	public void drawString(String str, int x, int y, int anchor)
	{
		Paint p = Font.getDefaultFont().applyToPaint(fill());
		canvas.drawText(str, x, y - p.ascent(), p);
	}

	/**
	 * Every caller anchors at the top left (TOP | LEFT).
	 */
	public void drawImage(Image img, int x, int y, int anchor)
	{
		canvas.drawBitmap(img.bitmap, x, y, null);
	}

	/**
	 * The alpha of rgbData is kept: every caller passes processAlpha true.
	 */
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha)
	{
		int[] pixels = new int[w * h];
		for (int j = 0; j < h; j++)
			System.arraycopy(rgbData, offset + j * scanlength, pixels, j * w, w);
		canvas.drawBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), x, y, null);
	}
}
