/*
 * Keeps one download-state record per package name in a single shared instance that is created
 * lazily. Callers store a new DownloadState with updateState, read its fields back by passing an
 * item whose package name is the key, and drop a record with remove. A lookup on a null item or an
 * unknown package returns -1 for numbers and false for flags.
 */
package com.eltelin.sidemenu.cache;

import com.eltelin.sidemenu.SideMenuItemDetailBean;

import java.util.HashMap;
import java.util.Map;

public final class DownloadStateCache {
	private static DownloadStateCache instance = null;// 下载缓存实例
	private Map<String, DownloadState> entries = null;// 下载状态类实例集合

	private DownloadStateCache() {
		if (entries == null)
			entries = new HashMap<String, DownloadState>();// 创建hash类型的实例集合
	}

	public static DownloadStateCache getInstance() {// 下载缓存单例
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (instance == null) {
			instance = new DownloadStateCache();
		}
		return instance;
	}

	public final void dump() {
		final String mDlMap = "mDlMap:" + entries.values().toString();
	}

	private boolean hasEntry(String pkgName) {// 判断该包名是否有下载记录
		// A null package name counts as absent and is never looked up in the map.
		return pkgName == null ? false : entries.containsKey(pkgName);
	}

	public final boolean isCached(SideMenuItemDetailBean item) {// 判断是否有此应用下载缓存
		return item == null ? false : hasEntry(item.getApkPackage());
	}

	public final int getCode(SideMenuItemDetailBean item) {// 获取app的code码
		// Example: an item never passed to updateState gives -1 here, and getSize also gives -1.
		return ((item == null) || !hasEntry(item.getApkPackage())) ? -1 : entries.get(item.getApkPackage()).getCode();
	}

	public final int getSize(SideMenuItemDetailBean item) {// 获取app的size
		return ((item == null) || !hasEntry(item.getApkPackage())) ? -1 : entries.get(item.getApkPackage()).getSize();
	}

	public final boolean isPaused(SideMenuItemDetailBean item) {// 判断app是否处于暂停状态
		return ((item == null) || !hasEntry(item.getApkPackage())) ? false : entries.get(item.getApkPackage()).isPaused();
	}

	public final boolean isFinished(SideMenuItemDetailBean item) {// 判断app是否下载完成
		return ((item == null) || !hasEntry(item.getApkPackage())) ? false : entries.get(item.getApkPackage()).isFinished();
	}

	/**
	 * Entries are keyed by package name, so another updateState for the same package replaces the earlier
	 * state outright.
	 */
	public final void updateState(SideMenuItemDetailBean item, int code, int finishedLength, boolean paused, boolean finished) {
		// A null item is ignored and nothing is stored.
		if (item != null) {
			final DownloadState newEntry = new DownloadState(code, item, finishedLength, paused, finished);
			entries.put(item.getApkPackage(), newEntry);
		}
	}

	/**
	 * 从下载缓存中删除对应记录
	 */
	public final void remove(SideMenuItemDetailBean item) {
		if (item != null) {
			final String pkgName = item.getApkPackage();
			final String messageString = "----delDownload---pkgName-" + pkgName;
			// A null package name leaves the map unchanged.
			if (pkgName != null) {
				entries.remove(pkgName);
			}
		}
	}
}
