/*
 * Turns Wi-Fi on or off through WifiManager and reports an on/off label from its enabled state.
 * getInstance caches the first controller built, with its context and manager, and returns it on
 * later calls.
 */
package com.eltelin.sidemenu;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiController {
	private Context context;
	private WifiManager wifiManager;

	public static WifiController instance = null;

	public static WifiController getInstance(Context context) {
		if (instance == null) {
			return new WifiController(context);
		} else {
			return instance;
		}
	}

	private WifiController(Context context) {
		this.context = context;
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		instance = this;
	}

	public final void toggleWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		} else {
			wifiManager.setWifiEnabled(true);
		}
	}

	public final int getWifiLabel() {
		return wifiManager.isWifiEnabled() ? Res.SideMenuLabels.wifi_on : Res.SideMenuLabels.wifi_off;
	}

}
