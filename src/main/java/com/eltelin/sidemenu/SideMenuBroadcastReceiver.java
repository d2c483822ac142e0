package com.eltelin.sidemenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.eltelin.unlock.babaqunaer.independent.R;

/**
 * Registered by SideMenuLayout for the Wi-Fi, mobile data and Bluetooth state broadcasts. Those
 * toggles change their state after the tap returns, so each broadcast asks the menu handler to
 * refresh the switcher icons.
 */
public class SideMenuBroadcastReceiver extends BroadcastReceiver {
	private final Handler handler;

	public SideMenuBroadcastReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handler.sendEmptyMessage(R.id.switcher_refresh);
	}
}
