/*
 * Cycles screen brightness through automatic mode and three manual levels, and gives the matching
 * label. getBrightnessLevel reduces the system settings to one of five codes: 0 for automatic, 60,
 * 120 or 255 for the manual buckets, and -1 otherwise. toggleBrightness and getBrightnessLabel
 * both switch on that code. A toggle writes the mode and level settings, and also passes the level
 * to the power service by reflection.
 */
package com.eltelin.sidemenu;

import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BrightnessController
{

	private Context context;
	private PowerManager powerManager;

	public static BrightnessController instance = null;
	public static BrightnessController getInstance(Context context)
	{
		if (instance == null)
		{
			return new BrightnessController(context);
		} else
		{
			return instance;
		}
	}

	private BrightnessController(Context context)
	{
		this.context = context;
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		instance = this;
	}

	/**
	 * Manual brightness is bucketed: 1–60 gives 60, 61–120 gives 120 and 121–255 gives 255. A
	 * level of 0, a missing level (read as -1), a value above 255 or a missing mode setting all
	 * give -1.
	 */
	private int getBrightnessLevel()
	{
		ContentResolver resolver = context.getContentResolver();
		boolean isAutomaticControlledBrightness = false;
		try
		{
			isAutomaticControlledBrightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			if (isAutomaticControlledBrightness)
				return 0;
			int brightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS, -1);

			if (brightness > 0 && brightness <= 60)
			{
				return 60;
			} else if (brightness > 60 && brightness <= 120)
			{
				return 120;
			} else if (brightness > 120 && brightness <= 255)
			{
				return 255;
			}

		} catch (Settings.SettingNotFoundException snfe)
		{
			snfe.printStackTrace();
		}

		return -1;
	}

	public final void toggleBrightness()
	{
		int brightness = 0;
		// Each target sits inside the next bucket, so repeated taps walk through auto, 59, 119,
		// 254 and back to auto. For example, 59 reads as 60 and becomes 119, which reads as 120
		// and becomes 254.
		switch (getBrightnessLevel())
		{
		case 0:
			// 目前处于自动调节
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			brightness = 59;
			break;
		case 60:
			brightness = 119;
			break;
		case 120:
			brightness = 254;
			break;
		case 255:
			// 恢复到自动调节
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			// Automatic mode drives the backlight itself, so no manual level is applied or stored.
			return;
		case -1:
			// 默认初始亮度59
			brightness = 59;
			break;
		default:
			break;
		}
		try
		{
			// Takes the object in PowerManager's private mService field and calls its
			// setBacklightBrightness(int) by reflection. Any failed lookup or call is only
			// printed, and the setting below is still written.
			Class<?> pm = Class.forName(powerManager.getClass().getName()); 
			Field mServiceField = pm.getDeclaredField("mService");
			mServiceField.setAccessible(true);
			Object mService = mServiceField.get(powerManager);
			Class<?> pm_service = Class.forName(mService.getClass().getName()); 
			Method setBacklightBrightness = pm_service.getDeclaredMethod("setBacklightBrightness", int.class);
			setBacklightBrightness.setAccessible(true);
			setBacklightBrightness.invoke(mService, brightness);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}  catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
	public final int getBrightnessLabel()
	{
		switch (getBrightnessLevel())
		{
		case 0:
			return Res.SideMenuLabels.brightness_auto;
		case 60:
			return Res.SideMenuLabels.brightness_low;
		case 120:
			return Res.SideMenuLabels.brightness_medium;
		case 255:
			return Res.SideMenuLabels.brightness_high;
		default:
			return Res.SideMenuLabels.brightness_default;
		}
	}
}
