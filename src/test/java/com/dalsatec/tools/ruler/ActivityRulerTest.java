/*
 * Drives the ruler screen with synthetic drags and button clicks, then checks the lengths and area
 * the ruler view computes, the calibration factor kept in default shared preferences, where the
 * calibration hint is drawn, and how saving behaves. start() must be called again after
 * preferences change so the activity reads the new values.
 */
package com.dalsatec.tools.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalsatec.record.ActivityRecordRuler;
import com.dalsatec.smartlaserpro.R;
import com.dalsatec.tools.ruler.rulerview.RulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityRulerTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
    private ActivityRuler activity;
    private RulerView ruler;

    private void start() {
        activity = Robolectric.buildActivity(ActivityRuler.class).setup().get();
        ruler = activity.findViewById(R.id.my_scale);
    }

    /**
     * Sends down at (10, y0), then move and up at (x1, y1); the down point's x is always 10.
     */
    private void drag(float y0, float x1, float y1) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            float x = action == MotionEvent.ACTION_DOWN ? 10 : x1, y = action == MotionEvent.ACTION_DOWN ? y0 : y1;
            ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void lengthAndAreaFollowTheMarkers() {
        start();
        // The expected length is 300 / ydpi inches, from the final y rather than the 250 pixels
        // moved: if ydpi were 160, 300 / 160 = 1.875 in, or 4.7625 cm.
        drag(50, 120, 300);
        assertEquals(300 / dm.ydpi * 2.54f, ruler.lengthCm, 0.01f);
        assertEquals(300 / dm.ydpi, ruler.lengthInch, 0.01f);

        click(R.id.fabArea);
        drag(50, 200, 250);
        // In area mode the length comes from the final y over ydpi and the width from the final x
        // over xdpi; 6.4516 is 2.54 squared, and the area gets a wider tolerance as it multiplies
        // two measured values.
        float length = 250 / dm.ydpi, width = 200 / dm.xdpi;
        assertEquals(2, ruler.mode);
        assertEquals(length * 2.54f, ruler.lengthCm, 0.01f);
        assertEquals(width * 2.54f, ruler.widthCm, 0.01f);
        assertEquals(width, ruler.widthInch, 0.01f);
        assertEquals(length * width * 6.4516f, ruler.areaCm2, 0.02f);
        assertEquals(length * width, ruler.areaInch2, 0.01f);
    }

    @Test
    public void calibrationIsKeptOnConfirmDroppedOnCancelUndoneByReset() {
        start();
        drag(50, 10, 300);
        float uncalibrated = ruler.lengthCm;
        click(R.id.fabCalibrate);
        drag(200, 10, 250); // stretches the scale by 1.25
        // The 1.25 is 250 / 200, the end over the start of the calibration drag, and the earlier
        // length shrinks by that factor.
        assertEquals(uncalibrated / 1.25f, ruler.lengthCm, 0.01f);
        // OK leaves calibration for mode 1 and writes the factor to preferences.
        click(R.id.fabOk);
        assertEquals(1, ruler.mode);
        assertEquals(1.25f, prefs.getFloat("key_ruler_calibration", 1f), 0.001f);

        click(R.id.fabCalibrate);
        // This drag would give 100 / 200 = 0.5, but Cancel drops it and the 1.25 factor stays.
        drag(200, 10, 100);
        click(R.id.fabCancel);
        assertEquals(uncalibrated / 1.25f, ruler.lengthCm, 0.01f);

        click(R.id.fabCalibrate);
        // Reset shows uncalibrated lengths at once but stores nothing until OK; the default of 0
        // in the last read proves 1 was actually written.
        click(R.id.fabReset);
        assertEquals(uncalibrated, ruler.lengthCm, 0.01f);
        assertEquals(1.25f, prefs.getFloat("key_ruler_calibration", 1f), 0.001f);
        click(R.id.fabOk);
        assertEquals(1f, prefs.getFloat("key_ruler_calibration", 0f), 0.001f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calibrationHintStaysInsideTheView() {
        // Committed before start() so the activity reads factor 2 when it is created.
        prefs.edit().putFloat("key_ruler_calibration", 2f).commit();
        start();
        click(R.id.fabCalibrate);
        float[] right = {0};
        // Only the drawText(String, float, float, Paint) overload is recorded; NATIVE graphics
        // mode makes measureText measure real glyphs.
        ruler.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                right[0] = Math.max(right[0], x + paint.measureText(text));
            }
        });
        assertTrue(right[0] + " > " + ruler.getWidth(), right[0] <= ruler.getWidth());
    }

    @Test
    public void saveQuicklyOrOnTheRecordScreen() {
        start();
        // With default preferences Save stores at once and shows a toast.
        click(R.id.fabSave);
        assertEquals(activity.getString(R.string.measurement_saved), ShadowToast.getTextOfLatestToast());

        // With quick save off and imperial units, Save opens the record screen instead; start()
        // rebuilds the activity with these values.
        prefs.edit().putBoolean("key_save_quick", false).putString("key_unit_system", "imperial").commit();
        start();
        click(R.id.fabArea);
        drag(50, 200, 250);
        click(R.id.fabSave);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRecordRuler.class.getName(), intent.getComponent().getClassName());
        assertEquals("inch", intent.getStringExtra("unit_distance"));
        assertEquals(2, intent.getIntExtra("mode", 0));
        // Zero delta: the intent carries exactly the view's inch values.
        assertEquals(ruler.lengthInch, intent.getFloatExtra("Length", 0), 0);
        assertEquals(ruler.widthInch, intent.getFloatExtra("Width", 0), 0);
        assertEquals(ruler.areaInch2, intent.getFloatExtra("Area", 0), 0);

        // The record screen writes inches as fractions: 2.5 gives 2 1/2".
        intent.putExtra("Length", 2.5f);
        ActivityRecordRuler record = Robolectric.buildActivity(ActivityRecordRuler.class, intent).setup().get();
        assertEquals("2 1/2\"", ((TextView) record.findViewById(R.id.tvLength)).getText().toString());
    }
}
