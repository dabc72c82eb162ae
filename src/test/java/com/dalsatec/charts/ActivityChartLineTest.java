/*
 * Drives the line chart screen under Robolectric for the kinds chosen by pickKind: 0 for angles, 1
 * for lengths and 2 for areas. Records are inserted through DatabaseManager before a screen is
 * started. A point is found by scanning the chart bitmap for its line colour, the point is tapped,
 * and the toast naming it is checked. Saving is checked to write a JPEG to the default folder and
 * to a picked tree, and the unit setting is checked to change titles and values.
 */
package com.dalsatec.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalsatec.record.RecordsTest.pickKind;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.smartlaserpro.R;
import com.github.mikephil.charting.charts.LineChart;
import com.libs.gallery.ActivityGalleryTest.FolderProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityChartLineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh activity, so records inserted and preferences changed before the
     * call are read.
     */
    private static ActivityChartLine start(int kind) {
        ActivityChartLine chart = Robolectric.buildActivity(ActivityChartLine.class).setup().get();
        pickKind(chart, kind);
        return chart;
    }

    /**
     * A down and an up at the same point, both at time 0, are expected to act as a tap on the
     * chart.
     */
    private static void tap(LineChart chart, float x, float y) {
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void recordsShowAsLinesTapNamesPointAndSaveWritesJpeg() throws Exception {
        // With no records, the tap lands on nothing, so no toast may appear.
        LineChart empty = start(0).findViewById(R.id.chart_view);
        tap(empty, empty.getWidth() / 2f, empty.getHeight() / 2f);
        assertNull(ShadowToast.getTextOfLatestToast());

        MeasurementLaser laser = new MeasurementLaser();
        laser.setAngle(10f);
        laser.setAzimuth(90f);
        DatabaseManager.getDatabaseManager(app).insertLaserAngle(laser);
        MeasurementRuler length = new MeasurementRuler();
        length.setLength(12.5f);
        DatabaseManager.getDatabaseManager(app).insertRulerLength(length);
        // The same object is inserted twice, which gives two length records, 12.5 and 20.
        length.setLength(20f);
        DatabaseManager.getDatabaseManager(app).insertRulerLength(length);

        ActivityChartLine activity = start(0);
        LineChart chart = activity.findViewById(R.id.chart_view);
        // Above the legend, the angle line's circle is the only thing in its colour: tap its centre.
        Bitmap bitmap = chart.getChartBitmap();
        int w = bitmap.getWidth();
        int[] pixels = pixels(bitmap);
        long sumX = 0, sumY = 0, n = 0;
        // The last 24 rows hold the legend, whose swatch has the same colour, so the scan stops
        // above them. The mean column and row of the matching pixels give the circle's centre.
        for (int i = 0; i < w * (bitmap.getHeight() - 24); i++) {
            if (pixels[i] == 0xFFC0FF8C) {
                sumX += i % w;
                sumY += i / w;
                n++;
            }
        }
        assertTrue(n > 0);
        tap(chart, (float) sumX / n, (float) sumY / n);
        assertEquals("Measurement #1, Y: 10.0°", ShadowToast.getTextOfLatestToast());

        activity = start(1);
        assertEquals("Length(cm)", activity.getTitle().toString());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        String prefix = app.getString(R.string.export_image_save_success) + " ";
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix));
        // The toast ends with the saved path, which is used to read the file back.
        byte[] jpeg = Files.readAllBytes(Paths.get(toast.substring(prefix.length())));
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int drawn = 0;
        for (int pixel : pixels(saved)) {
            // the length line's colour, 0xFF8CEAFF, is the only bluish one drawn
            if ((pixel & 0xFF) - ((pixel >> 16) & 0xFF) > 30) drawn++;
        }
        // Pixels whose blue exceeds red by more than 30 are counted. More than 300 shows that the
        // line itself was drawn into the saved image.
        assertTrue(drawn > 300);

        // From here on, saves go to a tree picked through FolderProvider, using the file save keys
        // and option 1.
        FolderProvider.pick(app, "charts", "key_file_path_save_option", "1", "key_file_save_uri");
        activity = start(1);
        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix) && toast.endsWith(".jpg"));
        // With full set, the next save fails. The flag is static, so it is cleared right after the
        // save.
        FolderProvider.full = true;
        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        FolderProvider.full = false;
        assertEquals(app.getString(R.string.export_image_save_failed), ShadowToast.getTextOfLatestToast());

        // Imperial units are read when the next screen starts, which changes the length title.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_unit_system", "imperial").commit();
        assertEquals("Length(inch)", start(1).getTitle().toString());
    }

    /** Taps the leftmost or rightmost pixel of the colour above the legend: the edge of an end point's circle. */
    private static void tapEnd(LineChart chart, int colour, boolean right) {
        Bitmap bitmap = chart.getChartBitmap();
        int w = bitmap.getWidth(), found = -1;
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < w * (bitmap.getHeight() - 24); i++) {
            // found keeps the first match and is replaced only by a match strictly further right
            // or left. Because the scan is row-major, ties keep the topmost pixel of that column.
            if (pixels[i] == colour && (found < 0 || (right ? i % w > found % w : i % w < found % w))) found = i;
        }
        assertTrue(found >= 0);
        tap(chart, found % w, found / w);
    }

    @Test
    public void areasTakeTheSquareOfTheLengthFactor() {
        MeasurementRuler area = new MeasurementRuler();
        area.setLength(5f);
        area.setWidth(2f);
        area.setArea(10f);
        DatabaseManager.getDatabaseManager(app).insertRulerArea(area);
        // The second area is in inches: 1.25 inch² is 1.25 × 2.54² = 8.0645 cm².
        area.setUnit("inch");
        area.setLength(2.5f);
        area.setWidth(0.5f);
        area.setArea(1.25f);
        DatabaseManager.getDatabaseManager(app).insertRulerArea(area);

        // The rightmost end is measurement #2, shown in cm² as 8.06.
        tapEnd(start(2).findViewById(R.id.chart_view), 0xFFFFD08C, true);
        assertEquals("Measurement #2, Y: 8.06cm²", ShadowToast.getTextOfLatestToast());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_unit_system", "imperial").commit();
        // In imperial units, the first area of 10 cm² becomes 10 / 6.4516 = 1.55 inch², read from
        // the leftmost end.
        tapEnd(start(2).findViewById(R.id.chart_view), 0xFFFFD08C, false);
        assertEquals("Measurement #1, Y: 1.55inch²", ShadowToast.getTextOfLatestToast());
    }
}
