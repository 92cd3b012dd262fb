/*
 * Creates and versions the SQLite file that holds the CREATED table, whose five text columns all
 * reject null, so insertRecord stores no row if any value it gets is null.
 */
package com.galdador.up2m.barcode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CREATED_DATA.DB";
    private static final int DATABASE_VERSION = 1;
    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " +
            "CREATED(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "data TEXT NOT NULL, data_type TEXT NOT NULL, " +
            "timestamp TEXT NOT NULL, barcode_format TEXT NOT NULL)";

    public HistoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards the table and every stored record, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS CREATED");
        onCreate(db);
    }

}
