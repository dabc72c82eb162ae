/*
 * Starts the compass activity under Robolectric with shadow sensors, sends one event per
 * registered sensor and reads back the azimuth and bearing text views. The helper registers the
 * sensors before building the activity, so they exist by the time it is set up. It returns both
 * texts joined by "|" so each test checks them in one assertion.
 */
package com.dalsatec.tools.compass;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dalsatec.smartlaserpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityCompassARTest {

    private final SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    private String azimuthAndBearing(Sensor... sensors) {
        for (Sensor sensor : sensors) shadowOf(sensorManager).addSensor(sensor);
        ActivityCompassAR activity = Robolectric.buildActivity(ActivityCompassAR.class).setup().get();
        // Rows pair with sensors by index: row 0, gravity along z only, goes to the accelerometer
        // and row 1 to the magnetic sensor; with a single sensor only row 0 is sent.
        float[][] values = {{0, 0, 9.81f}, {6.84f, 18.794f, -40}}; // lying flat, heading 340°
        for (int i = 0; i < sensors.length; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[i]).setValues(values[i]).build());
        }
        // Runs main-looper work due within 200 ms, so text updates the activity posts or delays
        // land before the views are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return ((TextView) activity.findViewById(R.id.tvAzimuth)).getText() + "|" + ((TextView) activity.findViewById(R.id.tvBearing)).getText();
    }

    @Test
    public void showsAzimuthAndBearingFromSensorEvents() {
        assertEquals("Azimuth: 340.0°|Bearing: N", azimuthAndBearing(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)));
    }

    @Test
    public void saysSoWithoutMagneticSensor() {
        // With only the accelerometer, the azimuth view shows the no-sensor message and the
        // bearing view stays empty.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.compass_no_sensor) + "|", azimuthAndBearing(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)));
    }
}
