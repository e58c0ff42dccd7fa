package net.priletec.dotquesteng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DotQuestEngActivityTest {

	/** Launches with the storage permission already granted, so the data load starts at once. */
	static DotQuestEngActivity launchGranted() {
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DotQuestEngActivity activity = Launch.create();
		Launch.settle();
		return activity;
	}

	@Test
	public void launchLoadsTheDataAndAttachesTheGameView() throws Exception {
		DotQuestEngActivity activity = launchGranted();

		assertArrayEquals("part-aa\npart-ab\npart-ac\n".getBytes(), Files.readAllBytes(
				new File(activity.getFilesDir(), "gameData.rpgd").toPath()));
		assertTrue(new File(activity.getFilesDir(), "readme.txt").isFile());
		assertTrue(Launch.engineLog().contains("dataInit "
				+ Environment.getExternalStorageDirectory() + "/dotquest/dotquest_en/"));
		assertSame(activity.findViewById(R.id.frameLayout1), activity.mGLView.getParent());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
	}
}
