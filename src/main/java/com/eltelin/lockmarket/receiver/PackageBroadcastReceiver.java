package com.eltelin.lockmarket.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eltelin.lockmarket.online.StoragePaths;
import com.eltelin.lockmarket.ui.YLBaseLockActivity;
import com.eltelin.lockmarket.util.CacheCleaner;
import com.eltelin.lockmarket.util.ThemeHelper;

public class PackageBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = PackageBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		// A package broadcast's data URI has the form "package:<name>", so the scheme-specific
		// part is the package name.
		String packageName = data.getSchemeSpecificPart();
		String action = intent.getAction();
		String msg = intent.getAction() + "," + packageName;
		
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// 安装自制锁屏应用
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// 卸载自制锁屏应用
			String removedMsg = "--intent.getPackage=" + intent.getPackage();
			
			String localPkgName = ThemeHelper.loadPackageName(context);			
			// This applies only when the removed package is the saved lock package, compared
			// ignoring case, and it is not being replaced by an update. Its password is cleared,
			// the saved package falls back to this app's own package, and any open lock activity
			// is closed.
			if (packageName.equalsIgnoreCase(localPkgName)
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {				
				// 恢复默认锁屏应用
				ThemeHelper.clearPassword(context);
				ThemeHelper.savePackageName(context, "com.eltelin.unlock.babaqunaer.independent");
				
				// 如果自制锁屏在运行中需要关闭
				Activity activity = YLBaseLockActivity.getInstance();
				if (activity != null) {
					activity.finish();
				}				
			}
			
			// This runs for every removed package, because clearPackageData itself filters by
			// name.
			clearPackageData(context, packageName);
		} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// 替换安装自制锁屏应用
			clearPackageData(context, packageName);
		}
	}

	/**
	 * Clears caches, shared preferences, files and the market list, icon, apk and config
	 * directories. Only the bundled package name, ignoring case, triggers this; any other name
	 * does nothing.
	 */
	private static void clearPackageData(Context context, String pkg) {
		// 如果卸载或替换的是ylUnlock则清空ylUnlock的数据,
		// TODO 暂时没有加判断是否在使用ylUnlock, 直接清空.
		if (pkg.equalsIgnoreCase("com.eltelin.unlock.babaqunaer.independent")) {
			String[] dirsToBeCleared = {
				StoragePaths.listDir,
				StoragePaths.iconDir,
				StoragePaths.apkDir,
				StoragePaths.configDir
			};
			CacheCleaner.clearCache(context);
			CacheCleaner.clearExternalCache(context);
			CacheCleaner.clearSharedPrefs(context);
			CacheCleaner.clearFiles(context);
			for (String string : dirsToBeCleared) {
				CacheCleaner.clearDirectory(string);
			}
			return;
		}

	}
	
}
