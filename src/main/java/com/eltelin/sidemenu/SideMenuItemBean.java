package com.eltelin.sidemenu;

import java.io.Serializable;

public class SideMenuItemBean implements Serializable {
    /**
     * 
     * 用于进入应用的唯一ID
     */
    private int id;

    /**
     * 用于存储或展示的图标文件名（资源）
     */
    private int icon;

    /**
     * 每个Item所属应用的类型
     */
    private int type;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 网络图片地址
     */
    private String iconUrl;

    /**
     * 本地图片路径
     */
    private String iconPath;

    /**
     * 应用唯一ID
     */
    private int apkId;

    /**
     * 应用包名
     */
    private String apkPackage;

    /**
     * 应用进入参数
     */
    private String startParam;

    /**
     * 获取id
     * 
     * @return id
     */
    public final int getId() {
        return id;
    }

    /**
     * 设置id
     * 
     * @param id id
     */
    public final void setId(final int id) {
        this.id = id;
    }

    /**
     * 获取icon
     * 
     * @return icon
     */
    public final int getIcon() {
        return icon;
    }

    /**
     * 设置icon
     * 
     * @param icon icon
     */
    public final void setIcon(final int icon) {
        this.icon = icon;
    }

    /**
     * 获取type
     * 
     * @return type
     */
    public final int getType() {
        return type;
    }

    /**
     * 设置type
     * 
     * @param type type
     */
    public final void setType(final int type) {
        this.type = type;
    }

    /**
     * 获取appName
     * 
     * @return appName
     */
    public final String getAppName() {
        return appName;
    }

    /**
     * 设置appName
     * 
     * @param appName appName
     */
    public final void setAppName(final String appName) {
        this.appName = appName;
    }

    /**
     * 设置iconUrl
     * 
     * @param iconUrl iconUrl
     */
    public final void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 获取iconPath
     * 
     * @return iconPath
     */
    public final String getIconPath() {
        return iconPath;
    }

    /**
     * 设置iconPath
     * 
     * @param iconPath iconPath
     */
    public final void setIconPath(final String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * 获取apkId
     * 
     * @return apkId
     */
    public final int getApkId() {
        return apkId;
    }

    /**
     * 设置apkId
     * 
     * @param apkId apkId
     */
    public final void setApkId(final int apkId) {
        this.apkId = apkId;
    }

    /**
     * 获取apkPackage
     * 
     * @return apkPackage
     */
    public final String getApkPackage() {
        return apkPackage;
    }

    /**
     * 设置apkPackage
     * 
     * @param apkPackage apkPackage
     */
    public final void setApkPackage(final String apkPackage) {
        this.apkPackage = apkPackage;
    }

    public final String getStartParam() {
        return startParam;
    }

    public final void setStartParam(String startParam) {
        this.startParam = startParam;
    }

    @Override
    public String toString() {
        return "SideMenuItemBean [id=" + id + ", icon=" + icon + ", type=" + type + ", appName="
                + appName + ", iconUrl=" + iconUrl + ", iconPath=" + iconPath + ", apkId=" + apkId
                + ", apkPackage=" + apkPackage + ", startParam=" + startParam + "]";
    }

}
