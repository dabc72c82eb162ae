package com.dalsatec.tools.ruler.rulerview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dalsatec.smartlaserpro.R;

import java.util.Locale;

/**
 * A ruler drawn to real size along the left edge (and along the top edge in area mode) in cm or
 * inch. Its scale is the display's pixel density (xdpi, ydpi) times a calibration factor kept in
 * the shared preferences. Distances are measured from the top left corner of the view: in mode 1
 * the length marker follows the finger, in mode 2 the corner where the length and width markers
 * cross follows it, and in mode 3 the finger stretches the scale to calibrate it.
 */
public class RulerView extends View {

    private static final float CM_PER_INCH = 2.54f;
    private static final float CALIBRATION_MIN = 0.5f, CALIBRATION_MAX = 2f;
    /**
     * Colours of the ruler themes "0", "1" and "2": background, scale, markers, area fill.
     */
    private static final int[][] THEMES = {
            {Color.WHITE, Color.BLACK, Color.RED, 0x40FF0000},
            {Color.BLACK, Color.WHITE, Color.YELLOW, 0x40FFFF00},
            {0xFFFFD54F, Color.BLACK, 0xFF1565C0, 0x401565C0},
    };

    /**
     * 1 length, 2 area (length and width), 3 calibration.
     */
    public int mode = 1;
    public float lengthCm, lengthInch, widthCm, widthInch, areaCm2, areaInch2;

    private OnRulerTouchListener rulerTouchListener;
    private SharedPreferences sharedPreferences;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int[] colors = THEMES[0];
    private boolean isInch = false;
    private float calibration = 1f;
    private float pxPerCmX, pxPerCmY;
    // Marker positions in pixels from the left and from the top edge.
    private float markerX, markerY;
    private float touchStartY, touchStartCalibration;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        paint.setTextSize(16 * metrics.scaledDensity);
        updateScale();
    }

    public void setRulerTouchListener(OnRulerTouchListener listener) {
        rulerTouchListener = listener;
    }

    public void setSharedPrefrences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Reads the unit system, the ruler theme and the stored calibration again.
     */
    public void setUpRulerConfigurations() {
        isInch = sharedPreferences.getString(getContext().getString(R.string.key_unit_system), "metric").equals("imperial");
        String theme = sharedPreferences.getString(getContext().getString(R.string.key_ruler_theme), "0");
        colors = THEMES[theme.equals("1") ? 1 : theme.equals("2") ? 2 : 0];
        cancelCalibration();
    }

    /**
     * Keeps the current factor in the shared preferences.
     */
    public void confirmCalibration() {
        sharedPreferences.edit().putFloat(getContext().getString(R.string.key_ruler_calibration), calibration).apply();
    }

    /**
     * Goes back to the stored factor, the one from before calibration.
     */
    public void cancelCalibration() {
        calibration = sharedPreferences.getFloat(getContext().getString(R.string.key_ruler_calibration), 1f);
        updateScale();
    }

    /**
     * Factor of the uncalibrated display; kept only when confirmed.
     */
    public void resetCalibration() {
        calibration = 1f;
        updateScale();
    }

    /**
     * Scale from the density and the factor, then the readings from the marker positions.
     */
    private void updateScale() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        pxPerCmX = metrics.xdpi / CM_PER_INCH * calibration;
        pxPerCmY = metrics.ydpi / CM_PER_INCH * calibration;
        float length = markerY / pxPerCmY, width = markerX / pxPerCmX;
        lengthCm = round(length);
        lengthInch = round(length / CM_PER_INCH);
        widthCm = round(width);
        widthInch = round(width / CM_PER_INCH);
        areaCm2 = round(length * width);
        areaInch2 = round(length * width / (CM_PER_INCH * CM_PER_INCH));
        invalidate();
    }

    private static float round(float value) {
        return Math.round(value * 100) / 100f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The markers start in the middle of the screen.
        if (markerX == 0 && markerY == 0) {
            markerX = w / 2f;
            markerY = h / 2f;
            updateScale();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (rulerTouchListener != null) rulerTouchListener.onRulerTouched();
            touchStartY = y;
            touchStartCalibration = calibration;
        }
        if (mode == 3) {
            // The scale mark first touched follows the finger.
            if (touchStartY > 0) {
                calibration = Math.max(CALIBRATION_MIN, Math.min(CALIBRATION_MAX, touchStartCalibration * y / touchStartY));
            }
        } else {
            markerY = y;
            if (mode == 2) markerX = x;
        }
        updateScale();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(colors[0]);
        drawScale(canvas, true);
        if (mode == 2) drawScale(canvas, false);

        paint.setStrokeWidth(2 * density);
        String unit = isInch ? "inch" : "cm";
        String text;
        if (mode == 3) {
            text = getContext().getString(R.string.ruler_calibration_hint);
        } else {
            text = format(isInch ? lengthInch : lengthCm, unit);
            paint.setColor(colors[2]);
            canvas.drawLine(0, markerY, mode == 2 ? markerX : getWidth(), markerY, paint);
            if (mode == 2) {
                canvas.drawLine(markerX, 0, markerX, markerY, paint);
                paint.setColor(colors[3]);
                canvas.drawRect(0, 0, markerX, markerY, paint);
                text += " x " + format(isInch ? widthInch : widthCm, unit) + " = "
                        + format(isInch ? areaInch2 : areaCm2, unit + "²");
            }
        }
        paint.setColor(colors[2]);
        paint.setTextAlign(Paint.Align.LEFT);
        float gap = paint.getTextSize();
        float textY = mode == 3 ? getHeight() / 2f : markerY > getHeight() / 2f ? markerY - gap : markerY + 2 * gap;
        // Right of the scale numbers, smaller where it would run past the right edge.
        float x = 1.5f * pxPerCmX;
        paint.setTextSize(Math.min(gap, gap * (getWidth() - x) / paint.measureText(text)));
        canvas.drawText(text, x, textY, paint);
        paint.setTextSize(gap);
    }

    /**
     * Ticks of 1 mm or 1/16 inch, numbered at every cm or inch, down the left edge (vertical) or
     * along the top edge.
     */
    private void drawScale(Canvas canvas, boolean vertical) {
        float pxPerCm = vertical ? pxPerCmY : pxPerCmX;
        int divisions = isInch ? 16 : 10;
        float step = (isInch ? pxPerCm * CM_PER_INCH : pxPerCm) / divisions;
        float end = vertical ? getHeight() : getWidth();
        paint.setColor(colors[1]);
        paint.setStrokeWidth(density);
        paint.setTextAlign(vertical ? Paint.Align.LEFT : Paint.Align.CENTER);
        for (int i = 0; i * step <= end; i++) {
            float p = i * step;
            float tick = pxPerCm * (i % divisions == 0 ? 0.8f : i % (divisions / 2) == 0 ? 0.55f
                    : isInch && i % 4 == 0 ? 0.45f : 0.3f);
            if (vertical) canvas.drawLine(0, p, tick, p, paint);
            else canvas.drawLine(p, 0, p, tick, paint);
            if (i > 0 && i % divisions == 0) {
                String label = String.valueOf(i / divisions);
                if (vertical) canvas.drawText(label, tick + 4 * density, p + paint.getTextSize() / 3, paint);
                else canvas.drawText(label, p, tick + paint.getTextSize(), paint);
            }
        }
    }

    private static String format(float value, String unit) {
        return String.format(Locale.getDefault(), "%.2f %s", value, unit);
    }
}
