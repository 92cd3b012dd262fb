/*
 * Wraps the SCANNED table of scan records, each holding data, data type, timestamp, an importance
 * flag kept as text, and a code type. open builds a ScanDbHelper and keeps a writable database
 * that every other method uses, so open must come before any query, insert, delete or update.
 * close releases the helper. Rows are found and deleted by timestamp plus data type, while
 * importance is updated by timestamp alone.
 */
package com.galdador.barcodescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ScanDatabase {

    // Database fields
    private SQLiteDatabase database;
    private ScanDbHelper dbHelper;
    private Context context;

    public ScanDatabase(Context context) {
        this.context = context;
    }

    public void close() {
        dbHelper.close();
    }

    public void deleteEntry(String dataType, String timestampKey) {

        // Bound arguments follow the placeholder order, timestamp first and then data type. Every
        // row matching both is removed.
        database.execSQL("DELETE FROM SCANNED WHERE " + "timestamp" + "=?" + " AND " + "data_type" + "=?", new Object[]{timestampKey, dataType});
    }

    public Cursor getAllEntries() {
        String[] allColumns = {"_id", "data", "data_type", "timestamp", "is_important", "code_type"};

        // The caller owns the returned cursor and must close it. An empty table gives a cursor
        // with no rows.
        Cursor cursor = database.query("SCANNED",
                allColumns, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public void insertEntry(String data, String type, String timestamp, String code_type) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("data", data);
        contentValues.put("data_type", type);
        contentValues.put("timestamp", timestamp);
        contentValues.put("code_type", code_type);
        // is_important is left out, so new rows take the column default 'false', and _id is
        // assigned automatically. A failed insert returns -1, which is not passed on.
        database.insert("SCANNED", null, contentValues);
    }

    public ScanDatabase open() {
        dbHelper = new ScanDbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Returns the last matching row's values in table column order: _id, data, data_type,
     * timestamp, is_important, code_type. Null values become empty strings, so a row with no
     * code_type ends in "". No match gives an empty list.
     */
    public ArrayList<String> findEntries(String dataType, String timestampKey) {

        Cursor cursor = database.rawQuery("SELECT * FROM SCANNED" + " WHERE " + "data_type" + "=?" + " AND " + "timestamp" + "=?",
                new String[]{String.valueOf(dataType), String.valueOf(timestampKey)});
        ArrayList<String> values = new ArrayList<>();
        int columnCount = cursor.getColumnCount();

        if (cursor.moveToLast()) {
            for (int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);
                try {
                    if (columnName != null)
                        values.add(((cursor.getString(i) != null) ? cursor.getString(i) : ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return values;
    }

    public int updateImportant(String timestamp, String is_important) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_important", is_important);
        // updating row
        return database.update("SCANNED", contentValues, "timestamp" + " = ?", new String[]{timestamp});
    }
}
