/*
 * Shows one laser angle and compass reading, lets the user give it a title and note, and saves it
 * as a MeasurementLaser record. onCreate reads the readings from the "bundle" extra of the
 * starting intent, stamps the record with the current time and fills the labels. The database is
 * opened in onStart and closed in onStop, so the save chosen from the menu always runs while it is
 * open. After saving, a Snackbar confirms it and the activity finishes once that Snackbar is
 * dismissed.
 */
package com.dalsatec.record;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.smartlaserpro.R;

public class ActivityRecordLaser extends AppCompatActivity {

    /**
     * Shared manager from DatabaseManager.getDatabaseManager; this activity opens and closes it
     * with its own visibility.
     */
    private DatabaseManager mDBManager;

    private Toolbar toolbar;

    private EditText etTitle, etNote;
    private TextView tvAngle, tvCompass, tvDate;

    private float angle, azimuth, pitch, roll;
    private String bearing;
    private MeasurementLaser measurement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get data from activity
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // setViews must run before the readings are shown, because it sets the content view and
        // looks up the TextViews written at the end of onCreate.
        setViews();

        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        // Missing float keys fall back to 0, so a reading that was not passed is recorded as 0
        // rather than failing; bearing has no default.
        angle = bundle.getFloat("angle", 0);
        azimuth = bundle.getFloat("azimuth", 0);
        pitch = bundle.getFloat("pitch", 0);
        roll = bundle.getFloat("roll", 0);
        bearing = bundle.getString("bearing");

        // Measurement data
        measurement = new MeasurementLaser();
        // The timestamp is taken when the screen opens, not when Save is pressed, so the date
        // shown and the date stored are the same.
        measurement.setDate(System.currentTimeMillis());
        measurement.setAngle(angle);
        measurement.setAzimuth(azimuth);
        measurement.setPitch(pitch);
        measurement.setRoll(roll);
        measurement.setBearing(bearing);

        tvDate.setText(measurement.getFormattedDate());
        tvAngle.setText(getString(R.string.measurement_angle) + ": " + angle + ",  " + getString(R.string.measurement_pitch) + ": " + pitch + "°, " + getString(R.string.measurement_roll) + ": " + roll + "°");
        tvCompass.setText(getString(R.string.measurement_azimuth) + ": " + azimuth + "°, " + getString(R.string.measurement_bearing) + ": " + bearing);
    }

    private void setViews() {
        setContentView(R.layout.activity_record_angle_compass);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etNote = (EditText) findViewById(R.id.etNote);
        tvAngle = (TextView) findViewById(R.id.tvAngle);
        tvCompass = (TextView) findViewById(R.id.tvCompass);
        etTitle = (EditText) findViewById(R.id.etTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
    }

    /**
     * Copies the edited title and note into the record built in onCreate, inserts it, then closes
     * the screen after the confirmation.
     */
    private void saveMeasurement() {
        if (!(etTitle.getText().toString() == null)) {
            measurement.setTitle(etTitle.getText().toString());
        }

        if (!(etNote.getText().toString() == null)) {
            measurement.setNote(etNote.getText().toString());
        }

        mDBManager.insertLaserAngle(measurement);

        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.measurement_saved, Snackbar.LENGTH_SHORT);
        snackbar.show();
        // finish is called from onDismissed, so the screen stays up for the whole short Snackbar
        // and closes when it times out or is swiped away.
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
    protected void onStart() {
        super.onStart();
        // Paired with closeDatabase in onStop; saveMeasurement can only be reached from the menu
        // while the activity is started, so inserts run between these two calls.
        mDBManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDBManager.closeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just closes the screen without saving; only the save item writes to the
        // database.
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
