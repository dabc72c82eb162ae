package com.libs.exif;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

/**
 * Writes EXIF tags into a saved JPEG. The map's keys are ExifInterface TAG_* names.
 */
public class ExifManager {

    private static final String TAG = "ExifManager";

    public static void writeExifData(String path, Map<String, String> exifData) {
        try {
            write(new ExifInterface(path), exifData);
        } catch (IOException e) {
            Log.e(TAG, "EXIF not written to " + path, e);
        }
    }

    /**
     * Writes into a document (for example one in a Storage Access Framework tree); API 24+.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void writeExifData(Context context, Uri uri, Map<String, String> exifData) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "rw")) {
            write(new ExifInterface(pfd.getFileDescriptor()), exifData);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "EXIF not written to " + uri, e);
        }
    }

    private static void write(ExifInterface exif, Map<String, String> exifData) throws IOException {
        for (Map.Entry<String, String> tag : exifData.entrySet()) {
            exif.setAttribute(tag.getKey(), tag.getValue());
        }
        exif.saveAttributes();
    }
}
