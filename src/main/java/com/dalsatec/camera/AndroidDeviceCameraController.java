package com.dalsatec.camera;

// SKELETON: compiles only; to be written for real.

import android.hardware.Camera;
import android.os.Bundle;

import com.badlogic.gdx.graphics.Pixmap;
import com.dalsatec.smartlaserpro.ActivityMain;

import java.util.ArrayList;
import java.util.List;

public class AndroidDeviceCameraController implements DeviceCameraControl {

    public Camera mCamera;

    public AndroidDeviceCameraController(ActivityMain activity, CameraSettings cameraSettings) {
    }

    public void setCameraPreviewSurface(CameraSurfaceView cameraSurfaceView) {
    }

    public interface PreviewRefresher {
        void stopCameraPreview();

        void startCameraPreview();
    }

    @Override public void setPreviewRefresher(PreviewRefresher refresher) { }
    @Override public void start() { }
    @Override public void takePicture() { }
    @Override public void takePictureAsync() { }
    @Override public Camera getCurrentCamera() { return mCamera; }
    @Override public boolean setFlashMode(String mode) { return false; }
    @Override public void switchCamera(int cameraId) { }
    @Override public void switchCameraAsync(int cameraId) { }
    @Override public float getZoomRatio() { return 1; }
    @Override public void setZoom(int zoomValue) { }
    @Override public void setZoomAsync(int zoomValue) { }
    @Override public boolean isZoomSupported() { return false; }
    @Override public void startPreview() { }
    @Override public void startPreviewAsync() { }
    @Override public void stopPreview() { }
    @Override public void stopPreviewAsync() { }
    @Override public void releaseCamera() { }
    @Override public void checkPermissionsAsync() { }
    @Override public boolean isWriteExternalPermissionGranted() { return false; }
    @Override public boolean checkCameraFront() { return false; }
    @Override public boolean checkCameraFrontAsync() { return false; }
    @Override public void getCameraInstance(int cameraId) { }
    @Override public void getCameraInstanceAsync(int cameraId) { }
    @Override public void setCameraParameters() { }
    @Override public void startRecordActivity(Bundle extras) { }
    @Override public void startRecordActivityAsync(Bundle extras) { }
    @Override public void setImageResolution(boolean highResoution) { }
    @Override public byte[] getImageData() { return null; }
    @Override public boolean isReady() { return false; }
    @Override public String get(String key) { return null; }
    @Override public void set(String key, String value) { }
    @Override public void set(String key, int value) { }
    @Override public String flatten() { return null; }
    @Override public void unflatten(String flatten) { }
    @Override public List<String> getSupportedFocusModes() { return new ArrayList<>(); }
    @Override public String getFocusMode() { return null; }
    @Override public void setFocusMode(String focusMode) { }
    @Override public List<String> getSupportedScenesModes() { return new ArrayList<>(); }
    @Override public String getSceneMode() { return null; }
    @Override public void setSceneMode(String sceneMode) { }
    @Override public List<String> getSupportedWhiteBalance() { return new ArrayList<>(); }
    @Override public String getWhiteBalance() { return null; }
    @Override public void setWhiteBalance(String whiteBalance) { }
    @Override public void setAutoWhiteBalanceLock(boolean isLock) { }
    @Override public List<String> getSupportedColorEffects() { return new ArrayList<>(); }
    @Override public String getColorEffect() { return null; }
    @Override public void setColorEffect(String colorEffect) { }
    @Override public int getMinExposureCompensation() { return 0; }
    @Override public int getMaxExposureCompensation() { return 0; }
    @Override public int getExposureComensationIndex() { return 0; }
    @Override public float getExposureCompensationStep() { return 0; }
    @Override public void setExposureCompensation(int value) { }
    @Override public void setAutoExposureLock(boolean isLock) { }
    @Override public void saveAsJpeg(Pixmap pixmap) { }
}
