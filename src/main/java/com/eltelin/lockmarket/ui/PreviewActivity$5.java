package com.eltelin.lockmarket.ui;

import com.eltelin.lockmarket.online.LockMarketDataManager;

final class PreviewActivity$5 implements Runnable {
	final PreviewActivity activity;
	private final LockMarketDataManager dataManager;
	
	PreviewActivity$5(PreviewActivity activity, LockMarketDataManager dataManager) {
		this.activity = activity;
		this.dataManager = dataManager;
	}

	@Override
	public final void run() {
		String name = activity.appInfo.getName();
		String url = activity.appInfo.getApkUrl();
		boolean downloadAble = (name != null) & (url != null);
		if (downloadAble) {
			dataManager.downloadAppByUrl(name+"_V"+activity.appInfo.getVersionCode(), url, activity.appInfo);
		}
	}
}
