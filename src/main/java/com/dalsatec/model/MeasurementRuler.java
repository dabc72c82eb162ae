package com.dalsatec.model;

/**
 * A ruler reading in its unit ("cm" or "inch"): a length, or for an area the length, the width
 * and their product.
 */
public class MeasurementRuler extends Measurement {

    private String unit = "cm";
    private float length;
    private float width;
    private float area;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }
}
