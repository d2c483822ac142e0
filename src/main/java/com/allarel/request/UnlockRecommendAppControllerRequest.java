/*
 * Carries four string fields for a recommend-app request as a serializable bean. Each field has a
 * @TLV tag, 1401 to 1404 in declaration order. The accessors store and return values unchanged,
 * and toString prints all four.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class UnlockRecommendAppControllerRequest  implements Serializable{
	/**
	 * Changing this value makes previously serialized instances unreadable by Java serialization.
	 */
	private static final long serialVersionUID = 1079626415218523107L;
	@TLV(tag=1401)
	private String uuId;
	@TLV(tag=1402)
	private String ylDefManufacturer;
	@TLV(tag=1403)
	private String ylDefPhoneType;
	@TLV(tag=1404)
	private String ylDefRemark;
	
	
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
		return "UnlockRecommendAppControllerRequest [uuId=" + uuId + ", ylDefManufacturer=" + ylDefManufacturer
				+ ", ylDefPhoneType=" + ylDefPhoneType + ", ylDefRemark=" + ylDefRemark + "]";
	}
	
}
