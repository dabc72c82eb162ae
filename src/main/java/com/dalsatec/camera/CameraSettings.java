/*
 * Holds camera parameters and image-saving options in memory, each with a default.
 * getSettingsFromSharedPrefs overwrites most of them from the app's default SharedPreferences,
 * using keys looked up from string resources, so it needs a Context and should run before the
 * values are read. The setters change only the in-memory copy; saveImageOptionToPrefs is the one
 * method that also writes back to preferences. The image saver reads the format, quality, prefix,
 * date pattern, save option, save URI and EXIF flags from an instance of this class.
 */
package com.dalsatec.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.dalsatec.smartlaserpro.R;

public class CameraSettings {

	/**
	 * Preview and picture sizes start at 1920x1080; getSettingsFromSharedPrefs does not load them
	 * and no accessor here reads or changes them.
	 */
	private int previewWidth = 1920;
	private int previewHeight = 1080;

	private int pictureWidth = 1920;
	private int pictureHeigt = 1080;

	/**
	 * The mode defaults are the same Camera.Parameters constants that getSettingsFromSharedPrefs
	 * uses as fallbacks, so a missing preference gives the same value as a fresh instance.
	 */
	private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
	private String sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
	private String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
	private String colorEffect = Camera.Parameters.EFFECT_NONE;
	private String antiBanding = Camera.Parameters.ANTIBANDING_AUTO;
	/**
	 * Index into the camera's exposure compensation range, where 0 means no adjustment.
	 */
	private int exposureCompensationIndex = 0;
	private boolean isWhiteBalanceLock = false;
	private boolean isExposureLock = false;

	/**
	 * The image saver compares this with "jpg" and "png" and also uses it as the file extension as
	 * it stands.
	 */
	private String imageFormat = "jpg";
	/**
	 * Kept as a string because the preference stores it that way; imageQuality holds the parsed
	 * number.
	 */
	private String imageJPEGQuality = "100"; // range is 0-100
	/**
	 * Parsed copy of imageJPEGQuality that is passed as the JPEG compression quality. The two
	 * match after a load from preferences, but each setter changes only its own field.
	 */
	private int imageQuality = 100;
	private int imageRotation = 0;
	private String imagePrefix = "IMG_";
	/**
	 * The image saver honours option 3 only on Lollipop or newer and when imageSaveUri is a
	 * content URI; on its file-based path it rewrites the option to 0.
	 */
	private int imageSaveOption = 0; // 0-external storage root, 1-public DCIM, 2-public
										// Pictures, 3-"Android 5.0+ URI"
	private String imageDateFormat = "yyyy_MM_dd_HH_mm_ss";
	/**
	 * Tree URI string of the folder used by option 3; an empty string means no folder has been
	 * chosen.
	 */
	private String imageSaveUri = "";

	/**
	 * All EXIF flags default to off, and the saver writes EXIF only for "jpg" images when
	 * isExifEnabled is set.
	 */
	private boolean isExifEnabled = false;
	private boolean isExifExtended = false;
	private boolean isExifLocationEnabled = false;
	private String exifArtist = "";
	private String exifCopyright = "";
	private String exifComment = "";
	private String exifDescription = "";

	public CameraSettings() {

	}

