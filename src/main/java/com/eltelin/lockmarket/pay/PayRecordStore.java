/*
 * Keeps records of paid packages in the pay_succeed_list table and answers whether a package
 * counts as paid. A paid check tries the package id first and falls back to the package name. Each
 * query opens a readable database, counts matching rows and closes the database again. The
 * instance and helper are static, so every caller after the first shares one helper.
 */
package com.eltelin.lockmarket.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 支付结果保存辅助类:<br/>
 */
public final class PayRecordStore {
    public static PayRecordStore instance = null;
    public static PayListDbHelper dbHelper = null;
    private Context context;

    public static PayRecordStore getInstance(Context context) {
        // The constructor stores itself in instance, so only the first call builds an object;
        // later calls return that object, which keeps the first caller's Context.
        return (null == instance) ? new PayRecordStore(context) : instance;
    }

    private PayRecordStore(Context context) {
        this.context = context;
        dbHelper = createDbHelper(this.context);
        instance = this;
    }

    private static PayListDbHelper createDbHelper(Context context) {
        return new PayListDbHelper(context);
    }

    /**
     * 检查该包是否已购买
     *
     * @param packId 包ID
     * @param pkgName 包名
     * @return true: 已购买
     *
     */
    public final boolean isPaid(String packId, String pkgName) {
        boolean result = false;
        // With packId "a" not stored and pkgName "b" stored, the id query returns false and the
        // name query returns true; with both arguments null the result stays false.
        if (packId != null)
            result = isPackageIdPaid(packId);
        if (!result && pkgName != null)
            result = isPackageNamePaid(pkgName);
        return result;
    }

    private boolean isPackageIdPaid(String packageId) {
        // dbHelper is static and public, so it is rebuilt here whenever it is null at call time.
        if (null == dbHelper)
            dbHelper = createDbHelper(context);
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 数据库异常，认为已付
        if (null == db)
            return true;

        boolean result = false;
        Cursor cursor = null;

        try {
            String selection = "package_id = ?";
            String[] selectionArgs = new String[]{packageId};
            String[] cols = new String[]{"package_id"};
            String orderBy = "package_id";

            cursor = db.query("pay_succeed_list", cols, selection, selectionArgs, null, null, orderBy);

            if (null != cursor) {
                // Any matching row counts as paid; only the count matters, and the selected column
                // is never read.
                if (cursor.getCount() > 0) {
                    result = true;// 有数据就认为已付
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // The database is closed after each check, so the next query opens it again.
        if (db != null)
            db.close();

        return result;
    }

    private boolean isPackageNamePaid(String packageName) {
        if (null == dbHelper)
            dbHelper = createDbHelper(context);
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 数据库异常，认为已付
        if (null == db)
            return true;

        boolean result = false;
        Cursor cursor = null;

        try {
            String selection = "package_name = ?";
            String[] selectionArgs = new String[]{packageName};
            String[] cols = new String[]{"package_name"};
            String orderBy = "package_name";

            cursor = db.query("pay_succeed_list", cols, selection, selectionArgs, null, null, orderBy);

            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    result = true;// 有数据就认为已付
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (db != null)
            db.close();

        return result;
    }

    /**
     * 保存该包的支付记录
     * @param packId
     * @param pkgName
     * @param amount
     *
     */
    public final void savePayment(String packId, String pkgName, String amount) {
        // No row is inserted when the name is already stored. If the database cannot be opened,
        // isPackageNamePaid returns true, so nothing is saved. That call also creates dbHelper
        // before it is used below.
        if (!isPackageNamePaid(pkgName)) {
            ContentValues values = new ContentValues();
            values.put("package_id", packId);
            values.put("package_name", pkgName);
            values.put("amount", amount);

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert("pay_succeed_list", null, values);
            db.close();
        }
    }
}
