/*
 * Checks the main activity under Robolectric with camera permission granted or denied before
 * setup. The tests cover the first start, which opens the drawer and then shows instructions until
 * confirmed, and the permission request. They also cover the target of each drawer item, the
 * contact mail intent with and without a mail app, and the fullscreen preference applied on
 * resume. The camera preview is checked as a camera view under the libGDX view.
 */
package com.dalsatec.smartlaserpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.dalsatec.camera.CameraSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Granting or denying the permission must come before setup, because the activity checks it
     * while starting.
     */
    private ActivityController<ActivityMain> start(boolean camera) {
        if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        else shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    // the camera view below the libGDX view
    private static void assertPreview(ActivityMain activity) {
        FrameLayout preview = activity.findViewById(R.id.camera_preview);
        // Exactly two children: the camera surface at index 0 and the libGDX surface at index 1,
        // drawn above it.
        assertEquals(2, preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof CameraSurfaceView);
        assertTrue(preview.getChildAt(1) instanceof SurfaceView);
    }

    @Test
    public void firstStartOpensDrawerThenInstructionsUntilConfirmed() {
        ActivityMain activity = start(true).get();
        assertPreview(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // On a first start the drawer starts open.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer without animation is what brings up the instructions dialog.
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming stores false under the first-start key, so the next start leaves the drawer
        // closed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(activity.getString(R.string.key_first_start), true));

        drawer = start(true).get().findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void cameraPermissionRequestedGrantStartsPreviewDenialFinishes() {
        ActivityMain activity = start(false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Result 0 is PERMISSION_GRANTED; with the permission now granted the preview must be
        // built.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertPreview(activity);

        activity = start(false).get();
        // Result -1 is PERMISSION_DENIED, which must finish the activity; the request code is
        // reused from the first activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenScreensMailAndStorePages() {
        ActivityMain activity = start(true).get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        ShadowActivity shadow = shadowOf(activity);
        int[] ids = {R.id.gallery, R.id.records, R.id.ruler, R.id.protractor, R.id.compass, R.id.charts, R.id.preferences,
                R.id.help, R.id.rate, R.id.get_pro_version, R.id.publisher};
        // The rate and get-pro items both open the app's store page; the publisher item opens the
        // developer page.
        String store = Intent.ACTION_VIEW + " https://play.google.com/store/apps/", pro = store + "details?id=com.dalsatec.smartlaserpro";
        String[] opens = {"ActivityGallery", "ActivityRecordList", "ActivityRuler", "ActivityProtractor", "ActivityCompassAR",
                "ActivityChartLine", "ActivityPreferences", "ActivityInfo", pro, pro, store + "developer?id=Example+Developer"};
        for (int i = 0; i < ids.length; i++) {
            menu.performIdentifierAction(ids[i], 0);
            shadowOf(getMainLooper()).idle();
            Intent intent = shadow.getNextStartedActivity();
            // The first eight items start screens of this app and are compared by simple class
            // name; the last three are compared by action and URI.
            assertEquals(opens[i], i < 8 ? intent.getComponent().getClassName().replaceAll(".*\\.", "") : intent.getAction() + " " + intent.getDataString());
        }

        menu.performIdentifierAction(R.id.contact, 0);
        // The mail intent is wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent email = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
        assertEquals("mailto:" + activity.getString(R.string.app_email_address), email.getDataString());
        // With activity checking on, no app can take the mail intent, so a toast is shown instead.
        shadowOf(app).checkActivities(true); // no mail app
        menu.performIdentifierAction(R.id.contact, 0);
        assertEquals(activity.getString(R.string.app_no_email_clients), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullscreenSettingAppliedOnResume() {
        ActivityController<ActivityMain> controller = start(true);
        View decor = controller.get().getWindow().getDecorView();
        // Both navigation flags must be set while fullscreen is on, and both cleared after the
        // preference is turned off.
        int hideNavigation = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        assertEquals(hideNavigation, decor.getSystemUiVisibility() & hideNavigation);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_display_fullscreen), false).commit();
        // The new preference value takes effect only after the activity resumes.
        controller.pause().resume();
        assertEquals(0, decor.getSystemUiVisibility() & hideNavigation);
    }
}
