package com.appinfo;

// SKELETON: compiles only; to be written for real.

import android.support.v7.app.AppCompatActivity;

public class ActivityInfo extends AppCompatActivity {
}
