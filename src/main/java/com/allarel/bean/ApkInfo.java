package com.allarel.bean;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * 安装包信息, sent nested in UnlockUpdateResponse, so its tags (701 to 707) are its own.
 * apkSize is in bytes; updateStrategy 0 asks the user, 1 downloads silently.
 */
public class ApkInfo implements Serializable {
	private static final long serialVersionUID = -262417382750477826L;

	@TLV(tag = 701)
	private String apkPackage;
	@TLV(tag = 702)
	private Integer versionCode;
	@TLV(tag = 703)
	private String versionName;
	@TLV(tag = 704)
	private String apkUrl;
	@TLV(tag = 705)
	private Long apkSize;
	@TLV(tag = 706)
	private Integer updateStrategy;
	@TLV(tag = 707)
	private String description;

	public String getApkPackage() {
		return apkPackage;
	}

	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public Long getApkSize() {
		return apkSize;
	}

	public void setApkSize(Long apkSize) {
		this.apkSize = apkSize;
	}

	public Integer getUpdateStrategy() {
		return updateStrategy;
	}

	public void setUpdateStrategy(Integer updateStrategy) {
		this.updateStrategy = updateStrategy;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "ApkInfo [apkPackage=" + apkPackage
				+ ", versionCode=" + versionCode
				+ ", versionName=" + versionName
				+ ", apkUrl=" + apkUrl
				+ ", apkSize=" + apkSize
				+ ", updateStrategy=" + updateStrategy
				+ ", description=" + description
				+ "]";
	}

}
