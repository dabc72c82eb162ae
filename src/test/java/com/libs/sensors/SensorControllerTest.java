/*
 * Feeds accelerometer events to a SensorController on a device with no magnetic sensor and checks
 * its angle, pitch and roll. It also checks that azimuth and bearing stay unset and that pausing
 * unregisters the controller.
 */
package com.libs.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorControllerTest {

    @Test
    public void tiltFollowsGravityAndHeadingStaysUnknownWithoutMagneticSensor() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // Only an accelerometer was added, so the magnetic check reports none.
        assertFalse(SensorController.isMagneticFieldSensorAvailable(app));
        SensorController controller = new SensorController(app);
        controller.onResume(SensorManager.SENSOR_DELAY_UI);

        // Each assertion follows its send with no looper idling, so the controller updates within
        // its listener callback.
        float[][] gravity = {{0, 9.81f, 0}, {-9.81f, 0, 0}}; // upright, then standing on its right edge
        // Upright, gravity on y gives pitch 90; on the right edge, x = -9.81 gives angle 90 and
        // roll -90.
        float[][] angles = {{0, 90, 0}, {90, 0, -90}}; // angle, pitch, roll
        for (int i = 0; i < gravity.length; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity[i]).build());
            assertEquals(angles[i][0], controller.getAngle(), 0.01);
            assertEquals(angles[i][1], controller.getPitch(), 0.01);
            assertEquals(angles[i][2], controller.getRoll(), 0.01);
        }
        // Without magnetic data azimuth stays 0 and the bearing is the unknown constant.
        assertEquals(0, controller.getAzimuth(), 0);
        assertEquals(SensorController.BEARING_UNKNOWN, controller.getBearing());
        controller.onPause();
        assertFalse(shadowOf(sensorManager).hasListener(controller));
    }
}
