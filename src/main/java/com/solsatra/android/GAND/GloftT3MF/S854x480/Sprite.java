package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Graphics;
import app.lcdui.Image;

/**
 * A sheet of modules, frames made of modules, animations and palettes, read from one pack entry;
 * with a character map from setData it is also a bitmap font. Null or empty data gives an empty
 * sprite that draws nothing. The bytes, little-endian: u8 palettes, u8 colours a palette, the ARGB
 * colours (u32); u16 modules, each u8 kind (0 box, 1 one-bit mask), u16 w, u16 h, u8 colour, and
 * for a mask its rows of (w + 7) / 8 bytes, high bit first; u16 frames, each u8 parts (u16 module,
 * s16 dx, s16 dy, u8 flip) and u8 rects (s16 x, s16 y, u16 w, u16 h); u16 animations, each u8
 * steps (u16 frame, u8 time, s16 dx, s16 dy, u8 flip).
 */
final class Sprite
{
	// item offsets of one layer while GameBase counts them
	static int[] tempBuffer = new int[1024];
	// width of the last string given to measureText
	static int textWidth;
	private static char separatorChar = '\n';

	int paletteCount = 1;
	int palette = 0;
	// extra pixels between lines, until reset
	int spacing = 0;
	private int colourCount;
	private int[] colours;
	private int moduleCount;
	private byte[] moduleKind;
	private short[] moduleW;
	private short[] moduleH;
	private byte[] moduleColour;
	private byte[][] moduleBits;
	private int frameCount;
	// four shorts per part: module, dx, dy, flags
	private short[][] frameParts;
	// four shorts per rect: x, y, w, h
	private short[][] frameRects;
	// left, top, right, bottom of each frame's parts
	private short[][] frameBounds;
	private int animCount;
	// five shorts per step: frame, time, dx, dy, flags
	private short[][] anims;
	private Image[] images;
	private short[] charMap;
	private int lineHeight;
	private int lineSpacing;
	private int charGap;
	private int spaceAdvance;
	private byte[] data;
	private int pos;

	static void setSeparatorChar(char c)
	{
		separatorChar = c;
	}

	// Images are built on first use and kept, whatever the mode; animation timing is SoundChannels'.
	static void setCacheMode(int mode)
	{
	}

	static void setFrameDelay(int index, int delay)
	{
	}

	private int u8()
	{
		return data[pos++] & 0xFF;
	}

	private int s16()
	{
		int v = (data[pos] & 0xFF) | (data[pos + 1] << 8);
		pos += 2;
		return (short) v;
	}

	private int u16()
	{
		return s16() & 0xFFFF;
	}

	void load(byte[] bytes, int off)
	{
		paletteCount = 1;
		colourCount = 1;
		colours = new int[1];
		moduleCount = 0;
		frameCount = 0;
		animCount = 0;
		if (bytes != null && off < bytes.length)
		{
			data = bytes;
			pos = off;
			paletteCount = u8();
			colourCount = u8();
			colours = new int[paletteCount * colourCount];
			for (int i = 0; i < colours.length; i++)
			{
				colours[i] = u16() | (u16() << 16);
			}
			moduleCount = u16();
			moduleKind = new byte[moduleCount];
			moduleW = new short[moduleCount];
			moduleH = new short[moduleCount];
			moduleColour = new byte[moduleCount];
			moduleBits = new byte[moduleCount][];
			for (int m = 0; m < moduleCount; m++)
			{
				moduleKind[m] = (byte) u8();
				moduleW[m] = (short) u16();
				moduleH[m] = (short) u16();
				moduleColour[m] = (byte) u8();
				if (moduleKind[m] == 1)
				{
					moduleBits[m] = new byte[((moduleW[m] + 7) >> 3) * moduleH[m]];
					System.arraycopy(data, pos, moduleBits[m], 0, moduleBits[m].length);
					pos += moduleBits[m].length;
				}
			}
			frameCount = u16();
			frameParts = new short[frameCount][];
			frameRects = new short[frameCount][];
			frameBounds = new short[frameCount][];
			for (int f = 0; f < frameCount; f++)
			{
				frameParts[f] = new short[u8() * 4];
				int l = 0, t = 0, r = 0, b = 0;
				for (int k = 0; k < frameParts[f].length; k += 4)
				{
					int m = frameParts[f][k] = (short) u16();
					int dx = frameParts[f][k + 1] = (short) s16();
					int dy = frameParts[f][k + 2] = (short) s16();
					frameParts[f][k + 3] = (short) u8();
					int w = m < moduleCount ? moduleW[m] : 0;
					int h = m < moduleCount ? moduleH[m] : 0;
					if (k == 0 || dx < l)
						l = dx;
					if (k == 0 || dy < t)
						t = dy;
					if (k == 0 || dx + w > r)
						r = dx + w;
					if (k == 0 || dy + h > b)
						b = dy + h;
				}
				frameBounds[f] = new short[] {(short) l, (short) t, (short) r, (short) b};
				frameRects[f] = new short[u8() * 4];
				for (int k = 0; k < frameRects[f].length; k += 4)
				{
					frameRects[f][k] = (short) s16();
					frameRects[f][k + 1] = (short) s16();
					frameRects[f][k + 2] = (short) u16();
					frameRects[f][k + 3] = (short) u16();
				}
			}
			animCount = u16();
			anims = new short[animCount][];
			for (int a = 0; a < animCount; a++)
			{
				anims[a] = new short[u8() * 5];
				for (int k = 0; k < anims[a].length; k += 5)
				{
					anims[a][k] = (short) u16();
					anims[a][k + 1] = (short) u8();
					anims[a][k + 2] = (short) s16();
					anims[a][k + 3] = (short) s16();
					anims[a][k + 4] = (short) u8();
				}
			}
			data = null;
		}
		images = new Image[paletteCount * moduleCount * 4];
		lineHeight = 0;
		for (int f = 0; f < frameCount; f++)
		{
			lineHeight = Math.max(lineHeight, getFrameHeight(f));
		}
		lineSpacing = 0;
		charGap = 0;
		spaceAdvance = lineHeight / 3;
		reset();
	}

