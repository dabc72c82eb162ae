package com.dalsatec.tools.protractor;

// SKELETON: compiles only; to be written for real.

import android.support.v7.app.AppCompatActivity;

public class ActivityProtractor extends AppCompatActivity {
}
