/*
 * Plays two sound effects through one SoundPool that is shared by a single instance created on
 * demand. Each play method asks the pool to load its sample on the first call. The load-complete
 * listener then plays that sample, so the first call still produces sound once decoding finishes.
 * Later calls play the stored sample id directly. Sample ids and the pool live in the instance, so
 * every caller shares them.
 */
package com.pelnovik.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.pelnovik.R;

public class SoundPoolHandler {
	private SoundPool sp;
	private int openSoundId = 0;
	private int loseSoundId = 0;
	private Context context = null;
	private final static String TAG = "SoundPoolHandler";
	static{
		NLog.setDebug(TAG, true);
	}
	private static SoundPoolHandler instance = null;
	private SoundPoolHandler(Context context){
		this.context = context;
		// The pool can mix up to 10 simultaneous streams on the music audio stream.
		sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		sp.setOnLoadCompleteListener(new OnLoadCompleteListener(){
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Plays whatever sample just finished loading, without checking the load status.
				play(soundPool, sampleId);
			}
		});
	}
	
	public static SoundPoolHandler getSingle(Context context){
		// Checked again inside the lock so two threads racing here create only one instance. A
		// null context before the first successful call returns null.
		if(instance == null && context != null){
			synchronized(SoundPoolHandler.class){
				if(instance == null && context != null){
					instance = new SoundPoolHandler(context);
				}
			}
		}
		return instance;
	}

	private synchronized int play(SoundPool soundPool, int sourceId){
		int playCode = 0;
		try{
			// Full volume on both channels, priority 0, no looping (loop 0) and normal rate 1. The
			// result stays 0 if the call throws.
			playCode = soundPool.play(sourceId, 1, 1, 0, 0, 1);
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable e){
			e.printStackTrace();
		}
		return playCode;
	}
	
	/**
	 * Returns the sample id from load, not a stream id. The first call loads the file, which plays
	 * once loaded; later calls play the loaded sample.
	 */
	public int playOpenSound(){ 
		// An id of 0 means the sample has not been loaded yet.
		if (openSoundId == 0) {
			openSoundId = sp.load(context, R.raw.dingdong1, 1);
		} else {
			play(sp, openSoundId);
		}
		return openSoundId;
	}
	public int playOpenLose(){ 
		if (loseSoundId == 0) {
			loseSoundId = sp.load(context, R.raw.lose, 1);
		} else {
			play(sp, loseSoundId);
		}
		return loseSoundId;
	}
}
