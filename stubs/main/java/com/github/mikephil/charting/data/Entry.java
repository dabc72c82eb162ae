package com.github.mikephil.charting.data;

// SKELETON: compiles only; to be written for real.

public class Entry {
    public Entry(float x, float y) { }
    public float getX() { return 0; }
    public float getY() { return 0; }
}
