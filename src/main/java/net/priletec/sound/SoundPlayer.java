/*
 * Common interface for the MediaPlayer-backed and SoundPool-backed players; volumes are
 * percentages and setLoop(-1) requests endless looping.
 */
package net.priletec.sound;

interface SoundPlayer {

	public void play() throws SoundException;
	public void setLoop(int loop);
	public void setLoadErrorListener(SoundLoadListener listener);
	public void release();
	public void setVolume(int volume);
	public void stop() throws SoundException;
	public void pause() throws SoundException;

}
