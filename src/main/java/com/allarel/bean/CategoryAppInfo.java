package com.allarel.bean;

import java.io.Serializable;
import java.util.Arrays;

public class CategoryAppInfo implements Serializable{
	
	private static final long serialVersionUID = 1363806568722179913L;
	private Long lastModified;
	private ApkInfo[] apps;
	/**
	 * @return the lastModified
	 */
	public Long getLastModified() {
		return lastModified;
	}
	/**
	 * @param lastModified the lastModified to set
	 */
	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}
	/**
	 * @return the apps
	 */
	public ApkInfo[] getApps() {
		// Returns the stored array itself, so changes the caller makes to it show up in this
		// object.
		return apps;
	}
	/**
	 * @param apps the apps to set
	 */
	public void setApps(ApkInfo[] apps) {
		this.apps = apps;
	}
	@Override
	public String toString() {
		return "CategoryAppInfo [lastModified=" + lastModified + ", apps="
				+ Arrays.toString(apps) + "]";
	}

}
