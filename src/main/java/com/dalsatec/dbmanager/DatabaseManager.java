package com.dalsatec.dbmanager;

// SKELETON: compiles only; to be written for real.

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    public static synchronized DatabaseManager getDatabaseManager(Context context) {
        return new DatabaseManager();
    }

    public SQLiteDatabase openDatabase() {
        return null;
    }

    public void closeDatabase() {
    }

    public void insertLaserAngle(MeasurementLaser measurement) {
    }

    public void insertRulerLength(MeasurementRuler measurement) {
    }

    public void insertRulerArea(MeasurementRuler measurement) {
    }

    public List<MeasurementLaser> getAllLaserAngle() {
        return new ArrayList<>();
    }

    public List<MeasurementRuler> getAllRulerLength() {
        return new ArrayList<>();
    }

    public List<MeasurementRuler> getAllRulerArea() {
        return new ArrayList<>();
    }

    public void deleteAllLaserAngle() {
    }

    public void deleteAllRowsRulerLength() {
    }

    public void deleteAllRowsRulerArea() {
    }
}
