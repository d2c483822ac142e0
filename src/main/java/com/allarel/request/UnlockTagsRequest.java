/*
 * Carries a tags request as a serializable bean with seven @TLV-tagged fields. Tags 2, 3, 10, 11,
 * 13, 14 and 15 and their types match the same-named fields of the tag-app request bean, which
 * also has tag 1 for tagIds. The accessors store and return values with no checks, and toString
 * prints every field in declaration order.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class UnlockTagsRequest implements Serializable {
	/**
	 * Changing this value breaks Java deserialization of instances serialized under the old value.
	 */
	private static final long serialVersionUID = 6926217073458220027L;
	/**
	 * No field here uses tag 1, the tag the tag-app request gives to its tagIds array.
	 */
	@TLV(tag=2)
	private Long ifModifiedSince;
	@TLV(tag=3)
	private String uuId;
	@TLV(tag=10)
	private String packageName;
	@TLV(tag=11)
	private Integer versionCode;
	@TLV(tag=13)
	private String ylDefManufacturer;
	@TLV(tag=14)
	private String ylDefPhoneType;
	@TLV(tag=15)
	private String ylDefRemark;
	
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
		return "UnlockTagsRequest [ifModifiedSince=" + ifModifiedSince + ", uuId=" + uuId + ", packageName="
				+ packageName + ", versionCode=" + versionCode + ", ylDefManufacturer=" + ylDefManufacturer
				+ ", ylDefPhoneType=" + ylDefPhoneType + ", ylDefRemark=" + ylDefRemark + "]";
	}
	
	
}
