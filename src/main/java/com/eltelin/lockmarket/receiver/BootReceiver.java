/*
 * On every broadcast it receives, disables the system keyguard if the unlock setting is on. It
 * then starts the daemon service, passing a boot flag and the received action, starts the weather
 * service, and sets the shared debug flag.
 */
package com.eltelin.lockmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.KeyguardController;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.lockmarket.weather.WeatherService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// 解锁功能开启时禁用系统keyguard
		if (UnlockSettings.isUnlockEnabled(context)) {
			KeyguardController.getInstance(context).disableKeyguard(true);
		}
		
		Intent service = new Intent(context, LockerDaemonService.class);
		service.putExtra("boot_completed", true);
		service.putExtra("action", intent.getAction());
		context.startService(service);
		
		// 启动更新天气的service
		Intent serviceForWeaher = new Intent(context, WeatherService.class);
		context.startService(serviceForWeaher);
		
		// AppStartActivity starts the daemon only while this static flag is false, so once this
		// receiver has run, later launches in the same process skip that start.
		AppUtils.debug = true;
	}

	
}
