package net.priletec.dotquesteng;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.priletec.sound.SoundPalette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: Robolectric plays the host. Run with `mvn -q test -Dtest=Launch`; it is not part of
 * the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * Builds the activity as Android launches it, in a process with no sound palette yet; the data
	 * load runs in line when it starts.
	 */
	public static ActivityController<DotQuestEngActivity> create() {
		if (SoundPalette.instance() != null) {
			SoundPalette.destroy();
		}
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		return Robolectric.buildActivity(DotQuestEngActivity.class).setup();
	}

	/** Lets the posted results, the 300 ms fade and the game view's layout finish. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** What reached the engine stand-in, in order. */
	public static List<String> engineLog() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("magic_quest")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void start() throws Exception {
		DotQuestEngActivity activity = create().get();
		// The user grants the storage prompt.
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		shadowOf(activity.getApplication()).grantPermissions(permissions);
		activity.onRequestPermissionsResult(1, permissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		settle();

		// The GL thread's part, which Robolectric lacks.
		GameRenderer renderer = ((GameView) activity.mGLView).renderer;
		renderer.onSurfaceCreated(null, null);
		for (int frame = 0; frame < 3; frame++) {
			renderer.onDrawFrame(null);
		}
		settle();

		for (String line : engineLog()) {
			System.out.println("magic_quest: " + line);
		}

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream output = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, output);
		}
		System.out.println("screen: target/screen.png");
	}
}
