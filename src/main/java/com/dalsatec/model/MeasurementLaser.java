package com.dalsatec.model;

/**
 * A laser level reading: the level angle, the device's pitch and roll, and the compass azimuth
 * and bearing, all angles in degrees.
 */
public class MeasurementLaser extends Measurement {

    private float angle;
    private float azimuth;
    private float pitch;
    private float roll;
    private String bearing;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }
}
