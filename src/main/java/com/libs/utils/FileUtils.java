package com.libs.utils;

/**
 * File and URI helpers.
 */
public class FileUtils {

    /**
     * True for a content:// URI string, such as a tree URI picked through the Storage Access
     * Framework; false for a file path, an empty string or null.
     */
    public static boolean isContentUri(String uri) {
        return uri != null && uri.startsWith("content://");
    }
}
