/*
 * Keeps ad entries in two SQLite tables with the same columns, one for full-page ads and one for
 * icon ads, opened through DatabaseHelper. Each public method builds a new helper, opens the
 * database, runs one query or write and closes it again, so calls do not depend on each other.
 * Bitmaps go in as bytes through Utility.getBytes and come back through Utility.getPhoto. The app
 * name is stored in the app_url column and the click URL in click_url. DatabaseHelper.onCreate
 * calls onCreate here to make both tables.
 */
package com.daltevex.internetspeedmeter.allads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AdsTable {

    /**
     * Reassigned by every method, so it holds whatever database the latest call opened; onCreate
     * uses its own parameter instead.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    String adsTableName = "AdsTable";
    String adsIconTableName = "AdsiconTable";

    String imageUrlColumn = "image_url";
    String appUrlColumn = "app_url";
    String packageUrlColumn = "package_url";
    String clickUrlColumn = "click_url";

    /**
     * Column order is id, image, app_url, package_url, click_url; the read methods depend on this
     * order through indexes 1 to 4. The id is an INTEGER PRIMARY KEY, so SQLite assigns it when an
     * insert leaves it out.
     */
    String createAdsTableSql = "CREATE TABLE IF NOT EXISTS " + adsTableName + " (id INTEGER PRIMARY KEY, " +
            imageUrlColumn + " BLOB, " +
            appUrlColumn + " text not null, " +
            packageUrlColumn + " text not null, " +
            clickUrlColumn + " text not null);";

    /**
     * Same columns as the full-page table, so both read paths use the same indexes.
     */
    String createAdsIconTableSql = "CREATE TABLE IF NOT EXISTS " + adsIconTableName + " (id INTEGER PRIMARY KEY, " +
            imageUrlColumn + " BLOB, " +
            appUrlColumn + " text not null, " +
            packageUrlColumn + " text not null, " +
            clickUrlColumn + " text not null);";

    //Count How many records in database
    // If this method return 0 Then we have no record in database
    public int Count(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getReadableDatabase();
        int count = 0;
        // Counts by loading every row into a cursor and asking its size, not by running COUNT(*).
        String countQuery = "SELECT * FROM " + adsTableName;
        Cursor cursor = database.rawQuery(countQuery, null);
        count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    /**
     * Same counting as Count, but on the icon table.
     */
    public int Counticon(Context context) {

        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getReadableDatabase();
        int count = 0;
        String countQuery = "SELECT * FROM " + adsIconTableName;
        Cursor cursor = database.rawQuery(countQuery, null);
        count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    //Get Ads
    public ArrayList<AppModelFullpage> GetAllAds(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getReadableDatabase();

        ArrayList<AppModelFullpage> ads;
        ads = new ArrayList<AppModelFullpage>();

        String selectQuery = "SELECT * FROM " + adsTableName;
        Cursor cursor = database.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false and the method returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AppModelFullpage ad = new AppModelFullpage();
                // Index 1 is the image blob, 2 the app name from app_url, 3 the package and 4 the
                // click URL from click_url.
                ad.setAppImage(Utility.getPhoto(cursor.getBlob(1)));
                ad.setAppName(cursor.getString(2));
                ad.setAppPackage(cursor.getString(3));
                ad.setAppUrl(cursor.getString(4));
                ads.add(ad);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return ads;
    }

    //Get Ads Icon table
    public ArrayList<AppModelicon> GetAllAdsicon(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getReadableDatabase();

        ArrayList<AppModelicon> ads = new ArrayList<AppModelicon>();

        String selectQuery = "SELECT * FROM " + adsIconTableName;
        Cursor cursor = database.rawQuery(selectQuery, null);

        // Empty icon table gives an empty list, as in GetAllAds.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AppModelicon ad = new AppModelicon();
                ad.setAppImage(Utility.getPhoto(cursor.getBlob(1)));
                ad.setAppName(cursor.getString(2));
                ad.setAppPackage(cursor.getString(3));
                ad.setAppUrl(cursor.getString(4));
                ads.add(ad);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return ads;
    }

    //Insert Ads
    public void Insert(Context context, AppModelFullpage apps) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(imageUrlColumn, Utility.getBytes(apps.getAppImage()));
        values.put(appUrlColumn, apps.getAppName());
        values.put(packageUrlColumn, apps.getAppPackage());
        values.put(clickUrlColumn, apps.getAppUrl());

        // No id is put, so SQLite gives the next rowid; a null name, package or URL breaks a NOT
        // NULL rule and insertOrThrow throws SQLException.
        database.insertOrThrow(adsTableName, null, values);
        database.close();
    }

    //Insert Ad icon
    public void Inserticon(Context context, AppModelicon apps) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(imageUrlColumn, Utility.getBytes(apps.getAppImage()));
        values.put(appUrlColumn, apps.getAppName());
        values.put(packageUrlColumn, apps.getAppPackage());
        values.put(clickUrlColumn, apps.getAppUrl());

        // Same write as Insert, but into the icon table.
        database.insertOrThrow(adsIconTableName, null, values);
        database.close();
    }

    //Delete Ads From Database
    public void deleteAllRecords(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        // A null where clause deletes every row; the table itself stays.
        database.delete(adsTableName, null, null);
        database.close();
    }

    public void deleteAllRecordsicon(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        database.delete(adsIconTableName, null, null);
        database.close();
    }

    //Table Creating
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createAdsTableSql);
        database.execSQL(createAdsIconTableSql);
    }
}
