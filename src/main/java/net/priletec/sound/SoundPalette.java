/*
 * Keeps numbered sound players in one table and drives the current BGM from it. loadData takes a
 * matching player from the SePool if one exists, otherwise it asks the configured creator. playBgm
 * stops the previous track and loops the new one, while pause, restart, stop and volume changes
 * act on the track in nowBgm. A single shared instance is made by create and read through
 * instance().
 */
package net.priletec.sound;

import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * BGM,SEを管理するクラスです.
 */
public class SoundPalette implements SoundLoadListener {

	private SePool sePool;

	private static SoundPalette instance = null;
	private int soundVolume = 70;
	private SoundCreator creater = null;

	/**
	 * instace を生成します.
	 *
	 * @param sePool プール
	 * @return サウンドパレット
	 */
	public static SoundPalette create(SePool sePool) {
		// Later calls return the existing instance and ignore their sePool argument.
		if (instance == null) {
			instance = new SoundPalette(sePool);
		}
		return instance;
	}

	/**
	 * サウンドパレットを削除します.
	 */
	public static void destroy() {
		// create must have been called first.
		instance.clear();
		instance = null;
	}

	/**
	 * サウンドパレットを取得します.
	 *
	 * @return サウンドパレット
	 */
	public static SoundPalette instance() {
		return instance;
	}

	private SoundPalette(SePool sePool) {
		this.sePool = sePool;
	}

	/**
	 * MIDI サウンドを追加します.
	 *
	 * @param no 番号
	 * @param filename ファイル名
	 * @return 成功したら true
	 */
	public boolean addBgmMidi(int no, String filename) {
		Log.d("SoundPalette", "called addBgmMidi no=" + no + " filename=" + filename);
		return this.loadData(no, filename, this.bgms, "audio/midi");
	}

	/**
	 * WAV サウンドを追加します.
	 *
	 * @param no 番号
	 * @param filename ファイル名
	 * @return 成功したら true
	 */
	public boolean addBgmWav(int no, String filename) {
		return this.loadData(no, filename, this.bgms, "audio/x-wav");
	}

	/**
	 * クリアします.
	 */
	public void clear() {
		SoundPlayer sp;

		// Releases every player in the table but leaves the entries and nowBgm in place.
		Enumeration<SoundPlayer> enm = this.bgms.elements();

		while (enm.hasMoreElements()) {
			sp = enm.nextElement();
			sp.release();
		}
	}

	SoundPlayer getPlayer(int soundNo, Hashtable<Integer, SoundPlayer> table) {
		return table.get(soundNo);
	}
	/**
	 * 音再生のためのJNIコールバックを登録する.
	 */
	public void initJni() {
		this.nativeRegisterCallbacks();
	}

	/**
	 * -1 means there is no current BGM; restart checks for it.
	 */
	private int nowBgm = -1;
	/**
	 * Holds both BGMs and SEs keyed by number; playSe also reads from here.
	 */
	private Hashtable<Integer, SoundPlayer> bgms = new Hashtable<>();

	boolean loadData(int soundNo, String filename, Hashtable<Integer, SoundPlayer> table, String mime) {
		SoundPlayer sp = null;

		if (this.sePool != null) {
			sp = this.sePool.findSound(filename);
		}
		// With no pooled match and no creator set, sp stays null and loading fails.
		if (sp == null) {
			try {
				if (creater != null) {
					sp = creater.createPlayer(filename, mime);
					sp.setLoadErrorListener(this);
				}
			} catch (Exception e) {
				System.out.println("Warning : SoundPalette is unplayable.");
				e.printStackTrace();
			}
		}

		if (sp == null) {
			return false;
		}

		// A number already in use has its old player released before it is replaced.
		SoundPlayer pre = table.get(soundNo);
		if (pre != null) {
			pre.release();
		}

		table.put(soundNo, sp);
		return true;
	}

	public native void nativeRegisterCallbacks();

	@Override
	public void onLoadError() {
		this.clear();
	}

