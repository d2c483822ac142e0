package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.device.UpdateChecker;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.KeyguardController;
import com.eltelin.lockmarket.util.UnlockSettings;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Settings, opened from the start screen and from the market. Each switch writes the value in
 * eltelin_unlock_setting_prefs that the lock reads: the lock itself (LockerDaemonService,
 * BootReceiver), the unlock sound (SoundPlayer), vibration (AppUtils.vibrate2) and the side menu
 * (YLLockScreenActivity). The lock wallpaper, a picture copied to StoragePaths.wallpaperDir, is
 * offered only when the extra lockWallPaperReplaceable says the current theme allows it. The
 * market also passes the newest version its update check found (versionCode, versionName).
 */
public class UnlockSettingsActivity extends Activity {

	private static final int PICK_WALLPAPER = 1;

	private SharedPreferences prefs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unlock_settings);
		prefs = getSharedPreferences("eltelin_unlock_setting_prefs", Context.MODE_PRIVATE);

		// Every switch starts as its reader sees it: on until set otherwise.
		bindSwitch(R.id.setting_lock_enable, UnlockSettings.isUnlockEnabled(this));
		bindSwitch(R.id.setting_lock_tone, UnlockSettings.isLockToneEnabled(this));
		bindSwitch(R.id.setting_vibrate, prefs.getBoolean("eltelin_lock_vibrate_enable", true));
		bindSwitch(R.id.setting_sidebar, prefs.getBoolean("eltelin_sidebar_enable", true));

		Intent intent = getIntent();
		boolean replaceable = intent.getBooleanExtra("lockWallPaperReplaceable", false);
		findViewById(R.id.setting_wallpaper_group).setVisibility(replaceable ? View.VISIBLE : View.GONE);

		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			/* None. */
		}
		((TextView) findViewById(R.id.setting_version)).setText(getString(R.string.setting_version, versionName));
		if (intent.getIntExtra("versionCode", 0) > UpdateChecker.getLocalVersionCode(this)) {
			TextView newVersion = (TextView) findViewById(R.id.setting_new_version);
			newVersion.setText(getString(R.string.setting_new_version, intent.getStringExtra("versionName")));
			newVersion.setVisibility(View.VISIBLE);
		}
	}

	private void bindSwitch(int id, boolean checked) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setChecked(checked);
		box.setOnCheckedChangeListener(switchListener);
	}

	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			switch (button.getId()) {
			case R.id.setting_lock_enable:
				// On: the same steps as the start screen. Off: the system keyguard back; the service
				// keeps running (it restarts itself when stopped, and its onCreate would disable the
				// keyguard again) and shows no lock while the setting is off.
				UnlockSettings.setUnlockEnabled(UnlockSettingsActivity.this, checked);
				if (checked) {
					KeyguardController.getInstance(UnlockSettingsActivity.this).disableKeyguard(true);
					startService(new Intent(UnlockSettingsActivity.this, LockerDaemonService.class));
				} else {
					KeyguardController.getInstance(UnlockSettingsActivity.this).reenableKeyguard(true);
				}
				break;
			case R.id.setting_lock_tone:
				prefs.edit().putBoolean("eltelin_lock_tone_enable", checked).commit();
				break;
			case R.id.setting_vibrate:
				prefs.edit().putBoolean("eltelin_lock_vibrate_enable", checked).commit();
				break;
			case R.id.setting_sidebar:
				prefs.edit().putBoolean("eltelin_sidebar_enable", checked).commit();
				break;
			}
		}

	};

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.setting_wallpaper_pick:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			try {
				startActivityForResult(pick, PICK_WALLPAPER);
			} catch (ActivityNotFoundException e) {
				AppUtils.showToastResource(this, R.string.setting_wallpaper_failed);
			}
			break;
		case R.id.setting_wallpaper_reset:
			// As when a theme is applied: the theme's own wallpaper, not the picture cached from the file.
			new File(StoragePaths.wallpaperDir).delete();
			BaseDragLayer.cachedWallpaper = null;
			break;
		case R.id.setting_check_update:
			new UpdateChecker(this).checkUpdate(this);
			break;
		case R.id.setting_about:
			startActivity(new Intent(this, LockerAboutActivity.class));
			break;
		}
	}

	/**
	 * The picked picture is copied to the file the lock's drag layer decodes in place of the
	 * theme's wallpaper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_WALLPAPER || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		File file = new File(StoragePaths.wallpaperDir);
		file.getParentFile().mkdirs();
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(data.getData());
		} catch (FileNotFoundException e) {
			/* copyStream fails on null. */
		}
		if (AppUtils.copyStream(in, file) != 0) {
			file.delete();
			AppUtils.showToastResource(this, R.string.setting_wallpaper_failed);
		}
		BaseDragLayer.cachedWallpaper = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
