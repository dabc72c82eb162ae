package com.libs.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The request codes are the ones the screens' result handlers read:
 * 1 for the start-up request of ActivityMain, 3 for write access to external storage.
 */
public class PermissionsUtils {

    public static final int REQUEST_CODE_MULTIPLE_PERMISSIONS = 1;
    public static final int REQUEST_CODE_WRITE_EXTERNAL = 3;

    /**
     * Asks for the permissions the app needs that are not granted yet. CAMERA always comes first,
     * so the first grant result is the camera's.
     */
    public static void checkMultiplePermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        missing.add(Manifest.permission.CAMERA);
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_MULTIPLE_PERMISSIONS);
    }

    public static void requestWriteExternalPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL);
    }
}
