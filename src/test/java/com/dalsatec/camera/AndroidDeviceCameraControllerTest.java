/*
 * Runs ActivityMain under Robolectric with a faked camera 0 and checks three things. The preview
 * starts with the stored camera settings limited to what the camera reports. Captures are saved as
 * JPEG with EXIF or as PNG, according to the preferences. A save that cannot be written shows the
 * failure toast. The capture helper builds a controller from the current preferences, saves a
 * small red Pixmap, and waits for background and main-thread work, so each assertion sees a
 * finished save.
 */
package com.dalsatec.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.dalsatec.smartlaserpro.ActivityMain;
import com.dalsatec.smartlaserpro.R;
import com.libs.gallery.ActivityGalleryTest.FolderProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceCameraControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test: it grants the camera permission and registers one camera, id 0,
        // for Camera.open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @Test
    public void mainScreenStartsPreviewWithCameraSettings() {
        // What the camera supports; Robolectric keeps one Parameters object per camera id.
        Camera probe = Camera.open(0);
        Camera.Parameters p = probe.getParameters();
        p.set("focus-mode-values", "auto,continuous-picture");
        p.set("effect-values", "none,mono");
        p.set("scene-mode-values", "auto");
        p.set("min-exposure-compensation", -2);
        p.set("max-exposure-compensation", 2);
        p.set("auto-exposure-lock-supported", "true");
        probe.release();
        // commit writes synchronously, so the values are stored before the activity reads them on
        // start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_cam_focus_mode", "continuous-picture").putString("key_cam_color_effect", "mono")
                .putString("key_cam_scene_mode", "night").putInt("key_cam_exposure_compensation_index", 5)
                .putBoolean("key_cam_auto_exposure_lock", true).commit();

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        CameraSurfaceView view = (CameraSurfaceView) ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        // The surface callback is called directly. The assertions below expect the controller to
        // have started the preview on this holder in response.
        view.surfaceCreated(view.getHolder());

        // mCameraController is a private field of the activity, read by reflection to reach the
        // Camera that the activity opened.
        Camera camera = ((AndroidDeviceCameraController) ReflectionHelpers.getField(activity, "mCameraController")).mCamera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(view.getHolder(), shadowOf(camera).getPreviewDisplay());
        // These parameters are read back from the camera, so they reflect what the controller set
        // rather than the stored preferences.
        Camera.Parameters applied = camera.getParameters();
        assertEquals("continuous-picture", applied.getFocusMode());
        assertEquals("mono", applied.getColorEffect());
        assertNotEquals("night", applied.getSceneMode()); // not supported
        assertEquals(2, applied.getExposureCompensation()); // clamped to the camera's range
        assertTrue(applied.getAutoExposureLock());
    }

    @Test
    public void savesJpegWithExifAndPngBySettings() throws Exception {
        // The last known GPS fix set below is what the JPEG's GPS tags are expected to carry.
        // Latitude -33.5 is south and longitude 151.25 is east.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.5);
        location.setLongitude(151.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_image_exif_enabled", true).putBoolean("key_image_exif_extended", true)
                .putBoolean("key_image_exif_location", true).putString("key_image_exif_artist", "Ann")
                .putString("key_image_exif_copyright", "").commit();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "Example Studio/Smart Laser Level");

        File jpg = save(activity, dir, ".jpg");
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(jpg, 2));
        ExifInterface exif = new ExifInterface(jpg.getAbsolutePath());
        assertEquals("Ann", exif.getAttribute(ExifInterface.TAG_ARTIST));
        assertEquals(null, exif.getAttribute(ExifInterface.TAG_COPYRIGHT));
        // The test sets neither make nor date, so they are checked only for presence.
        assertTrue(exif.getAttribute(ExifInterface.TAG_MAKE) != null && exif.getAttribute(ExifInterface.TAG_DATETIME) != null);
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(-33.5, latLong[0], 1e-4);
        assertEquals(151.25, latLong[1], 1e-4);
        assertEquals(activity.getString(R.string.export_image_save_success) + " " + jpg.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // The jpg from the first capture stays in the folder. save filters by extension, so the
        // png is still the only match.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_image_format", "png")
                .putString("key_image_prefix", "LEVEL_").commit();
        File png = save(activity, dir, ".png");
        assertTrue(png.getName(), png.getName().startsWith("LEVEL_"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(png, 4));
    }

    @Test
    public void savesThatCannotBeMadeAreReported() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        String failed = activity.getString(R.string.export_image_save_failed);
        // a file stands where the picture folder would be made
        File blocker = new File(Environment.getExternalStorageDirectory(), "Example Studio");
        // createNewFile returns true only if no such file existed, which proves the blocking file
        // is in place.
        assertTrue(blocker.createNewFile());
        capture(activity);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // Stores save option 3 and a tree URI under these keys through the gallery test's
        // FolderProvider, so the next capture targets that tree.
        FolderProvider.pick(app, "picked", "key_image_save_option", "3", "key_image_save_uri");
        // With full set, the save is expected to fail. The flag is static, so it is cleared right
        // after the capture and later tests see a normal provider.
        FolderProvider.full = true;
        // Clears the toast from the first failure, so the assertion below can only pass on a new
        // toast.
        ShadowToast.reset();
        capture(activity);
        FolderProvider.full = false;
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Captures once and returns the single file with the extension; finding none or more than one
     * fails the test.
     */
    private File save(ActivityMain activity, File dir, String extension) throws Exception {
        capture(activity);
        File[] files = dir.listFiles((d, name) -> name.endsWith(extension));
        assertEquals(1, files.length);
        return files[0];
    }

    /**
     * A new controller for each capture reads the preferences as they are now, so changes made
     * between captures take effect.
     */
    private void capture(ActivityMain activity) throws Exception {
        CameraSettings settings = new CameraSettings();
        settings.getSettingsFromSharedPrefs(activity);
        AndroidDeviceCameraController controller = new AndroidDeviceCameraController(activity, settings);
        Pixmap pixmap = new Pixmap(8, 6, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.RED);
        pixmap.fill();
        controller.saveAsJpeg(pixmap);
        CountDownLatch saved = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so the latch opens only after every
        // task queued before it has finished. The wait is capped at 20 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(20, TimeUnit.SECONDS));
        // Runs what was posted to the main thread, such as the result toast, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the first n bytes; a shorter file fails the read-count assertion.
     */
    private static byte[] head(File file, int n) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] b = new byte[n];
            assertEquals(n, in.read(b));
            return b;
        }
    }
}
