/*
 * Shows a full-screen on-screen ruler and routes taps on a floating menu into it. onCreate reads
 * the preferences, binds the menu buttons and the RulerView, registers listeners and, unless the
 * premium status is 2, prepares interstitial ads. Each button writes RulerView.mode (1 for length,
 * 2 for area, 3 for calibration) and redraws the view. The save button turns the current readings
 * into either intent extras for ActivityRecordRuler or a direct database insert, chosen by the
 * quick-save preference. onResume rereads the preferences and reapplies the ruler configuration on
 * every return.
 */
package com.dalsatec.tools.ruler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.libs.adnetworks.AdManager;
import com.libs.adnetworks.AdManagerAdmob;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.record.ActivityRecordRuler;
import com.dalsatec.smartlaserpro.ActivityMain;
import com.dalsatec.smartlaserpro.R;
import com.dalsatec.tools.ruler.rulerview.OnRulerTouchListener;
import com.dalsatec.tools.ruler.rulerview.RulerView;

public class ActivityRuler extends FullScreenAppCompatActivity implements OnRulerTouchListener {

    /**
     * Stays true until the preference under key_ruler_first_start is read; onResume writes that
     * preference as false after the usage hint has been shown once.
     */
    private boolean isFirstStartRuler = true;
    /**
     * When true, the save button inserts straight into the database instead of opening the record
     * screen; getSettings falls back to true when the preference is unset.
     */
    private boolean isQuickSave = false;

    public String rulerTheme = "0";

    private SharedPreferences mSharedPreferences;

    /**
     * Holds either "cm" or "inch" and picks which of RulerView's paired metric or imperial fields
     * are saved, and the unit label stored with them.
     */
    private String unitRuler = "cm";

