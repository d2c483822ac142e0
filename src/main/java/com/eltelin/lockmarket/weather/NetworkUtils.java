/*
 * Classifies the current connection as WiFi (1), mobile (2) or none (0) from the per-type
 * NetworkInfo states that ConnectivityManager reports.
 */
package com.eltelin.lockmarket.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    // 返回 1 表示 WiFi，2 表示移动网络，0 表示无连接
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // WiFi is checked first, so a device with both links up reports 1; CONNECTING counts the
        // same as CONNECTED for both types.
        if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            netType = 1;
            return netType;
        }
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        if (mobile == NetworkInfo.State.CONNECTED
                || mobile == NetworkInfo.State.CONNECTING) {
            netType = 2;
            return netType;
        }
        return netType;
    }

}
