/*
 * Opens an SQLite database file holding one table of successful payments, each row a package id,
 * package name and amount stored as text under an integer key.
 */
package com.eltelin.lockmarket.pay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库辅助类:<br/>
 */
public final class PayListDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "yl_paylist.db";// 支付成功列表数据库名称
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    PayListDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * At version 1 this does nothing, so raising DATABASE_VERSION would bring no schema change
     * with it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建支付成功列表
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_succeed_list " +
                "(_id INTEGER PRIMARY KEY," +
                "package_id TEXT," +
                "package_name TEXT," +
                "amount TEXT" +
                ");");
    }
}
