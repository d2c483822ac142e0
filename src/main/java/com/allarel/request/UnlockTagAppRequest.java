/*
 * Carries a tag-app request as a serializable bean in which every field has a @TLV tag. Tags 1 to
 * 3 hold the tag list, the modification time and uuId, then tags 10 to 15 follow, leaving 12
 * unused. The tags request bean has the same tags 2, 3, 10, 11, 13, 14 and 15 with the same field
 * types; this bean adds only tagIds under tag 1.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;
import java.util.Arrays;

public class UnlockTagAppRequest implements Serializable {
	private static final long serialVersionUID = 6585397857283085355L;
	/**
	 * The array is stored and returned by reference, so changes a caller makes to it after
	 * setTagIds or getTagIds show up in this object.
	 */
	@TLV(tag=1)
	private Integer[] tagIds;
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
	
	public Integer[] getTagIds() {
		return tagIds;
	}
	public void setTagIds(Integer[] tagIds) {
		this.tagIds = tagIds;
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
		// Arrays.toString prints the elements, for example [3, 7], rather than the array's
		// identity hash, and it prints null when tagIds is null.
		return "UnlockTagAppRequest [tagIds=" + Arrays.toString(tagIds) + ", ifModifiedSince=" + ifModifiedSince
				+ ", uuId=" + uuId + ", packageName=" + packageName + ", versionCode=" + versionCode
				+ ", ylDefManufacturer=" + ylDefManufacturer + ", ylDefPhoneType=" + ylDefPhoneType + ", ylDefRemark="
				+ ylDefRemark + "]";
	}
	
	
}
