package com.dalsatec.tools.compass;

// SKELETON: compiles only; to be written for real.

import android.support.v7.app.AppCompatActivity;

public class ActivityCompassAR extends AppCompatActivity {
}
