/*
 * Reads and flips the system accelerometer-rotation setting and maps it to a side-menu label. Both
 * public methods read the setting fresh, so the label follows changes made elsewhere.
 */
package com.eltelin.sidemenu;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public final class AutoRotateController {
	private Context context;
	public static AutoRotateController instance = null;

	/**
	 * Only the constructor assigns instance, so the first call builds and stores the controller,
	 * and later calls return it whatever context they pass.
	 */
	public static AutoRotateController getInstance(Context context) {
		if (instance == null) {
			return new AutoRotateController(context);
		} else {
			return instance;
		}
	}

	private AutoRotateController(Context context) {
		this.context = context;
		instance = this;
	}

	/**
	 * A missing setting yields 0, which the callers treat as off.
	 */
	private static int isAutoRotateEnabled(Context context) {
		int state = 0;
		try {
			state = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException snfe) {
			snfe.printStackTrace();
		}
		return state;
	}

	private static void setAutoRotate(ContentResolver contentResolver, int pInt) {
		Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
		Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, pInt);
		contentResolver.notifyChange(uri, null);
	}

	public final void toggleAutoRotate() {
		// Only the value 1 counts as on; 0 or any other value is replaced by 1.
		if (isAutoRotateEnabled(context) == 1) {
			setAutoRotate(context.getContentResolver(), 0);
		} else {
			setAutoRotate(context.getContentResolver(), 1);
		}
	}

	public final int getAutoRotateLabel() {
		switch (isAutoRotateEnabled(context)) {
		case 0:
			return Res.SideMenuLabels.auto_rotate_off;
		case 1:
			return Res.SideMenuLabels.auto_rotate_on;
		// Values other than 0 and 1 are shown as on.
		default:
			return Res.SideMenuLabels.auto_rotate_on;
		}
	}
}
