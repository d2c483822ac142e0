/*
 * Holds the latest weather record in static fields filled from ElteLinWeatherProvider and decides
 * whether it needs a refresh. loadFromProvider copies the provider's row into the fields.
 * isComplete reloads the record and checks the four required values. isExpired only ages the
 * updateTime field against a network-dependent limit, so it relies on an earlier load, such as the
 * one isComplete performs.
 */
package com.eltelin.lockmarket.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public final class WeatherData {
    public static String city;
    public static String code;
    public static String condition;
    public static String temp;
    public static String pm25;
    public static String updateTime;
    public static String currentTemp;

    public static boolean isComplete(Context context) {

        loadFromProvider(context);
        return (!TextUtils.isEmpty(city)) && (!TextUtils.isEmpty(temp))
                && (!TextUtils.isEmpty(code))
                && (!TextUtils.isEmpty(condition));
    }

    public static boolean isExpired(Context context) {
        long time = -1;
        String update = updateTime;
        // updateTime holds epoch milliseconds as text; when it is empty, time stays -1 and the
        // computed age exceeds both limits.
        if (!TextUtils.isEmpty(update)) {
            time = Long.parseLong(update);
        }
        // The limits are 7,200,000 ms on WiFi and 10,800,000 ms on mobile. Data 2.5 hours old is
        // expired on WiFi but not on mobile, and with no connection data is never expired.
        long expiredTime = System.currentTimeMillis() - time;
        // WiFi 下 2 小时过期，移动网络下 3 小时过期
        boolean expired =
                (NetworkUtils.getNetworkType(context) == 1 && expiredTime > 2 * 3600 * 1000L)
                        || (NetworkUtils.getNetworkType(context) == 2 && expiredTime > 3 * 3600 * 1000L);
        return expired;
    }
    /**
     * 如果数据存在,加载到内存
     */
    public static void loadFromProvider(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ElteLinWeatherProvider.contentUri, null, null, null, null);
        if(cursor != null) {
            // Each row overwrites the fields, so the last row wins; the provider returns one. A
            // null cursor leaves the previous values in place.
            while(cursor.moveToNext()) {
                city = cursor.getString(cursor.getColumnIndex("city"));
                code = cursor.getString(cursor.getColumnIndex("code"));
                condition = cursor.getString(cursor.getColumnIndex("condition"));
                temp = cursor.getString(cursor.getColumnIndex("temp"));
                currentTemp = cursor.getString(cursor.getColumnIndex("current_temp"));
                pm25 = cursor.getString(cursor.getColumnIndex("pm25"));
                updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            }
            cursor.close();
        }
        String mCity = "getWeatherData mCity=" + city +" mCode" + code +" mCondition="
                + condition +" mTemp=" + temp + " mPm25" + pm25 + " mUpdateTime" +updateTime;
    }
}
