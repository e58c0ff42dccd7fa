/*
 * Plays one raw resource through MediaPlayer, finding it by stripping the directory and extension
 * from the given filename. The constructor only sets the data source. play() prepares lazily,
 * rebuilds the player when it was released and reapplies the stored looping flag and volume each
 * time. The completion and error listeners reach into the package fields here to release the
 * player and reset the flags.
 */
package net.priletec.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * MediaPlayer を使用したサウンド再生クラス.
 */
public class MediaSoundPlayer implements SoundPlayer {
	Context context;
	MediaPlayer player;
	/**
	 * Static, so one value is shared by every instance; when true, stop and completion free the
	 * player and the next play rebuilds it from the resource.
	 */
	static boolean releaseAfterUse = false;
	boolean prepared = false;
	SoundLoadListener loadErrorListener = null;
	/**
	 * Percent volume, static and so common to all instances, applied as volume / 100f, so 70 gives
	 * 0.7.
	 */
	static int volume = 100;
	String resourceName;
	String packageName;
	boolean playing;
	boolean paused;
	boolean looping;

	/**
	 * インスタンスの生成を行います.
	 * @param filename ファイルパス
	 * @param context android コンテキスト
	 */
	public MediaSoundPlayer(String filename,
			Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
		// Example: "bgm/title.mid" becomes "title" and is then looked up as raw/title in
		// packageName; a name with no dot keeps its whole last segment.
		filename = filename.substring(filename.lastIndexOf('/') + 1);
		final int index = filename.lastIndexOf('.');
		if (index != -1) {
			filename = filename.substring(0, index);
		}
		resourceName = filename;

		playing = false;
		paused = false;
		prepared = false;
		looping = false;
		player = new MediaPlayer();
		player.setLooping(false);

		int resId = context.getResources().getIdentifier(
				resourceName, "raw", packageName);

		AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
		try {
			player.setDataSource(
					afd.getFileDescriptor(),
					afd.getStartOffset(),
					afd.getLength());
			afd.close();
			// Listeners are attached only after setDataSource succeeds. On any caught failure the
			// player stays set but unprepared, so play() will try prepare on it.
			this.attachListeners();
		} catch (IllegalArgumentException ex) {
			Log.e("sound", "setDataSource() error");
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			Log.e("sound", "setDataSource() error");
			ex.printStackTrace();
		} catch (Resources.NotFoundException ex) {
			Log.e("sound", "setDataSource() error");
			ex.printStackTrace();
		} catch (IOException ex) {
			Log.e("sound", "setDataSource() error");
			ex.printStackTrace();
		}
	}
	private void attachListeners(){
		player.setOnCompletionListener(new CompletionListener(this));
		player.setOnErrorListener(new ErrorListener(this));
	}

	@Override
	public void play() {
		this.playing = true;
		this.paused = false;

		// There are three paths. With no player (after a release by stop, completion or an error)
		// it rebuilds the player and starts it. A prepared player simply starts. An unprepared
		// one, as after construction or stop, is prepared first.
		if (this.player == null) {
			// 初期化
			this.player = new MediaPlayer();
			player.setLooping(this.looping);

			int resId = context.getResources().getIdentifier(
					resourceName, "raw", packageName);

			AssetFileDescriptor afd = this.context.getResources().openRawResourceFd(resId);


			try {
				this.player.setDataSource(
						afd.getFileDescriptor(),
						afd.getStartOffset(),
						afd.getLength());
				afd.close();
				this.attachListeners();

				this.player.prepare();
				this.prepared = true;

				this.player.setVolume(volume / 100f, volume / 100f);

				this.player.start();
			} catch (IllegalArgumentException ex) {
				Log.e("sound", "setDataSource() error");
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				Log.e("sound", "setDataSource() error");
				ex.printStackTrace();
			} catch (Resources.NotFoundException ex) {
				Log.e("sound", "setDataSource() error");
				ex.printStackTrace();
			} catch (IOException ex) {
				Log.e("sound", "setDataSource() error");
				ex.printStackTrace();
			}
		} else if (this.prepared) {
			this.player.setLooping(this.looping);
			this.player.setVolume(volume / 100f, volume / 100f);
			this.player.start();
		} else {
			// After stop() a MediaPlayer must be prepared again before start, which is why stop
			// clears prepared.
			try {
				player.prepare();
				this.prepared = true;

				this.player.setLooping(this.looping);
				this.player.setVolume(volume / 100f, volume / 100f);
				this.player.start();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void setLoop(int loop) {
		// Only -1 turns looping on; other counts are ignored and looping is never turned off. With
		// no player, or while paused, the flag is kept and applied on the next play.
		if (this.player == null || this.paused) {
			if (loop == -1) {
				this.looping = true;
			}
		} else {
			if (loop == -1) {
				this.player.setLooping(true);
				this.looping = true;
			}
		}
	}

	@Override
	public void setLoadErrorListener(SoundLoadListener l) {
		this.loadErrorListener = l;
	}

	@Override
	public void release() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
			this.prepared = false;
			this.playing = false;
			this.paused = false;
		}
	}

	@Override
	public void setVolume(int volume) {
		MediaSoundPlayer.volume = volume;
		if (this.player != null) {
			if (this.prepared) {
				this.player.setVolume(volume / 100f, volume / 100f);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop() {
		if (this.player != null) {
			if (this.prepared) {
				if (this.player.isPlaying()) {
					this.prepared = false;
					this.playing = false;
					this.paused = false;
					this.player.stop();

					if (releaseAfterUse) {
						this.player.release();
						this.player = null;
					}
				}
			}

			this.playing = false;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public void pause() {
		if (this.player != null) {
			if (this.prepared && this.player.isPlaying()) {
				this.player.pause();
			}
			this.playing = false;
		}
	}
}
