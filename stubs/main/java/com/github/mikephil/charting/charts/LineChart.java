/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls of ActivityChartLine alone.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws each data set of its LineData as a line with circles at its points, scaled to fit the
 * view, with the minimum and maximum value on the left axis, the data sets' labels at the bottom
 * and the description at the top right. A tap within 20 dp of a point selects it. There is no
 * drag, scale, pinch zoom or animation: those setters do nothing and animateY only redraws.
 */
public class LineChart extends View {

    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final RectF content = new RectF();
    private float minX, maxX, minY, maxY;
    private LineData data;
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    /** Removes the data; the chart then draws only its description. */
    public void clear() {
        data = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** What the view draws, on white, at its current size. */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private boolean hasData() {
        return data != null && !data.getDataSets().isEmpty();
    }

    /** Sets the plot area and the value range of all entries (widened when it is a single value). */
    private void measureChart() {
        float pad = 8 * density, text = paint.getTextSize();
        content.set(pad + 4 * text, 2 * pad + text, getWidth() - pad - text / 2, getHeight() - 2 * pad - text);
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX >= maxX) { minX -= 1; maxX += 1; }
        if (minY >= maxY) { minY -= 1; maxY += 1; }
    }

    private float px(float x) {
        return content.left + (x - minX) / (maxX - minX) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - minY) / (maxY - minY) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 8 * density, text = paint.getTextSize(), baseline = getHeight() - pad;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.text, getWidth() - pad, pad + text, paint);
        if (!hasData()) return;
        measureChart();

        canvas.drawText(String.valueOf(Math.round(maxY * 100) / 100f), content.left - pad / 2, content.top + text / 2, paint);
        canvas.drawText(String.valueOf(Math.round(minY * 100) / 100f), content.left - pad / 2, content.bottom, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = pad;
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - text * 0.8f, x + text * 0.8f, baseline, paint);
            x += text;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x, baseline, paint);
            x += paint.measureText(set.getLabel()) + text;
        }
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);

        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                if (path.isEmpty()) path.moveTo(px(e.getX()), py(e.getY()));
                else path.lineTo(px(e.getX()), py(e.getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            float radius = set.getCircleRadius() * density;
            for (Entry e : set.getEntries()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px(e.getX()), py(e.getY()), radius, paint);
                if (set.isDrawCircleHole()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(px(e.getX()), py(e.getY()), radius / 2, paint);
                }
            }
        }
    }

    /**
     * When touch is enabled, a tap (down then up) tells the listener of the nearest point within
     * 20 dp, or that nothing was selected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            Entry nearest = null;
            int nearestSet = -1;
            float best = 20 * density;
            if (hasData()) {
                measureChart();
                for (int i = 0; i < data.getDataSets().size(); i++) {
                    for (Entry e : data.getDataSets().get(i).getEntries()) {
                        float d = (float) Math.hypot(px(e.getX()) - event.getX(), py(e.getY()) - event.getY());
                        if (d <= best) {
                            best = d;
                            nearest = e;
                            nearestSet = i;
                        }
                    }
                }
            }
            if (nearest != null) {
                listener.onValueSelected(nearest, new Highlight(nearestSet));
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }

    /** The text drawn at the top right. */
    public static class Description {
        private String text = "";

        public void setText(String text) {
            this.text = text;
        }
    }
}
