package com.solsatra.android.GAND.GloftT3MF.S854x480;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import app.lcdui.Display;
import app.lcdui.Graphics;
import app.lcdui.Image;
import app.lcdui.PointerTarget;
import app.midp.activity.GameActivity;
import com.solsatra.android.runtime.AssetStreams;
import com.solsatra.android.util.ContextHolder;
import com.solsatra.android2d.iap.BillingService;
import com.solsatra.android2d.iap.IAPConstants;
import com.solsatra.android2d.iap.IAPLib;
import platform.device.storage.StoreException;
import platform.device.storage.StoreManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

/**
 * The engine under GameBase: it shows itself on the Display, runs one frame per frameInterval ms
 * through Display.callSerially (update() draws into an 854x480 back buffer that paint shows),
 * keeps the touch and key state of the frame, reads packs /0../7, text chunks and record stores,
 * and hands the shop on to IAPLib. A pack is little-endian: an entry count n, n + 1 offsets of the
 * entries (from the end of that table), then the entries; an entry's first byte tells its kind,
 * 0 raw bytes, 1 short[], 2 int[], 3-5 arrays of byte[], short[] or int[], each array a length and
 * its values.
 */
public abstract class GLLib extends PointerTarget
{
	public static int screenWidth = 854;
	public static int screenHeight = 480;

	/** Milliseconds since the previous frame. */
	public static int frameTime;
	/** Milliseconds the loop has run, the sum of the frame times. */
	public static int frameCounter;
	public static int frameInterval = 40;
	/** True for one frame after the engine was paused or lost the window. */
	public static boolean interruptNotify;
	public static int initStatus;
	public static int currentState;

	public static GameActivity midlet;
	private static Display display;
	/** The running loop; a loop that is no longer this one stops at its next frame. */
	private static Runnable loop;
	private static long lastFrame;

	private static Image backBuffer;
	public static Graphics graphics;
	public static Graphics defaultGraphics;
	public static Graphics currentGraphics;
	private static int alphaColor;

	public static int effectFlags;
	public static int[][] effectParams = new int[18][3];

	// Pointer 0, in game coordinates; set in latchInput only.
	public static int pointerX, pointerY, pointerLastX, pointerLastY;
	private static int eventPointer, touchX, touchY, frameX, frameY;
	private static boolean touchDown, pendingPress, pendingRelease, pendingDrag;
	private static boolean pressed, released, dragged, down;

	/** Game keys held now, as bits 1 << code. */
	public static int inputState;
	private static int pendingKeys, frameKeys, lastKey, frameKey;

	private static Random rnd = new Random(System.currentTimeMillis());

	private static byte[] packData;
	private static String packName;
	private static Hashtable packCache = new Hashtable();
	private static String[] strings = new String[0];
	private static int[][] textChunks = new int[0][];

	public static final int soundType = 0;
	private static final String[] MIME_TYPES = { "audio/x-wav" };
	public static boolean soundSuspended;

	public static BillingService billing = new BillingService();
	public static Object purchaseHandler;
	private static String language = "en";

	protected GLLib(Object app, Object display)
	{
		super(pointerIdMethod());
		midlet = (GameActivity) app;
		GLLib.display = (Display) display;
		prepareGraphics();
	}

