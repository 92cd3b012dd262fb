/*
 * Wraps the CREATED table with operations to insert rows, delete rows and query the whole table,
 * all through one writable SQLite handle. open builds the helper and gets the handle, and it must
 * run before any other method, because database and dbHelper stay null until then. close releases
 * the handle through the helper.
 */
package com.galdador.up2m.barcode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HistoryDatabase {
    private Context context;
    private SQLiteDatabase database;
    private HistoryDatabaseHelper dbHelper;

    public HistoryDatabase(Context c) {
        context = c;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Removes every row whose timestamp and data_type both match, so all rows that share the pair
     * are removed. The arguments are bound in the order of the placeholders: timestamp first, then
     * data_type.
     */
    public void deleteRecord(String data_type, String timestamp) {
        database.execSQL("DELETE FROM CREATED WHERE timestamp=? AND data_type=?", new Object[]{timestamp, data_type});
    }

    public Cursor queryAll() {
        String[] columns = new String[]{"_id", "data", "data_type", "timestamp", "barcode_format"};
        Cursor cursor =
                database.query("CREATED", columns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void insertRecord(String data, String data_type,
                             String timestamp, String barcode_format) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("data", data);
        contentValues.put("data_type", data_type);
        contentValues.put("timestamp", timestamp);
        contentValues.put("barcode_format", barcode_format);
        database.insert("CREATED", null, contentValues);
    }

    public HistoryDatabase open() {
        dbHelper = new HistoryDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

}
