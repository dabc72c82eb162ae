/*
 * Shows the help screen with an up arrow in the toolbar and fills the version line from the
 * installed package's versionName. If the package lookup fails, the version stays empty and the
 * line is still shown. Up navigation just finishes the activity.
 */
package com.appinfo;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dalsatec.smartlaserpro.R;

/**
 * The help screen: app name, version and the usage instructions of the first-start dialog.
 */
public class ActivityInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts empty so the version string is still formatted, with nothing in place of the
        // version, when the lookup throws.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvInfoVersion)).setText(getString(R.string.info_version, version));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever activity started this one; returning true marks the up
        // event as handled.
        finish();
        return true;
    }
}
