package com.dalsatec.camera;

import android.hardware.Camera;
import android.os.Bundle;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.List;

/**
 * Interface through which the app drives the device camera. It covers the camera lifecycle,
 * capture, parameter access and saving a Pixmap. Mode values passed to or returned by the getters
 * and setters are Camera.Parameters string constants.
 */
public interface DeviceCameraControl {

    /*-------------------------CAMERA BASE METHODS---------------------------*/
    public void setPreviewRefresher(AndroidDeviceCameraController.PreviewRefresher refresher);

    public void start();

    /**
     * takePicture and takePictureAsync, like the other pairs below, take the same arguments. The
     * Async form is a separate entry point for the same operation.
     */
    public void takePicture();

    public void takePictureAsync();

    /**
     * Returns the underlying android.hardware.Camera, so callers can act on the camera without
     * going through this interface.
     */
    public Camera getCurrentCamera();

    /**
     * The boolean result tells the caller whether the flash mode was taken. Callers get no
     * exception on an unsupported mode.
     */
    public boolean setFlashMode(String mode);

    /**
     * cameraId selects which device camera to use. The same id type is used by getCameraInstance.
     */
    public void switchCamera(int cameraId);

    public void switchCameraAsync(int cameraId);

    /**
     * The getter returns a float ratio but the setter takes an int zoom value. A value read back
     * here cannot be passed straight to setZoom.
     */
    public float getZoomRatio();

    public void setZoom(int zoomValue);

    public void setZoomAsync(int zoomValue);

    /**
     * Query this before calling setZoom or setZoomAsync on cameras whose zoom support is unknown.
     */
    public boolean isZoomSupported();

    public void startPreview();

    public void startPreviewAsync();

    public void stopPreview();

    public void stopPreviewAsync();

    public void releaseCamera();

    public void checkPermissionsAsync();

    /**
     * Image saving writes to external storage paths, so it depends on this permission.
     */
    public boolean isWriteExternalPermissionGranted();

    public boolean checkCameraFront();

    /**
     * Unlike the other Async methods, this one returns a value to its caller.
     */
    public boolean checkCameraFrontAsync();

    /**
     * Returns nothing; the opened camera is read back through getCurrentCamera.
     */
    public void getCameraInstance(int cameraId);

    public void getCameraInstanceAsync(int cameraId);

    public void setCameraParameters();

    public void startRecordActivity(Bundle extras);

	public void startRecordActivityAsync(Bundle extras);

	public void setImageResolution(boolean highResoution);

	/**
	 * Raw image bytes as a byte array. Callers should check isReady before reading them.
	 */
	public byte [] getImageData();

	public boolean isReady();

    /**
     * Key/value access to camera parameters, with string and int overloads. flatten returns all of
     * them as one string, and unflatten takes such a string back.
     */
    public String get(String key);

    public void set(String key, String value);

    public void set(String key, int value);

    public String flatten();

    public void unflatten(String flatten);

    /*-------------------------------FOCUS-----------------------------------*/

    public List<String> getSupportedFocusModes();

    /**
     * The focus string uses the same Camera.Parameters constants that CameraSettings stores, with
     * FOCUS_MODE_AUTO as the default.
     */
    public String getFocusMode();

    public void setFocusMode(String focusMode);

    /*-------------------------------SCENE MODES-----------------------------*/
    /**
     * Gets the supported scene modes.
     *
     * @return the supported scene modes. Can be one of:
     * Camera.Parameters.SCENE_MODE_HDR
     * Camera.Parameters.SCENE_MODE_AUTO
     * Camera.Parameters.SCENE_MODE_ACTION
     * Camera.Parameters.SCENE_MODE_PORTRAIT
     * Camera.Parameters.SCENE_MODE_LANDSCAPE
     * Camera.Parameters.SCENE_MODE_NIGHT
     * Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT
     * Camera.Parameters.SCENE_MODE_THEATRE
     * Camera.Parameters.SCENE_MODE_BEACH
     * Camera.Parameters.SCENE_MODE_SNOW
     * Camera.Parameters.SCENE_MODE_SUNSET
     * Camera.Parameters.SCENE_MODE_STEADYPHOTO
     * Camera.Parameters.SCENE_MODE_FIREWORKS
     * Camera.Parameters.SCENE_MODE_SPORTS
     * Camera.Parameters.SCENE_MODE_PARTY
     * Camera.Parameters.SCENE_MODE_CANDLELIGHT
     * Camera.Parameters.SCENE_MODE_BARCODE
     */
    public List<String> getSupportedScenesModes();

