package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import app.lcdui.Graphics;
import app.lcdui.PointerTarget;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The engine's loop, input, drawing and random helpers.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLLibTest
{
	@Test
	public void engineTakesATapAsPointerZeroAndRunsFrames()
	{
		ActivityController<GloftT3MF> controller = Robolectric.buildActivity(GloftT3MF.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		int frames = GLLib.frameCounter;
		// game point (500, 150) in view pixels
		float x = PointerTarget.ORIGIN_X + 500 * PointerTarget.SCALE_X, y = PointerTarget.ORIGIN_Y + 150 * PointerTarget.SCALE_Y;
		GloftT3MF.engine.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(500, GLLib.pointerX);
		assertEquals(150, GLLib.pointerY);
		assertTrue(GLLib.isPointerDown(0));
		assertTrue(GLLib.frameCounter >= frames + 4);
		assertTrue(GLLib.frameTime > 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void clipAndAlphaFillChangeOnlyTheirPixels()
	{
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		Graphics g = new Graphics(new Canvas(bmp), 20, 20);
		GLLib.setClip(g, 0, 0, 10, 20, true);
		g.setColor(0);
		GLLib.fillRect(g, 0, 0, 20, 20);
		assertEquals(0xFF000000, bmp.getPixel(9, 5));
		assertEquals(0xFFFFFFFF, bmp.getPixel(10, 5));
		GLLib.setClip(g, 0, 0, 20, 20, true);
		GLLib.setAlphaColor(0x80FF0000);
		GLLib.fillAlphaRect(g, 10, 0, 10, 10);
		int half = bmp.getPixel(15, 5);
		assertEquals(0xFFFF, half >>> 16);
		assertTrue(Math.abs((half >> 8 & 0xFF) - 0x7F) <= 1);
		assertEquals(0xFFFFFFFF, bmp.getPixel(15, 15));
	}

	@Test
	public void randomHelpersStayInTheirRanges()
	{
		for (int i = 0; i < 1000; i++)
		{
			int r = GLLib.randomRange(3, 7);
			assertTrue(r >= 3 && r < 7);
		}
		assertEquals(5, GLLib.randomInt(5, 5));
		// smallest bet first, as the side pots need
		assertArrayEquals(new int[] { 1, 2, 0 }, GLLib.sortIndices(new int[] { 300, 100, 200 }, 1, 0));
	}
}
