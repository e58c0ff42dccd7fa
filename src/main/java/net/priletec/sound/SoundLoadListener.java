package net.priletec.sound;

/**
 * サウンドのロードに失敗した場合に送信されるメッセージのリスナです.
 */
public interface SoundLoadListener {

	/**
	 * ロード失敗時のコールバックです.
	 */
	void onLoadError();
}
