package com.github.mikephil.charting.charts;

// SKELETON: compiles only; to be written for real.

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() { }
    public Description getDescription() { return new Description(); }
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void animateY(int durationMillis) { }
    public void setData(LineData data) { }
    public Bitmap getChartBitmap() { return null; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { }

    public static class Description {
        public void setText(String text) { }
    }
}
