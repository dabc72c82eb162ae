package com.github.mikephil.charting.data;

// SKELETON: compiles only; to be written for real.

public class LineData {
    public void addDataSet(LineDataSet dataSet) { }
}
