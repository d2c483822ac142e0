/*
 * Cycles the ringer mode and the music-stream volume and maps each to a label. Both volume methods
 * compare the current level with the music stream's maximum in integer thirds, and each target in
 * cycleVolume lands in the next bucket. The first controller built is cached in instance and
 * reused.
 */
package com.eltelin.sidemenu;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

public final class SoundController
{
	private Context context;
	private AudioManager audioManager;
	private Vibrator vibrator;
	private int streamType = AudioManager.STREAM_MUSIC;
	public static SoundController instance = null;
	private SoundController(Context context)
	{
		this.context = context;
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		instance = this;
	}
	public static SoundController getInstance(Context context)
	{
		if (instance == null)
		{
			return new SoundController(context);
		} else
		{
			return instance;
		}
	}
	
	public final void toggleRingerMode()
	{
		// The order is silent, vibrate, normal, then silent again. Entering vibrate also gives one
		// 200 ms pulse (zero delay, repeat index -1 means it plays once).
		int ringerMode = audioManager.getRingerMode();
		switch (ringerMode)
		{
		case AudioManager.RINGER_MODE_SILENT:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[]{0,200}, -1);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		default:
			break;
		}
	}
	
	private int getVolumeLevel()
	{
		int currentVolume = audioManager.getStreamVolume(streamType);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With a maximum of 15: 0 is level 0, 1–5 is level 1, 6–10 is level 2 and 11–15 is level
		// 3. A volume above the maximum falls through to 2.
		if (currentVolume == 0)
			return 0;
		else if (currentVolume > 0 && currentVolume <= maxVolume / 3)
			return 1;
		else if (currentVolume > maxVolume / 3 && currentVolume <= maxVolume * 2 / 3)
			return 2;
		else if (currentVolume > maxVolume * 2 / 3 && currentVolume <= maxVolume)
			return 3;
		return 2;
	}
	
	public final void cycleVolume()
	{
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = 0;
		// Each target is the top of the next bucket: with a maximum of 15, level 0 goes to 5, 1 to
		// 10, 2 to 15, and 3 back to 0. FLAG_PLAY_SOUND plays a sound as the volume changes.
		switch (getVolumeLevel())
		{
		case 0:
			currentVolume = maxVolume / 3;
			break;
		case 1:
			currentVolume = maxVolume * 2 / 3;
			break;
		case 2:
		{
			currentVolume = maxVolume;
		}
			break;
		case 3:
			currentVolume = 0;
			break;
		default:
			currentVolume = maxVolume * 2 / 3;
			break;
		}
		audioManager.setStreamVolume(streamType, currentVolume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	public final int getRingerModeLabel() {
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			return Res.SideMenuLabels.ringer_silent;
		case AudioManager.RINGER_MODE_VIBRATE:
			return Res.SideMenuLabels.ringer_vibrate;
		case AudioManager.RINGER_MODE_NORMAL:
			return Res.SideMenuLabels.ringer_normal;
		// Ringer modes outside the three known ones show the normal label.
		default:
			return Res.SideMenuLabels.ringer_normal;
		}
	}

	public final int getVolumeLabel() {
		switch (getVolumeLevel()) {
		case 0:
			return Res.SideMenuLabels.volume_mute;
		case 1:
			return Res.SideMenuLabels.volume_low;
		case 2:
			return Res.SideMenuLabels.volume_medium;
		case 3:
			return Res.SideMenuLabels.volume_high;
		default:
			return Res.SideMenuLabels.volume_medium;
		}
	}
}
