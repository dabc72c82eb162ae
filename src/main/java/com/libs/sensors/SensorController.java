package com.libs.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and, where the device has one, the magnetic field sensor, and
 * keeps the device's attitude from their latest values, in degrees:
 * <ul>
 * <li>angle: the tilt in the screen's plane, 0 when the device stands upright in portrait,
 * 90 when it is turned to stand on its right edge, range -180 to 180;</li>
 * <li>pitch: the tilt of the device's long (y) axis against the horizontal, range -90 to 90;</li>
 * <li>roll: the tilt of the device's short (x) axis against the horizontal, range -90 to 90;</li>
 * <li>azimuth: the compass heading of the device's y axis, 0 to 360, and its bearing word
 * (N, NE, E, SE, S, SW, W, NW).</li>
 * </ul>
 * Without a magnetic field sensor the azimuth stays 0 and the bearing stays "-".
 */
public class SensorController implements SensorEventListener {

    public static final String BEARING_UNKNOWN = "-";
    private static final String[] BEARINGS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final Sensor mMagneticField;

    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;

    private float angle, pitch, roll, azimuth;
    private String bearing = BEARING_UNKNOWN;

    public SensorController(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public static boolean isMagneticFieldSensorAvailable(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    /**
     * Starts listening.
     * @param sensorDelay SensorManager.SENSOR_DELAY_* value
     */
    public void onResume(int sensorDelay) {
        if (mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, sensorDelay);
        }
        if (mMagneticField != null) {
            mSensorManager.registerListener(this, mMagneticField, sensorDelay);
        }
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
            updateTilt();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        if (hasGravity && hasGeomagnetic) {
            updateAzimuth();
        }
    }

    private void updateTilt() {
        double x = gravity[0], y = gravity[1], z = gravity[2];
        if (x == 0 && y == 0 && z == 0) return;
        // The accelerometer reads -g along x when the device stands on its right edge.
        angle = (float) Math.toDegrees(Math.atan2(-x, y));
        // atan2 rather than asin(y / g): rounding can put y / g just above 1, where asin is NaN.
        pitch = (float) Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z)));
        roll = (float) Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
    }

    private void updateAzimuth() {
        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        azimuth = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        bearing = BEARINGS[Math.round(azimuth / 45f) % 8];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public float getAngle() {
        return angle;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public String getBearing() {
        return bearing;
    }
}
