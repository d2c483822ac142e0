package com.allarel.response;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * 侧边栏应用详情. Success is 200; apkSize is the byte length of the file at apkUrl.
 */
public class SideBarDetailResponse implements Serializable {
	public static final int RESULT_OK = 200;
	private static final long serialVersionUID = 2192638678080174468L;

	@TLV(tag = 1)
	private int result;
	@TLV(tag = 2)
	private String description;
	@TLV(tag = 3)
	private String pictureUrl;
	@TLV(tag = 4)
	private String iconUrl;
	@TLV(tag = 5)
	private String apkUrl;
	@TLV(tag = 6)
	private Long apkSize;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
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

	@Override
	public String toString() {
		return "SideBarDetailResponse [result=" + result
				+ ", description=" + description
				+ ", pictureUrl=" + pictureUrl
				+ ", iconUrl=" + iconUrl
				+ ", apkUrl=" + apkUrl
				+ ", apkSize=" + apkSize
				+ "]";
	}

}
