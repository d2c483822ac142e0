/*
 * Plain holder for one resource package's metadata, filled through setters and read by the grid
 * adapter and the date comparator.
 */
package com.eltelin.lockmarket.model;

import android.content.res.Resources;

public final class ResourceInfo {
	/**
	 * ResourceGridAdapter uses this as the thumbnail cache key and matches it case-insensitively
	 * against the selected key.
	 */
	private String packageName;
	private Resources resource;
	/**
	 * Kept as text rather than as a number.
	 */
	private String apkSize;
	private String appName;
	private String description;
	private String author;
	/**
	 * The value DateComparator sorts on, with larger values first.
	 */
	private long dateMills;
	private int versionCode;
	
	public final String getPackageName() {
		return packageName;
	}
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public final Resources getResource() {
		return resource;
	}
	public final void setResource(Resources resource) {
		this.resource = resource;
	}
	public final String getApkSize() {
		return apkSize;
	}
	public final void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	public final String getAppName() {
		return appName;
	}
	public final void setAppName(String appName) {
		this.appName = appName;
	}
	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	public final String getAuthor() {
		return author;
	}
	public final void setAuthor(String author) {
		this.author = author;
	}
	public final long getDateMills() {
		return dateMills;
	}
	public final void setDateMills(long dateMills) {
		this.dateMills = dateMills;
	}
	public final int getVersionCode() {
		return versionCode;
	}
	public final void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	@Override
	public final String toString() {
		// Lists every field; resource prints through its own toString.
		return "ResourceInfo [packageName=" + packageName + ", resource="
				+ resource + ", apkSize=" + apkSize + ", appName=" + appName
				+ ", description=" + description + ", author=" + author + ", dateMills=" + dateMills + ", versionCode=" + versionCode + "]";
	}
}
