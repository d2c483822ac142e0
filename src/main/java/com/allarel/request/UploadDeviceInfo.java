/*
 * Carries the full device report a client uploads as a serializable bean: identifiers, screen and
 * memory sizes, SIM and cell data, network type, MAC address, package, version and channel. Every
 * field except id has a @TLV tag, and the tags run from 99 to 126 with no gaps, following
 * declaration order. The accessors store and return values with no checks, and toString prints all
 * fields in declaration order.
 */
package com.allarel.request;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;

public class UploadDeviceInfo implements Serializable {
	
	private static final long serialVersionUID = 6417379274626840029L;
	private Integer id;
	@TLV(tag = 99)
	private String uuId;
	/**
	 * Many fields mirror those of the update request bean, but they use different tags and a
	 * different order; for example, screenDpi is tag 107 here and 602 there.
	 */
	@TLV(tag = 100)
	private Integer clientType;
	@TLV(tag = 101)
	private String manufacturer;
	@TLV(tag = 102)
	private String model;
	@TLV(tag = 103)
	private Integer SDKVersion;
	/**
	 * The spelling extented is shared by the getter, the setter and the toString label, so a bean
	 * property lookup must use extented.
	 */
	@TLV(tag = 104)
	private Integer extented;
	@TLV(tag = 105)
	private Integer screenWidth;
	@TLV(tag = 106)
	private Integer screenHeight;
	/**
	 * A Byte again, holding -128 to 127, while operator and netType below are Integer here but
	 * Byte in the update request bean.
	 */
	@TLV(tag = 107)
	private Byte screenDpi;
	@TLV(tag = 108)
	private Integer RamSize;
	@TLV(tag = 109)
	private Integer RomSize;
	@TLV(tag = 110)
	private String imsi;
	@TLV(tag = 111)
	private String imei;
	@TLV(tag = 112)
	private Integer lac;
	@TLV(tag = 113)
	private Integer cellID;
	@TLV(tag = 114)
	private String mcc;
	@TLV(tag = 115)
	private String mnc;
	@TLV(tag = 116)
	private Integer operator;
	@TLV(tag = 117)
	private String RomVersion;
	@TLV(tag = 118)
	private Integer netType;
	/**
	 * clientMac and channelID exist only in this bean, not in the update request.
	 */
	@TLV(tag = 119)
	private String clientMac;
	/**
	 * Named packageName here but pkgName in the update request bean, under tag 120 here and tag
	 * 630 there.
	 */
	@TLV(tag = 120)
	private String packageName;
	@TLV(tag = 121)
	private Integer versionCode;
	@TLV(tag = 122)
	private String channelID;
	@TLV(tag = 123)
	private String ylDefManufacturer;
	@TLV(tag = 124)
	private String ylDefPhoneType;
	@TLV(tag = 125)
	private String ylDefRemark;
	/**
	 * A String rather than a Boolean, so whatever text is set is kept as it is, with no parsing.
	 */
	@TLV(tag = 126)
	private String isPushTag;
	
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
	public Integer getSDKVersion() {
		return SDKVersion;
	}
	/**
	 * The bare assignment works because the parameter differs from the field in case.
	 * getSDKVersion exposes the bean property SDKVersion, while getRamSize and getRomSize expose
	 * ramSize and romSize under JavaBeans naming.
	 */
	public void setSDKVersion(Integer sDKVersion) {
		SDKVersion = sDKVersion;
	}
	public Integer getExtented() {
		return extented;
	}
	public void setExtented(Integer extented) {
		this.extented = extented;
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
	public Byte getScreenDpi() {
		return screenDpi;
	}
	public void setScreenDpi(Byte screenDpi) {
		this.screenDpi = screenDpi;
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
	public Integer getOperator() {
		return operator;
	}
	public void setOperator(Integer operator) {
		this.operator = operator;
	}
	public String getRomVersion() {
		return RomVersion;
	}
	public void setRomVersion(String romVersion) {
		RomVersion = romVersion;
	}
	public Integer getNetType() {
		return netType;
	}
	public void setNetType(Integer netType) {
		this.netType = netType;
	}
	public String getClientMac() {
		return clientMac;
	}
	public void setClientMac(String clientMac) {
		this.clientMac = clientMac;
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

	public String getChannelID() {
		return channelID;
	}
	public void setChannelID(String channelID) {
		this.channelID = channelID;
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
		// Each field is concatenated directly, so a null prints as the text null, and screenDpi
		// prints as its signed byte value.
		return "UploadDeviceInfo [id=" + id + ", uuId=" + uuId + ", clientType=" + clientType + ", manufacturer="
				+ manufacturer + ", model=" + model + ", SDKVersion=" + SDKVersion + ", extented=" + extented
				+ ", screenWidth=" + screenWidth + ", screenHeight=" + screenHeight + ", screenDpi=" + screenDpi
				+ ", RamSize=" + RamSize + ", RomSize=" + RomSize + ", imsi=" + imsi + ", imei=" + imei + ", lac="
				+ lac + ", cellID=" + cellID + ", mcc=" + mcc + ", mnc=" + mnc + ", operator=" + operator
				+ ", RomVersion=" + RomVersion + ", netType=" + netType + ", clientMac=" + clientMac + ", packageName="
				+ packageName + ", versionCode=" + versionCode
				+ ", channelID=" + channelID + ", ylDefManufacturer=" + ylDefManufacturer + ", ylDefPhoneType="
				+ ylDefPhoneType + ", ylDefRemark=" + ylDefRemark + ", isPushTag=" + isPushTag + "]";
	}
	
}