	/**
	 * Reloads the settings from the default SharedPreferences, looking up each key from string
	 * resources. Fallbacks are either framework constants or the field's current value, so a
	 * second call with keys missing keeps what the first call set.
	 */
	public void getSettingsFromSharedPrefs(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		focusMode = sharedPreferences.getString(context.getResources().getString(R.string.key_cam_focus_mode),
				Camera.Parameters.FOCUS_MODE_AUTO);
		sceneMode = sharedPreferences.getString(context.getResources().getString(R.string.key_cam_scene_mode),
				Camera.Parameters.SCENE_MODE_AUTO);
		whiteBalance = sharedPreferences.getString(context.getResources().getString(R.string.key_cam_white_balance),
				Camera.Parameters.WHITE_BALANCE_AUTO);
		colorEffect = sharedPreferences.getString(context.getResources().getString(R.string.key_cam_color_effect),
				Camera.Parameters.EFFECT_NONE);
		antiBanding = sharedPreferences.getString(context.getResources().getString(R.string.key_cam_antibanding),
				Camera.Parameters.ANTIBANDING_AUTO);

		isWhiteBalanceLock = sharedPreferences
				.getBoolean(context.getResources().getString(R.string.key_cam_auto_white_balance_lock), false);
		isExposureLock = sharedPreferences
				.getBoolean(context.getResources().getString(R.string.key_cam_auto_exposure_lock), false);

		exposureCompensationIndex = sharedPreferences.getInt(
				context.getResources().getString(R.string.key_cam_exposure_compensation_index), 0);

		imageFormat = sharedPreferences.getString(context.getResources().getString(R.string.key_image_format),
				imageFormat);
		imageJPEGQuality = sharedPreferences.getString(context.getResources().getString(R.string.key_image_jpg_quality),
				imageJPEGQuality);
		// A non-numeric quality string is logged and replaced by 100; for example "abc" gives
		// imageQuality 100 while imageJPEGQuality stays "abc".
		try {
			imageQuality = Integer.parseInt(imageJPEGQuality);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			imageQuality = 100;
		}
		imagePrefix = sharedPreferences.getString(context.getResources().getString(R.string.key_image_prefix),
				imagePrefix);
		imageDateFormat = sharedPreferences.getString(context.getResources().getString(R.string.key_save_date_format),
				imageDateFormat);
		// The save option is stored as a string, so "2" parses to 2 (Pictures) and the default "0"
		// selects the storage root.
		imageSaveOption = Integer.parseInt(sharedPreferences
				.getString(context.getResources().getString(R.string.key_image_save_option), "0"));
		imageSaveUri = sharedPreferences.getString(context.getResources().getString(R.string.key_image_save_uri),
				imageSaveUri);

		isExifEnabled = sharedPreferences.getBoolean(context.getResources().getString(R.string.key_image_exif_enabled),
				false);
		isExifExtended = sharedPreferences
				.getBoolean(context.getResources().getString(R.string.key_image_exif_extended), false);
		isExifLocationEnabled = sharedPreferences
				.getBoolean(context.getResources().getString(R.string.key_image_exif_location), false);
		// The EXIF text fields are read only on API 24 and newer; on older versions they keep
		// their current values, which are empty by default.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			exifArtist = sharedPreferences.getString(context.getResources().getString(R.string.key_image_exif_artist),
					exifArtist);
			exifCopyright = sharedPreferences.getString(context.getResources().getString(R.string.key_image_exif_copyright),
					exifCopyright);
			exifDescription = sharedPreferences
					.getString(context.getResources().getString(R.string.key_image_exif_description), exifDescription);
			exifComment = sharedPreferences.getString(context.getResources().getString(R.string.key_image_exif_comment),
					exifComment);
		}

	}

	/*------------------------------------CAMERA SETTINGS----------------------------------*/
	public String getFocusMode() {
		return focusMode;
	}

	public void setFocusMode(String focusMode) {
		this.focusMode = focusMode;
	}

	public String getSceneMode() {
		return sceneMode;
	}

	public void setSceneMode(String sceneMode) {
		this.sceneMode = sceneMode;
	}

	public String getWhiteBalance() {
		return whiteBalance;
	}

	public void setWhiteBalance(String whiteBalance) {
		this.whiteBalance = whiteBalance;
	}

	public String getColorEffect() {
		return colorEffect;
	}

	public void setColorEffect(String colorEffect) {
		this.colorEffect = colorEffect;
	}

	public String getAntiBanding() {
		return antiBanding;
	}

	public void setAntiBanding(String antiBanding) {
		this.antiBanding = antiBanding;
	}

	public int getExposureCompensationIndex() {
		return exposureCompensationIndex;
	}

	public void setExposureCompensationIndex(int exposureCompensationIndex) {
		this.exposureCompensationIndex = exposureCompensationIndex;
	}

	public boolean isWhiteBalanceLock() {
		return isWhiteBalanceLock;
	}

	public void setWhiteBalanceLock(boolean isWhiteBalanceLock) {
		this.isWhiteBalanceLock = isWhiteBalanceLock;
	}

	public boolean isExposureLock() {
		return isExposureLock;
	}

	public void setExposureLock(boolean isExposureLock) {
		this.isExposureLock = isExposureLock;
	}

	/*------------------------------------IMAGE SETTINGS----------------------------------*/

	// image settings
	public String getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}

	public String getImageJPEGQuality() {
		return imageJPEGQuality;
	}

	public void setImageJPEGQuality(String imageJPEGQuality) {
		this.imageJPEGQuality = imageJPEGQuality;
	}

	public int getImageQuality() {
		return imageQuality;
	}

	public void setImageQuality(int imageQuality) {
		this.imageQuality = imageQuality;
	}

	public int getImageRotation() {
		return imageRotation;
	}

	public void setImageRotation(int imageRotation) {
		this.imageRotation = imageRotation;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}

	public int getImageSaveOption() {
		return imageSaveOption;
	}

	public void setImageSaveOption(int imageSaveOption) {
		this.imageSaveOption = imageSaveOption;
	}

	public String getImageDateFormat() {
		return imageDateFormat;
	}

	public void setImageDateFormat(String imageDateFormat) {
		this.imageDateFormat = imageDateFormat;
	}

	public String getImageSaveUri() {
		return imageSaveUri;
	}

	/**
	 * Updates the field and persists it as a string, the form getSettingsFromSharedPrefs parses.
	 * commit writes synchronously, so the value is stored before the method returns. The image
	 * saver calls this with 0 to drop the document-folder option.
	 */
	public void saveImageOptionToPrefs(Context context, int imageSaveOption) {
		this.imageSaveOption = imageSaveOption;
		SharedPreferences sharedPrefences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPrefences.edit();
		edit.putString(context.getString(R.string.key_image_save_option), "" + imageSaveOption);
		edit.commit();
	}

	/**
	 * Despite the name, this reads and writes the isExifEnabled field.
	 */
	public boolean isWriteExifData() {
		return isExifEnabled;
	}

	public void setWriteExifData(boolean isWriteExifData) {
		this.isExifEnabled = isWriteExifData;
	}

	public boolean isExifExtended() {
		return isExifExtended;
	}

	public void setExifExtended(boolean isExifExtended) {
		this.isExifExtended = isExifExtended;
	}

	public boolean isExifLocationEnabled() {
		return isExifLocationEnabled;
	}

	public void setExifLocationEnabled(boolean isExifLocationEnabled) {
		this.isExifLocationEnabled = isExifLocationEnabled;
	}

	public String getExifArtist() {
		return exifArtist;
	}

	public void setExifArtist(String exifArtist) {
		this.exifArtist = exifArtist;
	}

	public String getExifCopyright() {
		return exifCopyright;
	}

	public void setExifCopyright(String exifCopyright) {
		this.exifCopyright = exifCopyright;
	}

	public String getExifComment() {
		return exifComment;
	}

	public void setExifComment(String exifComment) {
		this.exifComment = exifComment;
	}

	public String getExifDescription() {
		return exifDescription;
	}

	public void setExifDescription(String exifDescription) {
		this.exifDescription = exifDescription;
	}

}
