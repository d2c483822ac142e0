/*
 * Looks up a city row in a SQLite file city.db kept in the app's files directory and turns it into
 * a City. The constructor opens the file once and keeps the handle. findCity cuts a 市 or 县 suffix
 * and anything after it, queries that name, and retries with the full text. queryCity returns the
 * first matching row. If the open fails the handle stays null, so every lookup returns null; close
 * releases the handle when lookups are done.
 */
package com.eltelin.lockmarket.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class CityDatabase {
    private Context context;
    private SQLiteDatabase database = null;

    public CityDatabase(Context localContext) {
        this.context = localContext;
        String str = localContext.getFilesDir() + File.separator + "city.db";

        try {
            // Mode 0 opens the file privately and a null factory gives default cursors; if no file
            // exists, an empty one is created without a city table.
            database = this.context.openOrCreateDatabase(str, 0, null);
            return;
        } catch (Exception localException) {
            Log.e("CityDB", "CityDB.openOrCreateDatabase:" + localException.getMessage());
        }
    }

    public final void close() {
        if (database != null)
            database.close();
    }

    public final City findCity(String info) {
        City city = null;
        if (!TextUtils.isEmpty(info)) {
            String cityString = null;
            cityString = info;
            if (info.contains("市")) {
                // Only the text before the first 市 is kept, e.g. "XX市YY区" becomes "XX"; 县 is tried
                // only when no 市 is present.
                cityString = info.split("市")[0];
            } else if (info.contains("县")) {
                cityString = info.split("县")[0];
            }
            city = queryCity(cityString);
            // If the cut name has no row, the untrimmed input is tried, so a city stored with its
            // suffix still matches.
            if (city == null) {
                City city2 = queryCity(info);
                return city2;
            }
            return city;

        }
        return null;
    }

    private City queryCity(String info) {
        if (database == null)
            return null;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(
                    "SELECT * from city where city=?", new String[]{info});
            // Only the first matching row is read; duplicate city names resolve to whichever row
            // SQLite returns first.
            if (cursor.moveToFirst()) {
                String province = cursor.getString(cursor
                        .getColumnIndex("province"));
                String city = cursor.getString(cursor
                        .getColumnIndex("city"));
                String number = cursor.getString(cursor
                        .getColumnIndex("number"));
                String allpy = cursor.getString(cursor
                        .getColumnIndex("allpy"));
                String allfirstpy = cursor.getString(cursor
                        .getColumnIndex("allfirstpy"));
                String firstpy = cursor.getString(cursor
                        .getColumnIndex("firstpy"));
                City city_info = new City(province, city, number, firstpy, allpy, allfirstpy);
                return city_info;
            }
        } catch (SQLiteException e) {
            // 查询出错时删除数据库文件
            String dbfile = context.getFilesDir() + File.separator + "city.db";
            File file = new File(dbfile);
            if (file.exists())
                file.delete();
            Log.e("CityDB", "-----------getCityInfo------err:" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
