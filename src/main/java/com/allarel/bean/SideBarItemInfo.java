package com.allarel.bean;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * 侧边栏应用项. type 1 launches an app; startParam names its activity, or is empty
 * for the launcher intent.
 */
public class SideBarItemInfo implements Serializable {
	private static final long serialVersionUID = -7504811744718549127L;

	@TLV(tag = 1)
	private Integer apkId;
	@TLV(tag = 2)
	private String name;
	@TLV(tag = 3)
	private Integer type;
	@TLV(tag = 4)
	private String apkPackage;
	@TLV(tag = 5)
	private String iconUrl;
	@TLV(tag = 6)
	private String startParam;

	public Integer getApkId() {
		return apkId;
	}

	public void setApkId(Integer apkId) {
		this.apkId = apkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getApkPackage() {
		return apkPackage;
	}

	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getStartParam() {
		return startParam;
	}

	public void setStartParam(String startParam) {
		this.startParam = startParam;
	}

	@Override
	public String toString() {
		return "SideBarItemInfo [apkId=" + apkId
				+ ", name=" + name
				+ ", type=" + type
				+ ", apkPackage=" + apkPackage
				+ ", iconUrl=" + iconUrl
				+ ", startParam=" + startParam
				+ "]";
	}

}
