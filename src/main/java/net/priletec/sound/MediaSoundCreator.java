package net.priletec.sound;

import android.content.Context;

/**
 * MediaPlayer を使用する SoundCreator 実装クラスです.
 */
public class MediaSoundCreator implements SoundCreator {

	Context context;
	String packageName;
	/**
	 * インスタンスの生成を行います.
	 * @param context android コンテキスト
	 * @param packageName リソースのパッケージ名
	 */
	public MediaSoundCreator(Context context, String packageName) {
		super();
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public SoundPlayer createPlayer(String filename, String mime) {
		// The mime type is ignored. MIDI and WAV alike are played through MediaPlayer from a raw
		// resource in packageName.
		return new MediaSoundPlayer(filename, this.context, packageName);
	}

}
