/*
 * Groups a result code with four device-related strings, each bound to a consecutive TLV tag from
 * 200 to 204; the accessors simply read and write the fields and toString prints all five.
 */
package com.allarel.response;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class RespDeviceInfo implements Serializable {
	/**
	 * Success here is 2000, not the 200 used by several sibling responses, so compare against this
	 * class's own constant.
	 */
	public static final int RESULT_OK = 2000;
	private static final long serialVersionUID = 1776953655035378270L;

	/**
	 * Defaults to 0, which is not RESULT_OK, until setResult runs.
	 */
	@TLV(tag = 200)
	private int result;
	@TLV(tag = 201)
	private String uuId;
	@TLV(tag = 202)
	private String ylDefManufacturer;
	@TLV(tag = 203)
	private String ylDefPhoneType;
	@TLV(tag = 204)
	private String ylDefRemark;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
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
		return "RespDeviceInfo [result=" + result + ", uuId=" + uuId + ", ylDefManufacturer="
				+ ylDefManufacturer + ", ylDefPhoneType=" + ylDefPhoneType
				+ ", ylDefRemark=" + ylDefRemark + "]";
	}

}
