/*
 * Serializable request bean whose fields carry @TLV tags: 1 to 3 for catId, ifModifiedSince and
 * uuId, and 10, 11, 13, 14 and 15 for the package, version and three ylDef strings. It only stores
 * values; nothing here validates them or fills in defaults.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class CategoryAppRequest implements Serializable {

	private static final long serialVersionUID = -29414225703860540L;
	@TLV(tag = 1)
	private Integer catId;
	/**
	 * Boxed Long, so an unset value stays null rather than 0.
	 */
	@TLV(tag = 2)
	private Long ifModifiedSince;
	@TLV(tag = 3)
	private String uuId;
	/**
	 * Tags 10, 11, 13, 14 and 15 label the same five fields in SideBarCountRequest,
	 * SideBarListRequest and UnlockListAppRequest, so a change here should be made there too.
	 */
	@TLV(tag = 10)
	private String packageName;
	@TLV(tag = 11)
	private Integer versionCode;
	@TLV(tag = 13)
	private String ylDefManufacturer;
	@TLV(tag = 14)
	private String ylDefPhoneType;
	@TLV(tag = 15)
	private String ylDefRemark;

	public Integer getCatId() {
		return catId;
	}

	public void setCatId(Integer catId) {
		this.catId = catId;
	}

	public Long getIfModifiedSince() {
		return ifModifiedSince;
	}

	public void setIfModifiedSince(Long ifModifiedSince) {
		this.ifModifiedSince = ifModifiedSince;
	}

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getYlDefManufacturer() {
		return ylDefManufacturer;
	}

	public void setYlDefManufacturer(String ylDefManufacturer) {
		this.ylDefManufacturer = ylDefManufacturer;
	}

	public String getYlDefPhoneType() {
		return ylDefPhoneType;
	}

	public void setYlDefPhoneType(String ylDefPhoneType) {
		this.ylDefPhoneType = ylDefPhoneType;
	}

	public String getYlDefRemark() {
		return ylDefRemark;
	}

	public void setYlDefRemark(String ylDefRemark) {
		this.ylDefRemark = ylDefRemark;
	}

	@Override
	public String toString() {
		// Unset boxed fields print as "null".
		return "CategoryAppRequest [catId=" + catId + ", ifModifiedSince="
				+ ifModifiedSince + ", uuId=" + uuId + ", packageName="
				+ packageName + ", versionCode=" + versionCode
				+ ", ylDefManufacturer=" + ylDefManufacturer
				+ ", ylDefPhoneType=" + ylDefPhoneType + ", ylDefRemark="
				+ ylDefRemark + "]";
	}

}
