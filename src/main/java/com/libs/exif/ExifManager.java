package com.libs.exif;

// SKELETON: compiles only; to be written for real.

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class ExifManager {

    public static void writeExifData(String path, Map<String, String> exifData) {
    }

    public static void writeExifData(Context context, Uri uri, Map<String, String> exifData) {
    }
}
