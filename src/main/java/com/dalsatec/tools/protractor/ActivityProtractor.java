/*
 * Pitch and roll are kept on screen by a refresh loop. onResume starts the SensorController at UI
 * rate and posts the refresh task, which writes both readings and posts itself again every
 * REFRESH_MS. The loop runs until onPause removes the task and pauses the controller. Unlike the
 * compass screen, it starts without checking for any sensor.
 */
package com.dalsatec.tools.protractor;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dalsatec.smartlaserpro.R;
import com.libs.sensors.SensorController;

/**
 * Shows the device's tilt, pitch and roll in degrees, read from its own SensorController while the
 * screen is in the foreground.
 */
public class ActivityProtractor extends AppCompatActivity {

    private static final int REFRESH_MS = 100;

    private SensorController mSensorController;
    private TextView tvPitch, tvRoll;
    private final Handler handler = new Handler();

    /**
     * Each run schedules the next, so one post in onResume updates the texts about ten times a
     * second.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            tvPitch.setText(getString(R.string.reading_degrees, getString(R.string.measurement_pitch), mSensorController.getPitch()));
            tvRoll.setText(getString(R.string.reading_degrees, getString(R.string.measurement_roll), mSensorController.getRoll()));
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protractor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvPitch = findViewById(R.id.tvPitch);
        tvRoll = findViewById(R.id.tvRoll);
        mSensorController = new SensorController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorController.onResume(SensorManager.SENSOR_DELAY_UI);
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending run ends the chain, so a later onResume starts exactly one new
        // loop.
        handler.removeCallbacks(refresh);
        mSensorController.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
