/*
 * Exercises the SoundPalette that Launch.create sets up, watching each MediaPlayer through its
 * Robolectric shadow. Before each test, every player is given a 1000 ms duration so it can
 * prepare. Each new player is appended to created, so index n is the nth player built, and
 * state(n) reads its shadow state. MediaSoundPlayer keeps static settings, releaseAfterUse and
 * volume, that the tests here can change, so the After method resets them for the next test.
 */
package net.priletec.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.priletec.dotquesteng.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The palette as the activity builds it: the pooled sound effects, then MediaSoundCreator. */
@RunWith(RobolectricTestRunner.class)
public class SoundPaletteTest {
	private final List<MediaPlayer> created = new ArrayList<>();
	private SoundPalette palette;

	@Before
	public void launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		// Launch.create is called for its effect: a fresh palette instance, which instance() then
		// returns.
		Launch.create();
		palette = SoundPalette.instance();
	}

	@After
	public void resetSharedPlayerState() {
		MediaSoundPlayer.releaseAfterUse = false;
		MediaSoundPlayer.volume = 100;
	}

	@Test
	public void pooledNamesUseTheSoundPoolAndOthersARawResource() {
		// A bare name goes to the sound pool and builds no MediaPlayer. A "bgm/" .mid path builds
		// one as soon as it is added.
		assertTrue(palette.addBgmWav(1, "se_fire"));
		assertTrue(palette.playSe(1));
		assertTrue(created.isEmpty());

		assertTrue(palette.addBgmMidi(2, "bgm/se_fire.mid"));
		assertEquals(1, created.size());
		assertTrue(palette.playSe(2));
		assertEquals(State.STARTED, state(0));

		// A missing resource makes the add fail, and playing that id then returns false.
		assertFalse(palette.addBgmMidi(3, "bgm/missing.mid"));
		assertFalse(palette.playSe(3));
	}

	@Test
	public void bgmPlaysLoopedAndFollowsTheControls() {
		palette.addBgmWav(1, "bgm/encount.wav");
		palette.addBgmWav(2, "bgm/sleep.wav");

		assertTrue(palette.playBgm(1));
		assertEquals(State.STARTED, state(0));
		assertTrue(created.get(0).isLooping());
		// A started BGM plays at a volume of 0.7; setSoundVolume(30) below sets it to 0.3.
		assertEquals(0.7f, shadowOf(created.get(0)).getLeftVolume(), 0.001f);

		// Playing another BGM stops the current one first.
		palette.playBgm(2);
		assertEquals(State.STOPPED, state(0));
		assertEquals(State.STARTED, state(1));

		palette.setSoundVolume(30);
		assertEquals(0.3f, shadowOf(created.get(1)).getLeftVolume(), 0.001f);
		palette.pause();
		assertEquals(State.PAUSED, state(1));
		palette.restart();
		assertEquals(State.STARTED, state(1));
		assertTrue(palette.stop());
		assertEquals(State.STOPPED, state(1));
		// With nothing playing, a second stop and a restart both return false.
		assertFalse(palette.stop());
		assertFalse(palette.restart());

		// A stopped BGM is prepared again; a removed one is rebuilt from its resource.
		palette.playBgm(2);
		assertEquals(State.STARTED, state(1));
		// removeBGM releases the player (END); the next play builds a third, still looping.
		palette.removeBGM(2);
		assertEquals(State.END, state(1));
		palette.playBgm(2);
		assertEquals(3, created.size());
		assertEquals(State.STARTED, state(2));
		assertTrue(created.get(2).isLooping());
	}

	@Test
	public void aPlayerErrorReleasesEveryBgm() {
		palette.addBgmWav(1, "bgm/encount.wav");
		palette.addBgmWav(2, "bgm/sleep.wav");
		palette.playBgm(1);

		// An error on player 1, which is not even playing, releases both BGMs.
		shadowOf(created.get(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(State.END, state(0));
		assertEquals(State.END, state(1));

		// From now on a finished sound releases its player; the next play builds a new one.
		palette.playSe(1);
		// After the error, playSe builds player 2. Its completion releases it, and the next play
		// builds player 3.
		MediaPlayer rebuilt = created.get(2);
		shadowOf(rebuilt).invokeCompletionListener();
		assertEquals(State.END, shadowOf(rebuilt).getState());
		palette.playSe(1);
		assertEquals(State.STARTED, state(3));

		// Robolectric's asset manager keeps one descriptor for each raw resource opened; a rebuild
		// that left its own open would add a second.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			shadowOf(created.get(created.size() - 1)).invokeCompletionListener();
			palette.playSe(1);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 15);
	}

	@Test
	public void aFinishedSoundCanPlayAgain() {
		palette.addBgmWav(1, "bgm/encount.wav");
		palette.playSe(1);
		shadowOf(created.get(0)).invokeCompletionListener();
		// Without an earlier error, completion keeps the player, and replay reuses it, so created
		// stays at one.
		assertEquals(State.PLAYBACK_COMPLETED, state(0));
		palette.playSe(1);
		assertEquals(State.STARTED, state(0));
		assertEquals(1, created.size());
	}

	private State state(int index) {
		return shadowOf(created.get(index)).getState();
	}
}