	/**
	 * The font's metrics and character map: line height, line spacing, glyph gap, advance of an
	 * unmapped character, then pairs of character code and frame.
	 */
	void setData(short[] map)
	{
		if (map == null)
			return;
		lineHeight = map[0];
		lineSpacing = map[1];
		charGap = map[2];
		spaceAdvance = map[3];
		charMap = map;
		reset();
	}

	// default spacing and palette
	void reset()
	{
		spacing = lineSpacing;
		palette = 0;
	}

	void setPalette(int p)
	{
		palette = p;
	}

	int getCurrentPalette()
	{
		return palette;
	}

	// Callers only pass -1, no module remapping.
	void setMapping(int m)
	{
	}

	// Callers only pass true, and every sprite is drawn.
	void setVisible(boolean b)
	{
	}

	void setRowBase(int row)
	{
	}

	// Module images are cached per sprite in any case.
	void setPrecache(boolean b)
	{
	}

	void setSharedCache(boolean b, Object shared)
	{
	}

	void buildCache(int pal, int a, int b, int c)
	{
		cacheImages(pal);
	}

	void buildFrameCache(int pal, int a, int b)
	{
		cacheImages(pal);
	}

	void buildFrameCache(int pal, int a, int b, int c)
	{
		cacheImages(pal);
	}

	void initCache(int pal)
	{
		cacheImages(pal);
	}

	// builds the unflipped images of every module that is drawn as an image
	private void cacheImages(int pal)
	{
		if (pal < 0 || pal >= paletteCount)
			return;
		for (int m = 0; m < moduleCount; m++)
		{
			moduleImage(m, pal, 0);
		}
	}

	void release()
	{
		images = new Image[images.length];
	}

	private int colourOf(int m, int pal)
	{
		if (pal < 0 || pal >= paletteCount)
			pal = 0;
		int c = moduleColour[m] & 0xFF;
		return c < colourCount ? colours[pal * colourCount + c] : 0;
	}

	// A rectangle with full alpha is filled directly; anything else goes through an image.
	private Image moduleImage(int m, int pal, int flip)
	{
		int colour = colourOf(m, pal);
		if ((colour >>> 24) == 0 || (moduleKind[m] == 0 && (colour >>> 24) == 0xFF))
			return null;
		if (pal < 0 || pal >= paletteCount)
			pal = 0;
		int key = ((pal * moduleCount) + m) * 4 + flip;
		if (images[key] == null)
		{
			int w = moduleW[m];
			int h = moduleH[m];
			if (w <= 0 || h <= 0)
				return null;
			int[] rgb = new int[w * h];
			int row = (w + 7) >> 3;
			for (int y = 0; y < h; y++)
			{
				for (int x = 0; x < w; x++)
				{
					int sx = (flip & 1) != 0 ? w - 1 - x : x;
					int sy = (flip & 2) != 0 ? h - 1 - y : y;
					if (moduleKind[m] == 0 || (moduleBits[m][sy * row + (sx >> 3)] & (0x80 >> (sx & 7))) != 0)
						rgb[y * w + x] = colour;
				}
			}
			images[key] = Image.createRGBImage(rgb, w, h, true);
		}
		return images[key];
	}

