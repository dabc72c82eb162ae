/*
 * Each visible period of the screen runs one refresh loop. onCreate sets up the views and a
 * SensorController and checks once for a magnetic field sensor. onResume starts the controller at
 * UI rate and posts the refresh task, which rewrites both texts and posts itself again every
 * REFRESH_MS. onPause drops the pending task and pauses the controller, so readings stop while the
 * screen is hidden.
 */
package com.dalsatec.tools.compass;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dalsatec.smartlaserpro.R;
import com.libs.sensors.SensorController;

/**
 * Shows the azimuth in degrees and the bearing word, read from its own SensorController while the
 * screen is in the foreground. Without a magnetic field sensor it says that the compass cannot work.
 */
public class ActivityCompassAR extends AppCompatActivity {

    private static final int REFRESH_MS = 100;

    private SensorController mSensorController;
    private boolean hasMagneticSensor;
    private TextView tvAzimuth, tvBearing;
    private final Handler handler = new Handler();

    /**
     * Reposts itself after every run, so a single post starts a chain that ends only when
     * removeCallbacks drops the pending run.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            tvAzimuth.setText(getString(R.string.reading_degrees, getString(R.string.measurement_azimuth), mSensorController.getAzimuth()));
            tvBearing.setText(getString(R.string.reading_text, getString(R.string.measurement_bearing), mSensorController.getBearing()));
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvAzimuth = findViewById(R.id.tvAzimuth);
        tvBearing = findViewById(R.id.tvBearing);
        mSensorController = new SensorController(this);
        hasMagneticSensor = SensorController.isMagneticFieldSensorAvailable(this);
        // Without the sensor the refresh never starts, so this message stays where the azimuth
        // would be.
        if (!hasMagneticSensor) {
            tvAzimuth.setText(R.string.compass_no_sensor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasMagneticSensor) {
            mSensorController.onResume(SensorManager.SENSOR_DELAY_UI);
            handler.post(refresh);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the pending run ends the chain, so the next onResume starts exactly one new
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
