package app.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * MIDP drawing over an Android Canvas. Coordinates are translated by translate(); the clip is kept
 * here and applied to the canvas with save/restore, because Canvas.clipRect only narrows.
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
	private int color;
	private Font font = Font.getDefaultFont();
	private int transX, transY;
	// clip in untranslated coordinates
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
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
	}

	public int getColor()
	{
		return color;
	}

	public void setFont(Font f)
	{
		font = f == null ? Font.getDefaultFont() : f;
	}

	public Font getFont()
	{
		return font;
	}

	public void translate(int x, int y)
	{
		transX += x;
		transY += y;
	}

	public int getTranslateX()
	{
		return transX;
	}

	public int getTranslateY()
	{
		return transY;
	}

	public void setClip(int x, int y, int w, int h)
	{
		clipX = x + transX;
		clipY = y + transY;
		clipW = w;
		clipH = h;
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	public void clipRect(int x, int y, int w, int h)
	{
		int x1 = Math.max(clipX, x + transX), y1 = Math.max(clipY, y + transY);
		int x2 = Math.min(clipX + clipW, x + transX + w), y2 = Math.min(clipY + clipH, y + transY + h);
		setClip(x1 - transX, y1 - transY, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
	}

	public int getClipX()
	{
		return clipX - transX;
	}

	public int getClipY()
	{
		return clipY - transY;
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
		x += transX;
		y += transY;
		canvas.drawRect(x, y, x + w, y + h, fill());
	}

	public void drawRect(int x, int y, int w, int h)
	{
		float l = x + transX + 0.5f, t = y + transY + 0.5f;
		canvas.drawRect(l, t, l + w, t + h, stroke());
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1 + transX + 0.5f, y1 + transY + 0.5f, x2 + transX + 0.5f, y2 + transY + 0.5f, stroke());
	}

	private RectF rect(int x, int y, int w, int h)
	{
		return new RectF(x + transX, y + transY, x + transX + w, y + transY + h);
	}

	// MIDP angles run counter-clockwise, Android's clockwise.
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle)
	{
		canvas.drawArc(rect(x, y, w, h), -startAngle, -arcAngle, false, stroke());
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle)
	{
		canvas.drawArc(rect(x, y, w, h), -startAngle, -arcAngle, true, fill());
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
		path.moveTo(x1 + transX, y1 + transY);
		path.lineTo(x2 + transX, y2 + transY);
		path.lineTo(x3 + transX, y3 + transY);
		path.close();
		canvas.drawPath(path, fill());
	}

	/**
	 * An anchor of 0 means TOP|LEFT.
	 */
	public void drawString(String str, int x, int y, int anchor)
	{
		Paint p = font.applyToPaint(fill());
		p.setUnderlineText(font.isUnderlined());
		float w = p.measureText(str);
		float left = x + transX;
		if ((anchor & HCENTER) != 0)
			left -= w / 2;
		else if ((anchor & RIGHT) != 0)
			left -= w;
		float base = y + transY;
		if ((anchor & BOTTOM) != 0)
			base -= p.descent();
		else if ((anchor & VCENTER) != 0)
			base -= (p.ascent() + p.descent()) / 2;
		else if ((anchor & BASELINE) == 0)
			base -= p.ascent();
		canvas.drawText(str, left, base, p);
	}

	private static int anchorX(int x, int w, int anchor)
	{
		if ((anchor & HCENTER) != 0)
			return x - w / 2;
		if ((anchor & RIGHT) != 0)
			return x - w;
		return x;
	}

	private static int anchorY(int y, int h, int anchor)
	{
		if ((anchor & VCENTER) != 0)
			return y - h / 2;
		if ((anchor & BOTTOM) != 0)
			return y - h;
		return y;
	}

	public void drawImage(Image img, int x, int y, int anchor)
	{
		canvas.drawBitmap(img.bitmap, anchorX(x, img.getWidth(), anchor) + transX,
				anchorY(y, img.getHeight(), anchor) + transY, null);
	}

	/**
	 * transform takes the MIDP Sprite values: bit 2 swaps the axes (a 90 degree turn), and the
	 * other bits pick mirror and rotation as TRANS_NONE 0 .. TRANS_MIRROR_ROT90 7.
	 */
	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest, int anchor)
	{
		boolean swap = (transform & 4) != 0;
		int dw = swap ? h : w, dh = swap ? w : h;
		Matrix m = new Matrix();
		// move the region's centre to the origin, transform, then move to the destination centre
		m.setTranslate(-xSrc - w / 2f, -ySrc - h / 2f);
		switch (transform)
		{
		case 1: m.postScale(1, -1); break;                       // MIRROR_ROT180
		case 2: m.postScale(-1, 1); break;                       // MIRROR
		case 3: m.postRotate(180); break;                        // ROT180
		case 4: m.postScale(-1, 1); m.postRotate(270); break;    // MIRROR_ROT270
		case 5: m.postRotate(90); break;                         // ROT90
		case 6: m.postRotate(270); break;                        // ROT270
		case 7: m.postScale(-1, 1); m.postRotate(90); break;     // MIRROR_ROT90
		}
		int left = anchorX(xDest, dw, anchor) + transX, top = anchorY(yDest, dh, anchor) + transY;
		m.postTranslate(left + dw / 2f, top + dh / 2f);
		canvas.save();
		canvas.clipRect(left, top, left + dw, top + dh);
		canvas.drawBitmap(src.bitmap, m, null);
		canvas.restore();
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha)
	{
		int[] pixels = new int[w * h];
		for (int j = 0; j < h; j++)
			System.arraycopy(rgbData, offset + j * scanlength, pixels, j * w, w);
		// without processAlpha every pixel is opaque
		if (!processAlpha)
			for (int i = 0; i < pixels.length; i++)
				pixels[i] |= 0xFF000000;
		canvas.drawBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), x + transX, y + transY, null);
	}
}
