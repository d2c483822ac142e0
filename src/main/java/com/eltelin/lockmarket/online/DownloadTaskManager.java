/*
 * Process-wide registry of DownloadNotifier objects keyed by APK package name. It is used to check
 * whether a download is already under way and to find or drop its notifier.
 */
package com.eltelin.lockmarket.online;

import android.content.Context;

import com.allarel.bean.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务管理类，创建下载任务时记录<p>
 * 以应用包名为键
 */
public final class DownloadTaskManager {
	/**
	 * Created lazily by getInstance. The context passed to the first call is kept for the life of
	 * the process, and contexts passed to later calls are ignored.
	 */
	private static DownloadTaskManager instance;

	private Context context = null;
	
	/**	下载任务列表 */
	private Map<String, DownloadNotifier> handlers = null;
	
	private DownloadTaskManager(Context context) {
		this.context = context;
		if(handlers == null) {
			handlers = new HashMap<String, DownloadNotifier>();
		}
	}

	public static DownloadTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadTaskManager(context);
		}
		return instance;
	}
	
	public final boolean contains(String pkg) {
		return pkg == null ? false : handlers.containsKey(pkg);
	}

	public final DownloadNotifier createTask(AppInfo ai) {
		if(ai == null) {
			return null;
		}
		// The notifier id is the app id, so apps sharing an id share one notification. A second
		// task for the same package replaces the earlier entry.
		DownloadNotifier handler = new DownloadNotifier(context, ai.getId(), ai.getName());
		handlers.put(ai.getApkPackage(), handler);
		return handler;
	}

	public final DownloadNotifier getTask(AppInfo ai) {
		if (ai == null) {
			return null;
		}
		String pkg = ai.getApkPackage();
		// Returns null for a missing app or a null package without consulting the map.
		return pkg == null ? null : handlers.get(pkg);
	}

	public final DownloadNotifier removeTask(String pkg) {
		// Returns the removed notifier, or null when the package is absent or pkg is null.
		// Removing the entry does not cancel its notification.
		return pkg == null ? null : handlers.remove(pkg);
	}
}
