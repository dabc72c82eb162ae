/*
 * Turns a Pixmap into a Bitmap on a background thread and saves it as JPEG or PNG, then tells the
 * media scanner and an optional listener. On Lollipop or newer, with save option 3 and a content
 * URI, it writes into a document tree the user has granted persistent write access to. Otherwise,
 * or when that folder is not usable, it writes a file under external storage. The save steps share
 * the fields isImageSaveSuccess, imageName and imagePathUri. saveImage starts the work and
 * onPostExecute reports the result on the UI thread.
 */
package com.dalsatec.camera.imagesaver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import com.badlogic.gdx.graphics.Pixmap;
import com.libs.exif.ExifManager;
import com.libs.utils.FileUtils;
import com.dalsatec.camera.CameraSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class ImageSaver {

	private Context mContext;
	/**
	 * Shared by every save step: each path resets it to false and then sets it from the result of
	 * compress or of the copy, and mergeAndSaveImage returns its final value.
	 */
	private boolean isImageSaveSuccess = false;
	/**
	 * Name and location of the latest successful save. A failed save leaves the previous values,
	 * so both stay null until the first success.
	 */
	private String imageName;
	private String imagePathUri;
	private Map<String, String> exifData;

	private CameraSettings mCameraSettings;
	private OnImageSaveStateListener listener;

	/**
	 * The EXIF map is stored as the same reference, so later changes the caller makes to it appear
	 * in the EXIF written by a save.
	 */
	public ImageSaver(Context context, Map<String, String> exifData, CameraSettings cameraSettings) {
		mContext = context;
		mCameraSettings = cameraSettings;
		this.exifData = exifData;
	}

	/**
	 * The listener is read only when the task finishes, so it must be set before then to receive
	 * this save's outcome.
	 */
	public void saveImage(Pixmap data) {
		new SaveImageAsyncTask().execute(data);
	}

	private boolean mergeAndSaveImage(Pixmap pixmap) {

		// Copies pixel by pixel because Pixmap.getPixel returns RGBA while Bitmap.setPixel expects
		// ARGB.
		Bitmap bmp = Bitmap.createBitmap(pixmap.getWidth(), pixmap.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < pixmap.getWidth(); x++) {
			for (int y = 0; y < pixmap.getHeight(); y++) {
				// For example, 0x11223344 (R 11, G 22, B 33, A 44) shifts to 0x00112233, and ORing
				// in 0x44000000 gives ARGB 0x44112233.
				int color = pixmap.getPixel(x, y);
				// RGBA -> ARGB
				color = (color >>> 8 | ((color & 0xff) << 24));
				bmp.setPixel(x, y, color);
			}
		}

		// The document-tree path is taken only when all three conditions hold; every other case
		// goes straight to the file-based save.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
				&& mCameraSettings.getImageSaveOption() == 3
				&& FileUtils.isContentUri(mCameraSettings.getImageSaveUri())) {
			isImageSaveSuccess = saveImageNew(bmp);
		} else {
			isImageSaveSuccess = saveImageOld(bmp);
		}
		return isImageSaveSuccess;
	}

	private boolean saveImageOld(Bitmap bitmap) {
		isImageSaveSuccess = false;

		// getSaveDirOld may reset option 3 to 0 in preferences. A null result means the folder
		// could not be created, and the save reports failure.
		File mediaStorageDir = getSaveDirOld();
		if (mediaStorageDir == null)
			return isImageSaveSuccess;
		// Create a media file name
		String timeStamp = new SimpleDateFormat(mCameraSettings.getImageDateFormat(), Locale.getDefault()).format(new Date());
		// The name is prefix + formatted time + "." + format, for example "IMG_" + stamp + ".jpg".
		String imageNameTemp = mCameraSettings.getImagePrefix() + timeStamp + "." + mCameraSettings.getImageFormat();
		File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + imageNameTemp);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mediaFile);

			// Only "jpg" and "png" are encoded here; any other format leaves the result false, so
			// no EXIF is written and no scan is requested.
			if (mCameraSettings.getImageFormat().equals("jpg")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, mCameraSettings.getImageQuality(), fos);
			} else if (mCameraSettings.getImageFormat().equals("png")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}

			if (isImageSaveSuccess) {
				imageName = imageNameTemp;
				imagePathUri = mediaFile.getAbsolutePath();

				if (mCameraSettings.isWriteExifData() && mCameraSettings.getImageFormat().equals("jpg"))
					ExifManager.writeExifData(mediaFile.getAbsolutePath(), exifData);

				// Broadcasting the file URI asks the media scanner to index the new image so that
				// it shows up in galleries.
				mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
			}

			if (fos != null)
				fos.close();
			// The bitmap is recycled after the save, so the caller cannot reuse it.
			if (bitmap != null)
				bitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isImageSaveSuccess;
	}

	private boolean saveImageNew(Bitmap bitmap) {
		isImageSaveSuccess = false;

		DocumentFile pickedDir = getSaveDirNew();
		// Without a persisted write grant, or a folder that exists and is writable, the save falls
		// back to the file path, which also resets option 3 to 0.
		if (pickedDir == null || !pickedDir.exists() || !pickedDir.canWrite()) {
			isImageSaveSuccess = saveImageOld(bitmap);
			return isImageSaveSuccess;
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat(mCameraSettings.getImageDateFormat(), Locale.getDefault()).format(new Date());

		String imageNameTemp = mCameraSettings.getImagePrefix() + timeStamp + "." + mCameraSettings.getImageFormat();
		String format = mCameraSettings.getImageFormat();
		// The MIME type maps "jpg" to image/jpeg and otherwise uses the format as the subtype,
		// such as image/png. A null from createFile counts as a failed save.
		DocumentFile documentFile = pickedDir.createFile("image/" + (format.equals("jpg") ? "jpeg" : format), imageNameTemp);
		if (documentFile == null)
			return isImageSaveSuccess;

		if (mCameraSettings.isWriteExifData() && mCameraSettings.getImageFormat().equals("jpg")) {
			// On API 24 and newer, EXIF is written straight into the document URI after encoding.
			// Older versions use exportImageWithEXIF, which writes EXIF to a temporary file by
			// path and then copies it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				isImageSaveSuccess = exportImage(bitmap, documentFile);
				ExifManager.writeExifData(mContext, documentFile.getUri(), exifData);
			} else {
				isImageSaveSuccess = exportImageWithEXIF(bitmap, documentFile);
			}
		} else {
			isImageSaveSuccess = exportImage(bitmap, documentFile);
		}

		if (isImageSaveSuccess) {
			imageName = imageNameTemp;
			// For this path imagePathUri is the tree URI's path joined with the file name, not a
			// filesystem path.
			imagePathUri = Uri.parse(mCameraSettings.getImageSaveUri()).getPath() + File.separator + imageNameTemp;
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, documentFile.getUri()));
		}

		if (bitmap != null)
			bitmap.recycle();

		return isImageSaveSuccess;
	}

	/**
	 * Opens the document through the ContentResolver and encodes into it, setting the shared
	 * success flag. The stream is closed in finally whether or not encoding succeeds.
	 */
	private boolean exportImage(Bitmap bitmap, DocumentFile documentFile) {

		OutputStream outputStream = null;
		try {
			outputStream = mContext.getContentResolver().openOutputStream(documentFile.getUri());

			if (mCameraSettings.getImageFormat().equals("jpg")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, mCameraSettings.getImageQuality(),
						outputStream);
			} else if (mCameraSettings.getImageFormat().equals("png")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return isImageSaveSuccess;
	}

	/**
	 * Writes the image with EXIF data to a buffer file first, then copies it to the document file.
	 */
	@SuppressLint("NewApi")
	private boolean exportImageWithEXIF(Bitmap bitmap, DocumentFile documentFile) {

		OutputStream outputStream = null;
		// The temporary file sits at the external storage root under a fixed name, so each save
		// overwrites it.
		File bufFile = new File(Environment.getExternalStorageDirectory(), "buffer.jpg");
		try {
			outputStream = new FileOutputStream(bufFile);

			if (mCameraSettings.getImageFormat().equals("jpg")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, mCameraSettings.getImageQuality(),
						outputStream);
			}

			if (isImageSaveSuccess) {
				ExifManager.writeExifData(bufFile.getAbsolutePath(), exifData);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Copies the temporary file into the document in 4 KiB chunks. try-with-resources closes
		// both streams, and the temporary file is deleted only after the loop finishes.
		byte[] buf = new byte[4 * 1024];
		try (OutputStream os = mContext.getContentResolver().openOutputStream(documentFile.getUri());
				InputStream is = new FileInputStream(bufFile)) {
			int len;
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			if (bufFile != null)
				bufFile.delete();

		} catch (IOException e) {
			// A failure to open, read or write marks the save as failed even when encoding
			// succeeded.
			isImageSaveSuccess = false;
			e.printStackTrace();
		}
		return isImageSaveSuccess;
	}

	private class SaveImageAsyncTask extends AsyncTask<Pixmap, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Pixmap... data) {
			// Only the first Pixmap passed to execute is saved.
			return mergeAndSaveImage(data[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The listener runs on the UI thread and hears the outcome of this save. A failure
			// passes the name of the latest successful save, null before one.
			if (result && listener != null) {
				listener.onImageSaveSuccess(imagePathUri, imageName);
			} else if (listener != null) {
				listener.onImageSaveFailed(imageName);
			}

		}
	}

	/***************************OLD*****************************/
	public File getSaveDirOld() {
		// Option 3 has no folder on this path, so it is persisted back to 0 before the folder is
		// chosen, which also affects later saves.
		if (mCameraSettings.getImageSaveOption() == 3) {
			mCameraSettings.saveImageOptionToPrefs(mContext, 0);
		}
		File mediaStorageDir = null;

		// 1 maps to DCIM, 2 to Pictures and any other value to the storage root, each with the
		// same fixed subfolder.
		switch (mCameraSettings.getImageSaveOption()) {
		case 1:
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"Example Studio/Smart Laser Level");
			break;
		case 2:
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"Example Studio/Smart Laser Level");
			break;
		default:
			mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Example Studio/Smart Laser Level");
			break;
		}

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// mkdirs also creates missing parent folders; if it fails, the method returns null.
			if (!mediaStorageDir.mkdirs()) {
				mediaStorageDir = null;
			}
		}

		return mediaStorageDir;
	}

	/***************************NEW*****************************/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public DocumentFile getSaveDirNew() {
        DocumentFile saveDir = null;
        boolean isUriPermittedToWrite = false;
        String uri = mCameraSettings.getImageSaveUri();
        // A folder is returned only when a persisted grant's URI string exactly equals the saved
        // URI and allows writing; otherwise the method returns null.
        List<UriPermission> perms = mContext.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : perms) {
            if (permission.getUri().toString().equals(uri) && permission.isWritePermission()) {
                isUriPermittedToWrite = true;
                break;
            }
        }

        if (isUriPermittedToWrite) {
            saveDir = DocumentFile.fromTreeUri(mContext, Uri.parse(uri));
        }
        return saveDir;
    }

	public String getImageName() {
		return imageName;
	}

	public String getImagePathUri() {
		return imagePathUri;
	}

	public void setListener(OnImageSaveStateListener listener) {
		this.listener = listener;
	}

	public interface OnImageSaveStateListener {
		void onImageSaveSuccess(String imageSavePath, String imageName);

		void onImageSaveFailed(String imageName);
	}

}
