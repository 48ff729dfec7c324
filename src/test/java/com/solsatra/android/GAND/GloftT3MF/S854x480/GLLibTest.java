package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.reset;
import static com.solsatra.android.GAND.GloftT3MF.S854x480.GameDriver.start;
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

import java.lang.reflect.Field;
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

	// The prompt (layer 50): button 1 (Yes) links to the message box 3, placed by the box's anchor
	// at the centre of the button's frame.
	@Test
	public void aButtonPlacesItsLinkedTextBoxByTheBoxAnchor() throws Exception
	{
		reset();
		start();
		byte[] code = layerCode(50);
		int button = record(50, 1) + 7, box = record(50, 3) + 7;
		// a link to an id no item has: the button is drawn alone
		code[button + 8] = 99;
		code[button + 9] = 0;
		draw(50);
		// linked, the box anchored at its top left
		code[button + 8] = 3;
		draw(50);
		GameBase.selectItem(50, 3);
		int x = GameBase.drawX, y = GameBase.drawY, w = GameBase.itemW, h = GameBase.itemH;
		// anchored at its bottom right, the box's corner sits there instead
		GameBase.setDrawFlags(50, 3, 8);
		code[box + 11] = 0x20;
		draw(50);
		GameBase.selectItem(50, 3);
		assertEquals(x - w, GameBase.drawX);
		assertEquals(y - h, GameBase.drawY);
		GameDriver.controller.pause().stop().destroy();
	}

	// Buttons shown through an animated sprite (sheet 9, sequence 0): a check button of the settings
	// (layer 31 item 4), and the prompt's button 1 whose id (40) is not its index, which the
	// prompt's opening animation switches to sequence 1.
	@Test
	public void animatedButtonsGetTheirSpritesAndTheirSequences() throws Exception
	{
		reset();
		start();
		byte[] settings = layerCode(31);
		int check = record(31, 4);
		settings[check + 7] = 9;
		settings[check + 7 + 6] = 0;
		Bitmap bmp = draw(31);
		GameBase.selectItem(31, 4);
		assertTrue(bmp.getPixel(GameBase.drawX + 4, GameBase.drawY + 4) != 0);

		byte[] prompt = layerCode(50);
		int button = record(50, 1);
		prompt[button + 1] = 40;
		((byte[][]) field("layerSlotIds"))[50][1] = 40;
		prompt[button + 7] = 9;
		prompt[button + 7 + 5] = 0;
		// the first track's target, and its first key: sequence 1 (22), then a no-op (103)
		byte[] anims = ((byte[][]) field("animData"))[50];
		int track = ((short[][]) field("animOffsets"))[50][0];
		anims[track + 2] = 40;
		anims[track + 3] = 0;
		System.arraycopy(new byte[] { 2, 22, 1, 103, 0, 0 }, 0, anims, track + 8, 6);
		draw(50);
		GameBase.startAnimation(50, 0, false);
		GameBase.selectItem(50, 1);
		assertEquals(1, GameBase.entryIndex);
		GameDriver.controller.pause().stop().destroy();
	}

	private static Object field(String name) throws Exception
	{
		Field f = GameBase.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static byte[] layerCode(int layer) throws Exception
	{
		return ((byte[][]) field("layerCode"))[layer];
	}

	// where the item's record starts in the layer's code: opcode, id, x and y, then its body
	private static int record(int layer, int item) throws Exception
	{
		return ((short[][]) field("layerOffsets"))[layer][item];
	}

	private static Bitmap draw(int layer)
	{
		Bitmap bmp = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		GameBase.draw(new Graphics(new Canvas(bmp), 854, 480), layer, 0, 0);
		return bmp;
	}
}

