package com.solsatra.android.GAND.GloftT3MF.S854x480;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.lcdui.PointerTarget;
import com.solsatra.android.standin.StandInServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, and nothing more: starts the stand-in server, builds and resumes GloftT3MF on
 * an 854x480 screen, then plays the steps of -Dplay, separated by ';' (coordinates are the game's):
 *   wait MS | tap X Y | drag X1 Y1 X2 Y2 | back | png FILE | pause | resume | restart | offline
 * pause sends the activity to the background and resume brings it back; restart destroys it and
 * builds a new one in the same run, its files kept; offline stops the stand-in server (the network
 * goes). Frames follow the wall clock: a step lets at least as much real time pass as it advances
 * the looper.
 * Run: mvn -q test -Dtest=Launch -Dplay="wait 8000; png screen.png"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	private static final int FRAME = 40;

	private ActivityController<GloftT3MF> controller;
	private boolean paused;

	@Test
	public void run() throws Exception
	{
		StandInServer.start(0);
		System.setProperty(StandInServer.SETTING, StandInServer.address());
		// the host's media info for every sound: an hour long, longer than any run
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		try
		{
			controller = Robolectric.buildActivity(GloftT3MF.class).setup();
			for (String step : System.getProperty("play", "wait 5000; png screen.png").split(";"))
				play(step.trim().split("\\s+"));
			(paused ? controller : controller.pause().stop()).destroy();
		}
		finally
		{
			StandInServer.stop();
		}
	}

	private void play(String[] s) throws Exception
	{
		switch (s[0])
		{
			case "wait":
				advance(Integer.parseInt(s[1]));
				break;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, s[1], s[2]);
				advance(FRAME * 2);
				touch(MotionEvent.ACTION_UP, s[1], s[2]);
				advance(FRAME * 2);
				break;
			case "drag":
				touch(MotionEvent.ACTION_DOWN, s[1], s[2]);
				advance(FRAME);
				for (int i = 1; i <= 8; i++)
				{
					touch(MotionEvent.ACTION_MOVE, lerp(s[1], s[3], i), lerp(s[2], s[4], i));
					advance(FRAME);
				}
				touch(MotionEvent.ACTION_UP, s[3], s[4]);
				advance(FRAME * 2);
				break;
			case "back":
				key(KeyEvent.ACTION_DOWN);
				advance(FRAME * 2);
				key(KeyEvent.ACTION_UP);
				advance(FRAME * 2);
				break;
			case "png":
				png(s[1]);
				break;
			case "pause":
				controller.pause().stop();
				paused = true;
				advance(FRAME * 2);
				break;
			case "resume":
				controller.restart().resume();
				paused = false;
				advance(FRAME * 2);
				break;
			case "restart":
				(paused ? controller : controller.pause().stop()).destroy();
				controller = Robolectric.buildActivity(GloftT3MF.class).setup();
				paused = false;
				break;
			case "offline":
				StandInServer.stop();
				break;
			case "":
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + s[0]);
		}
	}

	private static String lerp(String a, String b, int i)
	{
		int x = Integer.parseInt(a);
		return Integer.toString(x + (Integer.parseInt(b) - x) * i / 8);
	}

	private static void advance(int ms) throws InterruptedException
	{
		long start = System.currentTimeMillis();
		for (int t = 0; t < ms; t += FRAME)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
			Thread.sleep(Math.max(0, t + FRAME - (System.currentTimeMillis() - start)));
		}
	}

	private View view()
	{
		return controller.get().currentDisplayable.getView();
	}

	private void touch(int action, String x, String y)
	{
		float vx = PointerTarget.ORIGIN_X + Integer.parseInt(x) * PointerTarget.SCALE_X;
		float vy = PointerTarget.ORIGIN_Y + Integer.parseInt(y) * PointerTarget.SCALE_Y;
		long now = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, vx, vy, 0));
	}

	private void key(int action)
	{
		view().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
	}

	private void png(String file) throws Exception
	{
		View root = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
