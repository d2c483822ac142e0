/*
 * Holds one item's download snapshot: a state code, the item itself, the downloaded size, and
 * paused and finished flags. All of these are set only by the constructor and read through
 * getters.
 */
package com.eltelin.sidemenu.cache;

import com.eltelin.sidemenu.SideMenuItemDetailBean;

public final class DownloadState {
	private int code;// 代码信号量(用来区别下载状态)
	private SideMenuItemDetailBean item;// item_data数据bean类
	/**
	 * Holds the finishedLength value passed to the cache's updateState.
	 */
	private int size;// 下载的大小
	private boolean paused;// 是否在暂停
	private boolean finished;// 是否下载完成

	public DownloadState(int code, SideMenuItemDetailBean item, int size, boolean isPaused, boolean isFinished) {
		this.code = code;
		this.item = item;
		this.size = size;
		this.paused = isPaused;
		this.finished = isFinished;
	}

	public final int getCode() {
		return code;
	}

	public final int getSize() {
		return size;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final boolean isFinished() {
		return finished;
	}
}
