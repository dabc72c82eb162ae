package com.dalsatec.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What every saved reading has: its row id, the time it was taken in milliseconds, a title and a
 * note.
 */
public class Measurement {

    /**
     * Pattern of getFormattedDate, the display date format setting (key_display_date_format).
     * DatabaseManager.getDatabaseManager refreshes it from the preferences.
     */
    private static String displayDateFormat = "EEE, MMM d, yyyy z HH:mm:ss";

    private long id;
    private long date;
    private String title = "";
    private String note = "";

    public static void setDisplayDateFormat(String pattern) {
        displayDateFormat = pattern;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFormattedDate() {
        return new SimpleDateFormat(displayDateFormat, Locale.getDefault()).format(new Date(date));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
