/*
 * Opens the SQLite file that holds both ad tables, at version 1, and leaves table creation to
 * AdsTable.onCreate. Errors while creating or upgrading are logged and not thrown.
 */
package com.daltevex.internetspeedmeter.allads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    AdsTable adsTable;

    static String DATABASE_NAME = "pixoplayads.db";
    static int DATABASE_VERSION = 1;
    static String tableName;

    public DatabaseHelper(Context context) {
        // A null factory means default cursors; onUpgrade runs only when DATABASE_VERSION is
        // raised above the version stored on the device.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Because the exception is caught, SQLiteOpenHelper treats creation as successful even if
        // a table was not made.
        try {
            adsTable = new AdsTable();
            adsTable.onCreate(sqLiteDatabase);
        } catch (Exception e) {
            Log.e("test", "the table is not created" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.tableName);
            // The CREATE statements use IF NOT EXISTS, so any table that was not dropped is kept
            // along with its rows.
            onCreate(sqLiteDatabase);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("table is not upgraded", "" + e);
        }
    }
}
