/*
 * Exposes one cached weather record through a single content URI, stored in the private
 * SharedPreferences file "weather" rather than in a database. query reads seven string keys and
 * returns them as a one-row MatrixCursor. update writes back whichever of those keys the
 * ContentValues carries, while insert and delete do nothing for the matched URI. Any other URI
 * makes every operation throw IllegalArgumentException. WeatherData reads the record through
 * contentUri.
 */
package com.eltelin.lockmarket.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class ElteLinWeatherProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    /**
     * Package-private so that WeatherData can query this provider; the authority and path must
     * match the uriMatcher entry below.
     */
    static final Uri contentUri = Uri.parse("content://com.eltelin.lockmarket.weather/weather");
    private SharedPreferences preferences;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 1 is the only match; every switch below treats any other result, including
        // NO_MATCH, as an unknown URI.
        uriMatcher.addURI("com.eltelin.lockmarket.weather", "weather", 1);
    }

    @Override
    public boolean onCreate() {
        // The preferences are opened once here and used by every later call; returning true marks
        // the provider as loaded.
        preferences = getContext().getSharedPreferences("weather", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case 1:
                //最终查询的键列名数组
                String[] columnNames = new String[]{"city", "code", "condition",
                        "temp", "pm25", "update_time", "current_temp"};
                // projection, selection and sortOrder are ignored. A key never written reads as
                // "", so the cursor always has exactly one row, with empty strings instead of
                // nulls for missing values.
                String city = preferences.getString("city", "");
                String code = preferences.getString("code", "");
                String cond = preferences.getString("condition", "");
                String temp = preferences.getString("temp", "");
                String pm25 = preferences.getString("pm25", "");
                String updateTime = preferences.getString("update_time", "");
                String cureentTemp = preferences.getString("current_temp", "");
                //拿到最终结果对应的值
                Object[] columnValues = new Object[]{city, code, cond, temp, pm25, updateTime, cureentTemp};
                //定义一个可操作的矩阵光标
                MatrixCursor cursor = new MatrixCursor(columnNames);
                //矩阵光标添加一行数据
                cursor.addRow(columnValues);
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // A single-item MIME type fits because the URI always stands for one record.
                return "vnd.android.cursor.item/vnd.eltelin.thememarket";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // Nothing is stored on insert; writers must use update.
                return null;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return 0;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // Only keys present with a non-null string are written, so a partial update keeps
                // the other stored values; e.g. values holding only temp change temp alone.
                SharedPreferences.Editor edit = preferences.edit();
                if (values.getAsString("city") != null)
                    edit.putString("city", values.getAsString("city"));
                if (values.getAsString("code") != null)
                    edit.putString("code", values.getAsString("code"));
                if (values.getAsString("condition") != null)
                    edit.putString("condition", values.getAsString("condition"));
                if (values.getAsString("temp") != null)
                    edit.putString("temp", values.getAsString("temp"));
                if(values.getAsString("pm25") != null)
                    edit.putString("pm25", values.getAsString("pm25"));
                if(values.getAsString("update_time") != null) {
                    edit.putString("update_time", values.getAsString("update_time"));
                }
                if(values.getAsString("current_temp") != null) {
                    edit.putString("current_temp", values.getAsString("current_temp"));
                }
                // commit writes synchronously before returning, so a query right after this update
                // sees the new values; the result is 1 even when no key was written.
                edit.commit();
                return 1;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