	void paintFrame(Graphics g, int f, int x, int y, int flags, int hx, int hy)
	{
		if (g == null || f < 0 || f >= frameCount)
			return;
		x += hx;
		y += hy;
		short[] parts = frameParts[f];
		for (int k = 0; k < parts.length; k += 4)
		{
			int m = parts[k];
			if (m >= moduleCount)
				continue;
			int px = parts[k + 1];
			int py = parts[k + 2];
			if ((flags & 1) != 0)
				px = -(px + moduleW[m]);
			if ((flags & 2) != 0)
				py = -(py + moduleH[m]);
			int flip = (parts[k + 3] ^ flags) & 3;
			Image img = moduleImage(m, palette, flip);
			if (img != null)
			{
				g.drawImage(img, x + px, y + py, Graphics.TOP | Graphics.LEFT);
			}
			else if (moduleKind[m] == 0 && (colourOf(m, palette) >>> 24) == 0xFF)
			{
				g.setColor(colourOf(m, palette));
				g.fillRect(x + px, y + py, moduleW[m], moduleH[m]);
			}
		}
	}

	void paintAnimFrame(Graphics g, int anim, int step, int x, int y, int flags, int hx, int hy)
	{
		if (anim < 0 || anim >= animCount || step < 0 || step * 5 >= anims[anim].length)
			return;
		short[] a = anims[anim];
		int k = step * 5;
		int dx = (flags & 1) != 0 ? -a[k + 2] : a[k + 2];
		int dy = (flags & 2) != 0 ? -a[k + 3] : a[k + 3];
		paintFrame(g, a[k], x + dx, y + dy, flags ^ a[k + 4], hx, hy);
	}

	int getAnimFrameCount(int anim)
	{
		if (anim < 0 || anim >= animCount)
			return 0;
		return anims[anim].length / 5;
	}

	int getAnimFrameTime(int anim, int step)
	{
		if (anim < 0 || anim >= animCount || step < 0 || step * 5 >= anims[anim].length)
			return 0;
		return anims[anim][step * 5 + 1];
	}

	int getFrameModuleCount(int f)
	{
		if (f < 0 || f >= frameCount)
			return 0;
		return frameParts[f].length / 4;
	}

	int getFrameX(int f)
	{
		if (f < 0 || f >= frameCount)
			return 0;
		return frameBounds[f][0];
	}

	int getFrameY(int f)
	{
		if (f < 0 || f >= frameCount)
			return 0;
		return frameBounds[f][1];
	}

	int getFrameWidth(int f)
	{
		if (f < 0 || f >= frameCount)
			return 0;
		return frameBounds[f][2] - frameBounds[f][0];
	}

	int getFrameHeight(int f)
	{
		if (f < 0 || f >= frameCount)
			return 0;
		return frameBounds[f][3] - frameBounds[f][1];
	}

	/**
	 * Bounds of the frame's parts moved to x, y: left, top, right, bottom.
	 */
	void getFrameRect(int[] out, int f, int x, int y, int flags, boolean b)
	{
		int l = getFrameX(f);
		int t = getFrameY(f);
		int r = l + getFrameWidth(f);
		int btm = t + getFrameHeight(f);
		out[0] = ((flags & 1) != 0 ? -r : l) + x;
		out[1] = ((flags & 2) != 0 ? -btm : t) + y;
		out[2] = ((flags & 1) != 0 ? -l : r) + x;
		out[3] = ((flags & 2) != 0 ? -t : btm) + y;
	}

	int getFrameRectCount(int f)
	{
		if (f < 0 || f >= frameCount)
			return 0;
		return frameRects[f].length / 4;
	}

	/**
	 * Stored rect idx of the frame: x, y, w, h.
	 */
	void getFrameRect(int f, int idx, int[] out, int flags)
	{
		short[] r = frameRects[f];
		int k = idx * 4;
		out[0] = (flags & 1) != 0 ? -(r[k] + r[k + 2]) : r[k];
		out[1] = (flags & 2) != 0 ? -(r[k + 1] + r[k + 3]) : r[k + 1];
		out[2] = r[k + 2];
		out[3] = r[k + 3];
	}

	int getLineHeight()
	{
		return lineHeight;
	}

	int getLineSpacing()
	{
		return spacing;
	}

	private int glyphFrame(char c)
	{
		if (charMap == null)
			return c - 32;
		for (int i = 4; i + 1 < charMap.length; i += 2)
		{
			if ((char) charMap[i] == c)
				return charMap[i + 1];
		}
		return -1;
	}

	private int advance(char c)
	{
		int f = glyphFrame(c);
		if (f < 0 || f >= frameCount)
			return spaceAdvance + charGap;
		return Math.max(0, frameBounds[f][2]) + charGap;
	}

	private static boolean isBreak(char c)
	{
		return c == '\n' || c == separatorChar;
	}

