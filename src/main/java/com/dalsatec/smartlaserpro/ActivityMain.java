/*
 * Hosts the laser level screen, which stacks a camera preview surface and a translucent LibGDX
 * rendering surface inside one FrameLayout, and a navigation drawer that opens the tool screens,
 * email and store pages. The camera path runs only once camera permission exists. Without it,
 * onCreate builds the controller and LibGDX view alone and waits for onRequestPermissionsResult to
 * start the camera. onPause releases the camera and removes both surfaces, and onResume rebuilds
 * them through refreshCameraView, which treats a null mCameraPreview as the sign that a rebuild is
 * needed. VERSION_PREMIUM_STATUS and STORE_VERSION decide whether ads run and which store pages
 * open, and the fullscreen preference is applied at creation, on every resume and whenever the
 * window regains focus.
 */
package com.dalsatec.smartlaserpro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appinfo.ActivityInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.libs.adnetworks.AdManager;
import com.libs.adnetworks.AdManagerAdmob;
import com.libs.apprater.AppRater;
import com.libs.gallery.ActivityGallery;
import com.libs.permissions.PermissionsUtils;
import com.libs.sensors.SensorController;
import com.dalsatec.camera.AndroidDeviceCameraController;
import com.dalsatec.camera.CameraSettings;
import com.dalsatec.camera.CameraSurfaceView;
import com.dalsatec.camera.DeviceCameraControl;
import com.dalsatec.charts.ActivityChartLine;
import com.dalsatec.laserlevel.LibGDXMain;
import com.dalsatec.preferences.ActivityPreferences;
import com.dalsatec.record.ActivityRecordList;
import com.dalsatec.tools.compass.ActivityCompassAR;
import com.dalsatec.tools.protractor.ActivityProtractor;
import com.dalsatec.tools.ruler.ActivityRuler;

/**
 * Handles the life cycle of the whole application. Responsible for setting up the
 * camera preview and the surface view for LibGDX. Also handles the navigation drawer and
 * the permissions needed to start this app.
 *
 */

public class ActivityMain extends AndroidApplication implements AndroidDeviceCameraController.PreviewRefresher {

    /**
     * Read in onCreate, setNavigationView, onResume and onPause. The value 2 skips ad setup, ad
     * pause and resume, and hides the pro-version menu item. onDestroy still destroys the ad
     * manager whatever this holds.
     */
    public static int VERSION_PREMIUM_STATUS = 2; // 2=PREMIUM Version, any other value shows ads
    /**
     * Selects the store link opened from the drawer. Any value other than 1000 or 1001 makes the
     * store items do nothing.
     */
    public static int STORE_VERSION = 1000; // 1000=Google Play, 1001=Amazon

    private AdManager mAdManager;
    private DrawerLayout mDrawerLayout;
    private FrameLayout preview;
    private NavigationView mNavigationView;
    /**
     * Created in both branches of onCreate, so it is non-null before LibGDXMain receives it and
     * before any lifecycle callback uses it.
     */
    private DeviceCameraControl mCameraController;
    private SensorController mSensorController;
    private RelativeLayout layoutContainer;
    /**
     * Null means no camera preview is attached. onPause sets it back to null after releasing the
     * camera, and refreshCameraView rebuilds only in that state.
     */
    private CameraSurfaceView mCameraPreview;
    private SurfaceView mLibGDXView;

    private CameraSettings mCameraSettings;
    private SharedPreferences mSharedPreferences;

