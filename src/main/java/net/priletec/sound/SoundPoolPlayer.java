/*
 * Plays one effect from a shared SoundPool, loaded from the raw resource in the app's own package
 * that is named by the filename without its directory or extension.
 */
package net.priletec.sound;

import android.content.Context;
import android.media.SoundPool;

public class SoundPoolPlayer implements SoundPlayer{
	String path;
	String resourceName;
	int soundId;
	SoundPool soundPool;
	float volume = 1.0f;

	SoundPoolPlayer(Context context, SoundPool soundPool, String filename) {

		String name  = filename.substring(filename.lastIndexOf('/')+1);
		int index = name.lastIndexOf('.');
		if(index != -1){
			name = name.substring(0, index);
		}
		resourceName = name;

		this.soundPool = soundPool;
		this.path = filename;

		int resId = context.getResources().getIdentifier(
				resourceName, "raw", context.getPackageName());

		soundId = this.soundPool.load(context, resId, 1);
	}

	@Override
	public void play() {
		// Plays both channels at the stored volume, with priority 0, no repeat and normal rate.
		// The returned stream ID is not kept, so stop, pause and setLoop are empty.
		soundPool.play(soundId, volume, volume, 0, 0, 1.0f);
	}

	@Override
	public void setLoop(int counts) {
	}

	@Override
	public void setLoadErrorListener(SoundLoadListener l) {
	}

	@Override
	public void release() {
	}

	@Override
	public void setVolume(int volume) {
		// Example: setVolume(70) stores 0.7f.
		this.volume = volume / 100f;
	}

	@Override
	public void stop() {
	}

	@Override
	public void pause() {
	}
}
