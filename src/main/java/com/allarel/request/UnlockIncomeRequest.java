package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

/**
 * 锁屏收入上报 after a paid purchase. Tags 2301 to 2307; the pay request uses 22xx.
 * unlockId is an Integer here but a String in UnlockPayRequest.
 */
public class UnlockIncomeRequest implements Serializable {
	private static final long serialVersionUID = -1437281591914802511L;

	@TLV(tag = 2301)
	private String uuId;
	@TLV(tag = 2302)
	private String imei;
	@TLV(tag = 2303)
	private String imsi;
	@TLV(tag = 2304)
	private String ylDefManufacturer;
	@TLV(tag = 2305)
	private String ylDefRemark;
	@TLV(tag = 2306)
	private Integer unlockId;
	@TLV(tag = 2307)
	private Double income;

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getYlDefManufacturer() {
		return ylDefManufacturer;
	}

	public void setYlDefManufacturer(String ylDefManufacturer) {
		this.ylDefManufacturer = ylDefManufacturer;
	}

	public String getYlDefRemark() {
		return ylDefRemark;
	}

	public void setYlDefRemark(String ylDefRemark) {
		this.ylDefRemark = ylDefRemark;
	}

	public Integer getUnlockId() {
		return unlockId;
	}

	public void setUnlockId(Integer unlockId) {
		this.unlockId = unlockId;
	}

	public Double getIncome() {
		return income;
	}

	public void setIncome(Double income) {
		this.income = income;
	}

	@Override
	public String toString() {
		return "UnlockIncomeRequest [uuId=" + uuId
				+ ", imei=" + imei
				+ ", imsi=" + imsi
				+ ", ylDefManufacturer=" + ylDefManufacturer
				+ ", ylDefRemark=" + ylDefRemark
				+ ", unlockId=" + unlockId
				+ ", income=" + income
				+ "]";
	}

}
