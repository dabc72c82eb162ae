package com.dalsatec.preferences;

// SKELETON: compiles only; to be written for real.

import android.app.Activity;

public class ActivityPreferences extends Activity {
}
