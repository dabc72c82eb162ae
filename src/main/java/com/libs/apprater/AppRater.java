package com.libs.apprater;

// SKELETON: compiles only; to be written for real.

import android.app.Activity;

public class AppRater {

    public static void startAppRater(Activity activity) {
    }
}
