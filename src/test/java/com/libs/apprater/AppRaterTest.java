/*
 * Shows that the rating dialog waits for enough launches and days, comes back after "later", and
 * stops after "rate" or "never", by seeding the launch count and first-launch time AppRater keeps
 * in its preferences.
 */
package com.libs.apprater;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences(AppRater.PREFS_NAME, Activity.MODE_PRIVATE);

    /** The 10th launch over 4 days; returns the latest dialog. */
    private AlertDialog launchWhenDue() {
        // Rewritten on every call, so each call starts from a due state whatever the buttons
        // stored; 4 days is 345,600,000 ms.
        prefs.edit().putLong(AppRater.KEY_LAUNCH_COUNT, 9)
                .putLong(AppRater.KEY_FIRST_LAUNCH, System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        AppRater.startAppRater(activity);
        // Returns the latest dialog even when this launch showed none, which the tests compare
        // with assertSame to prove no new dialog appeared.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posts to the main looper before the next launch.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void asksAfterLaunchesAndDaysUntilRatedOrNever() {
        for (int i = 0; i < 8; i++) AppRater.startAppRater(activity);
        assertNull(ShadowDialog.getLatestDialog()); // enough launches, but all today

        AlertDialog dialog = launchWhenDue();
        click(dialog, DialogInterface.BUTTON_NEUTRAL); // later
        AppRater.startAppRater(activity);
        // The plain launch after "later" shows no new dialog, while the next due launch does.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        AlertDialog second = launchWhenDue();
        click(second, DialogInterface.BUTTON_POSITIVE); // rate
        assertEquals("market://details?id=com.dalsatec.smartlaserpro", shadowOf(activity).getNextStartedActivity().getDataString());
        assertSame(second, launchWhenDue());

        // Clearing the preferences forgets the rated state so "never" can be tested.
        prefs.edit().clear().commit();
        AlertDialog third = launchWhenDue();
        click(third, DialogInterface.BUTTON_NEGATIVE); // never
        assertSame(third, launchWhenDue());
    }
}
