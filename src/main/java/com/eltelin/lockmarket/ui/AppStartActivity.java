/*
 * Sets up the app's start screen after a signature check, showing only the settings entry. It then
 * switches the unlock feature on, disables the system keyguard and saves this app's package as the
 * active lock package. It starts the daemon unless the debug flag is set and uploads device info.
 * All three buttons share one click listener, and pause and resume are reported to the
 * MobclickAgent analytics agent.
 */
package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.device.DeviceInfoUploader;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.KeyguardController;
import com.eltelin.lockmarket.util.SignatureVerifier;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.unlock.babaqunaer.independent.R;

public class AppStartActivity extends Activity {

	private Button previewButton = null, payButton = null,settingButton = null;
	private LinearLayout settingLayout = null;
	private LinearLayout previewAndPayLayout = null;
	private String appPackage = null;
	private String versionName = null;
	private String iconUrl = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!SignatureVerifier.isSignatureValid(this)) {
			finish();
		}
		
		setContentView (R.layout.new_activity_main);
		previewButton = (Button) findViewById(R.id.bt_new_acctivity_main_preview);
		payButton = (Button) findViewById(R.id.bt_new_acctivity_main_pay);
		settingButton = (Button) findViewById(R.id.bt_new_setting);
		previewAndPayLayout = (LinearLayout) findViewById(R.id.linear_preview_and_pay);
		settingLayout = (LinearLayout) findViewById(R.id.linear_new_setting);
		
		previewButton.setOnClickListener(clickListener);
		payButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
		// Only the settings row is visible and the preview and pay row is hidden. This matches the
		// click listener, which acts on the setting button alone.
		settingLayout.setVisibility(View.VISIBLE);
		previewAndPayLayout.setVisibility(View.GONE);
		UnlockSettings.setUnlockEnabled(this, true);
		KeyguardController.getInstance(this).disableKeyguard(true);
		ThemeHelper.savePackageName(this, "com.eltelin.unlock.babaqunaer.independent");
		
		// BootReceiver sets AppUtils.debug after it has started the daemon itself. Once a boot
		// broadcast has been handled in this process, this start is skipped.
		if (!AppUtils.debug) {
			Intent service = new Intent(this, LockerDaemonService.class);
			startService(service);
		}
		
		// The handler given here ignores every message, so whatever the upload posts back has no
		// effect on this screen.
		DeviceInfoUploader.uploadDeviceInfo(this, messageHandler);
		
	}

	/**
	 * Preview and pay clicks also arrive here, but their ids match no case, so they do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_new_setting:
				Intent intentSetting = new Intent(AppStartActivity.this, UnlockSettingsActivity.class);
				AppStartActivity.this.startActivity(intentSetting);
				break;
			}
		}

	};

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
		}

	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
}
