/*
 * Serializable request bean with uuId under @TLV tag 1 and ifModifiedSince under tag 2, plus the
 * package, version and ylDef fields under tags 10, 11, 13, 14 and 15. It stores values as given;
 * nothing here checks them or fills in defaults.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class SideBarListRequest implements Serializable {

	private static final long serialVersionUID = 7873191280451194981L;
	@TLV(tag = 1)
	private String uuId;
	/**
	 * Boxed Long, so an unset value is null rather than 0.
	 */
	@TLV(tag = 2)
	private Long ifModifiedSince;
	/**
	 * The tags from 10 on match the same fields in CategoryAppRequest, SideBarCountRequest and
	 * UnlockListAppRequest.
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

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public Long getIfModifiedSince() {
		return ifModifiedSince;
	}

	public void setIfModifiedSince(Long ifModifiedSince) {
		this.ifModifiedSince = ifModifiedSince;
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
		// Fields print in declaration order; unset ones show as "null".
		return "SideBarListRequest [uuId=" + uuId + ", ifModifiedSince="
				+ ifModifiedSince + ", packageName=" + packageName
				+ ", versionCode=" + versionCode + ", ylDefManufacturer="
				+ ylDefManufacturer + ", ylDefPhoneType=" + ylDefPhoneType
				+ ", ylDefRemark=" + ylDefRemark + "]";
	}
}
