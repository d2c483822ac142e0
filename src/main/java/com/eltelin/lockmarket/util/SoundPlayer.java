/*
 * Plays lock-screen sounds through one static SoundPool, keyed by small integers in soundMap. init
 * must run first: it stores the context, builds the pool and loads sound 1 (lock) and sound 2
 * (unlock), taking them from the theme package when it has them and otherwise from the app's own
 * resources. isOn tracks locked state: playLock plays only when it is false and sets it, and
 * playUnlock does the reverse. playSound, playSoundLooped and playSoundAndGetId play only while
 * isOn is true. Every play is gated by the tone setting and a system setting, and volume follows
 * the ring stream.
 */
package com.eltelin.lockmarket.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;

import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.HashMap;

public final class SoundPlayer {

	private static Context context;
    private static Resources resources;
    private static String packageName;
    
    /**
     * True between a played lock sound and the next unlock sound.
     */
    private static boolean isOn = false;
    private static SoundPool soundPool = null;
    private static HashMap<Integer, Integer> soundMap = null;
    private static AudioManager audioManager = null;
    /**
     * Stream id of the most recent playSound or playSoundLooped call, used by stopLastStream.
     */
    private static int lastStreamId = 0;
    
    @SuppressLint("UseSparseArrays")
	public static void init(Context context_, String packageName_, Resources resources_){
    	
    	context = context_;
		packageName = packageName_;
		resources = resources_;
    	
        // When resources or packageName is null the context is still stored, but the pool and map
        // stay null, so every play and load call becomes a no-op.
        if(resources_ == null) {
        	return;
        }
        if(packageName_ == null) return;
        
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Up to 4 simultaneous streams on the system stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 100);
        soundMap = new HashMap<Integer, Integer>();
        
        int unlockId = ThemeHelper.getRawResourceId(resources, packageName, "unlock");
        int lockId = ThemeHelper.getRawResourceId(resources, packageName, "lock");

        // fall back to the built-in sounds when the theme package has none
        if(lockId != 0) {
        	// Key 1 is the lock sound; a resource id of 0 means the theme package lacks it.
        	soundMap.put(1, soundPool.load(ThemeHelper.createPackageContextOrNull(context, packageName), lockId, 1));
        } else {
        	soundMap.put(1, soundPool.load(ThemeHelper.createPackageContextOrNull(context, "com.eltelin.unlock.babaqunaer.independent"), R.raw.lock, 1));
        }
        if(unlockId != 0) {
        	soundMap.put(2, soundPool.load(ThemeHelper.createPackageContextOrNull(context, packageName), unlockId, 1));
        } else {
        	soundMap.put(2, soundPool.load(ThemeHelper.createPackageContextOrNull(context, "com.eltelin.unlock.babaqunaer.independent"), R.raw.unlock, 1));
        }
    }
    
    public static void release() {
    	if(soundPool != null) {
    		soundPool.release();
    		soundPool = null;
    	}
    	if(soundMap != null) {
    		soundMap.clear();
			soundMap = null;
    	}
		audioManager = null;
	}
    
    /**
     * Does nothing if a lock sound was already played without an intervening unlock, so repeated
     * lock events make one sound.
     */
    public static void playLock() {
    	if(!isSoundEnabled()) return;
    	float volume = getVolume();
        if(!isOn && soundPool != null && soundMap != null) {
        	soundPool.play(soundMap.get(1), volume, volume, 0, 0, 1);
            isOn = true;
        }
	}

    /**
     * Plays only after a lock sound, then clears isOn.
     */
    public static void playUnlock() {
    	if(!isSoundEnabled()) return;
    	float volume = getVolume();
        if(isOn && soundPool != null && soundMap != null) {
        	soundPool.play(soundMap.get(2), volume, volume, 0, 0, 1);
            isOn = false;
        }
	}
    
    /**
     * Returns 0 when tone is disabled or init did not get an AudioManager, so the sound plays
     * silently; current 5 of max 7 gives about 0.71.
     */
    private static float getVolume() {
    	boolean toneEnable = UnlockSettings.isLockToneEnabled(context);
    	float volume = 0;
    	if(audioManager != null && toneEnable) {
	    	// 获取系统声音
	    	float volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	    	float volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	    	// 输出音量比例
	    	volume = volumeCurrent / volumeMax;
    	}
    	return volume;
    }
    
  	private static boolean isSoundEnabled() {
  		if(!UnlockSettings.isLockToneEnabled(context)) {
    		return false;
    	} else {
    		// The system setting defaults to 1 (enabled) when it is absent.
    		if(Settings.System.getInt(context.getContentResolver(), "lockscreen_sounds_enabled", 1) == 1) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    }

    public static void playSound(int id) {
    	if(!isSoundEnabled()) return;
    	float volume = getVolume();
        if(isOn && soundPool != null && soundMap != null) {
        	if(soundMap.get(id) != null) {
            	lastStreamId = soundPool.play(soundMap.get(id), volume, volume, 0, 0, 1);
        	}
        }
	}
    
    /**
     * A loop value of -1 repeats until the stream is stopped; 0 plays once.
     */
    public static void playSoundLooped(int id, boolean loop) {
    	if(!isSoundEnabled()) return;
    	float volume = getVolume();
        if(isOn && soundPool != null && soundMap != null) {
        	if(soundMap.get(id) != null) {
        		if(loop) {
        			lastStreamId = soundPool.play(soundMap.get(id), volume, volume, 0, -1, 1);
        		} else {
        			lastStreamId = soundPool.play(soundMap.get(id), volume, volume, 0, 0, 1);
        		}
        	}
        }
	}
    
    /**
     * The resource id doubles as the map key, so playSound(id) later finds the sound by the same
     * number.
     */
    public static void loadSound(String packageName, int id) {
    	if(soundMap != null && soundPool != null) {
    		soundMap.put(id, soundPool.load(ThemeHelper.createPackageContextOrNull(context, packageName), id, 1));
    	}
	}
    
    public static void removeSound(int id) {
    	if(soundMap != null) {
    		soundMap.remove(id);
    	}
	}
    
    /**
     * If nothing has played yet lastStreamId is 0, which matches no stream.
     */
    public static void stopLastStream() {
    	if(soundPool != null) {
    		soundPool.stop(lastStreamId);
    	}
    }
    
    public static void stopStream(int streamId) {
    	if(soundPool != null) {
    		soundPool.stop(streamId);
    	}
    }
    
    /**
     * Returns -1 when sounds are disabled, the player is unlocked, or id is not loaded; otherwise
     * it returns the value from SoundPool.play.
     */
    public static int playSoundAndGetId(int id) {
    	int streamId = -1;
    	if(!isSoundEnabled()) return streamId;
    	float volume = getVolume();
        if(isOn && soundPool != null && soundMap != null) {
        	if(soundMap.get(id) != null) {
            	streamId = soundPool.play(soundMap.get(id), volume, volume, 0, 0, 1);
        	}
        }
        return streamId;
	}
}
