/*
 * Reports and flips automatic account sync for the side menu. Sync counts as on only when both the
 * background-data setting and the master auto-sync flag are on, and toggling changes only the
 * master flag. The first controller built is cached and reused.
 */
package com.eltelin.sidemenu;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;

public final class SyncController
{
	private Context context;
	public static SyncController instance = null;
	public static SyncController getInstance(Context context)
	{
		if (instance == null)
		{
			return new SyncController(context);
		}
		return instance;
	}

	private SyncController(Context context)
	{
		this.context = context;
		instance = this;
	}
	
	/**
	 * The background-data setting is read first, and when it is off the method returns false
	 * without reading the master flag.
	 */
	private static boolean isSyncEnabled(Context context) {
		// Check if background data is enabled
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final boolean backgroundDataSetting = connectivityManager
				.getBackgroundDataSetting();
		if (!backgroundDataSetting) {
			return false;
		}

		return ContentResolver.getMasterSyncAutomatically();
	}

	
	public final int getSyncLabel() {
		return isSyncEnabled(context) ? Res.SideMenuLabels.sync_on : Res.SideMenuLabels.sync_off;
	}
	
	public final void toggleSync() {
		if (isSyncEnabled(context)) {
			ContentResolver.setMasterSyncAutomatically(false);
		} else {
			ContentResolver.setMasterSyncAutomatically(true);
		}
	}
	
	
}