	// a backslash and a digit switch the palette
	private static boolean isEscape(String s, int i, int end)
	{
		return s.charAt(i) == '\\' && i + 1 < end && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '9';
	}

	private int lineWidth(String s, int start, int end)
	{
		int w = 0;
		for (int i = start; i < end; i++)
		{
			if (isEscape(s, i, end))
				i++;
			else
				w += advance(s.charAt(i));
		}
		return w;
	}

	// end of the line that starts at start: the next break, or the end of the text
	private static int lineEnd(String s, int start)
	{
		int i = start;
		while (i < s.length() && !isBreak(s.charAt(i)))
			i++;
		return i;
	}

	void measureText(String s, Object unused)
	{
		textWidth = 0;
		if (s == null)
			return;
		for (int start = 0; ; )
		{
			int end = lineEnd(s, start);
			textWidth = Math.max(textWidth, lineWidth(s, start, end));
			if (end >= s.length())
				break;
			start = end + 1;
		}
	}

	private void drawLine(Graphics g, String s, int start, int end, int x, int y, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0)
			x -= lineWidth(s, start, end) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= lineWidth(s, start, end);
		for (int i = start; i < end; i++)
		{
			if (isEscape(s, i, end))
			{
				palette = s.charAt(++i) - '0';
				continue;
			}
			char c = s.charAt(i);
			int f = glyphFrame(c);
			if (f >= 0 && f < frameCount)
				paintFrame(g, f, x, y, 0, 0, 0);
			x += advance(c);
		}
	}

	private int blockTop(int y, int lines, int pitch, int anchor)
	{
		int h = lines * pitch - (pitch - lineHeight);
		if ((anchor & Graphics.VCENTER) != 0)
			return y - (h >> 1);
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			return y - h;
		return y;
	}

	void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		if (s == null)
			return;
		int lines = 1;
		for (int i = 0; i < s.length(); i++)
		{
			if (isBreak(s.charAt(i)))
				lines++;
		}
		int pitch = lineHeight + spacing;
		y = blockTop(y, lines, pitch, anchor);
		int saved = palette;
		for (int start = 0; ; )
		{
			int end = lineEnd(s, start);
			drawLine(g, s, start, end, x, y, anchor);
			y += pitch;
			if (end >= s.length())
				break;
			start = end + 1;
		}
		palette = saved;
	}

	/**
	 * Breaks s into lines no wider than width: r[0] is the line count, r[1..n] the start of each
	 * line and r[n+1] the length of s.
	 */
	short[] wrapText(String s, int width, boolean flag)
	{
		if (s == null)
			s = "";
		short[] starts = new short[s.length() + 1];
		int n = 1;
		int lineStart = 0;
		int lastSpace = -1;
		int w = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (isBreak(c))
			{
				starts[n++] = (short) (i + 1);
				lineStart = i + 1;
				lastSpace = -1;
				w = 0;
				continue;
			}
			if (isEscape(s, i, s.length()))
			{
				i++;
				continue;
			}
			int a = advance(c);
			if (w + a > width && i > lineStart)
			{
				int next = c == ' ' ? i + 1 : lastSpace >= lineStart ? lastSpace + 1 : i;
				if (next >= s.length())
					break;
				starts[n++] = (short) next;
				lineStart = next;
				lastSpace = -1;
				if (c == ' ')
				{
					w = 0;
					continue;
				}
				w = lineWidth(s, next, i);
			}
			if (c == ' ')
				lastSpace = i;
			w += a;
		}
		short[] r = new short[n + 2];
		r[0] = (short) n;
		System.arraycopy(starts, 0, r, 1, n);
		r[n + 1] = (short) s.length();
		return r;
	}

	/**
	 * Draws lines first..first+count-1 of a wrapText result (count -1 = the rest), gap pixels
	 * apart (gap -1 = the font's spacing).
	 */
	void drawWrapped(Graphics g, String s, short[] r, int x, int y, int first, int count, int anchor, int gap)
	{
		if (s == null)
			return;
		if (count < 0 || first + count > r[0])
			count = r[0] - first;
		if (count <= 0)
			return;
		int pitch = lineHeight + (gap >= 0 ? gap : spacing);
		y = blockTop(y, count, pitch, anchor);
		int saved = palette;
		for (int i = 0; i < r[first + 1]; i++)
		{
			if (isEscape(s, i, s.length()))
				palette = s.charAt(++i) - '0';
		}
		for (int k = first; k < first + count; k++)
		{
			int start = r[k + 1];
			int end = r[k + 2];
			while (end > start && (isBreak(s.charAt(end - 1)) || s.charAt(end - 1) == ' '))
				end--;
			drawLine(g, s, start, end, x, y, anchor);
			y += pitch;
		}
		palette = saved;
	}
}
