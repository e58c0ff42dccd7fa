/*
 * Drives DotQuestEngActivity under Robolectric and checks what reaches the engine log, the files
 * folder, the window and the intents it starts. Every test builds the activity through
 * Launch.create, which runs the data load in line. Tests call Launch.settle whenever posted work,
 * the fade or layout must finish before asserting. Engine calls are read back in order from
 * Launch.engineLog, and ad calls from the "AdView" log tag. Tests that need the load done use
 * launchGranted; the permission test instead answers the request by hand.
 */
package net.priletec.dotquesteng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.priletec.sound.SoundPalette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DotQuestEngActivityTest {
	/**
	 * The only permission the activity is seen to request; whether it is granted decides when the
	 * data load starts.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/** Launches with the storage permission already granted, so the data load starts at once. */
	static ActivityController<DotQuestEngActivity> launchGranted() {
		// The grant must come before Launch.create, because the permission is checked during
		// setup; granted later, the activity would request it and wait, as in the next test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		ActivityController<DotQuestEngActivity> controller = Launch.create();
		// Lets the posted load results and layout land before the caller asserts anything.
		Launch.settle();
		return controller;
	}

	@Test
	public void launchLoadsTheDataAndAttachesTheGameView() throws Exception {
		DotQuestEngActivity activity = launchGranted().get();

		// The data file holds the parts joined in order, so a dropped or reordered part changes
		// these bytes.
		assertArrayEquals("part-aa\npart-ab\npart-ac\n".getBytes(), Files.readAllBytes(
				new File(activity.getFilesDir(), "gameData.rpgd").toPath()));
		assertTrue(new File(activity.getFilesDir(), "readme.txt").isFile());
		// dataInit receives the dotquest/dotquest_en folder under external storage, ending in a
		// slash.
		assertTrue(Launch.engineLog().contains("dataInit "
				+ Environment.getExternalStorageDirectory() + "/dotquest/dotquest_en/"));
		// The game view sits in frameLayout1, and the fallback image stays visible because every
		// loadAd on the AdView used here fails.
		assertSame(activity.findViewById(R.id.frameLayout1), activity.mGLView.getParent());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
	}

	@Test
	public void withoutPermissionTheLoadWaitsForTheAnswer() {
		// With no grant, launch requests the permission instead of loading.
		DotQuestEngActivity activity = Launch.create().get();
		Launch.settle();

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The answer below must carry this same request code, 1.
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] { STORAGE }, request.requestedPermissions);
		// Until the answer arrives, nothing reaches the engine and no game view exists.
		assertTrue(Launch.engineLog().isEmpty());
		assertNull(activity.mGLView);

		// A grant answered with code 1 starts the load; settle lets it finish.
		activity.onRequestPermissionsResult(1, new String[] { STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Launch.settle();
		assertTrue(Launch.engineLog().get(0).startsWith("dataInit "));
		// The game view is attached to gameContentPanel once the load completes.
		assertSame(activity.gameContentPanel, activity.mGLView.getParent());
	}

	@Test
	public void adsShowTheFallbackImageUntilAnAdLoadsAndFollowTheLifecycle() {
		ActivityController<DotQuestEngActivity> controller = launchGranted();
		DotQuestEngActivity activity = controller.get();
		ImageView fallback = (ImageView) activity.findViewById(R.id.imageView1);

		// AdImageClickListener forwards the click to otherGames, which starts a VIEW intent.
		fallback.performClick();
		Launch.settle();
		assertView(shadowOf(activity).getNextStartedActivity(), "http://devblog.example/");

		// Calling onAdLoaded directly gives the successful load the AdView here never reports, and
		// the fallback is hidden.
		new AdVisibilityListener(activity, fallback).onAdLoaded();
		assertEquals(View.GONE, fallback.getVisibility());

		// pause, resume and destroy each reach the ad view once, after the single loadAd made at
		// launch.
		controller.pause().resume().destroy();
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) {
			calls.add(item.msg);
		}
		assertEquals(Arrays.asList("loadAd", "pause", "resume", "destroy"), calls);
	}

	@Test
	public void keysReachTheGamePad() {
		DotQuestEngActivity activity = Launch.create().get();
		// Each row is a key code followed by the game-pad codes it sends. A down event sends each
		// code with 4, an up event with 3; for example, DPAD_RIGHT down gives "setGamePadEvent 1
		// 4" then "setGamePadEvent 4 4".
		int[][] keys = {
			{ KeyEvent.KEYCODE_BACK, 5 },
			{ KeyEvent.KEYCODE_DPAD_UP, 0, 4 },
			{ KeyEvent.KEYCODE_DPAD_RIGHT, 1, 4 },
			{ KeyEvent.KEYCODE_DPAD_DOWN, 2, 4 },
			{ KeyEvent.KEYCODE_DPAD_LEFT, 3, 4 },
			{ KeyEvent.KEYCODE_DPAD_CENTER, 6 },
			{ KeyEvent.KEYCODE_ENTER, 6 },
		};
		for (int[] key : keys) {
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				List<String> expected = new ArrayList<>();
				for (int i = 1; i < key.length; i++) {
					expected.add("setGamePadEvent " + key[i] + " "
							+ (action == KeyEvent.ACTION_DOWN ? 4 : 3));
				}
				// Clearing before each event keeps one event's engine lines apart from the next.
				ShadowLog.clear();
				// These keys return false from dispatchKeyEvent even though the engine receives
				// them.
				assertFalse(activity.dispatchKeyEvent(new KeyEvent(action, key[0])));
				assertEquals(expected, Launch.engineLog());
			}
		}

		ShadowLog.clear();
		// Down and up together produce a single openMenu, so only one of the two actions opens the
		// menu.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(Arrays.asList("openMenu"), Launch.engineLog());

		// Any other key reaches the focused view through the default dispatch.
		View panel = activity.findViewById(R.id.frameLayout1);
		// The panel must hold focus for the default dispatch to reach its listener. The listener
		// returns true only for A, so a true result shows the event passed through.
		panel.setFocusableInTouchMode(true);
		panel.requestFocus();
		panel.setOnKeyListener((view, keyCode, event) -> keyCode == KeyEvent.KEYCODE_A);
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void linksOpenTheirAddresses() {
		DotQuestEngActivity activity = Launch.create().get();

		// Each link starts a VIEW intent; settle lets the start be recorded before it is read.
		activity.otherGames();
		Launch.settle();
		assertView(shadowOf(activity).getNextStartedActivity(), "http://devblog.example/");

		activity.wiki();
		Launch.settle();
		// The wiki address comes from string resources, so the test reads it the same way.
		assertView(shadowOf(activity).getNextStartedActivity(),
				activity.getString(R.string.url_wiki));
	}

	@Test
	public void pauseSavesAndHoldsTheGameAndItsMusicUntilResume() {
		List<MediaPlayer> players = new ArrayList<>();
		// A 1000 ms duration lets every player prepare. Each new player is recorded, so
		// players.get(0) is the one BGM 1 builds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<DotQuestEngActivity> controller = launchGranted();
		// Frames are driven by hand because no GL thread runs here.
		GameRenderer renderer = ((GameView) controller.get().mGLView).renderer;
		SoundPalette palette = SoundPalette.instance();
		// Starting BGM 1 gives pause something to pause.
		palette.addBgmWav(1, "bgm/encount.wav");
		palette.playBgm(1);

		ShadowLog.clear();
		// After pause, the next frame only autosaves, with no gameUpdate, and the music is held.
		controller.pause();
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("autoSave"), Launch.engineLog());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());

		controller.resume();
		renderer.onDrawFrame(null);
		// After resume the music starts again and the next frame updates the game.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(Arrays.asList("autoSave", "gameUpdate"), Launch.engineLog());
	}

	@Test
	public void fontSheetsAreWrittenToTheirPaths() throws Exception {
		// Device paths that createFontData writes to. The host lacks them, so makeFolders creates
		// them and the finally block removes only what it made.
		String files = "/data/data/net.priletec.dotquest/files/";
		String download = "/mnt/sdcard/download/";
		File[] made = { makeFolders(files), makeFolders(download) };
		String[] sheets = { files + "font_kanji_1.png", files + "font_kanji_2.png",
				files + "font_kanji_6.png", files + "font_hiragana.png", download + "SystemFont2.png" };
		// Expected width and height for each sheet, in the same order as sheets.
		int[][] sizes = { { 768, 96 }, { 768, 768 }, { 768, 768 }, { 192, 192 }, { 192, 72 } };
		try {
			Launch.create().get().createFontData();

			for (int i = 0; i < sheets.length; i++) {
				// A PNG file's width and height follow its 8-byte signature and the IHDR header.
				try (DataInputStream png = new DataInputStream(new FileInputStream(sheets[i]))) {
					// 8 signature bytes, 4 chunk-length bytes and 4 chunk-type bytes make 16;
					// width and height follow as big-endian ints.
					png.skipBytes(16);
					assertEquals(sheets[i], sizes[i][0], png.readInt());
					assertEquals(sheets[i], sizes[i][1], png.readInt());
				}
			}
			// Kanji sheets 3 to 5 are only checked to exist; only sheets 1, 2 and 6 have their
			// sizes checked.
			for (int i = 3; i <= 5; i++) {
				assertTrue(new File(files + "font_kanji_" + i + ".png").isFile());
			}
		} finally {
			// Only the topmost folder made is deleted, so folders that already existed stay; a
			// null entry means nothing was made.
			for (File folder : made) {
				delete(folder);
			}
		}
	}

	private static void assertView(Intent intent, String address) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(address, intent.getDataString());
	}

	/** Makes a device folder that the host lacks; returns the topmost folder made, or null. */
	private static File makeFolders(String path) {
		File top = null;
		// Walks up until a folder exists; the last missing one found is the top. For example, if
		// /mnt exists but /mnt/sdcard does not, top becomes /mnt/sdcard.
		for (File folder = new File(path); !folder.exists(); folder = folder.getParentFile()) {
			top = folder;
		}
		// mkdirs builds the whole chain below the existing folder in one call.
		new File(path).mkdirs();
		return top;
	}

	private static void delete(File file) {
		if (file == null) {
			return;
		}
		// listFiles returns null for a plain file, which ends the recursion. Children are removed
		// first because a non-empty folder cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
