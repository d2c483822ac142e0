package com.eltelin.lockmarket.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.eltelin.lockmarket.Device;
import com.eltelin.lockmarket.StubTheme;

import standin.StandInServer;

/**
 * What the market tab tests share: the stand-in server, the device's part (storage, the app's
 * signing certificate, installed theme packages) and a plain host activity for one fragment.
 */
final class MarketTabs {
	private MarketTabs() {
	}

	/** The stand-in server, external storage, and a signing certificate that is not the expected one. */
	static void setUpDevice() throws Exception {
		StandInServer.startIfFree(StandInServer.PORT);
		Device.setUp(RuntimeEnvironment.getApplication());
	}

	static PackageInfo ownPackage() {
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
	}

	/** A debuggable build passes the signature check without comparing certificates. */
	static void makeOwnPackageDebuggable() {
		ownPackage().applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
	}

	/** A theme package with nothing but its theme activity, as a market item installed earlier. */
	static void installThemePackage(String packageName) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 3;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		StubTheme.installAsTheme(pm, info);
	}

	/** A plain activity showing one tab, as the market's pager does once the tab is current. */
	static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		fragment.setUserVisibleHint(true);
		return activity;
	}
}
