/*
 * startAppRater is called once per launch; it updates the counters and, once both thresholds are
 * met, hands over to showRateDialog. The dialog's buttons write back to the same preferences, and
 * the rate button then calls openStorePage. All state lives under the four keys below, so the
 * user's choice decides what the next call sees.
 */
package com.libs.apprater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dalsatec.smartlaserpro.R;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch. The counters live in their own
 * preferences file. "Later" starts counting again, "never" and "rate" stop asking.
 */
public class AppRater {

    static final String PREFS_NAME = "apprater";
    static final String KEY_DONT_SHOW = "dontshowagain";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void startAppRater(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }

        // The count includes this launch, so the seventh call is the first one that can prompt.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // A stored 0 means no first launch has been recorded yet. The first call records the
        // current time, and that time stays until "later" removes it.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        // The 24L makes the product long arithmetic, and 3 days is 259,200,000 ms. If 7 launches
        // happen on day one, the prompt waits and then comes on the first launch after the third
        // day.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(activity, prefs);
        }
    }

    private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
        // Closing the dialog without pressing a button changes no key, so the next launch asks
        // again.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.nav_rate)
                .setMessage(activity.getString(R.string.rate_message, activity.getString(R.string.app_name)))
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the store is opened, so the prompt stops even if
                        // the user returns without rating.
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing both keys makes the next launch count as the first again, with
                        // count 1 and the start time set to now.
                        prefs.edit().remove(KEY_LAUNCH_COUNT).remove(KEY_FIRST_LAUNCH).apply();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                    }
                })
                .show();
    }

    /**
     * Opens the store app on this package's page, or the web page when no store app is installed.
     */
    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
