/*
 * Serializable request bean with constants TYPE_ALL (0) and TYPE_SELECTED (1) for the type field
 * under @TLV tag 1. It also holds ifModifiedSince and uuId under tags 2 and 3, and the shared
 * package, version and ylDef fields under tags 10, 11, 13, 14 and 15.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class UnlockListAppRequest implements Serializable {

	/**
	 * Compile-time constants, so their values are copied into the classes that use them; changing
	 * one means rebuilding those classes.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_SELECTED = 1;
	private static final long serialVersionUID = -4793080142159682600L;

	/**
	 * Boxed Integer with no check in setType, so any value or null can be stored, not just
	 * TYPE_ALL or TYPE_SELECTED.
	 */
	@TLV(tag = 1)
	private Integer type;
	/**
	 * Boxed Long; an unset value stays null rather than 0.
	 */
	@TLV(tag = 2)
	private Long ifModifiedSince;
	@TLV(tag = 3)
	private String uuId;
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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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
		// Unset fields print as "null".
		return "UnlockListAppRequest [type=" + type + ", ifModifiedSince="
				+ ifModifiedSince + ", uuId=" + uuId + ", packageName="
				+ packageName + ", versionCode=" + versionCode
				+ ", ylDefManufacturer=" + ylDefManufacturer
				+ ", ylDefPhoneType=" + ylDefPhoneType + ", ylDefRemark="
				+ ylDefRemark + "]";
	}

}
