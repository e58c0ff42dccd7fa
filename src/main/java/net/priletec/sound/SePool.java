package net.priletec.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wraps one SoundPool that holds short effects, each loaded as a SoundPoolPlayer and looked up by
 * the exact filename used to add it.
 */
public class SePool{

	private SoundPool soundPool;
	private ArrayList<SoundPoolPlayer> players;
	private Context context;
	private int maxStreams;

	public SePool(Context context, int size){
		this.context = context;
		this.maxStreams = size;
		players = new ArrayList<>();

		// API 21 and up build the pool with media AudioAttributes; older versions use the
		// music-stream constructor, with the same stream cap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// SDK21以上
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
	                .setUsage(AudioAttributes.USAGE_MEDIA)
	                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
	                .build();

			soundPool = new SoundPool.Builder()
			        .setAudioAttributes(audioAttributes)
			        // ストリーム数に応じて
			        .setMaxStreams(maxStreams)
			        .build();
		} else {
			// SDK21未満
			soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		}
	}

	public void addSound(String filename){
		// The stream cap also limits how many sounds are kept: with size 8, a ninth addSound is
		// ignored.
		if(maxStreams > players.size()){
			players.add(new SoundPoolPlayer(context, soundPool, filename));
		}
	}

	public SoundPoolPlayer findSound(String filename){
		Iterator<SoundPoolPlayer> it = players.iterator();
		SoundPoolPlayer player;
		while(it.hasNext()){
			player = it.next();
			// Matches on the full filename as passed, not on the stripped resource name; a null
			// result makes SoundPalette fall back to its creator.
			if(player.path.equals(filename)){
				return player;
			}
		}
		return null;
	}
}
