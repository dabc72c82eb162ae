package com.github.mikephil.charting.data;

// SKELETON: compiles only; to be written for real.

import java.util.List;

public class LineDataSet {
    public LineDataSet(List<Entry> entries, String label) { }
    public void setLineWidth(float width) { }
    public void setCircleRadius(float radius) { }
    public void setColor(int color) { }
    public void setCircleColor(int color) { }
    public void setDrawCircleHole(boolean enabled) { }
}
