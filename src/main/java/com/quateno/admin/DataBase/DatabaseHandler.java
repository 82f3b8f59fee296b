/*
 * Keeps two tables in shop.db. statistics holds at most one JSON string, which each save replaces
 * whole. products holds one row per product id; Parser writes these as responses arrive and
 * ProductDetailActivity reads them back. Image lists are flattened to newline-joined text on save
 * and split back on read.
 */
package com.quateno.admin.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The app's SQLite store: the shop's template JSON and the products read from the shop.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public DatabaseHandler(Context context) {
        // Schema version 1; onCreate builds the tables the first time the file is opened.
        super(context, "shop.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE statistics (json TEXT)");
        db.execSQL("CREATE TABLE products (id TEXT PRIMARY KEY, title TEXT, images TEXT, zoom_images TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored template JSON, or null while none is stored.
     */
    public String getStatisticsJson() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM statistics", null);
        try {
            // An empty table gives null; otherwise only the first row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void enterStatisticsJson(String json) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps the table to the single row that getStatisticsJson reads.
        db.delete("statistics", null, null);
        ContentValues values = new ContentValues();
        values.put("json", json);
        db.insert("statistics", null, values);
    }

    /**
     * Saves a product, replacing the one with its id. Image addresses are kept one a line.
     */
    public void addProduct(ProductDetail product) {
        ContentValues values = new ContentValues();
        values.put("id", product.getId());
        values.put("title", product.getTitle());
        values.put("images", TextUtils.join("\n", product.getImages()));
        values.put("zoom_images", TextUtils.join("\n", product.getZoomImages()));
        // CONFLICT_REPLACE on the id primary key means a product that is read again overwrites its
        // old row instead of failing.
        getWritableDatabase().insertWithOnConflict("products", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored product with this id, or null.
     */
    public ProductDetail getProduct(String id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT title, images, zoom_images FROM products WHERE id = ?",
                new String[]{id});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // An image list saved empty comes back as one empty string, which
            // ProductDetailActivity skips just as it skips "null".
            return new ProductDetail(id, cursor.getString(0), cursor.getString(1).split("\n"), cursor.getString(2).split("\n"));
        } finally {
            cursor.close();
        }
    }
}
