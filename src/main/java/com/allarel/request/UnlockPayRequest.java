/*
 * Carries the fields of a pay-unlock request as a plain serializable bean. Each field except id
 * has a numeric @TLV tag between 2201 and 2221, and tags 2206 to 2209 and 2213 to 2219 go unused.
 * The getters and setters only read and write those fields with no checks, so any of them may hold
 * null. toString lists all eleven fields in declaration order, id included.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class UnlockPayRequest implements Serializable{
	/**
	 * Java serialization only reads a stream written with this same value; changing it makes older
	 * serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3468457694852351070L;
	private Integer id;
	@TLV(tag=2201)
	private String uuId;
	@TLV(tag=2202)
	private String unlockId;
	@TLV(tag=2203)
	private String appVersion;
	@TLV(tag=2204)
	private String payType;
	/**
	 * Price is held as a String, so nothing here parses it or checks its range; for example,
	 * "9.90" is stored exactly as given.
	 */
	@TLV(tag=2205)
	private String price;
	@TLV(tag=2210)
	private String ylDefManufacturer;
	@TLV(tag=2211)
	private String ylDefPhoneType;
	@TLV(tag=2212)
	private String ylDefRemark;
	@TLV(tag=2220)
	private String skAppId;
	@TLV(tag=2221)
	private String skAppName;
	
	public String getUuId() {
		return uuId;
	}
	public void setUuId(String uuId) {
		this.uuId = uuId;
	}
	public String getUnlockId() {
		return unlockId;
	}
	public void setUnlockId(String unlockId) {
		this.unlockId = unlockId;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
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
	public String getSkAppId() {
		return skAppId;
	}
	public void setSkAppId(String skAppId) {
		this.skAppId = skAppId;
	}
	public String getSkAppName() {
		return skAppName;
	}
	public void setSkAppName(String skAppName) {
		this.skAppName = skAppName;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	@Override
	public String toString() {
		return "UnlockPayRequest [id=" + id + ", uuId=" + uuId + ", unlockId=" + unlockId + ", appVersion=" + appVersion
				+ ", payType=" + payType + ", price=" + price + ", ylDefManufacturer=" + ylDefManufacturer
				+ ", ylDefPhoneType=" + ylDefPhoneType + ", ylDefRemark=" + ylDefRemark + ", skAppId=" + skAppId
				+ ", skAppName=" + skAppName + "]";
	}
	
}
