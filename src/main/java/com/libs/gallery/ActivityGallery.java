package com.libs.gallery;

// SKELETON: compiles only; to be written for real.

import android.support.v7.app.AppCompatActivity;

public class ActivityGallery extends AppCompatActivity {
}
