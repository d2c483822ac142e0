/*
 * Hosts four theme tabs (local, boutique, all, classification) in a ViewPager, with a cursor image
 * that slides under the tab titles. onCreate saves a default theme package when none is stored,
 * starts the background services unless in debug, and scans installed themes to give the boutique
 * and all fragments their filter list. mCurrIndex tracks the selected page; it is saved and
 * restored with instance state, and onResume reapplies it together with the cursor position. A
 * connectivity receiver, registered between onStart and onStop, uploads device info when the
 * network is up, and the reply to mHandler starts the update check.
 */
package com.eltelin.lockmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarel.bean.ApkInfo;
import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.adapter.MyFragmentPagerAdapter;
import com.eltelin.lockmarket.model.ResourceInfo;
import com.eltelin.lockmarket.device.DeviceInfoUploader;
import com.eltelin.lockmarket.device.UpdateChecker;
import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.pay.PackageUtils;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.weather.WeatherService;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity {
	private NetworkReceiver mNetworkReceiver;
	private ImageView mSettingsButton;
	private ImageView mCursorImage;
	private TextView mTabLocal;
	private TextView mTabBoutique;
	private TextView mTabAll;
	private TextView mTabClassification;
	private ArrayList<ResourceInfo> mLocalList = null;
	private ViewPager mViewPager = null;
	private int mCurrIndex = 0;
	private long mExitTime = 0L;
	private float mTabWidth = 0.0F;
	private float mCursorWidth = 0.0F;
	/**
	 * Recomputed on every settings click from the current theme's background_replaceable string.
	 */
	private boolean mWallpaperReplaceable = false;

	/**
	 * Runs whenever DeviceInfoUploader posts back after connectivity returns, whatever the
	 * message. It checks for updates, writes the share image, and broadcasts a data request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new UpdateChecker(MainActivity.this).checkUpdate(MainActivity.this);
			File shareImage = new File(StoragePaths.sharedImagePath);
			// The image is written only once; later messages find the file and skip decoding.
			if (!shareImage.exists()) {
				AppUtils.saveBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.share_image), StoragePaths.sharedImagePath);
			}
			sendBroadcast(new Intent("com.eltelin.locker.REQUEST_DATA"));
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.unlock_settings: {
				String pkgName = ThemeHelper.loadPackageName(MainActivity.this);
				String backgroundReplaceable = ThemeHelper.getStringByName(
						ThemeHelper.getResourcesOrNull(getPackageManager(), pkgName), pkgName,
						"background_replaceable");
				// Only the exact string "true" counts, so any other value, including null, gives
				// false.
				if ("true".equals(backgroundReplaceable)) {
					mWallpaperReplaceable = true;
				} else {
					mWallpaperReplaceable = false;
				}
				Intent intent = new Intent(MainActivity.this, UnlockSettingsActivity.class);
				ApkInfo apkInfo = UpdateChecker.apkInfo;
				// Version extras are added only once UpdateChecker.apkInfo is non-null; otherwise
				// the settings screen gets none.
				if (apkInfo != null) {
					intent.putExtra("versionCode", apkInfo.getVersionCode());
					intent.putExtra("versionName", apkInfo.getVersionName());
				}
				intent.putExtra("lockWallPaperReplaceable", mWallpaperReplaceable);
				startActivity(intent);
				MobclickAgent.onEvent(MainActivity.this, "clkSetting");
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragmentactivity_main);
		// With no theme package saved yet, the app's own package becomes the default theme.
		if (ThemeHelper.loadPackageName(this) == null) {
			ThemeHelper.savePackageName(this, "com.eltelin.unlock.babaqunaer.independent");
		}
		// The daemon and weather services are started only in non-debug builds.
		if (!AppUtils.debug) {
			startService(new Intent(this, LockerDaemonService.class));
			startService(new Intent(this, WeatherService.class));
		}
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mCursorImage = (ImageView) findViewById(R.id.iv_bottom_line);
		mSettingsButton = (ImageView) findViewById(R.id.unlock_settings);
		mTabLocal = (TextView) findViewById(R.id.tv_tab_local);
		mTabBoutique = (TextView) findViewById(R.id.tv_tab_boutique);
		mTabAll = (TextView) findViewById(R.id.tv_tab_all);
		mTabClassification = (TextView) findViewById(R.id.tv_tab_classification);
		mTabLocal.setOnClickListener(new TabClickListener(0));
		mTabBoutique.setOnClickListener(new TabClickListener(1));
		mTabAll.setOnClickListener(new TabClickListener(2));
		mTabClassification.setOnClickListener(new TabClickListener(3));
		mSettingsButton.setOnClickListener(mClickListener);

		// Each of the four tabs gets a quarter of the screen; a 1080px-wide screen gives 270px
		// tabs.
		mTabWidth = (float) (getResources().getDisplayMetrics().widthPixels / 4.0);
		mCursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.tab_line_press).getWidth();
		// put the cursor under the second tab
		Matrix matrix = new Matrix();
		// With 270px tabs and a 90px cursor image, the x offset is 270 + (270 - 90) / 2 = 360,
		// centring the cursor under tab 1.
		matrix.setTranslate(mTabWidth + (mTabWidth - mCursorWidth) / 2.0F, 0.0F);
		mCursorImage.setImageMatrix(matrix);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		FragmentLocal local = new FragmentLocal();
		// The installed themes are handed to the fragments at once, so they need not wait for
		// FragmentLocal's broadcast.
		mLocalList = new ArrayList<ResourceInfo>(ThemeHelper.loadAllThemes(getPackageManager()).values());
		ArrayList<String> filterList = buildFilterList(mLocalList);
		FragmentBoutique boutique = FragmentBoutique.newInstance(filterList);
		FragmentAll all = FragmentAll.newInstance(filterList);
		FragmentClassification classification = new FragmentClassification();
		fragments.add(local);
		fragments.add(boutique);
		fragments.add(all);
		fragments.add(classification);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		// A limit of 4 keeps all four pages alive, so FragmentLocal's receiver and loads run even
		// while its tab is off screen.
		mViewPager.setOffscreenPageLimit(4);
		// Opens on the boutique tab.
		mViewPager.setCurrentItem(1);
	}

	/**
	 * Entries have the form "<package>#1", as FragmentLocal writes them. The result is empty for
	 * null or empty input, never null.
	 */
	private static ArrayList<String> buildFilterList(ArrayList<ResourceInfo> infos) {
		if (infos != null && infos.size() != 0) {
			ArrayList<String> filterList = new ArrayList<String>();
			for (ResourceInfo info : infos) {
				filterList.add(info.getPackageName() + "#1");
			}
			return filterList;
		}
		return new ArrayList<String>();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currIndex", mCurrIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onResume runs after this and applies the restored index to the pager and cursor.
		mCurrIndex = savedInstanceState.getInt("currIndex");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mNetworkReceiver == null) {
			mNetworkReceiver = new NetworkReceiver();
		}
		// Paired with the unregister in onStop; the same receiver object is reused across starts.
		registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewPager.setCurrentItem(mCurrIndex);
		// Centres the cursor under the current tab; index 2 with 270px tabs and a 90px cursor
		// gives 2 * 270 + 90 = 630.
		float offset = mCurrIndex * mTabWidth + (mTabWidth - mCursorWidth) / 2.0F;
		Matrix matrix = new Matrix();
		matrix.setTranslate(offset, 0.0F);
		mCursorImage.setImageMatrix(matrix);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart registers the receiver on every start.
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change delivered here finishes the activity and relaunches it, so tab
		// widths and the cursor are rebuilt. The current tab index is not passed to the new
		// instance.
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// press back twice within two seconds to exit
			if (System.currentTimeMillis() - mExitTime > 2000L) {
				AppUtils.showToastResource(getApplicationContext(), R.string.exit_application);
				// Only a press that shows the toast resets the timestamp. Presses at 0 ms and 1500
				// ms exit, while presses at 0 ms and 2500 ms show the toast again.
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Each tab title is bound to a fixed page index; the tab highlight and mCurrIndex change later
	 * in onPageSelected.
	 */
	private final class TabClickListener implements View.OnClickListener {
		private int mIndex = 0;

		public TabClickListener(int index) {
			mIndex = index;
		}

		@Override
		public void onClick(View view) {
			mViewPager.setCurrentItem(mIndex);
		}
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		private PageChangeListener() {}

		@Override
		public void onPageSelected(int position) {
			// onSaveInstanceState stores this value, and onResume uses it to reposition the pager
			// and cursor.
			mCurrIndex = position;
			HashMap<String, String> map = new HashMap<String, String>();
			switch (position) {
			case 0:
				mTabLocal.setSelected(true);
				mTabBoutique.setSelected(false);
				mTabAll.setSelected(false);
				mTabClassification.setSelected(false);
				map.put("name", "local");
				break;
			case 1:
				mTabLocal.setSelected(false);
				mTabBoutique.setSelected(true);
				mTabAll.setSelected(false);
				mTabClassification.setSelected(false);
				map.put("name", "boutique");
				break;
			case 2:
				mTabLocal.setSelected(false);
				mTabBoutique.setSelected(false);
				mTabAll.setSelected(true);
				mTabClassification.setSelected(false);
				map.put("name", "all");
				break;
			case 3:
				mTabLocal.setSelected(false);
				mTabBoutique.setSelected(false);
				mTabAll.setSelected(false);
				mTabClassification.setSelected(true);
				// The classification tab is reported to analytics under the name "appstore".
				map.put("name", "appstore");
				break;
			default:
				break;
			}
			MobclickAgent.onEvent(MainActivity.this, "titleTableName", map);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Moves the cursor in step with the swipe: position 0 at offset 0.5, with 270px tabs
			// and a 90px cursor, gives 90 + 135 = 225.
			float start = position * mTabWidth + (mTabWidth - mCursorWidth) / 2.0F;
			float offset = mTabWidth * positionOffset;
			// Changes the matrix returned by getImageMatrix in place, then invalidates the view so
			// it redraws at the new position.
			Matrix imageMatrix = mCursorImage.getImageMatrix();
			if (imageMatrix != null) {
				imageMatrix.setTranslate(start + offset, 0.0F);
			}
			mCursorImage.invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {}
	}

	private final class NetworkReceiver extends BroadcastReceiver {
		private NetworkReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity changes with no network available do nothing; only a usable network
			// triggers the upload, which reports back to mHandler.
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")
					&& PackageUtils.isNetworkAvailable(MainActivity.this)) {
				DeviceInfoUploader.uploadDeviceInfo(MainActivity.this, mHandler);
			}
		}
	}
}
