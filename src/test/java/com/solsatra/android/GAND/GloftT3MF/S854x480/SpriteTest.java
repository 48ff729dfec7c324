/*
 * Builds sprite sheets byte by byte into the shared stream, loads them into Sprite and checks the
 * pixels it paints into a 20x20 bitmap that graphics() first erases to white. The writers chain,
 * so one statement can lay out a whole record, and font() appends to the same stream. JUnit makes
 * a new instance for each test, so every test starts with an empty stream and a fresh bitmap.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.lcdui.Graphics;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Sheets are written here in Sprite's byte layout.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest
{
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private SpriteTest u8(int v)
	{
		out.write(v);
		return this;
	}

	/**
	 * Little-endian: the low byte goes first, and negative values keep their two's-complement low
	 * 16 bits, so u16(-2) writes 0xFE then 0xFF.
	 */
	private SpriteTest u16(int v)
	{
		return u8(v & 0xFF).u8((v >> 8) & 0xFF);
	}

	private SpriteTest u32(int v)
	{
		// The low half goes first, then the high half; the unsigned shift keeps the colours' top
		// bits from spreading sign bits.
		return u16(v).u16(v >>> 16);
	}

	private Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

	private Graphics graphics()
	{
		bitmap.eraseColor(WHITE);
		return new Graphics(new Canvas(bitmap), 20, 20);
	}

	// two palettes of one colour, one 4x3 box, frame 0 = the box at -2,-1 from its origin
	@Test
	public void frameIsDrawnAtItsOriginInTheCurrentPalette()
	{
		u8(2).u8(1).u32(RED).u32(BLUE);
		u16(1).u8(0).u16(4).u16(3).u8(0);
		u16(1).u8(1).u16(0).u16(-2).u16(-1).u8(0).u8(0);
		u16(0);
		Sprite s = new Sprite();
		s.load(out.toByteArray(), 0);
		// Frame offset -2,-1 from origin 10,10 puts the 4x3 box over x 8..11 and y 9..11, so 12,10
		// and 7,9 stay white.
		s.paintFrame(graphics(), 0, 10, 10, 0, 0, 0);
		assertEquals(RED, bitmap.getPixel(8, 9));
		assertEquals(RED, bitmap.getPixel(11, 11));
		assertEquals(WHITE, bitmap.getPixel(12, 10));
		assertEquals(WHITE, bitmap.getPixel(7, 9));
		int[] r = new int[4];
		s.getFrameRect(r, 0, 10, 10, 0, false);
		// The rectangle ends one past the box: 8+4 = 12 and 9+3 = 12.
		assertArrayEquals(new int[] {8, 9, 12, 12}, r);
		s.setPalette(1);
		s.paintFrame(graphics(), 0, 10, 10, 0, 0, 0);
		assertEquals(BLUE, bitmap.getPixel(9, 10));
	}

	@Test
	public void emptyDataIsAnEmptySprite()
	{
		Sprite s = new Sprite();
		// Empty data still leaves one palette and a frame of width zero, and painting draws
		// nothing.
		s.load(new byte[0], 0);
		s.paintFrame(graphics(), 0, 10, 10, 0, 0, 0);
		assertEquals(1, s.paletteCount);
		assertEquals(0, s.getFrameWidth(0));
		assertEquals(WHITE, bitmap.getPixel(10, 10));
	}

	// glyph 'A' = a 3x5 mask with its left column set; map: height 5, spacing 1, gap 1, space 2
	private Sprite font()
	{
		u8(2).u8(1).u32(RED).u32(BLUE);
		u16(1).u8(1).u16(3).u16(5).u8(0);
		for (int y = 0; y < 5; y++)
			u8(0x80);
		u16(1).u8(1).u16(0).u16(0).u16(0).u8(0).u8(0);
		u16(0);
		Sprite s = new Sprite();
		s.load(out.toByteArray(), 0);
		s.setData(new short[] {5, 1, 1, 2, 'A', 0});
		return s;
	}

	@Test
	public void fontMeasuresAndDrawsAString()
	{
		Sprite s = font();
		s.measureText("AA A", null);
		// As the expected sum spells out, each A counts 4 and the space 3.
		assertEquals(4 + 4 + 3 + 4, Sprite.textWidth);
		// 4 wide, centred on 10: the glyph starts at 8; the escape draws the second A in palette 1
		s.drawString(graphics(), "A", 10, 2, Graphics.HCENTER | Graphics.TOP);
		assertEquals(RED, bitmap.getPixel(8, 2));
		assertEquals(WHITE, bitmap.getPixel(9, 2));
		// The Java literal holds a single backslash, which switches the second A to palette 1 four
		// pixels on; the palette is back to 0 once drawing ends.
		s.drawString(graphics(), "A\\1A", 0, 0, Graphics.LEFT | Graphics.TOP);
		assertEquals(RED, bitmap.getPixel(0, 4));
		assertEquals(BLUE, bitmap.getPixel(4, 4));
		assertEquals(0, s.getCurrentPalette());
	}

	@Test
	public void wrapBreaksAfterTheLastSpaceThatFits()
	{
		Sprite s = font();
		// Both expected arrays read as the line count, each line's start index, then the string
		// length: at width 9 only one AA (8 wide) fits, so lines start at 0, 3 and 6.
		assertArrayEquals(new short[] {3, 0, 3, 6, 8}, s.wrapText("AA AA AA", 9, false));
		assertArrayEquals(new short[] {2, 0, 2, 3}, s.wrapText("A\nA", 100, false));
	}
}
