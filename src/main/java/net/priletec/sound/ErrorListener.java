/*
 * On a MediaPlayer error, frees the owner's player, sets the static releaseAfterUse flag shared by
 * every MediaSoundPlayer and reports a load error. Returning true marks the error handled, so the
 * completion listener is not also called.
 */
package net.priletec.sound;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
	final MediaSoundPlayer owner;
	ErrorListener(MediaSoundPlayer sp){
		this.owner = sp;
	}
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		owner.player.release();
		owner.player = null;
		owner.releaseAfterUse = true;
		if (owner.loadErrorListener != null) {
			owner.loadErrorListener.onLoadError();
		}
		return true;
	}
}
