/*
 * Serializable request bean with uuId under @TLV tag 1, lockCount, openCount and appsCount under
 * tags 2 to 4, and the shared package, version and ylDef fields under tags 10, 11, 13, 14 and 15.
 * Field id has no tag. Values are stored as given, with no checks.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class SideBarCountRequest implements Serializable {

	/**
	 * Changing this value makes Java serialization reject instances written with the old one.
	 */
	private static final long serialVersionUID = 2814880616414597205L;

	private Integer id;
	@TLV(tag = 1)
	private String uuId;
	@TLV(tag = 2)
	private Integer lockCount;
	@TLV(tag = 3)
	private Integer openCount;
	/**
	 * A String, unlike the Integer lockCount and openCount, so its content is not limited to a
	 * number.
	 */
	@TLV(tag = 4)
	private String appsCount;
	/**
	 * Tags 10, 11, 13, 14 and 15 label the same five fields in the other request classes, so keep
	 * them in step.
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

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public Integer getLockCount() {
		return lockCount;
	}

	public void setLockCount(Integer lockCount) {
		this.lockCount = lockCount;
	}

	public Integer getOpenCount() {
		return openCount;
	}

	public void setOpenCount(Integer openCount) {
		this.openCount = openCount;
	}

	public String getAppsCount() {
		return appsCount;
	}

	public void setAppsCount(String appsCount) {
		this.appsCount = appsCount;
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
		return "SideBarCountRequest [id=" + id + ", uuId=" + uuId
				+ ", lockCount=" + lockCount + ", openCount=" + openCount
				+ ", appsCount=" + appsCount + ", packageName=" + packageName
				+ ", versionCode=" + versionCode + ", ylDefManufacturer="
				+ ylDefManufacturer + ", ylDefPhoneType=" + ylDefPhoneType
				+ ", ylDefRemark=" + ylDefRemark + "]";
	}
}