	/**
	 * 一時停止します.
	 *
	 * @return 一時停止に成功したら true を返します.
	 */
	public boolean pause() {
		Log.d("SoundPalette", "called pause");

		// Returns false only when the current number has no player; a SoundException is logged and
		// the method still reports true.
		SoundPlayer sp = getPlayer(this.nowBgm, this.bgms);
		if (sp == null) {
			return false;
		}

		try {
			sp.pause();
		} catch (SoundException ex) {
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * BGM を再生します.
	 *
	 * @param bgmNo BGM番号
	 * @return 再生に成功したら true を返します.
	 */
	public boolean playBgm(int bgmNo) {
		Log.d("SoundPalette", "called playBgm no=" + bgmNo);
		SoundPlayer sp = null;

		// Requesting the number that is already current skips the stop, so play() runs again on
		// the same player.
		if(bgmNo != this.nowBgm){
			sp = this.getPlayer(this.nowBgm, this.bgms);
		}

		try {
			if (sp != null) {
				sp.stop();
			}
		} catch (SoundException ex) {
			ex.printStackTrace();
			return true;
		}

		try {
			// nowBgm is updated before the lookup, so an unloaded number still becomes current and
			// the method returns false.
			this.nowBgm = bgmNo;
			sp = this.getPlayer(this.nowBgm,this.bgms);
			if (sp == null) {
				return false;
			}
			// -1 asks MediaSoundPlayer to loop; SoundPoolPlayer ignores it.
			sp.setLoop(-1);
			sp.setVolume(this.soundVolume);
			sp.play();
		} catch (SoundException ex) {
			ex.printStackTrace();
		}

		return true;
	}
	/**
	 * SE を再生します.
	 *
	 * @param soundNo non loop
	 * @return 再生に成功したら true を返します.
	 */
	public boolean playSe(int soundNo) {
		SoundPlayer sp = null;

		try {
			sp = this.getPlayer(soundNo, this.bgms);

			if (sp == null) {
				return false;
			}

			sp.setVolume(this.soundVolume);
			sp.play();
		} catch (SoundException ex) {
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * BGM を破棄します.
	 *
	 * @param soundNo BGM番号
	 */
	public void removeBGM(int soundNo) {
		SoundPlayer sp = this.bgms.get(soundNo);

		if (sp != null) {
			sp.release();
		}
	}

	/**
	 * 再スタートします.
	 *
	 * @return 成功したら true を返します.
	 */
	public boolean restart() {
		Log.d("SoundPalette", "called restart");

		if (this.nowBgm == -1) {
			return false;
		}

		SoundPlayer sp = this.getPlayer(this.nowBgm,this.bgms);

		if (sp == null) {
			return false;
		}

		try {
			sp.setVolume(this.soundVolume);
			sp.play();
		} catch (SoundException ex) {
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * サウンド作成クラスを設定します.
	 *
	 * @param creater サウンド作成クラス
	 */
	public void setCreater(SoundCreator creater) {
		this.creater = creater;
	}

	/**
	 * サウンド音量を設定します.
	 *
	 * @param volume 音量
	 */
	public void setSoundVolume(int volume) {
		// The current BGM gets the new level now; other players receive it when they are next
		// played.
		SoundPlayer sp = this.getPlayer(this.nowBgm, this.bgms);

		if (sp != null) {
			sp.setVolume(volume);
		}

		this.soundVolume = volume;
	}

	/**
	 * 停止します.
	 *
	 * @return 成功したら true を返します.
	 */
	public boolean stop() {
		Log.d("SoundPalette", "called stop");
		SoundPlayer sp = getPlayer(this.nowBgm, this.bgms);
		if (sp == null) {
			return false;
		}

		try {
			sp.stop();
			// nowBgm resets to -1 only if stop did not throw.
			this.nowBgm = -1;
		} catch (SoundException ex) {
			ex.printStackTrace();
		}
		return true;
	}
}