    /**
     * Gets the current scene mode setting.
     *
     * @return current scene mode. Can be one of:
     * Camera.Parameters.SCENE_MODE_HDR
     * Camera.Parameters.SCENE_MODE_AUTO
     * Camera.Parameters.SCENE_MODE_ACTION
     * Camera.Parameters.SCENE_MODE_PORTRAIT
     * Camera.Parameters.SCENE_MODE_LANDSCAPE
     * Camera.Parameters.SCENE_MODE_NIGHT
     * Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT
     * Camera.Parameters.SCENE_MODE_THEATRE
     * Camera.Parameters.SCENE_MODE_BEACH
     * Camera.Parameters.SCENE_MODE_SNOW
     * Camera.Parameters.SCENE_MODE_SUNSET
     * Camera.Parameters.SCENE_MODE_STEADYPHOTO
     * Camera.Parameters.SCENE_MODE_FIREWORKS
     * Camera.Parameters.SCENE_MODE_SPORTS
     * Camera.Parameters.SCENE_MODE_PARTY
     * Camera.Parameters.SCENE_MODE_CANDLELIGHT
     * Camera.Parameters.SCENE_MODE_BARCODE
     */
    public String getSceneMode();

    /**
     * Sets the scene mode for the camera.
     */
    public void setSceneMode(String sceneMode);

    /*-------------------------------WHITE BALANCE-----------------------------*/
    /**
     * Gets the supported white balance modes,
     *
     * @return the supported white balance modes. Can be one of:
     * Camera.Parameters.WHITE_BALANCE_AUTO
     * Camera.Parameters.WHITE_BALANCE_INCANDESCENT
     * Camera.Parameters.WHITE_BALANCE_FLUORESCENT
     * Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT
     * Camera.Parameters.WHITE_BALANCE_DAYLIGHT
     * Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT
     * Camera.Parameters.WHITE_BALANCE_TWILIGHT
     * Camera.Parameters.WHITE_BALANCE_SHADE
     */
    public List<String> getSupportedWhiteBalance();

    /**
     * Gets the current white balance mode.
     *
     * @return the current white balance mode.  Can be one of:
     * Camera.Parameters.WHITE_BALANCE_AUTO
     * Camera.Parameters.WHITE_BALANCE_INCANDESCENT
     * Camera.Parameters.WHITE_BALANCE_FLUORESCENT
     * Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT
     * Camera.Parameters.WHITE_BALANCE_DAYLIGHT
     * Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT
     * Camera.Parameters.WHITE_BALANCE_TWILIGHT
     * Camera.Parameters.WHITE_BALANCE_SHADE
     */
    public String getWhiteBalance();

    /**
     * Sets white balance mode.
     *
     * @param whiteBalance is the white balance mode to use and can be one of:
     *                     Camera.Parameters.WHITE_BALANCE_AUTO
     *                     Camera.Parameters.WHITE_BALANCE_INCANDESCENT
     *                     Camera.Parameters.WHITE_BALANCE_FLUORESCENT
     *                     Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT
     *                     Camera.Parameters.WHITE_BALANCE_DAYLIGHT
     *                     Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT
     *                     Camera.Parameters.WHITE_BALANCE_TWILIGHT
     *                     Camera.Parameters.WHITE_BALANCE_SHADE
     */
    public void setWhiteBalance(String whiteBalance);

