/*
 * Drives a single status-bar notification with a custom progress layout for one download. begin
 * must run first, because it builds the notification and fetches the manager that updateProgress,
 * showInstalling and cancel all use. begin only prepares the view; nothing appears until
 * updateProgress or showInstalling posts it under id.
 */
package com.eltelin.lockmarket.online;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.eltelin.unlock.babaqunaer.independent.R;

/**
 * 下载状态通知
 */
public final class DownloadNotifier {
	/**
	 * Notification id; every post with the same id replaces one notification rather than adding
	 * another.
	 */
	private int id;
	private int total;
	private String name;
	private Context context;
	private Notification notification;
	private NotificationManager notificationManager;

	public DownloadNotifier(Context context, int id, String name) {
		this.context = context;
		this.name = name;
		this.id = id;
	}

	/**
	 * 初始化Notification
	 * @param total 进度总量
	 */
	public final void begin(final int total) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.download_icon, context.getString(R.string.download_start), System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_process);
		notification.contentView.setTextViewText(R.id.name, name);
		notification.contentView.setImageViewResource(R.id.ico, R.drawable.download_icon_big);
		notification.contentView.setProgressBar(R.id.progress, total, 0, false);
		// Tapping the notification fires an empty Intent. FLAG_CANCEL_CURRENT replaces any earlier
		// PendingIntent with request code 0, and FLAG_IMMUTABLE keeps it unmodifiable.
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = pi;
		// total is kept so that each later progress update scales against the same maximum.
		this.total = total;
	}

	public final void updateProgress(int progress) {
		notification.contentView.setProgressBar(R.id.progress, total, progress, false);
		notificationManager.notify(id, notification);
	}
	
	public final void showInstalling() {
		// Swaps the progress bar for the installing view. The same notification object is
		// reposted, so the name and icon stay as they were.
		notification.contentView.setViewVisibility(R.id.installing, View.VISIBLE);
		notification.contentView.setViewVisibility(R.id.progress, View.GONE); 
		notificationManager.notify(id, notification);
	}
	
	public final void cancel() {
		notificationManager.cancel(id);
	}
}