	private static Method pointerIdMethod()
	{
		try
		{
			return GLLib.class.getMethod("setPointerId", int.class);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	/** The game's frame: logic and drawing into graphics. */
	abstract void update();

	// ---------------------------------------------------------------- lifecycle and loop

	/** Shows the engine and starts the frame loop. */
	public void startEngine()
	{
		display.setCurrent(this);
		startLoop();
	}

	public void pause()
	{
		loop = null;
		soundSuspended = true;
		interruptNotify = true;
	}

	public void resume()
	{
		soundSuspended = false;
		if (loop == null)
			startLoop();
	}

	public static void shutdown()
	{
		loop = null;
		soundSuspended = true;
	}

	/** Stops the engine for good and drops what it holds (destroyApp), its pause's interrupt too. */
	public static void release()
	{
		shutdown();
		resetPacks();
		beginTextLoad();
		interruptNotify = false;
	}

	private void startLoop()
	{
		lastFrame = SystemClock.uptimeMillis() - frameInterval;
		loop = new Runnable()
		{
			public void run()
			{
				if (loop == this)
					runFrame(this);
			}
		};
		display.callSerially(loop);
	}

	private void runFrame(final Runnable self)
	{
		long now = SystemClock.uptimeMillis();
		frameTime = (int) (now - lastFrame);
		lastFrame = now;
		frameCounter += frameTime;
		latchInput();
		graphics = defaultGraphics;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		update();
		interruptNotify = false;
		repaint();
		long wait = Math.max(1, frameInterval - (SystemClock.uptimeMillis() - now));
		view.postDelayed(new Runnable()
		{
			public void run()
			{
				display.callSerially(self);
			}
		}, wait);
	}

	protected void paint(Graphics g)
	{
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void hideNotify()
	{
		interruptNotify = true;
	}

	// ---------------------------------------------------------------- drawing

	/** Makes the 854x480 back buffer the frame's Graphics. */
	public static void prepareGraphics()
	{
		if (backBuffer == null)
			backBuffer = Image.createImage(screenWidth, screenHeight);
		defaultGraphics = backBuffer.getGraphics();
		graphics = defaultGraphics;
		currentGraphics = null;
	}

	public static void setColor(int argb)
	{
		graphics.setColor(argb);
	}

	// The boolean of the clip calls is true at every call but one, which re-opens a whole image;
	// it changes nothing here.
	public static void setClip(Graphics g, int x, int y, int w, int h, boolean b)
	{
		g.setClip(x, y, w, h);
	}

	public static void clipRect(Graphics g, int x, int y, int w, int h, boolean b)
	{
		g.clipRect(x, y, w, h);
	}

	public static int getClipX(Graphics g, boolean b)
	{
		return g.getClipX();
	}

	public static int getClipY(Graphics g, boolean b)
	{
		return g.getClipY();
	}

	public static int getClipWidth(Graphics g, boolean b)
	{
		return g.getClipWidth();
	}

	public static int getClipHeight(Graphics g, boolean b)
	{
		return g.getClipHeight();
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h)
	{
		g.fillRect(x, y, w, h);
	}

	public static void drawRect(Graphics g, int x, int y, int w, int h, int argb)
	{
		g.setColor(argb);
		g.drawRect(x, y, w, h);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	public static void drawRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH)
	{
		g.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH)
	{
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3)
	{
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	/** A null image draws nothing. */
	public static void drawImage(Graphics g, Image img, int x, int y, int anchor, boolean b)
	{
		if (img != null)
			g.drawImage(img, x, y, anchor);
	}

	/** The colour, alpha included, of the next fillAlphaRect. */
	public static void setAlphaColor(int argb)
	{
		alphaColor = argb;
	}

	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h)
	{
		alphaRect(g, x, y, w, h, alphaColor);
	}

	// One row of pixels repeated with scan length 0 covers the whole rectangle.
	private static void alphaRect(Graphics g, int x, int y, int w, int h, int argb)
	{
		if (w <= 0 || h <= 0)
			return;
		int[] row = new int[w];
		Arrays.fill(row, argb);
		g.drawRGB(row, 0, 0, x, y, w, h, true);
	}

	public static void drawAlphaLine(Graphics g, int x1, int y1, int x2, int y2, int argb)
	{
		if (x1 == x2 || y1 == y2)
		{
			alphaRect(g, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1, argb);
			return;
		}
		int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1);
		int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		while (true)
		{
			alphaRect(g, x1, y1, 1, 1, argb);
			if (x1 == x2 && y1 == y2)
				break;
			int e2 = 2 * err;
			if (e2 >= dy)
			{
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx)
			{
				err += dx;
				y1 += sy;
			}
		}
	}

	/**
	 * Draws on graphics from argbFrom to argbTo, alpha included: left to right when dir is
	 * Graphics.LEFT (4), top to bottom otherwise (Graphics.TOP, 16).
	 */
	public static void fillGradientRect(int x, int y, int w, int h, int argbFrom, int argbTo, int dir)
	{
		if (w <= 0 || h <= 0)
			return;
		if (dir == Graphics.LEFT)
		{
			int[] row = new int[w];
			for (int i = 0; i < w; i++)
				row[i] = blend(argbFrom, argbTo, i, w);
			graphics.drawRGB(row, 0, 0, x, y, w, h, true);
		}
		else
			for (int j = 0; j < h; j++)
				alphaRect(graphics, x, y + j, w, 1, blend(argbFrom, argbTo, j, h));
	}

	private static int blend(int from, int to, int i, int n)
	{
		int c = 0;
		for (int shift = 0; shift < 32; shift += 8)
		{
			int a = from >>> shift & 0xFF, b = to >>> shift & 0xFF;
			c |= (n > 1 ? a + (b - a) * i / (n - 1) : a) << shift;
		}
		return c;
	}

	/** Marks sprite effect id for the next paintAnimFrame; every caller passes false. */
	public static void setEffect(int id, boolean b)
	{
		effectFlags |= 1 << id;
	}

	/** The value of effect 13 (its index is effectParams[13][2]). */
	public static void setEffectValue(int v)
	{
		effectParams[13][0] = v;
	}

	// ---------------------------------------------------------------- input

	/** TouchTracker names the pointer of the call that follows. */
	public void setPointerId(int id)
	{
		eventPointer = id;
	}

	protected void pointerPressed(int x, int y)
	{
		if (eventPointer != 0)
			return;
		touchX = frameX = x;
		touchY = frameY = y;
		touchDown = true;
		pendingPress = true;
		onPointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y)
	{
		if (eventPointer != 0)
			return;
		touchX = x;
		touchY = y;
		pendingDrag = true;
		onPointerDragged(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		if (eventPointer != 0)
			return;
		touchX = x;
		touchY = y;
		touchDown = false;
		pendingRelease = true;
		onPointerReleased(x, y);
	}

	protected void onPointerPressed(int x, int y)
	{
	}

	protected void onPointerDragged(int x, int y)
	{
	}

	protected void onPointerReleased(int x, int y)
	{
	}

	// The edges since the last frame become this frame's; the previous frame's position becomes
	// the last position (a press starts from its own position).
	private static void latchInput()
	{
		pointerLastX = frameX;
		pointerLastY = frameY;
		pointerX = frameX = touchX;
		pointerY = frameY = touchY;
		pressed = pendingPress;
		released = pendingRelease;
		dragged = pendingDrag;
		down = touchDown;
		pendingPress = pendingRelease = pendingDrag = false;
		frameKeys = pendingKeys;
		frameKey = lastKey;
		pendingKeys = 0;
		lastKey = 0;
	}

	public static boolean isPointerPressed(int p)
	{
		return p == 0 && pressed;
	}

	public static boolean wasPointerPressed(int p)
	{
		return isPointerPressed(p);
	}

	public static boolean isPointerReleased(int p)
	{
		return p == 0 && released;
	}

	public static boolean wasPointerReleased(int p)
	{
		return isPointerReleased(p);
	}

	public static boolean isPointerDragged(int p)
	{
		return p == 0 && dragged;
	}

	public static boolean isPointerDown(int p)
	{
		return p == 0 && down;
	}

	public static boolean isPointerUp(int p)
	{
		return !isPointerDown(p);
	}

	/** A tap (a release) of pointer n this frame. */
	public static boolean testEvent(int n)
	{
		return isPointerReleased(n);
	}

	public static boolean isPointerInRect(int x, int y, int w, int h)
	{
		return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
	}

	/** State: 1 pressed, 2 released, 3 dragged this frame, 4 not held. */
	public static boolean isPointerInRect(int p, int state, int x, int y, int w, int h)
	{
		boolean in;
		switch (state)
		{
		case 1:
			in = isPointerPressed(p);
			break;
		case 2:
			in = isPointerReleased(p);
			break;
		case 3:
			in = isPointerDragged(p);
			break;
		default:
			in = isPointerUp(p);
			break;
		}
		return in && isPointerInRect(x, y, w, h);
	}

	public static boolean isPointerInArea(int p, int state, int x, int y, int w, int h)
	{
		return isPointerInRect(p, state, x, y, w, h);
	}

	// Game key codes: 1-4 up, down, left, right; 5 fire; 6-15 digits 0-9; 16 star; 17 pound;
	// 18 left soft key (menu); 19 right soft key, which is back.
	private static int gameKey(int keyCode)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			return 1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 5;
		case KeyEvent.KEYCODE_STAR:
			return 16;
		case KeyEvent.KEYCODE_POUND:
			return 17;
		case KeyEvent.KEYCODE_MENU:
			return 18;
		case KeyEvent.KEYCODE_BACK:
			return 19;
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return 6 + keyCode - KeyEvent.KEYCODE_0;
		return 0;
	}

	protected void keyPressed(int keyCode)
	{
		int k = gameKey(keyCode);
		if (k == 0)
			return;
		lastKey = k;
		pendingKeys |= 1 << k;
		inputState |= 1 << k;
	}

	protected void keyReleased(int keyCode)
	{
		inputState &= ~(1 << gameKey(keyCode));
	}

	/** The key pressed this frame, 0 for none. */
	public static int getPressedKey()
	{
		return frameKey;
	}

	/** Pressed this frame; 0 is any key. */
	public static boolean wasKeyPressed(int k)
	{
		return k == 0 ? frameKeys != 0 : (frameKeys & 1 << k) != 0;
	}

	public static boolean testBit(int k)
	{
		return wasKeyPressed(k);
	}

	/** Pressed this frame or held. */
	public static boolean isKeyPressed(int k)
	{
		return wasKeyPressed(k) || (inputState & 1 << k) != 0;
	}

	// ---------------------------------------------------------------- random and math

	/** In [min, max); min when the range is empty. */
	public static int randomInt(int min, int max)
	{
		return max <= min ? min : min + rnd.nextInt(max - min);
	}

	public static int random(int min, int max)
	{
		return randomInt(min, max);
	}

	public static int randomRange(int min, int max)
	{
		return randomInt(min, max);
	}

	public static int pickInRange(int min, int max)
	{
		return randomInt(min, max);
	}

	/** Little-endian, as the packs. */
	public static int readIntAt(byte[] d, int off)
	{
		return d[off] & 0xFF | (d[off + 1] & 0xFF) << 8 | (d[off + 2] & 0xFF) << 16 | d[off + 3] << 24;
	}

	/**
	 * The indexes of values, smallest value first; equal values keep their order. The one call
	 * passes order 1 and from 0.
	 */
	public static int[] sortIndices(int[] values, int order, int from)
	{
		int[] idx = new int[values.length];
		for (int i = 0; i < idx.length; i++)
			idx[i] = i;
		for (int i = 1; i < idx.length; i++)
		{
			int k = idx[i];
			int j = i - 1;
			while (j >= 0 && values[idx[j]] > values[k])
			{
				idx[j + 1] = idx[j];
				j--;
			}
			idx[j + 1] = k;
		}
		return idx;
	}

	public static String replace(String s, String from, String to)
	{
		return s.replace(from, to);
	}

	/** Trimmed upper case (mode 0, the only one used). */
	public static String normalize(String s, int mode)
	{
		return s.trim().toUpperCase();
	}

	// ---------------------------------------------------------------- logging and device

	public static void log(String s)
	{
		Log.i("GLLib", s);
	}

	public static void debugLog(String s)
	{
		Log.d("GLLib", s);
	}

	/** android.util.Log writes every line at once, so nothing is held back. */
	public static void flushLog()
	{
	}

	public static void vibrate(int ms)
	{
		display.vibrate(ms);
	}

	public static void openLink(String url)
	{
		midlet.openUrl(url);
	}

	/** The type of the active network (ConnectivityManager.TYPE_*), -1 with none. */
	public static int getNetworkType()
	{
		ConnectivityManager cm = (ConnectivityManager) ContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	public static boolean hasNetwork()
	{
		return getNetworkType() != -1;
	}

	// ---------------------------------------------------------------- packs

	private static byte[] packFile(String name)
	{
		if (name.equals(packName) && packData != null)
			return packData;
		byte[] cached = (byte[]) packCache.get(name);
		if (cached != null)
			return cached;
		InputStream in = AssetStreams.getResourceAsStream(name);
		if (in == null)
			throw new RuntimeException("No pack " + name);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Cannot read pack " + name, e);
		}
	}

	// Entry i of pack p as a little-endian buffer over its bytes (tag byte first).
	private static ByteBuffer entry(byte[] p, int i)
	{
		int data = 4 + 4 * (readIntAt(p, 0) + 1);
		int start = readIntAt(p, 4 + 4 * i);
		return ByteBuffer.wrap(p, data + start, readIntAt(p, 8 + 4 * i) - start).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Makes name the open pack, closing the one open before. */
	public static void openPack(String name)
	{
		packData = packFile(name);
		packName = name;
	}

	public static void closePack()
	{
		packData = null;
		packName = null;
	}

	public static void resetPacks()
	{
		closePack();
		packCache.clear();
	}

	/** Keeps pack in memory, so opening it reads nothing. */
	public static void loadPackEntry(String pack, int entry, int flags)
	{
		packCache.put(pack, packFile(pack));
	}

	public static void openSoundPack(String name)
	{
		packCache.put(name, packFile(name));
	}

	/** The raw bytes of entry i of the open pack; empty for an empty entry. */
	public static byte[] readPackBytes(int i)
	{
		ByteBuffer b = entry(packData, i);
		if (!b.hasRemaining())
			return new byte[0];
		b.get();
		byte[] out = new byte[b.remaining()];
		b.get(out);
		return out;
	}

	public static byte[] loadSoundData(int i)
	{
		return readPackBytes(i);
	}

	/** Entry i of the open pack as its object: byte[], short[], int[] or an array of them. */
	public static Object readPackObject(int i)
	{
		ByteBuffer b = entry(packData, i);
		if (!b.hasRemaining())
			return null;
		int tag = b.get();
		if (tag == 0)
			return readPackBytes(i);
		if (tag < 3)
			return readArray(b, tag);
		Object[] rows = tag == 3 ? new byte[b.getInt()][] : tag == 4 ? new short[b.getInt()][] : new int[b.getInt()][];
		for (int r = 0; r < rows.length; r++)
			rows[r] = readArray(b, tag - 3);
		return rows;
	}

	private static Object readArray(ByteBuffer b, int kind)
	{
		int n = b.getInt();
		if (kind == 1)
		{
			short[] a = new short[n];
			b.asShortBuffer().get(a);
			b.position(b.position() + 2 * n);
			return a;
		}
		if (kind == 2)
		{
			int[] a = new int[n];
			b.asIntBuffer().get(a);
			b.position(b.position() + 4 * n);
			return a;
		}
		byte[] a = new byte[n];
		b.get(a);
		return a;
	}

	public static Object loadPackData(int i)
	{
		return readPackObject(i);
	}

	public static Object loadData(int i)
	{
		return readPackObject(i);
	}

	/** Raw bytes where assigned to byte[], the cast object elsewhere. */
	@SuppressWarnings("unchecked")
	public static <T> T readPackData(int i)
	{
		return (T) readPackObject(i);
	}

	public static <T> T getPackData(int i)
	{
		return readPackData(i);
	}

	// ---------------------------------------------------------------- text

	/** Starts a new text load: every string answers null until its chunk is loaded. */
	public static void beginTextLoad()
	{
		strings = new String[0];
		textChunks = new int[0][];
	}

	/** Loads text chunk (entry) chunk of pack: a count, then per string u16 id, u16 length, UTF-8. */
	public static void loadTextChunk(String pack, int chunk)
	{
		byte[] p = packFile(pack);
		ByteBuffer b = entry(p, chunk);
		b.get();
		int[] ids = new int[b.getInt()];
		for (int k = 0; k < ids.length; k++)
		{
			int id = ids[k] = b.getShort() & 0xFFFF;
			int len = b.getShort() & 0xFFFF;
			if (id >= strings.length)
				strings = Arrays.copyOf(strings, id + 1);
			strings[id] = new String(p, b.position(), len, StandardCharsets.UTF_8);
			b.position(b.position() + len);
		}
		if (chunk >= textChunks.length)
			textChunks = Arrays.copyOf(textChunks, chunk + 1);
		textChunks[chunk] = ids;
	}

	public static void loadText(String pack, int chunk)
	{
		loadTextChunk(pack, chunk);
	}

	public static void unloadText(int chunk)
	{
		if (chunk >= textChunks.length || textChunks[chunk] == null)
			return;
		for (int id : textChunks[chunk])
			strings[id] = null;
		textChunks[chunk] = null;
	}

	/** The text of id, null when no loaded chunk has it. */
	public static String getString(int id)
	{
		return id >= 0 && id < strings.length ? strings[id] : null;
	}

	public static String getText(int id)
	{
		return getString(id);
	}

	public static String lookup(int id)
	{
		return getString(id);
	}

	/** Per-language finishing of a text; the text is kept as it is for every rule. */
	public static String formatString(String s, byte rule)
	{
		return s;
	}

	public static String formatText(String s, byte rule)
	{
		return formatString(s, rule);
	}

	public static String formatWithValue(String s, byte rule)
	{
		return formatString(s, rule);
	}

	// ---------------------------------------------------------------- records

	public static byte[] readRecord(String name)
	{
		return readKeyedRecord(name, null);
	}

	/** Record 1 of store name, if it starts with key; the bytes after the key. */
	public static byte[] readKeyedRecord(String name, byte[] key)
	{
		int k = key == null ? 0 : key.length;
		try
		{
			StoreManager store = StoreManager.openStore(name, false);
			byte[] r = store.getNumRecords() == 0 ? null : store.getRecord(1);
			if (r == null || r.length < k || !Arrays.equals(Arrays.copyOf(r, k), k == 0 ? new byte[0] : key))
				return null;
			return Arrays.copyOfRange(r, k, r.length);
		}
		catch (StoreException e)
		{
			return null;
		}
	}

	/** Keeps key + data[off..off+len) as record 1 of store name. */
	public static void saveRecord(String name, byte[] data, int off, int len, byte[] key)
	{
		int k = key == null ? 0 : key.length;
		byte[] r = new byte[k + len];
		if (k != 0)
			System.arraycopy(key, 0, r, 0, k);
		System.arraycopy(data, off, r, k, len);
		try
		{
			StoreManager store = StoreManager.openStore(name, true);
			if (store.getNumRecords() == 0)
				store.addRecord(r, 0, r.length);
			else
				store.setRecord(1, r, 0, r.length);
		}
		catch (StoreException e)
		{
			log("Cannot save " + name + ": " + e.getMessage());
		}
	}

	/** The store, or null when there is none. */
	public static Object findStore(String name)
	{
		try
		{
			return StoreManager.openStore(name, false);
		}
		catch (StoreException e)
		{
			return null;
		}
	}

	/** Deletes the shop's stores (IAPConstants.RMS_KEYS). */
	public static void resetStoreData()
	{
		for (String key : IAPConstants.RMS_KEYS)
			try
			{
				StoreManager.deleteStore(key);
			}
			catch (StoreException e)
			{
			}
	}

	// ---------------------------------------------------------------- sound

	public static String getMimeType(int type)
	{
		return MIME_TYPES[type];
	}

	// ---------------------------------------------------------------- shop and session

	public static void setLanguage(String code)
	{
		language = code;
	}

	/** Starts the shop session; it runs on its own thread, answering 9 until it ends. */
	public static void startSession()
	{
		IAPLib session = new IAPLib();
		purchaseHandler = session;
		session.start(language);
	}

	public static void loadStrings()
	{
		startSession();
	}

	public static void prepareLoading()
	{
		IAPLib.setResult(IAPConstants.STATE_NONE);
		IAPLib.setError(0);
	}

	public static int pollSession()
	{
		return IAPLib.getResult();
	}

	public static int pollResult()
	{
		return IAPLib.getResult();
	}

	public static int queryGameMode()
	{
		return IAPLib.getResult();
	}

	public static int getGameMode()
	{
		return IAPLib.getResult();
	}

	public static int getMenuResult()
	{
		return IAPLib.getResult();
	}

	public static int getPurchaseState()
	{
		return IAPLib.getResult();
	}

	public static int getSessionError()
	{
		return IAPLib.getError();
	}

	// The billing answer comes on its own thread; the state is pending until then.
	private static void runBilling(int pending)
	{
		IAPLib.setResult(pending);
		new Thread()
		{
			public void run()
			{
				IAPLib.setResult(billing.getState());
			}
		}.start();
	}

	/** After a purchase is credited: begin, the language, then end starts the shop session anew. */
	public static void beginLoading()
	{
		IAPLib.setResult(IAPConstants.STATE_PENDING);
	}

	public static void loadLanguage(String code)
	{
		language = code;
	}

	public static void endLoading()
	{
		startSession();
	}

	/** Restores what was bought: the state is 1 until billing answers. */
	public static void resetState()
	{
		runBilling(IAPConstants.STATE_INIT);
	}

	public static int getStakeLevel()
	{
		return IAPLib.getLevel();
	}

	public static int getItemCount()
	{
		return billing.getCount();
	}

	public static boolean isValidCode(int code)
	{
		return IAPLib.isValidCode(code);
	}

	public static String getConfigString(int slot, String currency)
	{
		return IAPLib.getItem(slot, currency);
	}

	public static String getShopText(int slot, String currency)
	{
		return getConfigString(slot, currency);
	}
}
