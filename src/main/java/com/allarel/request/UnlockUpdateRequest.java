/*
 * Carries a device and client update report as a serializable bean: screen, memory, SIM, cell and
 * network details, plus the client's version and package name. Every field except id has a @TLV
 * tag, running from 600 to 623 and then 630. The accessors store and return values unchanged.
 * toString prints every field, id included, and ends with pkgName, which is declared last although
 * its accessors come first.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class UnlockUpdateRequest implements Serializable {
	private static final long serialVersionUID = -7603538828899208848L;
	private Integer id;
	@TLV(tag=600)
	private String uuId;
	@TLV(tag=601)
	private Integer clientType;
	/**
	 * A Byte holds -128 to 127, so a caller with an int density must narrow it; for example, 120
	 * fits, while (byte) 160 becomes -96.
	 */
	@TLV(tag=602)
	private Byte screenDpi;
	@TLV(tag=603)
	private String manufacturer;
	@TLV(tag=604)
	private String model;
	@TLV(tag=605)
	private Integer screenWidth;
	@TLV(tag=606)
	private Integer screenHeight;
	/**
	 * The capitalised fields SDKVersion, RamSize, RomSize and RomVersion differ from the property
	 * names their getters imply under JavaBeans naming. getRamSize gives the property ramSize,
	 * while getSDKVersion keeps SDKVersion because its first two letters are upper case.
	 * Reflection over fields and tools over properties therefore see different names.
	 */
	@TLV(tag=607)
	private Integer SDKVersion;
	@TLV(tag=608)
	private Integer RamSize;
	@TLV(tag=609)
	private Integer RomSize;
	@TLV(tag=610)
	private String imsi;
	@TLV(tag=611)
	private String imei;
	@TLV(tag=612)
	private Integer lac;
	@TLV(tag=613)
	private Integer cellID;
	@TLV(tag=614)
	private String mcc;
	@TLV(tag=615)
	private String mnc;
	/**
	 * operator and netType are Byte here but Integer in the device info upload bean, so copying
	 * from that bean into this one needs a narrowing step for each.
	 */
	@TLV(tag=616)
	private Byte operator;
	@TLV(tag=617)
	private String RomVersion;
	@TLV(tag=618)
	private Byte netType;
	@TLV(tag=619)
	private Integer versionCode;
	@TLV(tag=620)
	private String ylDefManufacturer;
	@TLV(tag=621)
	private String ylDefPhoneType;
	@TLV(tag=622)
	private String ylDefRemark;
	@TLV(tag=623)
	private String isPushTag;
	/**
	 * Tag 630 leaves 624 to 629 unused, and pkgName is the only field outside the 600 to 623 run.
	 */
	@TLV(tag=630)
	private String pkgName;
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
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
	 * The parameter name differs from the field only in case, so the bare assignment writes the
	 * field without this. Renaming the parameter to SDKVersion would make the line assign the
	 * parameter to itself.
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
	public String getIsPushTag() {
		return isPushTag;
	}
	public void setIsPushTag(String isPushTag) {
		this.isPushTag = isPushTag;
	}
	@Override
	public String toString() {
		return "UnlockUpdateRequest [id=" + id + ", uuId=" + uuId + ", clientType=" + clientType + ", screenDpi="
				+ screenDpi + ", manufacturer=" + manufacturer + ", model=" + model + ", screenWidth=" + screenWidth
				+ ", screenHeight=" + screenHeight + ", SDKVersion=" + SDKVersion + ", RamSize=" + RamSize
				+ ", RomSize=" + RomSize + ", imsi=" + imsi + ", imei=" + imei + ", lac=" + lac + ", cellID=" + cellID
				+ ", mcc=" + mcc + ", mnc=" + mnc + ", operator=" + operator + ", RomVersion=" + RomVersion
				+ ", netType=" + netType + ", versionCode=" + versionCode + ", ylDefManufacturer=" + ylDefManufacturer
				+ ", ylDefPhoneType=" + ylDefPhoneType + ", ylDefRemark=" + ylDefRemark + ", isPushTag=" + isPushTag
				+ ", pkgName=" + pkgName + "]";
	}
	
	
}
