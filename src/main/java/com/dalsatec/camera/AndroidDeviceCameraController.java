/*
 * Owns at most one android.hardware.Camera: start() opens the selected id and applies the
 * settings, startPreview binds it to the surface view, takePicture fills a byte buffer that the
 * render thread polls through isReady and getImageData, and releaseCamera frees it. Opening any
 * camera first releases the current one. Most parameter changes read Parameters, change one value
 * only when the device lists it as supported or within range, and write it back with
 * setParameters. saveAsJpeg collects EXIF values from CameraSettings, the device and the last
 * known location, then hands the pixmap to ImageSaver.
 */
package com.dalsatec.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Pixmap;
import com.dalsatec.camera.imagesaver.ImageSaver;
import com.dalsatec.record.ActivityRecordLaser;
import com.dalsatec.smartlaserpro.ActivityMain;
import com.dalsatec.smartlaserpro.R;
import com.libs.permissions.PermissionsUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DeviceCameraControl on android.hardware.Camera. The plain methods run on the activity's thread;
 * each *Async form posts its plain form there through ActivityMain.post, so the libGDX render
 * thread can call them. The parameter accessors need an opened camera (after start()).
 */
@SuppressWarnings("deprecation")
public class AndroidDeviceCameraController implements DeviceCameraControl {

    private static final String TAG = "CameraController";

    /**
     * Null before start, after releaseCamera, and when opening fails; accessors that use it
     * without a null check require an open camera.
     */
    public Camera mCamera;

    private final ActivityMain mActivity;
    /**
     * Read each time parameters or EXIF data are built, so changed settings take effect at the
     * next start or save.
     */
    private final CameraSettings mCameraSettings;
    private CameraSurfaceView mCameraSurfaceView;
    private PreviewRefresher mPreviewRefresher;
    /**
     * The selected id, kept across releases so the next start reopens the same camera.
     */
    private int mCameraId = 0;
    /**
     * Chooses the rule in pictureSize; it persists, so later setCameraParameters calls apply the
     * same choice.
     */
    private boolean isImageHD = false;
    // Written by the picture callback on the activity's thread, read by the render thread.
    private volatile byte[] mImageData;

    public AndroidDeviceCameraController(ActivityMain activity, CameraSettings cameraSettings) {
        mActivity = activity;
        mCameraSettings = cameraSettings;
    }

    public void setCameraPreviewSurface(CameraSurfaceView cameraSurfaceView) {
        // Without a surface view, startPreview starts the camera without setting a preview
        // display.
        mCameraSurfaceView = cameraSurfaceView;
    }

    /**
     * Rebuilds the preview views, for example after switching cameras.
     */
    public interface PreviewRefresher {
        void stopCameraPreview();

        void startCameraPreview();
    }

    @Override
    public void setPreviewRefresher(PreviewRefresher refresher) {
        mPreviewRefresher = refresher;
    }

    @Override
    public void start() {
        // getCameraInstance releases any open camera first, so calling start twice keeps a single
        // camera; if opening fails, mCamera stays null and setCameraParameters returns at once.
        getCameraInstance(mCameraId);
        setCameraParameters();
    }