    private boolean isImageHD = false;
    /**
     * Loaded from preferences only by getSettings. In memory it turns false as soon as the
     * instructions dialog has been shown once.
     */
    private boolean isFirstStart = true;
    private boolean isFullScreen = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Applied before setContentView, so the system UI flags are set before the layout is
        // inflated.
        isFullScreen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_display_fullscreen), true);
        hideSystemUI(isFullScreen);

        setContentView(R.layout.activity_laser_level);

        mSensorController = new SensorController(this);
        layoutContainer = findViewById(R.id.layoutCamera);
        preview = findViewById(R.id.camera_preview);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mCameraSettings = new CameraSettings();
        mAdManager = new AdManagerAdmob(this);

        // The banner is anchored to the bottom of the camera container only for non-premium
        // builds.
        if (VERSION_PREMIUM_STATUS != 2) {
            mAdManager.setUpAds(layoutContainer, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // When the permission is already granted, the full preview is built now. Otherwise the
        // controller and LibGDX surface are built without starting the camera, and
        // PermissionsUtils asks for permissions; the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initializePreview();
        } else {
            mCameraController = new AndroidDeviceCameraController(this, mCameraSettings);
            setLibGDXSurfaceView();
            PermissionsUtils.checkMultiplePermissions(this);
        }

        setNavigationView();
        AppRater.startAppRater(this);
    }

    /**
     * Initializes the camera preview for SurfaceView.
     */
    private void initializePreview() {
        // Settings must load first because the controller is built from mCameraSettings and sized
        // by isImageHD. The camera is started before setCameraView, which reads the controller's
        // camera. The camera view is added to preview before the LibGDX view, so the LibGDX view
        // ends up above it.
        getSettings();
        mCameraController = new AndroidDeviceCameraController(this, mCameraSettings);
        mCameraController.setImageResolution(isImageHD);
        mCameraController.start();
        setCameraView();
        setLibGDXSurfaceView();
    }

    /**
     * Retrieves the app settings.
     */
    private void getSettings() {

        isFirstStart = mSharedPreferences.getBoolean(getResources().getString(R.string.key_first_start), true);
        isImageHD = mSharedPreferences.getBoolean(getResources().getString(R.string.key_image_resolution), false);

        mCameraSettings.getSettingsFromSharedPrefs(this);
    }

    /**
     * Initializes SurfaceView for Libgdx.
     */
    private void setLibGDXSurfaceView() {
        // Requests 8 bits per RGBA channel so the surface has an alpha channel, and 4 samples for
        // multisample antialiasing. LibGDX's own accelerometer and compass are off, and sensor
        // data reaches LibGDXMain through mSensorController instead.
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.r = 8;
        cfg.g = 8;
        cfg.b = 8;
        cfg.a = 8;
        cfg.numSamples = 4;
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        mLibGDXView = (SurfaceView) initializeForView(new LibGDXMain(this, mCameraController, mAdManager, mSensorController), cfg);
        // Places the GL surface above the camera's media surface. Together with the translucent
        // format set below, transparent pixels let the camera image show through.
        mLibGDXView.setZOrderMediaOverlay(true);
        preview.addView(mLibGDXView);

        if (graphics.getView() instanceof SurfaceView) {
            SurfaceView glView = (SurfaceView) graphics.getView();
            // force alpha channel
            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        graphics.getView().setKeepScreenOn(true);
    }

    /**
     * Initializes SurfaceView for the camera preview.
     */
    private void setCameraView() {
        // Relies on the controller being the AndroidDeviceCameraController created earlier and
        // already started, since its mCamera field is handed to the new surface. Registering this
        // activity as PreviewRefresher gives the controller access to stopCameraPreview and
        // startCameraPreview.
        mCameraPreview = new CameraSurfaceView(this, ((AndroidDeviceCameraController) mCameraController).mCamera);
        ((AndroidDeviceCameraController) mCameraController).setCameraPreviewSurface(mCameraPreview);
        mCameraController.setPreviewRefresher(this);
        // Full width, with height wrapping the preview's own measured size, pinned to the bottom
        // and centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mCameraPreview.setLayoutParams(params);
        preview.addView(mCameraPreview);
    }

    /**
     * Posts runnable onto the message queue of this thread's handler.
     * @param r runnable to post
     *
     * Refer to {@link AndroidApplication} for the initialization of the handler.
     */
    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Initializes the navigation view and implements the drawer listeners.
     */
    private void setNavigationView() {

        mNavigationView = findViewById(R.id.navigation_view);
        // Two independent checks can hide the pro item: a premium build, or a device without a
        // magnetic field sensor.
        if (VERSION_PREMIUM_STATUS == 2) {
            mNavigationView.getMenu().findItem(R.id.get_pro_version).setVisible(false);
        }
        // Disable get_pro_version menu item if TYPE_MAGNETIC_FIELD not exist
        if (!SensorController.isMagneticFieldSensorAvailable(this)) {
            mNavigationView.getMenu().findItem(R.id.get_pro_version).setVisible(false);
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            public void onDrawerOpened(View drawerView) {
            }

            /**
             * Shows the instructions dialog the first time the drawer is closed.
             * @param drawerView The drawer view that was closed.
             */
            public void onDrawerClosed(View drawerView) {
                // The flag is cleared in memory at once, so the dialog appears only once per
                // activity instance. It is stored as false only when the positive button is
                // pressed. If the dialog is dismissed any other way, the stored value stays true
                // and the dialog returns on the next launch.
                if (isFirstStart) {
                    isFirstStart = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
                    builder.setTitle(getString(R.string.app_name))
                            .setIcon(R.mipmap.ic_launcher)
                            .setView(R.layout.dialog_fragment_instructions)
                            .setPositiveButton(R.string.location_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    editor.putBoolean(getString(R.string.key_first_start), false);
                                    editor.apply();
                                }
                            })
                            .show();
                }
            }

            public void onDrawerStateChanged(int newState) {
            }
        });

        // Opening the drawer here leads, once it is closed, to the instructions dialog in
        // onDrawerClosed. isFirstStart comes from preferences only when getSettings ran in
        // onCreate, which requires camera permission. Otherwise the field's initial true is used.
        if (isFirstStart) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Flips the tapped item's checked state before the drawer closes and the matching
                // screen or link is opened.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);

                //Closing drawer on item click
                mDrawerLayout.closeDrawers();

                switch (menuItem.getItemId()) {
                case R.id.gallery:
                    Intent intentGallery = new Intent(ActivityMain.this, ActivityGallery.class);
                    startActivity(intentGallery);
                    break;
                case R.id.records:
                    Intent intentRecordList = new Intent(ActivityMain.this, ActivityRecordList.class);
                    // Passes the extra "data" with value 0 to ActivityRecordList.
                    intentRecordList.putExtra("data", 0);
                    startActivity(intentRecordList);
                    break;
                case R.id.ruler:
                    Intent intentRuler = new Intent(ActivityMain.this, ActivityRuler.class);
                    startActivity(intentRuler);
                    break;
                case R.id.protractor:
                    Intent intentProtractor = new Intent(ActivityMain.this, ActivityProtractor.class);
                    startActivity(intentProtractor);
                    break;
                case R.id.compass:
                    Intent intentCompass = new Intent(ActivityMain.this, ActivityCompassAR.class);
                    startActivity(intentCompass);
                    break;
                case R.id.charts:
                    Intent intentChart = new Intent(ActivityMain.this, ActivityChartLine.class);
                    startActivity(intentChart);
                    break;
                case R.id.preferences:
                    Intent intentPrefrences = new Intent(ActivityMain.this, ActivityPreferences.class);
                    startActivity(intentPrefrences);
                    break;
                case R.id.help:
                    Intent intentHelp = new Intent(ActivityMain.this, ActivityInfo.class);
                    startActivity(intentHelp);
                    break;
                case R.id.contact:
                    // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme.
                    // When none exists, startActivity throws ActivityNotFoundException, which is
                    // turned into a short toast.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setType("text/plain");
                    emailIntent.setData(Uri.parse("mailto:" + getString(R.string.app_email_address)));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.app_send_email)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ActivityMain.this, R.string.app_no_email_clients, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.get_pro_version:
                    // Opens the pro listing for the configured store through LibGDX's network
                    // module.
                    if (STORE_VERSION == 1000)Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.dalsatec.smartlaserpro");
                    else if (STORE_VERSION == 1001)Gdx.net.openURI("https://www.amazon.com/gp/product/B0782S21H6");
                    break;
                case R.id.rate:
                    // Premium builds link to the pro listing for rating, and other builds to the
                    // free listing.
                    if (VERSION_PREMIUM_STATUS == 2) {
                        if (STORE_VERSION == 1000)Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.dalsatec.smartlaserpro");
                        else if (STORE_VERSION == 1001)Gdx.net.openURI("https://www.amazon.com/gp/product/B0782S21H6");
                    } else {
                        if (STORE_VERSION == 1000)Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.dalsatec.smartlaser");
                        else if (STORE_VERSION == 1001)Gdx.net.openURI("https://www.amazon.com/gp/product/B0785RV8FY");
                    }
                    break;
                case R.id.publisher:
                    if (STORE_VERSION == 1000)Gdx.net.openURI("https://play.google.com/store/apps/developer?id=Example+Developer");
                    else if (STORE_VERSION == 1001)Gdx.net.openURI("https://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011");
                    break;
                default:
                    // Reached for any menu id without a case above.
                    Toast.makeText(getApplicationContext(), R.string.nav_under_development, Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });
    }

    /**
     * Re-applies the display mode, restores the camera preview and resumes ads and sensors.
     **/
    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume so a change made in ActivityPreferences takes effect on return.
        isFullScreen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_display_fullscreen), true);
        hideSystemUI(isFullScreen);
        // On the first resume after onCreate with permission, mCameraPreview is already set, so
        // nothing is rebuilt.
        refreshCameraView();

        if (VERSION_PREMIUM_STATUS != 2 && mAdManager != null) {
            mAdManager.resume();
        }
        // Sensor listening resumes at UI rate here and stops in onPause.
        mSensorController.onResume(SensorManager.SENSOR_DELAY_UI);

    }

    /**
     * Refreshes the camera view by recreating the CameraSurfaceView when
     * the camera preview was released before onResume() is invoked.
     */
    private void refreshCameraView() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Example: onCreate with permission builds the preview, and the first onResume skips
            // this block. After onPause nulls the field, the next onResume reloads settings,
            // starts the camera, adds the camera view, then adds the LibGDX view again.
            if (mCameraPreview == null) {
                getSettings();
                mCameraController.setImageResolution(isImageHD);
                mCameraController.start();
                setCameraView();
                // The LibGDX view was removed from preview in onPause or in
                // onRequestPermissionsResult. Adding it after the camera view keeps it last in
                // child order, on top of the camera.
                mLibGDXView.setZOrderMediaOverlay(true); /* Initialize again when refresh camera preview */
                preview.addView(mLibGDXView);
            }
        }
    }

    /**
     * Called as part of the activity lifecycle when an activity is going into the background, but has not (yet) been killed.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The camera and both surfaces exist only when the permission is granted. Removing the
        // callback detaches the preview from its holder before the reference is dropped. The null
        // then tells refreshCameraView to rebuild.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCameraController.releaseCamera();
            preview.removeView(mCameraPreview);
            preview.removeView(mLibGDXView);
            mCameraPreview.getHolder().removeCallback(mCameraPreview);
            mCameraPreview = null;
        }

        mSensorController.onPause();

        // Ads are paused only in non-premium builds, matching the resume in onResume.
        if (VERSION_PREMIUM_STATUS != 2 && mAdManager != null) {
            mAdManager.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");

        // Runs for premium builds too, since the manager is always created in onCreate.
        if (mAdManager != null) {
            mAdManager.destroy();
        }
    }

    @Override
    public void stopCameraPreview() {
        // Reuses the whole pause path: camera release, removal of both surfaces, and sensor and ad
        // pause.
        onPause();
    }

    @Override
    public void startCameraPreview(){
        // Reuses the whole resume path, which rebuilds the preview because onPause left
        // mCameraPreview null.
        onResume();
    }

    /**
     * Dispatch activity results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback received when a permissions request has been completed.
     * @param requestCode Request codes 0 and 1 start the camera preview or finish the activity
     * @param permissions The requested permissions
     * @param grantResults Granted permission contains either 0=PERMISSION_GRANTED or -1=PERMISSION_DENIED
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Accepts PermissionsUtils' request code or 0. Only the first grant result is checked, and
        // an empty result array, as from a cancelled request, ends the activity.
        if (requestCode == PermissionsUtils.REQUEST_CODE_MULTIPLE_PERMISSIONS ||
                requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The LibGDX view and controller from onCreate are kept: refreshCameraView starts
                // the camera and adds the camera view, then the LibGDX view again on top of it.
                preview.removeView(mLibGDXView);
                refreshCameraView();
            } else {
                // Without the first requested permission the activity closes.
                finish();
            }
        } else {
            // Other request codes go to AndroidApplication.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void hideSystemUI(boolean isFullScreen) {

        // Below API 16 no flags are set and the system bars stay as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Uses "sticky immersive" mode where available.
            View decorView = getWindow().getDecorView();
            // The base flags hide the status bar and lay content out behind the bars. Example:
            // isFullScreen false on API 19 gives these three flags plus IMMERSIVE_STICKY, so the
            // navigation bar stays visible. True adds both navigation flags as well.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            if (isFullScreen) {
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the chosen mode when focus returns, for example after the instructions dialog
        // closes.
        if (hasFocus) {
            hideSystemUI(isFullScreen);
        }
    }
}