    /**
     * Sets whether the white balance should be automatically locked
     * after the user manually sets the white balance once.
     *
     * @param isLock true to enable automatic lock of white balance or false to unlock the current
     *               white balance
     */
    public void setAutoWhiteBalanceLock(boolean isLock);

    /*-------------------------------COLOR EFFECTS-----------------------------*/

    /**
     * Gets the supported color effects,
     *
     * @return an list of supported color effects. Can be one of:
     * Camera.Parameters.EFFECT_NONE
     * Camera.Parameters.EFFECT_AQUA
     * Camera.Parameters.EFFECT_BLACKBOARD
     * Camera.Parameters.EFFECT_MONO
     * Camera.Parameters.EFFECT_NEGATIVE
     * Camera.Parameters.EFFECT_POSTERIZE
     * Camera.Parameters.EFFECT_SEPIA
     * Camera.Parameters.EFFECT_SOLARIZE
     * Camera.Parameters.EFFECT_WHITEBOARD
     */
    public List<String> getSupportedColorEffects();

    /**
     * Gets the current color effect setting.
     *
     * @return is the current color effect setting. Can be one of:
     * Camera.Parameters.EFFECT_NONE
     * Camera.Parameters.EFFECT_AQUA
     * Camera.Parameters.EFFECT_BLACKBOARD
     * Camera.Parameters.EFFECT_MONO
     * Camera.Parameters.EFFECT_NEGATIVE
     * Camera.Parameters.EFFECT_POSTERIZE
     * Camera.Parameters.EFFECT_SEPIA
     * Camera.Parameters.EFFECT_SOLARIZE
     * Camera.Parameters.EFFECT_WHITEBOARD
     */
    public String getColorEffect();

    /**
     * Sets color effect
     *
     * @param colorEffect is color effect to use. Can be one of:
     *                    Camera.Parameters.EFFECT_NONE
     *                    Camera.Parameters.EFFECT_AQUA
     *                    Camera.Parameters.EFFECT_BLACKBOARD
     *                    Camera.Parameters.EFFECT_MONO
     *                    Camera.Parameters.EFFECT_NEGATIVE
     *                    Camera.Parameters.EFFECT_POSTERIZE
     *                    Camera.Parameters.EFFECT_SEPIA
     *                    Camera.Parameters.EFFECT_SOLARIZE
     *                    Camera.Parameters.EFFECT_WHITEBOARD
     */
    public void setColorEffect(String colorEffect);

    /*-------------------------------EXPOSURE-----------------------------*/

    /**
     * Returns the minimum exposure compensation index.
     *
     * @return the minimum exposure compensation index (0 if exposure
     * compensation is not supported).
     */
    public int getMinExposureCompensation();

    /**
     * Returns the maximum exposure compensation index.
     *
     * @return the maximum exposure compensation index (0 if exposure
     * compensation is not supported).
     */
    public int getMaxExposureCompensation();

    /**
     * Gets the current exposure compensation index.
     *
     * @return the current exposure compensation index. The range is
     * Camera.Parameters.getMinExposureCompensation() to
     * Camera.Parameters.getMaxExposureCompensation(). 0 means exposure is not adjusted.
     */
    public int getExposureComensationIndex();

    /**
     * Gets the exposure compensation step.
     *
     * @return the exposure compensation step. Applications can get EV by
     * multiplying the exposure compensation index with the exposure compensation
     * step. Return 0 if exposure compensation is not supported.
     */
    public float getExposureCompensationStep();

    /**
     * Sets the exposure compensation index.
     */
    public void setExposureCompensation(int value);

    /**
     * Sets whether the exposure should be automatically locked
     * after the user sets the exposure once.
     *
     * @param isLock true is automatic exposure lock is enabled
     */
    public void setAutoExposureLock(boolean isLock);


    /*-------------------------------IMAGE SAVING-----------------------------*/

    public void saveAsJpeg(Pixmap pixmap);
}
