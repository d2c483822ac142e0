package com.eltelin.sidemenu;

import java.io.Serializable;

public class SideMenuItemDetailBean implements Serializable {

    /**
     * 图标地址
     */
    private String iconUrl;
    
    /**
     * 图片地址
     */
    private String pictureUrl;

    /**
     * 应用描述
     */
    private String description;

    /**
     * 应用大小
     */
    private Long apkSize;

    /**
     * 应用下载地址
     */
    private String apkUrl;

    /**
     * apk文件名
     */
    private String savedName;

    /**
     * 应用包名
     */
    private String apkPackage;


    /**
     * 获取description
     * @return description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * 设置description
     * @param description description
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取pictureUrl
     * @return pictureUrl
     */
    public final String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * 设置pictureUrl
     * @param pictureUrl pictureUrl
     */
    public final void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }


    /**
     * 获取iconUrl
     * @return iconUrl
     */
    public final String getIconUrl() {
        return iconUrl;
    }

    /**
     * 设置iconUrl
     * @param iconUrl iconUrl
     */
    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 获取apkUrl
     * @return apkUrl
     */
    public final String getApkUrl() {
        return apkUrl;
    }

    /**
     * 设置apkUrl
     * @param apkUrl apkUrl
     */
    public final void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * 获取apkSize
     * @return apkSize
     */
    public final Long getApkSize() {
        return apkSize;
    }

    /**
     * 设置apkSize
     * @param apkSize apkSize
     */
    public final void setApkSize(Long apkSize) {
        this.apkSize = apkSize;
    }

    /**
     * 获取savedName
     * @return savedName
     */
    public final String getSavedName() {
        return savedName;
    }

    /**
     * 设置savedName
     * @param savedName savedName
     */
    public final void setSavedName(String savedName) {
        this.savedName = savedName;
    }

    /**
     * 获取apkPackage
     * @return apkPackage
     */
    public final String getApkPackage() {
        return apkPackage;
    }

    /**
     * 设置apkPackage
     * @param apkPackage apkPackage
     */
    public final void setApkPackage(String apkPackage) {
        this.apkPackage = apkPackage;
    }
    
    @Override
    public String toString() {
        return "SideMenuItemDetailBean [iconUrl=" + iconUrl + ", pictureUrl=" + pictureUrl
                + ", description=" + description + ", apkSize=" + apkSize + ", apkUrl=" + apkUrl
                + ", savedName=" + savedName + ", apkPackage=" + apkPackage + "]";
    }

}
