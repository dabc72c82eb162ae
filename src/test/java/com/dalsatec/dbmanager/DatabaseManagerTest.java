/*
 * Checks the database manager with the Robolectric test runner. The first test checks that the
 * display date preference reaches formatted dates and that opens and closes are counted in pairs.
 * It also checks the column order of the three record tables and that a row inserted before any
 * open is kept. The second test saves an area record, exports it from the records screen through
 * the save menu, and reads the resulting XLS file back with Apache POI. It then checks that
 * exporting an empty kind reports failure with a toast.
 */
package com.dalsatec.dbmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dalsatec.record.RecordsTest.pickKind;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.record.ActivityRecordList;
import com.dalsatec.smartlaserpro.R;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs a query over the whole table and returns only the cursor's column names, in table
     * order, so the schema can be compared as an array; the cursor is closed before returning.
     */
    private static String[] columns(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
        String[] names = cursor.getColumnNames();
        cursor.close();
        return names;
    }

    @Test
    public void schemaOrderOpenClosePairingAndDateFormat() {
        // With the pattern "yyyy", a date of 0 ms since the epoch formats as "1970", so the
        // assertion shows this preference is the one getFormattedDate reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_display_date_format", "yyyy").commit();
        DatabaseManager manager = DatabaseManager.getDatabaseManager(app);
        MeasurementLaser laser = new MeasurementLaser();
        laser.setDate(0);
        assertEquals("1970", laser.getFormattedDate());

        manager.closeDatabase(); // a close without an open
        // The insert happens while no open is counted, and the last assertion still finds this
        // row.
        manager.insertLaserAngle(laser);
        // Two opens followed by one close must leave the handle open, which only holds if the
        // earlier unmatched close was not counted below zero.
        SQLiteDatabase db = manager.openDatabase();
        manager.openDatabase();
        manager.closeDatabase();
        assertTrue(db.isOpen());
        assertArrayEquals(new String[]{"id", "title", "angle", "azimuth", "pitch", "roll", "bearing", "note", "date"},
                columns(db, "table_record_smart_laser_level"));
        assertArrayEquals(new String[]{"id", "title", "unit", "length", "note", "date"}, columns(db, "table_ruler_length"));
        assertArrayEquals(new String[]{"id", "title", "unit", "length", "width", "area", "note", "date"},
                columns(db, "table_ruler_area"));
        // This second close balances the second open, so the same handle is now closed.
        manager.closeDatabase();
        assertFalse(db.isOpen());
        // Reading after the final close still returns the one row inserted above, so the getter
        // does not depend on an open made by the caller.
        assertEquals(1, manager.getAllLaserAngle().size());
    }

    @Test
    public void exportWritesShownKindAndEmptyTableFails() throws Exception {
        MeasurementRuler area = new MeasurementRuler();
        // The apostrophe in the title must come back unchanged in the spreadsheet cell.
        area.setTitle("Floor's");
        area.setLength(2.5f);
        area.setWidth(2.5f);
        area.setArea(6.25f);
        // No unit is set here, yet the export below writes "cm" for this row.
        DatabaseManager.getDatabaseManager(app).insertRulerArea(area);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs queued AsyncTask work inline on the calling thread, so the export finishes before
        // the toast is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityRecordList list = Robolectric.buildActivity(ActivityRecordList.class).setup().get();
        // Index 2 in the kind dialog is the area list, the one holding the record inserted above.
        pickKind(list, 2);
        shadowOf(list).clickMenuItem(R.id.menu_option_save);
        shadowOf(Looper.getMainLooper()).idle();

        // A successful export toasts this message, then a space, then the path of the written
        // file, which is cut out and opened below.
        String prefix = app.getString(R.string.export_record_success) + " ";
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix));
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(toast.substring(prefix.length())))) {
            HSSFSheet sheet = book.getSheetAt(0);
            assertEquals("Unit", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("Area", sheet.getRow(0).getCell(5).getStringCellValue());
            assertEquals("Floor's", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("cm", sheet.getRow(1).getCell(2).getStringCellValue());
            // The stored area of 6.25 comes back as 6.3, so the exported cell holds the value
            // rounded to one decimal place.
            assertEquals(6.3, sheet.getRow(1).getCell(5).getNumericCellValue(), 1e-9);
        }

        // Index 1 is the length list, which is empty in this test, so the export must fail with
        // the create-failed message instead of writing a file.
        pickKind(list, 1);
        shadowOf(list).clickMenuItem(R.id.menu_option_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.export_record_create_failed), ShadowToast.getTextOfLatestToast());
    }
}
