/*
 * Shows one ruler result, a length or a width and area pair, lets the user add a title and note,
 * and stores it in the length or area table. The "mode" extra (1 for length, 2 for area) sets the
 * title, the layout chosen in bindViews and the table used by saveMeasurement. Lengths and widths
 * go through getFormattedRulerString, which writes inch values as whole numbers and fractions when
 * the unit is "inch" and the fraction preference is on. Saving confirms with a Snackbar and closes
 * the screen when it is dismissed.
 */
package com.dalsatec.record;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.libs.utils.ConversionUtils;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.smartlaserpro.R;

public class ActivityRecordRuler extends AppCompatActivity {
    private DatabaseManager mDBManager;
    private Toolbar toolbar;

    private EditText etTitle, etNote;
    private TextView tvLength, tvDate, tvArea, tvWidth;

    private MeasurementRuler measurement;
    /**
     * 1 means length and 2 means area. Any value other than 2 gets the length layout.
     */
    private int modeRuler = 1;
    /**
     * Each array is passed to ConversionUtils.convertInchFractions, and getFormattedRulerString
     * then reads index 0 as the whole part and indexes 1 and 2 as the fraction.
     */
    private int[] arrayLengthInch = new int[3], arrayWidthInch = new int[3], arrayAreaInch = new int[3];
    private String stringLength = "", stringWidth = "", stringArea = "", unitRuler = "cm";

    private float length, width, area;
    private boolean isInchFractions = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        measurement = new MeasurementRuler();
        // The fraction display is on unless the preference has been turned off.
        isInchFractions = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getResources().getString(R.string.key_ruler_inch_fraction), true);

        Intent intent = getIntent();
        modeRuler = intent.getIntExtra("mode", 1);
        length = intent.getFloatExtra("Length", 0);
        // The unit string decides both the suffix and whether inch fractions are used.
        unitRuler = intent.getStringExtra("unit_distance");

        // modeRuler must be read before bindViews, which picks the layout from it.
        if (modeRuler == 1) {
            setTitle(R.string.measurement_length);
        } else if (modeRuler == 2) {
            setTitle(R.string.measurement_area);
        }

        // Bind views on layout to Java code
        bindViews();

        // Assign data to measurement distance
        measurement.setDate(System.currentTimeMillis());
        measurement.setLength(length);
        measurement.setUnit(unitRuler);

        tvDate.setText(measurement.getFormattedDate());
        stringLength = getFormattedRulerString(length, arrayLengthInch);
        tvLength.setText(stringLength);

        if (modeRuler == 2) {
            // Rounded to two decimals, for example 3.14159 gives 314.159, then 314, then 3.14. The
            // length is stored unrounded.
            width = Math.round(intent.getFloatExtra("Width", 0) * 100) / 100f;
            area = Math.round(intent.getFloatExtra("Area", 0) * 100) / 100f;

            measurement.setWidth(width);
            measurement.setArea(area);

            stringWidth = getFormattedRulerString(width, arrayWidthInch);
            // The area is shown as a plain number with the record's unit and "2", e.g. " cm2", and
            // does not go through fraction formatting.
            stringArea = area + " " + unitRuler + "2";

            tvWidth.setText(stringWidth);
            tvArea.setText(stringArea);
        }
    }

    /**
     * Builds display text for a length. With unit "cm" and value 12.5 it returns "12.5 cm". In
     * inch fraction mode the fractions array is filled first, and the branches below choose
     * fraction only, whole only, or whole plus fraction.
     */
    private String getFormattedRulerString(float value, int[] fractions) {
        String result;
        if (unitRuler.equals("inch") && isInchFractions) { // Inch value
            ConversionUtils.convertInchFractions(value, fractions);
            // Below one inch the whole part is left out, so only numerator/denominator and the
            // inch mark are shown.
            if (value > 0 && value < 1) // Value in range (0; 1)
                result = fractions[1] + "/" + fractions[2] + "\"";
            else if (value % 1 == 0 || fractions[2] == 1) // Integer part
                result = fractions[0] + "\"";
            else result = fractions[0] + " " + fractions[1] + "/" + fractions[2] + "\"";
        } else { // Other units
            result = value + " " + unitRuler;
        }
        return result;
    }

    /**
     * Bind views on layout to Java code
     */
    private void bindViews() {
        // Area mode uses its own layout with width and area labels, and those TextViews are looked
        // up only there, so they stay null in length mode.
        switch (modeRuler) {
            case 2:
                setContentView(R.layout.activity_record_ruler_area);
                tvWidth = (TextView) findViewById(R.id.tvWidth);
                tvArea = (TextView) findViewById(R.id.tvArea);
                break;

            default:
                setContentView(R.layout.activity_record_ruler_length);
                break;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbarRecordList);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etNote = (EditText) findViewById(R.id.etNote);
        tvLength = (TextView) findViewById(R.id.tvLength);
        tvDate = (TextView) findViewById(R.id.tvDate);
    }

    /**
     * An empty title or note is replaced by a default string from resources, so stored records
     * never have blank text.
     */
    private void saveMeasurement() {
        // Get data from activity
        if (etTitle.getText().toString() != null && !etTitle.getText().toString().equals("")) {
            measurement.setTitle(etTitle.getText().toString());
        } else {
            measurement.setTitle(getString(R.string.measurement_title));
        }

        if (etNote.getText().toString() != null && !etNote.getText().toString().equals("")) {
            measurement.setNote(etNote.getText().toString());
        } else {
            measurement.setNote(getString(R.string.measurement_note));
        }

        // Mode 1 writes to the length table; every other mode writes to the area table.
        if (modeRuler == 1) {
            mDBManager.insertRulerLength(measurement);
        } else {
            mDBManager.insertRulerArea(measurement);
        }

        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.measurement_saved), Snackbar.LENGTH_SHORT);
        snackbar.show();
        // Closing is delayed until onDismissed, so the saved message stays visible for its full
        // duration before the screen closes.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_option_save:
                item.setEnabled(false);
                saveMeasurement();
                break;
        }
        return true;
    }
}
