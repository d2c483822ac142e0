package com.allarel.bean;

import com.kyo.codec.annotation.TLV;

import java.io.Serializable;
import java.util.Arrays;

/**
 * App信息. Tags 2401 to 2416; TagAppInfo adds 2500, so that number stays free here.
 * apkSize is in bytes, price in yuan (null or 0 for a free item).
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = -8752380287587554198L;

	@TLV(tag = 2401)
	private Integer id;
	@TLV(tag = 2402)
	private String name;
	@TLV(tag = 2403)
	private String name2;
	@TLV(tag = 2404)
	private String description;
	@TLV(tag = 2405)
	private String description2;
	@TLV(tag = 2406)
	private String author;
	@TLV(tag = 2407)
	private String author2;
	@TLV(tag = 2408)
	private String apkPackage;
	@TLV(tag = 2409)
	private Integer versionCode;
	@TLV(tag = 2410)
	private Long apkSize;
	@TLV(tag = 2411)
	private String apkUrl;
	@TLV(tag = 2412)
	private String iconUrl;
	@TLV(tag = 2413)
	private String[] detailPictureUrls;
	@TLV(tag = 2414)
	private Double price;
	@TLV(tag = 2415)
	private Integer downloadNum;
	@TLV(tag = 2416)
	private String uploadDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor2() {
		return author2;
	}

	public void setAuthor2(String author2) {
		this.author2 = author2;
	}

	public String getApkPackage() {
		return apkPackage;
	}

	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public Long getApkSize() {
		return apkSize;
	}

	public void setApkSize(Long apkSize) {
		this.apkSize = apkSize;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String[] getDetailPictureUrls() {
		return detailPictureUrls;
	}

	public void setDetailPictureUrls(String[] detailPictureUrls) {
		this.detailPictureUrls = detailPictureUrls;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(Integer downloadNum) {
		this.downloadNum = downloadNum;
	}

	public String getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}

	@Override
	public String toString() {
		return "AppInfo [id=" + id
				+ ", name=" + name
				+ ", name2=" + name2
				+ ", description=" + description
				+ ", description2=" + description2
				+ ", author=" + author
				+ ", author2=" + author2
				+ ", apkPackage=" + apkPackage
				+ ", versionCode=" + versionCode
				+ ", apkSize=" + apkSize
				+ ", apkUrl=" + apkUrl
				+ ", iconUrl=" + iconUrl
				+ ", detailPictureUrls=" + Arrays.toString(detailPictureUrls)
				+ ", price=" + price
				+ ", downloadNum=" + downloadNum
				+ ", uploadDate=" + uploadDate
				+ "]";
	}

}
