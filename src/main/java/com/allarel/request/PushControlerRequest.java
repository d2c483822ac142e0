/*
 * Serializable request bean holding a device profile: identity, screen, hardware, cell and network
 * values. Every field but id carries a @TLV tag, and the tags run without gaps from 449 to 467 in
 * declaration order. The class only stores values through plain accessors and formats them in
 * toString.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class PushControlerRequest implements Serializable {

	/**
	 * Changing this value makes Java serialization reject instances written with the old one.
	 */
	private static final long serialVersionUID = -5646377801688622908L;

	private Integer id;
	@TLV(tag = 449)
	private String uuId;
	@TLV(tag = 450)
	private Integer clientType;
	/**
	 * Boxed Byte, so only -128 to 127 fit; screenDpi, operator and netType share this range, and
	 * each may be null.
	 */
	@TLV(tag = 451)
	private Byte screenDpi;
	@TLV(tag = 452)
	private String manufacturer;
	@TLV(tag = 453)
	private String model;
	@TLV(tag = 454)
	private Integer screenWidth;
	@TLV(tag = 455)
	private Integer screenHeight;
	@TLV(tag = 456)
	private Integer SDKVersion;
	@TLV(tag = 457)
	private Integer RamSize;
	@TLV(tag = 458)
	private Integer RomSize;
	/**
	 * imsi and imei are Strings, and mcc and mnc are too, so any leading zeros are kept; lac and
	 * cellID are Integers.
	 */
	@TLV(tag = 459)
	private String imsi;
	@TLV(tag = 460)
	private String imei;
	@TLV(tag = 461)
	private Integer lac;
	@TLV(tag = 462)
	private Integer cellID;
	@TLV(tag = 463)
	private String mcc;
	@TLV(tag = 464)
	private String mnc;
	@TLV(tag = 465)
	private Byte operator;
	@TLV(tag = 466)
	private String RomVersion;
	@TLV(tag = 467)
	private Byte netType;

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

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public Byte getScreenDpi() {
		return screenDpi;
	}

	public void setScreenDpi(Byte screenDpi) {
		this.screenDpi = screenDpi;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Integer getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(Integer screenWidth) {
		this.screenWidth = screenWidth;
	}

	public Integer getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(Integer screenHeight) {
		this.screenHeight = screenHeight;
	}

	public Integer getSDKVersion() {
		return SDKVersion;
	}

	/**
	 * The parameter differs from the field only in case, and Java is case-sensitive, so the bare
	 * assignment writes the field. Renaming the parameter to match the field would make it assign
	 * to itself. The same holds for the RamSize, RomSize and RomVersion setters.
	 */
	public void setSDKVersion(Integer sDKVersion) {
		SDKVersion = sDKVersion;
	}

	public Integer getRamSize() {
		return RamSize;
	}

	public void setRamSize(Integer ramSize) {
		RamSize = ramSize;
	}

	public Integer getRomSize() {
		return RomSize;
	}

	public void setRomSize(Integer romSize) {
		RomSize = romSize;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Integer getLac() {
		return lac;
	}

	public void setLac(Integer lac) {
		this.lac = lac;
	}

	public Integer getCellID() {
		return cellID;
	}

	public void setCellID(Integer cellID) {
		this.cellID = cellID;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public Byte getOperator() {
		return operator;
	}

	public void setOperator(Byte operator) {
		this.operator = operator;
	}

	public String getRomVersion() {
		return RomVersion;
	}

	public void setRomVersion(String romVersion) {
		RomVersion = romVersion;
	}

	public Byte getNetType() {
		return netType;
	}

	public void setNetType(Byte netType) {
		this.netType = netType;
	}

	@Override
	public String toString() {
		// Lists every instance field, id first, in declaration order; unset ones print as "null".
		return "PushControlerRequest [id=" + id + ", uuId=" + uuId
				+ ", clientType=" + clientType + ", screenDpi=" + screenDpi
				+ ", manufacturer=" + manufacturer + ", model=" + model
				+ ", screenWidth=" + screenWidth + ", screenHeight="
				+ screenHeight + ", SDKVersion=" + SDKVersion + ", RamSize="
				+ RamSize + ", RomSize=" + RomSize + ", imsi=" + imsi
				+ ", imei=" + imei + ", lac=" + lac + ", cellID=" + cellID
				+ ", mcc=" + mcc + ", mnc=" + mnc + ", operator=" + operator
				+ ", RomVersion=" + RomVersion + ", netType=" + netType + "]";
	}
}
