/*
 * Checks that the protractor activity turns one accelerometer event into pitch and roll text and
 * stops listening when paused.
 */
package com.dalsatec.tools.protractor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityProtractorTest {

    @Test
    public void showsPitchAndRollFromSensorEvents() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The controller is kept so the activity can be paused at the end of the test.
        ActivityController<ActivityProtractor> controller = Robolectric.buildActivity(ActivityProtractor.class).setup();
        ActivityProtractor activity = controller.get();

        // The z value is the square root of 50, so the vector's length is exactly 10: y / 10 = 0.5
        // and x / 10 = -0.5, whose arcsines are the expected 30° and -30°.
        float[] gravity = {-5, 5, 7.0710678f};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Pitch: 30.0°", ((TextView) activity.findViewById(R.id.tvPitch)).getText().toString());
        assertEquals("Roll: -30.0°", ((TextView) activity.findViewById(R.id.tvRoll)).getText().toString());
        // Pausing must unregister the activity's sensor listener, after which the manager has no
        // listeners at all.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
