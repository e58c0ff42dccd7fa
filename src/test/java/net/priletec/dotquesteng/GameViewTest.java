/*
 * Checks the game view and its renderer inside DotQuestEngActivity: engine start and frame pacing,
 * touch scaling and long press, the screen-mode context menu, and the layout each mode gives.
 * Renderer callbacks are called directly on the test thread. Engine calls are compared in order
 * from Launch.engineLog after ShadowLog.clear. Screen mode is read from the "screenSize" key in
 * the default shared preferences, so a value stored earlier in a test changes later layouts in
 * that test.
 */
package net.priletec.dotquesteng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

	@Test
	public void theRendererStartsTheGameAndPacesItsFrames() {
		DotQuestEngActivity activity = DotQuestEngActivityTest.launchGranted().get();
		// Mode 4 is stored before the surface is created, so the resize that follows
		// onSurfaceCreated uses it and gives 320 x 480.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("screenSize", 4).apply();
		GameRenderer renderer = ((GameView) activity.mGLView).renderer;
		ShadowLog.clear();

		// onSurfaceCreated registers callbacks and starts the game at 640 x 960; settle applies
		// the posted layout change.
		renderer.onSurfaceCreated(null, null);
		Launch.settle();
		assertSize(320, 480, activity.mGLView.getLayoutParams());

		renderer.onDrawFrame(null);
		// Only the second frame is timed. The bound is 30 rather than 33 to leave some slack.
		long start = System.currentTimeMillis();
		renderer.onDrawFrame(null);
		// fps_time 30 paces a frame to 1000 / 30 = 33 ms.
		assertTrue(System.currentTimeMillis() - start >= 30);
		// A frame drawn while isPaused is set adds no gameUpdate, so the log holds only two.
		activity.isPaused = true;
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeRegisterCallbacks", "gameInit 640 960", "gameUpdate",
				"gameUpdate"), Launch.engineLog());
	}

	@Test
	public void setFpsPicksTheFrameTime() {
		DotQuestEngActivity activity = Launch.create().get();
		// Here "1" gives 30, "2" gives 45 and "3" gives 60. "9" also yields 45 in this order,
		// right after "2".
		String[] options = { "2", "9", "3", "1" };
		int[] times = { 45, 45, 60, 30 };
		for (int i = 0; i < options.length; i++) {
			activity.setFPS(options[i]);
			assertEquals(options[i], times[i], activity.fps_time);
		}
	}

	@Test
	public void touchesAreScaledAndSent() {
		DotQuestEngActivity activity = DotQuestEngActivityTest.launchGranted().get();
		GameView view = (GameView) activity.mGLView;
		// The view is 320 x 420 px, so y is scaled by 480 / 420.
		assertEquals(320, view.getWidth());
		assertEquals(420, view.getHeight());
		ShadowLog.clear();

		long time = SystemClock.uptimeMillis();
		touch(view, time, MotionEvent.ACTION_DOWN, 35, 70);
		touch(view, time + 10, MotionEvent.ACTION_MOVE, 50, 70);
		touch(view, time + 20, MotionEvent.ACTION_MOVE, 70, 105);
		touch(view, time + 30, MotionEvent.ACTION_UP, 70, 105);
		// The first move, 15 px, sends nothing to the engine; only the second, scaled to 70 120,
		// is sent.
		assertEquals(Arrays.asList("onMouseDown 35 80", "onMouseMove 70 120", "onMouseUp 70 120"),
				Launch.engineLog());

		ShadowLog.clear();
		// A down 100 ms after the last down and 2 px from it is followed by onMouseLongDown at the
		// same point.
		touch(view, time + 1000, MotionEvent.ACTION_DOWN, 140, 210);
		touch(view, time + 1010, MotionEvent.ACTION_UP, 140, 210);
		touch(view, time + 1100, MotionEvent.ACTION_DOWN, 142, 210);
		assertEquals(Arrays.asList("onMouseDown 140 240", "onMouseUp 140 240", "onMouseDown 142 240",
				"onMouseLongDown 142 240"), Launch.engineLog());
	}

	@Test
	public void theScreenModeMenuResizesTheGameView() {
		DotQuestEngActivity activity = DotQuestEngActivityTest.launchGranted().get();
		// changeScreenMode registers the game view for a context menu, with the activity as the
		// listener, and shows the menu.
		activity.changeScreenMode();
		Launch.settle();
		assertSame(activity, shadowOf(activity.mGLView).getOnCreateContextMenuListener());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// item6 stores mode 3. Mode 3 fits a 2:3 shape to the height, so a 420 px height gives 420
		// × 2 / 3 = 280 px wide.
		assertTrue(activity.getWindow().performContextMenuIdentifierAction(R.id.item6, 0));
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt("screenSize", -1));
		assertSize(280, 420, activity.mGLView.getLayoutParams());
		// Choosing closes the menu, which unregisters the game view.
		assertNull(shadowOf(activity.mGLView).getOnCreateContextMenuListener());

		// Any other item goes to the default handling and stores nothing.
		PopupMenu other = new PopupMenu(activity, activity.mGLView);
		// An unknown item returns false and leaves the stored mode at 3.
		assertFalse(activity.onContextItemSelected(other.getMenu().add(0, 99, 0, "other")));
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt("screenSize", -1));
	}

	@Test
	public void eachScreenModeHasItsSize() {
		DotQuestEngActivity activity = Launch.create().get();
		FrameLayout parent = new FrameLayout(activity);
		// The parent's laid-out size, 720 x 1200, is what createGameViewLayout sizes from.
		parent.layout(0, 0, 720, 1200);

		// With no stored mode the result matches mode 1, which fills the parent. Mode 2 fits 2:3
		// to the width (720 × 3 / 2 = 1080). Mode 4 is a fixed 320 x 480.
		assertSize(720, 1200, activity.createGameViewLayout(parent));
		assertSize(720, 1200, activity.createGameViewLayout(parent, 1));
		assertSize(720, 1080, activity.createGameViewLayout(parent, 2));
		assertSize(800, 1200, activity.createGameViewLayout(parent, 3));
		assertSize(320, 480, activity.createGameViewLayout(parent, 4));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("screenSize", 3).apply();
		assertSize(800, 1200, activity.createGameViewLayout(parent));
	}

	/**
	 * The down time and event time are both set to time, so the view sees the gaps between calls
	 * as event times.
	 */
	private static void touch(GameView view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void assertSize(int width, int height, ViewGroup.LayoutParams params) {
		assertEquals(width, params.width);
		assertEquals(height, params.height);
		// Every mode centres the game view in its parent.
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) params).gravity);
	}
}
