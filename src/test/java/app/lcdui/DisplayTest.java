/*
 * Robolectric tests for the display layer, run in a landscape xhdpi configuration with native
 * graphics. Each test builds TestActivity, whose startApp makes a Board current, then drives the
 * Board's view. The tests check the content view, touches mapped to game points, painting, when
 * callSerially tasks run, multi-finger events, Font measuring and styles, and Alert timeouts.
 */
package app.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
		// setup() runs the activity through create, start, resume and visible, so startApp has
		// already made the Board current.
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.board.getView(), content.getChildAt(0));
		assertSame(activity.board, activity.currentDisplayable);
	}

	@Test
	public void touchReachesPointerPressedInGameCoordinates()
	{
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Runs the tasks queued on the main thread before the touch is sent.
		shadowOf(Looper.getMainLooper()).idle();
		// At scale 2 with no offset, view pixel (1000, 300) divides down to game point (500, 150).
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
		// The bitmap matches the view's laid-out size, so the whole view is drawn into it.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// the left half of the game screen is red, scaled by 2
		assertEquals(0xFFFF0000, bitmap.getPixel(853, 500));
		// Board fills game x 0 to 426, which is view pixels 0 to 853 at scale 2. Pixel 855 is
		// outside that and stays 0, fully transparent.
		assertEquals(0, bitmap.getPixel(855, 500));
	}

	@Test
	public void callSeriallyRunsOnceTheViewIsLaidOut()
	{
		// Only create runs here, so the view is not yet laid out and the task stays queued after
		// idling.
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
		int[] runs = new int[1];
		Display.getInstance(controller.get()).callSerially(() -> runs[0]++);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, runs[0]);
		// Once the activity is visible and the looper idles, the task runs exactly once.
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runs[0]);
	}

	@Test
	public void aFingerBesideOnesPastTheTrackedIdsIsStillReported()
	{
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The test passes if the final move, which lists id 1 before id 40, is dispatched without
		// throwing.
		GameView view = activity.board.getView();
		// a finger with id 40 is down, then finger 1 joins it at game point (300, 100)
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40));
		// The pointer index 1 is shifted into the action, so the finger going down is the second
		// one in the event, the one with id 1.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 1));
		assertEquals(300, activity.board.pressedX);
		assertEquals(100, activity.board.pressedY);
		// both move together, finger 1 first
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 40));
	}

	// fingers with the given ids, the one with id 1 at game point (300, 100), the others at (50, 50)
	private static MotionEvent touch(int action, int... ids)
	{
		// The arrays are parallel and follow the order of ids, so that order sets each finger's
		// pointer index.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			// Maps a game point to a view pixel as ORIGIN plus point times SCALE, the inverse of
			// the view's touch mapping.
			coords[i].x = PointerTarget.ORIGIN_X + (ids[i] == 1 ? 300 : 50) * PointerTarget.SCALE_X;
			coords[i].y = PointerTarget.ORIGIN_Y + (ids[i] == 1 ? 100 : 50) * PointerTarget.SCALE_Y;
		}
		// Uses no meta or button state, precision 1, and device, edge flags, source and flags all
		// 0.
		return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void substringWidthMeasuresItsLengthFromTheOffset()
	{
		Font font = Font.getDefaultFont();
		// Offset 2 and length 3 pick "cde" out of "abcdefgh".
		assertEquals(font.stringWidth("cde"), font.substringWidth("abcdefgh", 2, 3));
	}

	@Test
	public void boldItalicIsAFontStyle()
	{
		Font font = Font.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
		Paint paint = font.applyToPaint(new Paint());
		// bold and italic, from the typeface or drawn
		assertTrue(paint.getTypeface().isBold() || paint.isFakeBoldText());
		assertTrue(paint.getTypeface().isItalic() || paint.getTextSkewX() != 0);
	}

	@Test
	public void alertTimeoutBeforeAnyToast()
	{
		Robolectric.buildActivity(TestActivity.class).setup();
		// With the toast cleared, setTimeout runs as if no toast had been shown. After NO_TIMEOUT
		// and then 3000, the test expects the default timeout, not 3000.
		Alert.toast = null;
		Alert alert = new Alert("title", "text", null, null);
		alert.setTimeout(Alert.NO_TIMEOUT);
		alert.setTimeout(3000);
		assertEquals(alert.getDefaultTimeout(), alert.getTimeout());
	}
}
