package com.eltelin.sidemenu;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * 飞行模式切换器
 */
public final class AirplaneModeToggle {

	/**
	 * Keeps the first Context it is given; later calls ignore their argument.
	 */
	public static AirplaneModeToggle getInstance(Context context) {
		if (instance == null) {
			instance = new AirplaneModeToggle(context);
		}
		return instance;
	}

	private AirplaneModeToggle(Context context) {
		this.context = context;
		instance = this;
	}

	private Context context;

	public static AirplaneModeToggle instance = null;

	/**
	 * 飞行模式的图标
	 */
	public final int getIconRes() {
		return isAirplaneModeOn() ? Res.SideMenuLabels.airplaneModeOn : Res.SideMenuLabels.airplaneModeOff;
	}

	/**
	 * 是否开启飞行模式
	 */
	private boolean isAirplaneModeOn() {
		// A missing setting reads as 1, so it counts as on.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1) == 1;
	}

	/**
	 * Sets the airplane mode on or off.
	 * 
	 * @param enabling
	 *            True to enable airplane mode; false to disable it.
	 */
	private static void setAirplaneMode(Context context, boolean enabling) {
		// Change the system setting
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabling ? 1 : 0);
		// Post the intent
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// Receivers read the new mode from the "state" extra.
		intent.putExtra("state", enabling);
		context.sendBroadcast(intent);
	}

	/**
	 * 切换飞行模式
	 */
	public final void toggle() {
		// Flips whatever isAirplaneModeOn currently reports.
		if (isAirplaneModeOn()) {
			setAirplaneMode(context, false);
		} else {
			setAirplaneMode(context, true);
		}
	}
}
