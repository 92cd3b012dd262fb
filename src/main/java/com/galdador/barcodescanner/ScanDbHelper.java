/*
 * Creates and versions the SCANNED_DATA.DB file holding the SCANNED table used by ScanDatabase.
 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs. From
 * version 2, only the code_type column is added and stored rows are kept. From any other older
 * version, the table is dropped and rebuilt empty.
 */
package com.galdador.barcodescanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScanDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SCANNED_DATA.DB";
    private static final int DATABASE_VERSION = 3;

    public ScanDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // is_important is stored as text with default 'false'. code_type is the only column
        // allowed to be null.
        database.execSQL("create table " + "SCANNED" + "(_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "data" + " TEXT NOT NULL, "
                + "data_type" + " TEXT NOT NULL, "
                + "timestamp" + " TEXT NOT NULL, "
                +  "is_important" + " TEXT DEFAULT 'false' NOT NULL, "
                + "code_type" + " TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only version 2 keeps its data. Older databases lose every stored scan.
        if (oldVersion == 2) {
            sqLiteDatabase.execSQL("ALTER TABLE SCANNED ADD COLUMN code_type TEXT;");
        } else {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "SCANNED");
            onCreate(sqLiteDatabase);
        }
    }
}
