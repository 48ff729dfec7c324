package app.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// 1708x960 pixels: the 854x480 game screen at scale 2
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest
{
	@Test
	public void currentDisplayableShowsItsView()
	{
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.board.getView(), content.getChildAt(0));
		assertSame(activity.board, activity.currentDisplayable);
	}

	@Test
	public void touchReachesPointerPressedInGameCoordinates()
	{
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.board.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 300, 0));
		assertEquals(500, activity.board.pressedX);
		assertEquals(150, activity.board.pressedY);
	}

	@Test
	public void paintDrawsOnTheViewCanvas()
	{
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GameView view = activity.board.getView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// the left half of the game screen is red, scaled by 2
		assertEquals(0xFFFF0000, bitmap.getPixel(853, 500));
		assertEquals(0, bitmap.getPixel(855, 500));
	}

	@Test
	public void callSeriallyRunsOnceTheViewIsLaidOut()
	{
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
		int[] runs = new int[1];
		Display.getInstance(controller.get()).callSerially(() -> runs[0]++);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, runs[0]);
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runs[0]);
	}
}
