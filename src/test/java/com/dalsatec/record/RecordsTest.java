/*
 * Checks the record screens under Robolectric: saving laser and ruler readings, listing them by
 * kind, and deleting the kind on show. The ruler helper opens the ruler record screen with intent
 * extras and saves it only when a title is given. The static helpers pick a kind in the list
 * dialog, count the rows and bind one row to read its text; the database manager test also uses
 * the kind picker. The lifecycle part checks that the list still loads after the database was
 * closed behind it.
 */
package com.dalsatec.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.smartlaserpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Chooses a kind in the list dialog of the records and charts screens. */
    public static void pickKind(android.app.Activity list, int kind) {
        // Idling the main looper lets the kind dialog show before its item is clicked, and again
        // afterwards so the list reloads.
        shadowOf(list).clickMenuItem(R.id.menu_option_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The index is the dialog item position: here 1 opens the length list and 2 the area list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates and binds a fresh holder for the position, so a row's text is read without the
     * RecyclerView laying out.
     */
    static String row(android.app.Activity list, int position, int textId) {
        RecyclerView rv = list.findViewById(R.id.recyclerViewRecordList);
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }

    static int count(android.app.Activity list) {
        return ((RecyclerView) list.findViewById(R.id.recyclerViewRecordList)).getAdapter().getItemCount();
    }

    /**
     * Mode 1 opens a length record and mode 2 an area record; width 2.5 and area 6.25 are always
     * passed. A null title skips saving, so only the displayed values are checked.
     */
    private ActivityRecordRuler ruler(int mode, float length, String unit, String title) {
        Intent intent = new Intent(app, ActivityRecordRuler.class).putExtra("mode", mode)
                .putExtra("Length", length).putExtra("Width", 2.5f).putExtra("Area", 6.25f).putExtra("unit_distance", unit);
        ActivityRecordRuler activity = Robolectric.buildActivity(ActivityRecordRuler.class, intent).setup().get();
        if (title != null) {
            ((EditText) activity.findViewById(R.id.etTitle)).setText(title);
            shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        }
        return activity;
    }

    @Test
    public void laserReadingIsSavedAndListed() {
        Bundle bundle = new Bundle();
        bundle.putFloat("angle", 12.5f);
        bundle.putFloat("azimuth", 90f);
        bundle.putString("bearing", "E");
        ActivityRecordLaser laser = Robolectric.buildActivity(ActivityRecordLaser.class,
                new Intent(app, ActivityRecordLaser.class).putExtra("bundle", bundle)).setup().get();
        ((EditText) laser.findViewById(R.id.etTitle)).setText("Wall");
        // Saving reads the title typed above; the bundle's angle must reach the list as "Angle:
        // 12.5°".
        shadowOf(laser).clickMenuItem(R.id.menu_option_save);

        ActivityRecordList list = Robolectric.buildActivity(ActivityRecordList.class).setup().get();
        assertEquals(1, count(list));
        assertEquals("Wall", row(list, 0, R.id.tvItemTitle));
        assertTrue(row(list, 0, R.id.tvItemValues).contains("Angle: 12.5°"));
    }

    @Test
    public void rulerRecordsAreListedByKindAndDeletedByKind() {
        ruler(1, 12.5f, "cm", "Shelf");
        // An empty title is saved as "Title", as the area row shows below.
        ActivityRecordRuler area = ruler(2, 2.5f, "cm", "");
        assertEquals("6.25 cm2", ((TextView) area.findViewById(R.id.tvArea)).getText().toString());
        // Inch fractions (ConversionUtils is another task's): only the inch mark is checked here.
        String inch = ((TextView) ruler(1, 2.5f, "inch", null).findViewById(R.id.tvLength)).getText().toString();
        // The inch reading ends with a double-quote mark and never spells out "inch".
        assertTrue(inch, inch.endsWith("\"") && !inch.contains("inch"));

        // The controller is kept so the list can be paused, stopped and restarted later.
        ActivityController<ActivityRecordList> controller = Robolectric.buildActivity(ActivityRecordList.class).setup();
        ActivityRecordList list = controller.get();
        pickKind(list, 1);
        assertEquals("Length measurement", list.getTitle().toString());
        assertEquals("Shelf", row(list, 0, R.id.tvItemTitle));
        pickKind(list, 2);
        assertEquals(1, count(list));
        assertEquals("Title", row(list, 0, R.id.tvItemTitle));
        assertTrue(row(list, 0, R.id.tvItemValues).endsWith("6.25 cm2"));

        // Leaving closes the database; coming back the list is still read (ActivityRuler's quick
        // save inserts without opening and then closes).
        controller.pause().stop();
        DatabaseManager db = DatabaseManager.getDatabaseManager(app);
        MeasurementRuler quick = new MeasurementRuler();
        // The insert comes with no matching open and is followed by a close.
        db.insertRulerLength(quick);
        db.closeDatabase();
        controller.restart().resume();
        pickKind(list, 1);
        // After the restart the length list holds both "Shelf" and the quick insert, so the list
        // reads the database again.
        assertEquals(2, count(list));

        shadowOf(list).clickMenuItem(R.id.menu_option_delete);
        // Confirming the delete dialog empties only the length table; the one area row stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(list));
        assertEquals(0, db.getAllRulerLength().size());
        assertEquals(1, db.getAllRulerArea().size());
    }
}
