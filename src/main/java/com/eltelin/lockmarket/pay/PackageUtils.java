/*
 * Static helpers that read data about the running app and device from Android system services: a
 * manifest meta-data string, the version code as text, and whether an active network reports
 * itself available. Each lookup handles its own failure and yields null or false instead of
 * throwing.
 */
package com.eltelin.lockmarket.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * package工具类:<br/>
 */
public final class PackageUtils {

    /**
     * 获取应用的meta-data数据
     * @param ctx     上下文
     * @param metakey 键名
     * @return 返回键对应的值
     *
     */
    public static String getMetaDataString(Context ctx, String metakey) {
        // Any failure along the chain, including a missing package or an app with no meta-data
        // bundle, is caught and turned into a null return.
        String metaString = null;
        try {
            metaString = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString(metakey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return metaString;
    }

    /**
     * 获取APK应用的版本号
     * @param pContext 上下文
     *
     * @return
     */
    public static String getVersionCode(Context pContext) {
        String lVersionCode = null;
        try {
            PackageInfo lPackInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            if (lPackInfo != null) {
                // versionCode is an int, so 12 becomes "12"; if the lookup fails, the result stays
                // null.
                lVersionCode = Integer.toString(lPackInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return lVersionCode;
    }

    /**
     * 检测网络
     * @param pContext 上下文
     * @return
     */
    public static boolean isNetworkAvailable(Context pContext) {
        ConnectivityManager lManager = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network, the method reports that no network
        // is available.
        if (lManager == null) {
            return false;
        }
        NetworkInfo lInfo = lManager.getActiveNetworkInfo();
        if (lInfo != null) {
            return lInfo.isAvailable();
        }
        return false;
    }

}
