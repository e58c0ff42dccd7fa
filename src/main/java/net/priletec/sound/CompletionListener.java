/*
 * When playback ends, frees the owner's player so that its next play() builds a fresh one. If
 * releaseAfterUse is off, it only clears playing and leaves the prepared player ready for another
 * start().
 */
package net.priletec.sound;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener{
	final MediaSoundPlayer owner;
	CompletionListener(MediaSoundPlayer sp){
		this.owner = sp;
	}
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

		if (owner.releaseAfterUse) {
			owner.player.release();
			owner.player = null;
			owner.prepared = false;
			owner.playing = false;
			owner.paused = false;
		} else {
			owner.playing = false;
		}
	}
}
