/*
 * Stand-in for the analytics SDK's device helper (com.umeng.common.c), for the first-commit
 * com/umeng/analytics/a/o.java: only the location look-up it calls, answered by Android's LocationManager.
 */
package com.umeng.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class c {

	/** The newest last known location over all providers, or null when there is none or no permission. */
	public static Location h(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		if (manager == null) {
			return null;
		}
		for (String provider : manager.getProviders(false)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no location permission: nothing to read
			}
		}
		return newest;
	}
}
