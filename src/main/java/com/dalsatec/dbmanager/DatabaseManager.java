/*
 * Maps Measurement records to three SQLite tables and back. Inserts copy the shared title, note
 * and date plus the kind's own columns, then write the new row id into the record. Reads walk
 * every row ordered by id and rebuild records by column name. Every open, close, insert, read and
 * delete method is synchronized on the instance, so the open counter and table calls do not
 * interleave across threads. getDatabaseManager also pushes the display date pattern into
 * Measurement, so dates format with the current setting.
 */
package com.dalsatec.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.dalsatec.model.Measurement;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.smartlaserpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The records database: laser readings, ruler lengths and ruler areas, one table each. The column
 * order of each table is the one ExportXLSAsyncTask reads by position; dates are milliseconds.
 * One shared instance. openDatabase and closeDatabase are counted, so a close only closes the
 * database once every open has been matched; the other methods reopen it when needed, so callers
 * that insert without opening, or come back after closing, still work.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "smart_laser_level.db";
    /**
     * onUpgrade does nothing, so raising this number leaves existing tables as they are; onCreate
     * runs only when the database file is new.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_LASER = "table_record_smart_laser_level";
    private static final String TABLE_LENGTH = "table_ruler_length";
    private static final String TABLE_AREA = "table_ruler_area";

    /**
     * Replaced when a different application context is passed, so the instance always belongs to
     * the current application context.
     */
    private static DatabaseManager instance;

    private final Context appContext;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; it never goes below zero.
     */
    private int openCount = 0;

    private DatabaseManager(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * Returns the shared instance of the application and refreshes the date display pattern of
     * Measurement.getFormattedDate from the settings.
     */
    public static synchronized DatabaseManager getDatabaseManager(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseManager(appContext);
        }
        // Runs on every call, so a changed setting takes effect the next time any caller fetches
        // the manager; the pattern shown is used when nothing is stored.
        Measurement.setDisplayDateFormat(PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString(appContext.getString(R.string.key_display_date_format), "EEE, MMM d, yyyy z HH:mm:ss"));
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LASER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, angle REAL, "
                + "azimuth REAL, pitch REAL, roll REAL, bearing TEXT, note TEXT, date INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_LENGTH + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, unit TEXT, "
                + "length REAL, note TEXT, date INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_AREA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, unit TEXT, "
                + "length REAL, width REAL, area REAL, note TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The first getWritableDatabase creates the file and runs onCreate; later calls return the
        // same open database until close.
        openCount++;
        return getWritableDatabase();
    }

    /**
     * Matches one openDatabase; a close without an open does nothing beyond closing an unused
     * database.
     */
    public synchronized void closeDatabase() {
        if (openCount > 0) openCount--;
        // Also closes when nothing was counted, e.g. after inserts that opened the database
        // implicitly; the next call reopens it.
        if (openCount == 0) close();
    }

    public synchronized void insertLaserAngle(MeasurementLaser measurement) {
        ContentValues values = baseValues(measurement);
        values.put("angle", measurement.getAngle());
        values.put("azimuth", measurement.getAzimuth());
        values.put("pitch", measurement.getPitch());
        values.put("roll", measurement.getRoll());
        values.put("bearing", measurement.getBearing());
        // insert returns -1 when the row cannot be written, and that value becomes the record's
        // id.
        measurement.setId(getWritableDatabase().insert(TABLE_LASER, null, values));
    }

    public synchronized void insertRulerLength(MeasurementRuler measurement) {
        ContentValues values = baseValues(measurement);
        values.put("unit", measurement.getUnit());
        values.put("length", measurement.getLength());
        measurement.setId(getWritableDatabase().insert(TABLE_LENGTH, null, values));
    }

    public synchronized void insertRulerArea(MeasurementRuler measurement) {
        ContentValues values = baseValues(measurement);
        values.put("unit", measurement.getUnit());
        values.put("length", measurement.getLength());
        values.put("width", measurement.getWidth());
        values.put("area", measurement.getArea());
        measurement.setId(getWritableDatabase().insert(TABLE_AREA, null, values));
    }

    /**
     * Shared by all three inserts; the keys must match the column names in onCreate.
     */
    private ContentValues baseValues(Measurement measurement) {
        ContentValues values = new ContentValues();
        values.put("title", measurement.getTitle());
        values.put("note", measurement.getNote());
        values.put("date", measurement.getDate());
        return values;
    }

    public synchronized List<MeasurementLaser> getAllLaserAngle() {
        List<MeasurementLaser> list = new ArrayList<>();
        Cursor c = query(TABLE_LASER);
        // The cursor starts before the first row, so the loop visits each row once; an empty table
        // gives an empty list.
        while (c.moveToNext()) {
            MeasurementLaser m = new MeasurementLaser();
            readBase(c, m);
            m.setAngle(c.getFloat(c.getColumnIndexOrThrow("angle")));
            m.setAzimuth(c.getFloat(c.getColumnIndexOrThrow("azimuth")));
            m.setPitch(c.getFloat(c.getColumnIndexOrThrow("pitch")));
            m.setRoll(c.getFloat(c.getColumnIndexOrThrow("roll")));
            m.setBearing(c.getString(c.getColumnIndexOrThrow("bearing")));
            list.add(m);
        }
        c.close();
        return list;
    }

    public synchronized List<MeasurementRuler> getAllRulerLength() {
        return getAllRuler(TABLE_LENGTH);
    }

    public synchronized List<MeasurementRuler> getAllRulerArea() {
        return getAllRuler(TABLE_AREA);
    }

    private List<MeasurementRuler> getAllRuler(String table) {
        List<MeasurementRuler> list = new ArrayList<>();
        Cursor c = query(table);
        // One reader serves both ruler tables; width and area are read only from the area table,
        // so length records keep MeasurementRuler's own default width and area.
        boolean area = table.equals(TABLE_AREA);
        while (c.moveToNext()) {
            MeasurementRuler m = new MeasurementRuler();
            readBase(c, m);
            m.setUnit(c.getString(c.getColumnIndexOrThrow("unit")));
            m.setLength(c.getFloat(c.getColumnIndexOrThrow("length")));
            if (area) {
                m.setWidth(c.getFloat(c.getColumnIndexOrThrow("width")));
                m.setArea(c.getFloat(c.getColumnIndexOrThrow("area")));
            }
            list.add(m);
        }
        c.close();
        return list;
    }

    /** All rows of a table, oldest first. */
    private Cursor query(String table) {
        // Null columns select all of them; the writable database is used, so a read also opens or
        // creates the file.
        return getWritableDatabase().query(table, null, null, null, null, null, "id");
    }

    private void readBase(Cursor c, Measurement m) {
        m.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        m.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        m.setNote(c.getString(c.getColumnIndexOrThrow("note")));
        m.setDate(c.getLong(c.getColumnIndexOrThrow("date")));
    }

    public synchronized void deleteAllLaserAngle() {
        // A null where clause removes every row; with AUTOINCREMENT, new rows continue after the
        // highest id ever used rather than starting again at 1.
        getWritableDatabase().delete(TABLE_LASER, null, null);
    }

    public synchronized void deleteAllRowsRulerLength() {
        getWritableDatabase().delete(TABLE_LENGTH, null, null);
    }

    public synchronized void deleteAllRowsRulerArea() {
        getWritableDatabase().delete(TABLE_AREA, null, null);
    }
}