    @Override
    public void takePicture() {
        // Cleared before the camera check, so isReady reports false until a new picture arrives,
        // also when no camera is open.
        mImageData = null;
        if (mCamera == null) return;
        try {
            // Only the JPEG callback is given; the shutter and raw callbacks are null, so data
            // holds the compressed image.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    mImageData = data;
                    // The preview stops after a picture is taken.
                    startPreview();
                }
            });
        } catch (RuntimeException e) {
            // On failure, for example when the preview is not running, mImageData stays null and
            // isReady stays false.
            Log.e(TAG, "takePicture failed", e);
        }
    }

    @Override
    public void takePictureAsync() {
        // Cleared here too, so the render thread does not see the previous picture as ready.
        mImageData = null;
        mActivity.post(this::takePicture);
    }

    @Override
    public Camera getCurrentCamera() {
        return mCamera;
    }

    @Override
    public boolean setFlashMode(String mode) {
        if (mCamera == null) return false;
        Camera.Parameters p = mCamera.getParameters();
        // A null list means the device has no flash modes, so the call returns false without
        // touching the camera.
        if (!supports(p.getSupportedFlashModes(), mode)) return false;
        p.setFlashMode(mode);
        mCamera.setParameters(p);
        return true;
    }

    /**
     * Opens the given camera. With a refresher (ActivityMain) the whole preview is rebuilt through
     * its pause and resume path, which restarts this controller on the new id.
     */
    @Override
    public void switchCamera(int cameraId) {
        // Set first because both branches reach start(), which opens mCameraId.
        mCameraId = cameraId;
        if (mPreviewRefresher != null) {
            mPreviewRefresher.stopCameraPreview();
            mPreviewRefresher.startCameraPreview();
        } else {
            // Without a refresher the camera is reopened in place and the preview restarted on the
            // existing surface view.
            start();
            startPreview();
        }
    }

    @Override
    public void switchCameraAsync(final int cameraId) {
        mActivity.post(() -> switchCamera(cameraId));
    }

    @Override
    public float getZoomRatio() {
        // getZoomRatios holds percentages indexed by zoom step: at step 3 with ratios[3] = 150
        // this returns 1.5.
        Camera.Parameters p = mCamera.getParameters();
        return p.isZoomSupported() ? p.getZoomRatios().get(p.getZoom()) / 100f : 1f;
    }

    @Override
    public void setZoom(int zoomValue) {
        Camera.Parameters p = mCamera.getParameters();
        if (!p.isZoomSupported()) return;
        // Clamped to 0..getMaxZoom: with a maximum of 30, a value of 45 becomes 30 and -2 becomes
        // 0.
        p.setZoom(Math.max(0, Math.min(p.getMaxZoom(), zoomValue)));
        mCamera.setParameters(p);
    }

    @Override
    public void setZoomAsync(final int zoomValue) {
        mActivity.post(() -> setZoom(zoomValue));
    }

    @Override
    public boolean isZoomSupported() {
        return mCamera != null && mCamera.getParameters().isZoomSupported();
    }

    @Override
    public void startPreview() {
        if (mCamera == null) return;
        try {
            // The holder is attached again on every start, so the preview draws on the current
            // surface view.
            if (mCameraSurfaceView != null) mCamera.setPreviewDisplay(mCameraSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview failed", e);
        }
    }

    @Override
    public void startPreviewAsync() {
        mActivity.post(this::startPreview);
    }

    @Override
    public void stopPreview() {
        if (mCamera != null) mCamera.stopPreview();
    }

    @Override
    public void stopPreviewAsync() {
        mActivity.post(this::stopPreview);
    }

    @Override
    public void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before release, and the field is nulled so later calls see no
            // camera and a second release does nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void checkPermissionsAsync() {
        // The permission request shows system UI, so it runs on the activity's thread.
        mActivity.post(() -> PermissionsUtils.checkMultiplePermissions(mActivity));
    }

    @Override
    public boolean isWriteExternalPermissionGranted() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean checkCameraFront() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses the selected id, even if opening that camera failed.
        Camera.getCameraInfo(mCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Reads only the static camera info, which is safe on any thread, so it answers directly.
     */
    @Override
    public boolean checkCameraFrontAsync() {
        return checkCameraFront();
    }

    @Override
    public void getCameraInstance(int cameraId) {
        // The current camera is released even when the new id is out of range, which leaves no
        // camera open in that case.
        releaseCamera();
        // Valid ids run from 0 to getNumberOfCameras() - 1; a larger id leaves mCamera null and
        // mCameraId unchanged.
        if (cameraId >= Camera.getNumberOfCameras()) return;
        try {
            mCamera = Camera.open(cameraId);
            // The selected id changes only after a successful open.
            mCameraId = cameraId;
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera " + cameraId + " cannot be opened", e);
        }
    }

    @Override
    public void getCameraInstanceAsync(final int cameraId) {
        mActivity.post(() -> getCameraInstance(cameraId));
    }

    /**
     * Applies CameraSettings where the camera supports them, the preview size closest to the
     * screen's shape, the picture size and the orientation.
     */
    @Override
    public void setCameraParameters() {
        if (mCamera == null) return;
        Camera.Parameters p = mCamera.getParameters();
        CameraSettings s = mCameraSettings;
        if (supports(p.getSupportedFocusModes(), s.getFocusMode())) p.setFocusMode(s.getFocusMode());
        if (supports(p.getSupportedSceneModes(), s.getSceneMode())) p.setSceneMode(s.getSceneMode());
        if (supports(p.getSupportedWhiteBalance(), s.getWhiteBalance())) p.setWhiteBalance(s.getWhiteBalance());
        if (supports(p.getSupportedColorEffects(), s.getColorEffect())) p.setColorEffect(s.getColorEffect());
        if (supports(p.getSupportedAntibanding(), s.getAntiBanding())) p.setAntibanding(s.getAntiBanding());
        if (p.isAutoWhiteBalanceLockSupported()) p.setAutoWhiteBalanceLock(s.isWhiteBalanceLock());
        if (p.isAutoExposureLockSupported()) p.setAutoExposureLock(s.isExposureLock());
        // Equal bounds (both 0 on devices without compensation) skip the setting; otherwise the
        // stored index is clamped, so a range of -12..12 and a stored 20 give 12.
        if (p.getMinExposureCompensation() != p.getMaxExposureCompensation()) {
            p.setExposureCompensation(Math.max(p.getMinExposureCompensation(),
                    Math.min(p.getMaxExposureCompensation(), s.getExposureCompensationIndex())));
        }

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // Long side over short side, so the device orientation does not matter: 1080x2340 gives
        // 2340 / 1080 = 2.1667; Math.max(1, ...) keeps a zero-sized display from dividing by zero.
        float screenRatio = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        Camera.Size preview = null;
        // Keeps the size whose ratio is closest to the screen's, preferring the wider of equal
        // ratios: with the screen at 1.7778, 1920x1080 beats 1280x720 (same ratio, wider) and
        // 640x480 (1.3333).
        for (Camera.Size size : p.getSupportedPreviewSizes()) {
            if (preview == null || Math.abs(ratio(size) - screenRatio) < Math.abs(ratio(preview) - screenRatio)
                    || (ratio(size) == ratio(preview) && size.width > preview.width)) preview = size;
        }
        if (preview != null) p.setPreviewSize(preview.width, preview.height);
        Camera.Size picture = pictureSize(p.getSupportedPictureSizes());
        if (picture != null) p.setPictureSize(picture.width, picture.height);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        // getRotation returns 0..3 for 0, 90, 180 and 270 degrees, hence the factor 90.
        int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera's preview is mirrored, so its angle is reversed: a back sensor at 90
        // with the display at rotation 0 gives 90, and a front sensor at 270 gives (360 - 270) %
        // 360 = 90.
        mCamera.setDisplayOrientation(front ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360);
        // The JPEG rotation skips the mirroring step: a back sensor at 90 with the display at 90
        // gives 0, and a front sensor at 270 with the display at 90 gives (270 + 90) % 360 = 0.
        p.setRotation(front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360);
        // All of the above is written in a single setParameters call.
        mCamera.setParameters(p);
    }

    @Override
    public void startRecordActivity(Bundle extras) {
        Intent intent = new Intent(mActivity, ActivityRecordLaser.class);
        // The receiver gets the extras nested under the key "bundle", not as top-level extras.
        intent.putExtra("bundle", extras);
        mActivity.startActivity(intent);
    }

    @Override
    public void startRecordActivityAsync(final Bundle extras) {
        mActivity.post(() -> startRecordActivity(extras));
    }

    /**
     * HD takes the largest picture size; otherwise the size closest to 1920x1080 pixels.
     */
    @Override
    public void setImageResolution(boolean highResoution) {
        // Stored even without an open camera, so the next setCameraParameters applies it.
        isImageHD = highResoution;
        if (mCamera == null) return;
        Camera.Parameters p = mCamera.getParameters();
        Camera.Size picture = pictureSize(p.getSupportedPictureSizes());
        if (picture == null) return;
        p.setPictureSize(picture.width, picture.height);
        mCamera.setParameters(p);
    }

    private Camera.Size pictureSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // Without HD, the sizes 4000x3000, 1920x1080 and 1280x720 are 9,926,400, 0 and
            // 1,152,000 pixels away from 1920x1080, so 1920x1080 wins; HD picks 4000x3000.
            // Comparisons are strict, so ties keep the earlier size, and an empty list gives null.
            long area = (long) size.width * size.height;
            if (best == null) best = size;
            else if (isImageHD ? area > (long) best.width * best.height
                    : Math.abs(area - 1920 * 1080) < Math.abs((long) best.width * best.height - 1920 * 1080)) best = size;
        }
        return best;
    }

    @Override
    public byte[] getImageData() {
        return mImageData;
    }

    @Override
    public boolean isReady() {
        // True only between a completed picture and the next takePicture or takePictureAsync.
        return mImageData != null;
    }

    @Override
    public String get(String key) {
        // Raw key access to Parameters; set writes each value to the camera immediately.
        return mCamera.getParameters().get(key);
    }

    @Override
    public void set(String key, String value) {
        Camera.Parameters p = mCamera.getParameters();
        p.set(key, value);
        mCamera.setParameters(p);
    }

    @Override
    public void set(String key, int value) {
        set(key, String.valueOf(value));
    }

    @Override
    public String flatten() {
        // Produces the whole parameter set as one "key=value;..." string; unflatten applies such a
        // string in a single setParameters call.
        return mCamera.getParameters().flatten();
    }

    @Override
    public void unflatten(String flatten) {
        Camera.Parameters p = mCamera.getParameters();
        p.unflatten(flatten);
        mCamera.setParameters(p);
    }

    @Override
    public List<String> getSupportedFocusModes() {
        // A null list means the feature is absent; it is turned into an empty list so callers can
        // iterate without a null check.
        return orEmpty(mCamera.getParameters().getSupportedFocusModes());
    }

    @Override
    public String getFocusMode() {
        return mCamera.getParameters().getFocusMode();
    }

    @Override
    public void setFocusMode(String focusMode) {
        Camera.Parameters p = mCamera.getParameters();
        // Unsupported or null modes are ignored and leave the camera unchanged.
        if (!supports(p.getSupportedFocusModes(), focusMode)) return;
        p.setFocusMode(focusMode);
        mCamera.setParameters(p);
    }

    @Override
    public List<String> getSupportedScenesModes() {
        return orEmpty(mCamera.getParameters().getSupportedSceneModes());
    }

    @Override
    public String getSceneMode() {
        return mCamera.getParameters().getSceneMode();
    }

    @Override
    public void setSceneMode(String sceneMode) {
        Camera.Parameters p = mCamera.getParameters();
        if (!supports(p.getSupportedSceneModes(), sceneMode)) return;
        p.setSceneMode(sceneMode);
        mCamera.setParameters(p);
    }

    @Override
    public List<String> getSupportedWhiteBalance() {
        return orEmpty(mCamera.getParameters().getSupportedWhiteBalance());
    }

    @Override
    public String getWhiteBalance() {
        return mCamera.getParameters().getWhiteBalance();
    }

    @Override
    public void setWhiteBalance(String whiteBalance) {
        Camera.Parameters p = mCamera.getParameters();
        if (!supports(p.getSupportedWhiteBalance(), whiteBalance)) return;
        p.setWhiteBalance(whiteBalance);
        mCamera.setParameters(p);
    }

    @Override
    public void setAutoWhiteBalanceLock(boolean isLock) {
        Camera.Parameters p = mCamera.getParameters();
        if (!p.isAutoWhiteBalanceLockSupported()) return;
        p.setAutoWhiteBalanceLock(isLock);
        mCamera.setParameters(p);
    }

    @Override
    public List<String> getSupportedColorEffects() {
        return orEmpty(mCamera.getParameters().getSupportedColorEffects());
    }

    @Override
    public String getColorEffect() {
        return mCamera.getParameters().getColorEffect();
    }

    @Override
    public void setColorEffect(String colorEffect) {
        Camera.Parameters p = mCamera.getParameters();
        if (!supports(p.getSupportedColorEffects(), colorEffect)) return;
        p.setColorEffect(colorEffect);
        mCamera.setParameters(p);
    }

    @Override
    public int getMinExposureCompensation() {
        return mCamera.getParameters().getMinExposureCompensation();
    }

    @Override
    public int getMaxExposureCompensation() {
        return mCamera.getParameters().getMaxExposureCompensation();
    }

    @Override
    public int getExposureComensationIndex() {
        return mCamera.getParameters().getExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        return mCamera.getParameters().getExposureCompensationStep();
    }

    @Override
    public void setExposureCompensation(int value) {
        Camera.Parameters p = mCamera.getParameters();
        // Clamped like the zoom, so with min -4, max 4 and value -9 it writes -4; the effect in EV
        // is index times getExposureCompensationStep, e.g. 2 × 0.5 = 1 EV.
        p.setExposureCompensation(Math.max(p.getMinExposureCompensation(), Math.min(p.getMaxExposureCompensation(), value)));
        mCamera.setParameters(p);
    }

    @Override
    public void setAutoExposureLock(boolean isLock) {
        Camera.Parameters p = mCamera.getParameters();
        if (!p.isAutoExposureLockSupported()) return;
        p.setAutoExposureLock(isLock);
        mCamera.setParameters(p);
    }

    /**
     * Saves the pixmap through ImageSaver (format, folder and EXIF by CameraSettings) and shows
     * where it went. The pixmap is disposed once saved.
     */
    @Override
    public void saveAsJpeg(final Pixmap pixmap) {
        // exifData() is built now, so the dates and location describe the moment of saving, not of
        // capture.
        ImageSaver imageSaver = new ImageSaver(mActivity, exifData(), mCameraSettings);
        imageSaver.setListener(new ImageSaver.OnImageSaveStateListener() {
            @Override
            public void onImageSaveSuccess(String imageSavePath, String imageName) {
                Toast.makeText(mActivity, mActivity.getString(R.string.export_image_save_success) + " " + imageSavePath, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onImageSaveFailed(String imageName) {
                Toast.makeText(mActivity, R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
        imageSaver.saveImage(pixmap);
        // ImageSaver's task runs on the serial executor, so this runs after the save.
        AsyncTask.SERIAL_EXECUTOR.execute(pixmap::dispose);
    }

    /**
     * EXIF tags (ExifInterface TAG_* names) that the settings ask for; ImageSaver writes them
     * only when EXIF is enabled.
     */
    private Map<String, String> exifData() {
        Map<String, String> exif = new HashMap<>();
        CameraSettings s = mCameraSettings;
        // putIfSet skips null and empty values, so settings left unset add no tag.
        putIfSet(exif, ExifInterface.TAG_ARTIST, s.getExifArtist());
        putIfSet(exif, ExifInterface.TAG_COPYRIGHT, s.getExifCopyright());
        putIfSet(exif, ExifInterface.TAG_IMAGE_DESCRIPTION, s.getExifDescription());
        putIfSet(exif, ExifInterface.TAG_USER_COMMENT, s.getExifComment());
        if (s.isExifExtended()) {
            // EXIF's own date layout, formatted with Locale.US so the digits are ASCII whatever
            // the device locale.
            String now = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date());
            exif.put(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
            exif.put(ExifInterface.TAG_MODEL, Build.MODEL);
            exif.put(ExifInterface.TAG_DATETIME, now);
            exif.put(ExifInterface.TAG_DATETIME_ORIGINAL, now);
            exif.put(ExifInterface.TAG_SOFTWARE, mActivity.getString(R.string.app_name));
        }
        // Requires both the setting and the fine location permission; without either, no GPS tags
        // are written.
        if (s.isExifLocationEnabled() && granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Location location = lastKnownLocation();
            if (location != null) {
                exif.put(ExifInterface.TAG_GPS_LATITUDE, toDegreesMinutesSeconds(location.getLatitude()));
                // EXIF stores the angle without a sign, so the sign goes into the reference tag:
                // latitude -33.9 becomes "33/1,54/1,0/1000" with "S".
                exif.put(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                exif.put(ExifInterface.TAG_GPS_LONGITUDE, toDegreesMinutesSeconds(location.getLongitude()));
                exif.put(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
            }
        }
        return exif;
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Only enabled providers are asked; the fix with the newest time wins, and null is
        // returned when no provider has one.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    /**
     * EXIF rational form of an angle, e.g. 48.8575 becomes "48/1,51/1,27000/1000".
     */
    private static String toDegreesMinutesSeconds(double value) {
        // 48.8575 gives 175,887,000 ms: /3,600,000 = 48 degrees, /60,000 % 60 = 51 minutes, %
        // 60,000 = 27,000 ms, i.e. 27 seconds. The absolute value is used because the hemisphere
        // goes into the REF tag.
        long milliSeconds = Math.round(Math.abs(value) * 3600000);
        return milliSeconds / 3600000 + "/1," + milliSeconds / 60000 % 60 + "/1," + milliSeconds % 60000 + "/1000";
    }

    private static void putIfSet(Map<String, String> map, String tag, String value) {
        if (value != null && !value.isEmpty()) map.put(tag, value);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean supports(List<String> modes, String mode) {
        // A null list means the camera lacks the feature, so nothing counts as supported.
        return modes != null && modes.contains(mode);
    }

    private static List<String> orEmpty(List<String> list) {
        return list != null ? list : new ArrayList<String>();
    }

    private static float ratio(Camera.Size size) {
        // Width over height, e.g. 1920 / 1080 = 1.7778; preview sizes are landscape, so this is at
        // least 1 on typical devices.
        return (float) size.width / size.height;
    }
}
