package net.priletec.sound;

/**
 * プレイヤーを作成するクラスです.
 */
public interface SoundCreator {
	/**
	 * プレイヤーを作成します。
	 *
	 * @param filename ファイル名
	 * @param mime MIME
	 * @return プレイヤーインスタンス
	 */
	SoundPlayer createPlayer(String filename, String mime);
}