    private RulerView rulerView;
    private AdManager mAdManager;
    private DatabaseManager mDatabaseManager;
    private RelativeLayout layouButtons;
    // FAB
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabLength, fabArea, fabSave, fabCalibrate, fabOk, fabCancel, fabReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_ruler_material);


        // Must run before the RulerView is wired, because this call creates mSharedPreferences,
        // which is handed to the view below.
        getSettings();

        layouButtons = (RelativeLayout) findViewById(R.id.layoutButtons);

        // Initialize FAB
        fabMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);
        fabMenu.setClosedOnTouchOutside(true);
        fabLength = (FloatingActionButton) findViewById(R.id.fabLength);
        fabArea = (FloatingActionButton) findViewById(R.id.fabArea);
        fabSave = (FloatingActionButton) findViewById(R.id.fabSave);
        fabCalibrate = (FloatingActionButton) findViewById(R.id.fabCalibrate);
        fabOk = (FloatingActionButton) findViewById(R.id.fabOk);
        fabCancel = (FloatingActionButton) findViewById(R.id.fabCancel);
        fabReset = (FloatingActionButton) findViewById(R.id.fabReset);

        rulerView = (RulerView) findViewById(R.id.my_scale);

        // Lets the activity hear ruler touches so it can close an open menu (see onRulerTouched).
        rulerView.setRulerTouchListener(this);
        rulerView.setSharedPrefrences(mSharedPreferences);

        addListeners();

        mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        // Ads are prepared for every premium status except 2, but interstitials are shown only
        // when the status is 0.
        if (ActivityMain.VERSION_PREMIUM_STATUS != 2) {
            mAdManager = new AdManagerAdmob(this);
            if (mAdManager != null) {
                ((AdManagerAdmob) mAdManager).setUpInterstitialAds();
            }
        }
    }

    /**
     * Loads preferences into the fields; it runs in onCreate and again on every onResume, so
     * values changed while the activity was away are picked up.
     */
    private void getSettings() {

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        isFirstStartRuler = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_first_start), true);
        isQuickSave = mSharedPreferences.getBoolean(getString(R.string.key_save_quick), true);
        rulerTheme = mSharedPreferences.getString(getString(R.string.key_ruler_theme), "0");
        String unitSystem = mSharedPreferences.getString(getString(R.string.key_unit_system), "metric");
        // Any unit system other than "imperial", including the "metric" default, maps to "cm".
        unitRuler = unitSystem.equals("imperial") ? "inch" : "cm";
    }

    private void addListeners() {
        // Tapping the button area outside the menu dismisses an open menu.
        layouButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabMenu.isOpened()) fabMenu.close(true);
            }
        });

        fabLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets mode 1 and calls invalidate so the view redraws in the new mode.
                rulerView.mode = 1;
                rulerView.invalidate();
                fabMenu.close(true);
                // hideCalibrationButtons also sets mode 1, which matches the value just set.
                hideCalibrationButtons();
            }
        });

        fabArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                // hideCalibrationButtons resets mode to 1, so it must run before mode is set to 2;
                // in the other order, area mode would be overwritten straight away.
                hideCalibrationButtons();
                rulerView.mode = 2;
                rulerView.invalidate();
            }
        });

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                // Show advertisement dialog
                if (ActivityMain.VERSION_PREMIUM_STATUS == 0 && mAdManager != null)
                    mAdManager.showInterstitialAd();
                // On the record-screen path the readings travel as extras. "mode" starts at 1 and
                // becomes 2 only in area mode, so every other mode value is sent as 1.
                if (!isQuickSave) {
                    Intent intent = new Intent(ActivityRuler.this, ActivityRecordRuler.class);
                    // Only "cm" selects the metric fields; every other unit takes the imperial
                    // ones.
                    if (unitRuler.equals("cm")) {
                        intent.putExtra("Length", rulerView.lengthCm);
                    } else {
                        intent.putExtra("Length", rulerView.lengthInch);
                    }

                    intent.putExtra("unit_distance", unitRuler);
                    intent.putExtra("mode", 1);
                    if (rulerView.mode == 2) {
                        if (unitRuler.equals("cm")) {
                            intent.putExtra("Width", rulerView.widthCm);
                            intent.putExtra("Area", rulerView.areaCm2);
                        } else {
                            intent.putExtra("Width", rulerView.widthInch);
                            intent.putExtra("Area", rulerView.areaInch2);
                        }
                        intent.putExtra("mode", 2);
                    }
                    startActivity(intent);
                } else {
                    // On the quick-save path the record is built here and stamped with the current
                    // time in milliseconds.
                    MeasurementRuler measurementRuler = new MeasurementRuler();
                    measurementRuler.setDate(System.currentTimeMillis());
                    // Any mode other than 1 is titled, and later inserted, as an area measurement.
                    if (rulerView.mode == 1) {
                        measurementRuler.setTitle(getString(R.string.measurement_length_measurement));
                    } else {
                        measurementRuler.setTitle(getString(R.string.measurement_area_measurement));
                    }
                    measurementRuler.setUnit(unitRuler);
                    measurementRuler.setNote(getString(R.string.measurement_note));
                    // Width and area are set only in area mode; in length mode they keep
                    // MeasurementRuler's own defaults.
                    if (unitRuler.equals("cm")) {
                        measurementRuler.setLength(rulerView.lengthCm);
                        if (rulerView.mode == 2) {
                            measurementRuler.setWidth(rulerView.widthCm);
                            measurementRuler.setArea(rulerView.areaCm2);
                        }
                    } else {
                        measurementRuler.setLength(rulerView.lengthInch);
                        if (rulerView.mode == 2) {
                            measurementRuler.setWidth(rulerView.widthInch);
                            measurementRuler.setArea(rulerView.areaInch2);
                        }
                    }
                    if (rulerView.mode == 1) {
                        mDatabaseManager.insertRulerLength(measurementRuler);
                    } else {
                        mDatabaseManager.insertRulerArea(measurementRuler);
                    }

                    mDatabaseManager.closeDatabase();

                    Toast.makeText(ActivityRuler.this, R.string.measurement_saved, Toast.LENGTH_SHORT).show();
                }
            }
        });

        fabCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showCalibrationButtons sets the same mode 3, so the two assignments agree.
                rulerView.mode = 3;
                showCalibrationButtons();
                rulerView.invalidate();
                fabMenu.close(true);
            }
        });

        fabOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a confirm or a cancel, hideCalibrationButtons returns the view to length
                // mode 1, whatever mode was active before calibration.
                rulerView.confirmCalibration();
                hideCalibrationButtons();
            }
        });

        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rulerView.cancelCalibration();
                hideCalibrationButtons();
            }
        });

        fabReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset leaves the calibration buttons visible and the mode at 3, so the user can
                // still confirm or cancel afterwards.
                rulerView.resetCalibration();
            }
        });

    }

    /**
     * Hiding the three calibration buttons always puts the ruler back into length mode 1;
     * INVISIBLE keeps their layout space reserved.
     */
    private void hideCalibrationButtons() {
        rulerView.mode = 1;
        fabOk.setVisibility(View.INVISIBLE);
        fabCancel.setVisibility(View.INVISIBLE);
        fabReset.setVisibility(View.INVISIBLE);
    }

    private void showCalibrationButtons() {
        rulerView.mode = 3;
        fabOk.setVisibility(View.VISIBLE);
        fabCancel.setVisibility(View.VISIBLE);
        fabReset.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        getSettings();

        // The hint appears once: commit writes the flag as false synchronously, so the next
        // getSettings already reads false.
        if (isFirstStartRuler) {
            showToast(getString(R.string.ruler_hint_usage));
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(getResources().getString(R.string.key_ruler_first_start), false);
            editor.commit();
        }

        // Runs after getSettings on every resume, so the view is configured against freshly read
        // preferences.
        rulerView.setUpRulerConfigurations();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mAdManager is null when the premium status is 2, hence the check.
        if (mAdManager != null)
            mAdManager.destroy();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRulerTouched() {
        // Any touch on the ruler closes an open menu with its animation.
        if (fabMenu != null && fabMenu.isOpened()) {
            fabMenu.close(true);
        }
    }
}
