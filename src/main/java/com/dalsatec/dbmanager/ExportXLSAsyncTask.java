/*
 * Exports one SQLite measurement table to an Excel .xls workbook on a background thread and
 * reports the outcome with a toast. The constructor fixes the table type and reads the save
 * location and date patterns from default shared preferences. doInBackground runs exportRecords,
 * which queries the table and fills cellsToExport with a header row plus one Object[] per record.
 * getWorkbook turns that list into a single HSSF sheet, which is written either into the document
 * tree saved as a content URI or into a fixed folder on external storage. exportedFileName, set by
 * whichever save succeeds, is what onPostExecute shows.
 */
package com.dalsatec.dbmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.libs.utils.FileUtils;
import com.dalsatec.smartlaserpro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

/**
 * No input or progress values; the Boolean result is true only when a workbook was written to
 * storage.
 */
public class ExportXLSAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private DatabaseManager mDBManager;
    /**
     * Rows in sheet order: the header first, then one array per cursor row. getWorkbook writes
     * Long, Double and String elements and leaves a blank cell for any other value.
     */
    private List<Object[]> cellsToExport;
    private int exportTableType = 0; // 0: All record, 1: Ruler Length, 2: Ruler Area, 4: Protractor
    /**
     * SimpleDateFormat pattern for the timestamp in exported file names; the constructor replaces
     * it when the preference is set.
     */
    private String dateFormatFile = "yyyy_MM_dd_HH_mm_ss";
    /**
     * SimpleDateFormat pattern used to turn each record's stored millisecond time into the text of
     * its date column.
     */
    private String dateMeasurementCreated = "EEE, MMM d, yyyy z HH:mm:ss";
    /**
     * Only 1 selects writing through fileSaveUriString, and only when that string is a content
     * URI; any other value writes to external storage.
     */
    private int fileSaveOption = 0;
    private String fileSaveUriString = "";
    /**
     * Set only after a successful write and appended to the success toast.
     */
    private String exportedFileName = "";

    public ExportXLSAsyncTask(Context context, int exportType) {
        mContext = context;
        exportTableType = exportType;
        mDBManager = DatabaseManager.getDatabaseManager(mContext);
        // exportRecords calls openDatabase again to get the SQLiteDatabase it queries; the handle
        // returned here is not kept.
        mDBManager.openDatabase();
        cellsToExport = new ArrayList<>();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The option is stored as a string, so a stored value that is not an integer makes
        // parseInt throw NumberFormatException out of the constructor.
        fileSaveOption = Integer.parseInt(
                sharedPreferences.getString(context.getResources().getString(R.string.key_file_path_save_option), "0")
        );
        // Each lookup defaults to the field's current value, so missing keys keep the empty URI
        // and the built-in date patterns.
        fileSaveUriString = sharedPreferences.getString(
                context.getResources().getString(R.string.key_file_save_uri), fileSaveUriString
        );
        dateFormatFile = sharedPreferences.getString(
                context.getResources().getString(R.string.key_save_date_format), dateFormatFile
        );
        dateMeasurementCreated = sharedPreferences.getString(
                context.getResources().getString(R.string.key_display_date_format), dateMeasurementCreated
        );
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs the whole export on a worker thread; nothing here touches the UI.
        return exportRecords();
    }

    @Override
    protected void onPostExecute(Boolean exportSuccess) {
        // Runs on the UI thread after doInBackground, which is why the toasts are shown here.
        if (exportSuccess) {
            Toast.makeText(mContext, mContext.getString(R.string.export_record_success) + " " + exportedFileName, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, R.string.export_record_create_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean exportRecords() {
        // get fields names and items
        boolean isExportSuccess = false;
        // The single sheet is named after the app name string.
        String sheetName = mContext.getString(R.string.app_name);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBManager.openDatabase();
            String exportTable = selectExportTable();
            // The table name is always one of selectExportTable's fixed names. Columns are later
            // read by position, so the SELECT * column order must match selectCellsToExport's
            // indexes.
            cursor = db.rawQuery("SELECT * FROM " + exportTable, null);
            // An empty table writes no file and returns false, which shows the failure toast.
            if (cursor == null || cursor.getCount() == 0) return isExportSuccess;

            // headers - columns names
            Object[] head = null;
            // default covers type 0 and every unlisted type. Each header has as many entries as
            // selectCellsToExport's array for the same type: 9 for type 0, 6 for type 1, and 8 for
            // types 2 and 4.
            switch (exportTableType) {
                default:
                    head = new Object[]{"id",
                            getStringFromResources(mContext, R.string.measurement_title),
                            getStringFromResources(mContext, R.string.measurement_angle),
                            getStringFromResources(mContext, R.string.measurement_azimuth),
                            getStringFromResources(mContext, R.string.measurement_pitch),
                            getStringFromResources(mContext, R.string.measurement_roll),
                            getStringFromResources(mContext, R.string.measurement_bearing),
                            getStringFromResources(mContext, R.string.measurement_note),
                            getStringFromResources(mContext, R.string.measurement_date)
                    };
                    break;
                case 1:
                    head = new Object[]{"id",
                            getStringFromResources(mContext, R.string.measurement_title),
                            getStringFromResources(mContext, R.string.measurement_unit),
                            getStringFromResources(mContext, R.string.measurement_length),
                            getStringFromResources(mContext, R.string.measurement_note),
                            getStringFromResources(mContext, R.string.measurement_date)
                    };
                    break;
                case 2:
                    head = new Object[]{"id",
                            getStringFromResources(mContext, R.string.measurement_title),
                            getStringFromResources(mContext, R.string.measurement_unit),
                            getStringFromResources(mContext, R.string.measurement_length),
                            getStringFromResources(mContext, R.string.measurement_width),
                            getStringFromResources(mContext, R.string.measurement_area),
                            getStringFromResources(mContext, R.string.measurement_note),
                            getStringFromResources(mContext, R.string.measurement_date)
                    };
                    break;
                case 4:
                    head = new Object[]{"id",
                            getStringFromResources(mContext, R.string.measurement_title),
                            getStringFromResources(mContext, R.string.measurement_unit),
                            getStringFromResources(mContext, R.string.measurement_angle),
                            getStringFromResources(mContext, R.string.measurement_pitch),
                            getStringFromResources(mContext, R.string.measurement_roll),
                            getStringFromResources(mContext, R.string.measurement_note),
                            getStringFromResources(mContext, R.string.measurement_date)
                    };
                    break;
            }

            // Added first so the header lands in sheet row 0, ahead of the data rows.
            cellsToExport.add(head);
            while (cursor.moveToNext()) {
                Object[] item = selectCellsToExport(cursor);
                cellsToExport.add(item);
            }
            HSSFWorkbook hwb = getWorkbook(sheetName);
            // Create and save compatible file to external storage
            if (fileSaveOption == 1 && FileUtils.isContentUri(fileSaveUriString)) {
                isExportSuccess = saveFileNew(hwb);
            } else {
                isExportSuccess = saveFileOld(hwb);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return isExportSuccess;
    }

    private HSSFWorkbook getWorkbook(String sheetName) throws IOException, FileNotFoundException {
        HSSFWorkbook hwb = new HSSFWorkbook();
        HSSFSheet sheet = hwb.createSheet(sheetName);
        // export rows
        int firstRow = 0;
        for (Object[] rowItem : cellsToExport) {
            // Row index grows by one per array in cellsToExport, so sheet rows follow list order.
            HSSFRow row = sheet.createRow(firstRow++);
            int firstCol = 0;
            for (Object colItem : rowItem) {
                Cell cell = row.createCell(firstCol++);
                if (colItem instanceof Long) {
                    cell.setCellValue((Long) colItem);
                } else if (colItem instanceof Double) {
                    double value = (Double) colItem;
                    // firstCol has already been incremented, so it equals the column index plus 1
                    // and the check skips columns at index 7 and 8. Other doubles are rounded to
                    // one decimal, e.g. 12.34 gives Math.round(123.4) = 123, then 12.3.
                    if (firstCol != 8 && firstCol != 9) {
                        value = Math.round(value * 10) / 10d;
                    }
                    cell.setCellValue(value);
                } else if (colItem instanceof String) {
                    cell.setCellValue((String) colItem);
                }
            }
        }
        return hwb;
    }

    /**
     * Maps the type to its table; 3 and any other unlisted value fall through to the level record
     * table, as the header switch does.
     */
    private String selectExportTable(){
        String table;
        switch (exportTableType) {
            case 1:
                table = "table_ruler_length";
                break;
            case 2:
                table = "table_ruler_area";
                break;
            case 4:
                table = "table_protractor";
                break;
            default:
                table = "table_record_smart_laser_level";
                break;
        }
        return table;
    }

    /**
     * Builds one row from the current cursor position by fixed column index. The id is read as a
     * string, so it is written as a text cell, not a number. The stored creation time in
     * milliseconds is formatted with dateMeasurementCreated. Types other than 0, 1, 2 and 4 return
     * null.
     */
    private Object[] selectCellsToExport(Cursor cursor) {
        Object[] item = null;
        if (exportTableType == 0) {
            item = new Object[]{cursor.getString(0), // id
                    cursor.getString(1), // measurement name
                    cursor.getDouble(2), // measure angle
                    cursor.getDouble(3), // azimuth angle
                    cursor.getDouble(4), // pitch angle
                    cursor.getDouble(5), // roll angle
                    cursor.getString(6), // bearing
                    cursor.getString(7), // measurement note
                    new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(8))) // date created
            };
        } else if (exportTableType == 1) {
            item = new Object[]{cursor.getString(0), // id
                    cursor.getString(1), // measurement name
                    cursor.getString(2), // measurement unit
                    cursor.getDouble(3), // measure length
                    cursor.getString(4), // measurement note
                    new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(5))) // date created
            };
        } else if (exportTableType == 2) {
            item = new Object[]{cursor.getString(0), // id
                    cursor.getString(1), // measurement name
                    cursor.getString(2), // measurement unit
                    cursor.getDouble(3), // measure length
                    cursor.getDouble(4), // measure width
                    cursor.getDouble(5), // measure area
                    cursor.getString(6), // measurement note
                    new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(7))) // date created
            };
        } else if (exportTableType == 4) {
            item = new Object[]{cursor.getString(0), // id
                    cursor.getString(1), // measurement name
                    cursor.getString(2), // measurement unit
                    cursor.getDouble(3), // measure angle
                    cursor.getDouble(4), // pitch angle
                    cursor.getDouble(5), // roll angle
                    cursor.getString(6), // measurement note
                    new SimpleDateFormat(dateMeasurementCreated, Locale.getDefault()).format(new Date(cursor.getLong(7))) // date created
            };
        }
        return item;
    }

    private boolean saveFileOld(HSSFWorkbook hwb) {
        // The timestamp gives the file name its uniqueness. Two exports that format to the same
        // text reuse the name, and FileOutputStream replaces the earlier file.
        String timeStampFile = new SimpleDateFormat(dateFormatFile, Locale.getDefault()).format(new Date());
        // The folder sits under the external storage root. The mkdirs result is not checked; if
        // the folder cannot be made, the FileOutputStream at the next step throws and the method
        // returns false.
        File parentDir = new File(Environment.getExternalStorageDirectory(), "Smart Tool Factory/Smart Laser Level");
        if (!parentDir.exists())
            parentDir.mkdirs();

        File file = new File(parentDir, mContext.getString(R.string.measurement_record) + "_" + timeStampFile + ".xls");
        FileOutputStream fileOut = null;
        boolean isWriteFileSuccess = false;

        try {
            fileOut = new FileOutputStream(file);
            hwb.write(fileOut);
            isWriteFileSuccess = true;
            // Asks the media scanner to index the new file so it shows up to other apps.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            exportedFileName = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOut != null) {
                try {
                    // Runs whether or not the write succeeded, so the stream is closed on both
                    // paths.
                    fileOut.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return isWriteFileSuccess;
    }

    private boolean saveFileNew(HSSFWorkbook hwb) {
        boolean isWriteFileSuccess;
        // Turns the saved tree URI into a DocumentFile; the branch below needs the directory to
        // still exist and be writable.
        DocumentFile mediaDir = DocumentFile.fromTreeUri(mContext, Uri.parse(fileSaveUriString));
        if (mediaDir != null && mediaDir.exists() && mediaDir.canWrite()) {
            String timeStampFile = new SimpleDateFormat(dateFormatFile, Locale.getDefault()).format(new Date());
            String displayFileName = mContext.getString(R.string.measurement_record) + "_" + timeStampFile + ".xls";
            // The .xls MIME type is passed so the provider creates the document as an Excel sheet
            // under the display name.
            DocumentFile dFile = mediaDir.createFile("application/vnd.ms-excel", displayFileName);
            OutputStream os = null;

            try {
                // Writes through the ContentResolver, since a document URI has no plain file path.
                os = mContext.getContentResolver().openOutputStream(dFile.getUri());
                hwb.write(os);
                isWriteFileSuccess = true;
                // The reported name joins the tree URI's path with the document name; it is meant
                // for display, not for opening as a file.
                exportedFileName = Uri.parse(fileSaveUriString).getPath() + File.separator + dFile.getName();
            } catch (IOException e) {
                e.printStackTrace();
                isWriteFileSuccess = false;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dFile.getUri()));
        } else {
            // Saved location is no longer usable: reset to default storage and fall back
            fileSaveOption = 0;
            fileSaveUriString = "";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(mContext.getString(R.string.key_file_path_save_option), "0");
            editor.putString(mContext.getString(R.string.key_file_save_uri), fileSaveUriString);
            // commit writes synchronously, which is acceptable here because this runs on the
            // worker thread.
            editor.commit();
            isWriteFileSuccess = saveFileOld(hwb);
        }
        return isWriteFileSuccess;
    }

    /**
     * Looks up resId through mContext and returns the localized string.
     */
    private String getStringFromResources(Context context, int resId) {
        return mContext.getString(resId);
    }

}
