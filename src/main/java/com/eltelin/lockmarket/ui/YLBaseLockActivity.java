package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.screen.AllRangeScreen;
import com.eltelin.lockmarket.screen.AllRangeScreen2;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.screen.BaseScreen2;
import com.eltelin.lockmarket.screen.BothWayFoldScreen;
import com.eltelin.lockmarket.screen.BothWayLockScreen;
import com.eltelin.lockmarket.screen.BothWayScreen;
import com.eltelin.lockmarket.screen.BothWayScreen2;
import com.eltelin.lockmarket.screen.BothWayScreen3;
import com.eltelin.lockmarket.screen.CardScreen;
import com.eltelin.lockmarket.screen.DefaultLayoutBuilder;
import com.eltelin.lockmarket.screen.DivisionScreen;
import com.eltelin.lockmarket.screen.DragScreen;
import com.eltelin.lockmarket.screen.FingerLayoutBuilder;
import com.eltelin.lockmarket.screen.FlowLayoutBuilder;
import com.eltelin.lockmarket.screen.FourSlidingLockScreen;
import com.eltelin.lockmarket.screen.FourSlidingLockScreen2;
import com.eltelin.lockmarket.screen.FourSlidingLockScreen3;
import com.eltelin.lockmarket.screen.FourSlidingLockScreen4;
import com.eltelin.lockmarket.screen.GloriousVoiceLockScreen;
import com.eltelin.lockmarket.screen.IOS7LockScreen;
import com.eltelin.lockmarket.screen.IronDoorScene;
import com.eltelin.lockmarket.screen.KeyScene;
import com.eltelin.lockmarket.screen.ListLayoutBuilder;
import com.eltelin.lockmarket.screen.ManWomanScene;
import com.eltelin.lockmarket.screen.MultiPointScreen;
import com.eltelin.lockmarket.screen.PluginScreen;
import com.eltelin.lockmarket.screen.PowderBoxScreen;
import com.eltelin.lockmarket.screen.S5BothWayScreen;
import com.eltelin.lockmarket.screen.ScreenLayoutBuilder;
import com.eltelin.lockmarket.screen.ZipperLockScreen;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.BadgeWidget;

import java.util.ArrayList;

/**
 * Base of the lock screen and its preview: the lock's instance, the theme's package and resources,
 * the sounds (the lock sound for the lock alone), the screen for the theme's locker type, and the
 * live data (battery, missed calls, unread SMS) handed to the screen's widgets.
 */
public class YLBaseLockActivity extends Activity {
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	private static YLBaseLockActivity instance = null;
	/** Set while a call or an alarm has closed the lock, so that it comes back afterwards. */
	private static boolean lockShowing = false;

	/** The theme package the screen is built from. */
	protected String skinName;
	protected Resources skinResources;
	/** Widgets that show the missed-call and unread-SMS counts; the screens add them. */
	protected ArrayList<RefreshListener> missCallListeners = new ArrayList<RefreshListener>();
	protected ArrayList<BadgeWidget> batteryListeners = new ArrayList<BadgeWidget>();

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			for (BadgeWidget widget : batteryListeners) {
				widget.setBatteryLevel(level, scale, status);
			}
		}
	};

	private final ContentObserver countObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			refreshCounts();
		}
	};

	public static YLBaseLockActivity getInstance() {
		return instance;
	}

	public static void markLockShowing() {
		lockShowing = true;
	}

	public static boolean isLockShowing() {
		return lockShowing;
	}

	public static void clearLockShowing() {
		lockShowing = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this instanceof YLLockScreenActivity) {
			instance = this;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// The service's package, which names the theme its config was loaded from (it falls back
		// to this app without saving that).
		skinName = LockerDaemonService.currentPackageName;
		if (TextUtils.isEmpty(skinName)) {
			skinName = ThemeHelper.loadPackageName(this);
		}
		// Not the shared ThemeHelper.cachedResources, which the preview sets to this app's.
		skinResources = ThemeHelper.getResourcesOrNull(getPackageManager(), skinName);
		ThemeHelper.currentTheme = skinName;

		SoundPlayer.init(this, skinName, skinResources);
		if (instance == this) {
			SoundPlayer.playLock();
		}

		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, countObserver);
		getContentResolver().registerContentObserver(SMS_INBOX, true, countObserver);
	}

	/**
	 * The screen for the theme's locker type. Any other type shows this app's own theme on the
	 * default screen and makes it the chosen theme.
	 */
	protected BaseScreen createScreen(LockerConfig config, IndexListener listener) {
		BaseScreen view;
		switch (config.getLockerInfo().lockerType) {
			default:
				// unknown lock type: fall back to the bundled default theme
				String temp_package = "com.eltelin.unlock.babaqunaer.independent";
				skinName = temp_package;
				ThemeHelper.savePackageName(this, skinName);

				ThemeHelper.cachedResources = ThemeHelper.getResourcesOrNull(this.getPackageManager(), skinName);

				LockerConfig lockConfig = ThemeHelper.loadDefinition(ThemeHelper.cachedResources, this);

				view = new AllRangeScreen2(this, lockConfig, ThemeHelper.cachedResources, skinName, missCallListeners, listener);
				break;

			case 100:
				view = new FourSlidingLockScreen2(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 101:
				view = new FourSlidingLockScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 102:
				view = new ScreenLayoutBuilder(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 104:
				view = new FourSlidingLockScreen4(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 105:
				view = new PowderBoxScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 106:
				view = new ZipperLockScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 107:
				view = new ManWomanScene(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 108:
				view = new KeyScene(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 109:
				view = new IOS7LockScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 110:
				view = new DragScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 111:
				view = new BothWayLockScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 200:
				view = new BothWayScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 201:
				view = new BothWayFoldScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 300:
				view = new AllRangeScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 301:
				view = new CardScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 303:
				view = new IronDoorScene(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 400:
				view = new FourSlidingLockScreen3(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 500:
				view = new AllRangeScreen2(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 501:
				view = new BothWayScreen3(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 502:
				view = new S5BothWayScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 600:
				view = new BaseScreen2(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 800:
				view = new GloriousVoiceLockScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 900:
				view = new PluginScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 1000:
				view = new DivisionScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 1001:
				view = new DefaultLayoutBuilder(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 1002:
				view = new FlowLayoutBuilder(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 1100:
				view = new MultiPointScreen(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 1200:
				view = new FingerLayoutBuilder(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 1300:
				view = new BothWayScreen2(this, config, skinResources, skinName, missCallListeners, listener);
				break;

			case 1400:
				view = new ListLayoutBuilder(this, config, skinResources, skinName, missCallListeners, listener);
				break;
		}
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The battery broadcast is sticky, so the widgets get the current level at once.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		refreshCounts();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(batteryReceiver);
	}

	/** Missed calls into ThemeHelper.currentPage, unread SMS into pageCount, then the widgets redraw. */
	private void refreshCounts() {
		ThemeHelper.currentPage = count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
		ThemeHelper.pageCount = count(SMS_INBOX, "read=?", new String[] { "0" });
		for (RefreshListener listener : missCallListeners) {
			listener.onRefresh();
		}
	}

	private int count(Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, null, selection, args, null);
			return cursor == null ? 0 : cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The lock is left by its gestures, not by BACK or MENU. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(countObserver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
