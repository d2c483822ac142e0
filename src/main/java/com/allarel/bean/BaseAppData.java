/*
 * Mutable serializable bean for one app's record: eight fields carry @TLV tags 200 to 207 for the
 * codec, and clientId has no tag. Values go in and out only through the getters and setters, with
 * no validation. getAppDownloadCount is the one accessor that turns a null field into 0.
 */
package com.allarel.bean;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class BaseAppData implements Serializable {

	/**
	 * Changing this value makes Java serialization reject instances written with the old one.
	 */
	private static final long serialVersionUID = -9112754836588412037L;
	@TLV(tag = 200)
	private String packageName;
	@TLV(tag = 201)
	private Integer version;
	@TLV(tag = 202)
	private Integer position;
	@TLV(tag = 203)
	private Integer startCount;
	@TLV(tag = 204)
	private String appName;
	@TLV(tag = 205)
	private Integer appDownloadCount;
	@TLV(tag = 206)
	private String appUploadTraffic;
	@TLV(tag = 207)
	private String appDownloadTraffic;
	private Integer clientId;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getStartCount() {
		return startCount;
	}

	public void setStartCount(Integer startCount) {
		this.startCount = startCount;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * The return type is int while the field is Integer. Returns 0 if appDownloadCount was never
	 * set.
	 */
	public int getAppDownloadCount() {
		return appDownloadCount == null ? 0 : appDownloadCount;
	}

	public void setAppDownloadCount(Integer appDownloadCount) {
		this.appDownloadCount = appDownloadCount;
	}

	public String getAppUploadTraffic() {
		return appUploadTraffic;
	}

	public void setAppUploadTraffic(String appUploadTraffic) {
		this.appUploadTraffic = appUploadTraffic;
	}

	public String getAppDownloadTraffic() {
		return appDownloadTraffic;
	}

	public void setAppDownloadTraffic(String appDownloadTraffic) {
		this.appDownloadTraffic = appDownloadTraffic;
	}

	public Integer getClientId() {
		return clientId;
	}

	public void setClientId(Integer clientId) {
		this.clientId = clientId;
	}

	@Override
	public String toString() {
		// Reads appDownloadCount from the field, not the getter, so an unset count shows as "null"
		// here while getAppDownloadCount returns 0; other unset fields also print as "null".
		return "BaseAppData [packageName=" + packageName + ", version="
				+ version + ", position=" + position + ", startCount="
				+ startCount + ", appName=" + appName + ", appDownloadCount="
				+ appDownloadCount + ", appUploadTraffic=" + appUploadTraffic
				+ ", appDownloadTraffic=" + appDownloadTraffic + ", clientId="
				+ clientId + "]";
	}

}
