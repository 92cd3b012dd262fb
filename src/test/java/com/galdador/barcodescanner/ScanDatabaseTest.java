package com.galdador.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScanDatabaseTest {

    @Test
    public void insertedScanIsFoundMarkedFavouriteAndDeleted() {
        ScanDatabase db = new ScanDatabase(RuntimeEnvironment.getApplication()).open();
        db.insertEntry("https://example.org", "8", "1700000000000", "QR_CODE");

        ArrayList<String> row = db.findEntries("8", "1700000000000");
        assertEquals("https://example.org", row.get(1));
        assertEquals("false", row.get(4));

        assertEquals(1, db.updateImportant("1700000000000", "true"));
        assertEquals("true", db.findEntries("8", "1700000000000").get(4));

        db.deleteEntry("8", "1700000000000");
        assertTrue(db.findEntries("8", "1700000000000").isEmpty());
        Cursor all = db.getAllEntries();
        assertEquals(0, all.getCount());
        all.close();
        db.close();
    }
}
