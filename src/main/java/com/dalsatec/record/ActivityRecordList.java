/*
 * Lists saved measurements of one kind (angles, lengths or areas) and lets the user switch kind,
 * export the current kind to an XLS file, or delete all records of that kind. The static mode
 * field picks the kind: 0 angle, 1 length, 2 area. switchRecordList reloads the list from the
 * matching DatabaseManager query, and the nested ListDialogFragment changes mode and calls it
 * again. Banner ads are added unless ActivityMain.VERSION_PREMIUM_STATUS is 2, and an interstitial
 * is shown before export only when it is 0. Export needs write access to external storage and
 * otherwise asks for it first, then exports from the permission callback.
 */
package com.dalsatec.record;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.libs.adnetworks.AdManager;
import com.libs.adnetworks.AdManagerAdmob;
import com.libs.permissions.PermissionsUtils;
import com.libs.utils.DisplayUtils;
import com.dalsatec.adapters.AdapterMeasurementList;
import com.dalsatec.adapters.OnRecyclerViewItemClickListener;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.dbmanager.ExportXLSAsyncTask;
import com.dalsatec.model.Measurement;
import com.dalsatec.smartlaserpro.ActivityMain;
import com.dalsatec.smartlaserpro.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecordList extends AppCompatActivity implements OnRecyclerViewItemClickListener {

    /**
     * Static so that the nested ListDialogFragment can read and set it. Values 0, 1 and 2 select
     * angle, length and area in switchRecordList, clearDB and the export task. It is reset to 0 in
     * onCreate, so every new list opens on angles.
     */
    private static int mode = 0;
    private RecyclerView mRecyclerView;
    private AdapterMeasurementList mAdapter;
    private List<Measurement> listMeasurement;
    private DatabaseManager mDBManager;
    private AdManager mAdManager;

    private CoordinatorLayout coordinatorLayout;
    /**
     * Created once here and reused each time the list menu item is chosen.
     */
    private ListDialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = 0;

        // Tablets are locked to landscape before the layout is set.
        if (DisplayUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_record_list);
        RelativeLayout layoutContainer = (RelativeLayout) findViewById(R.id.rlRecordList);
        dialogFragment = new ListDialogFragment();

        // With premium status 2 no AdManager is created, so mAdManager stays null and later ad
        // calls are skipped by their null checks.
        if (ActivityMain.VERSION_PREMIUM_STATUS != 2) {
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.clRecordList);
            mAdManager = new AdManagerAdmob(this);

            if (mAdManager != null) {
                mAdManager.setUpAds(layoutContainer, RelativeLayout.ALIGN_PARENT_BOTTOM);
                mAdManager.addBanner();
                mAdManager.showBanner();
                // Add padding to the content view to place above the ad banner
                int adSize = AdSize.SMART_BANNER.getHeightInPixels(this);
                coordinatorLayout.setPadding(coordinatorLayout.getPaddingLeft(), coordinatorLayout.getPaddingTop(), coordinatorLayout.getPaddingRight(), adSize);
            }
        }

        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        // Opened here rather than in onStart, since switchRecordList queries the database straight
        // away; it is closed in onStop.
        mDBManager.openDatabase();
        listMeasurement = new ArrayList<>();

        // bindViews must run first, because switchRecordList attaches the adapter to
        // mRecyclerView.
        bindViews();
        switchRecordList();
    }

    /**
     * Bind views
     */
    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarRecordList);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewRecordList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Reloads listMeasurement in place for the current mode and sets the title to match. A mode
     * outside 0 to 2 leaves the list empty and the title unchanged.
     */
    private void switchRecordList() {
        listMeasurement.clear();
        switch (mode) {
            case 0:
                setTitle(getString(R.string.measurement_angle_measurement));
                listMeasurement.addAll(mDBManager.getAllLaserAngle());
                break;
            case 1:
                setTitle(getString(R.string.measurement_length_measurement));
                listMeasurement.addAll(mDBManager.getAllRulerLength());
                break;
            case 2:
                setTitle(getString(R.string.measurement_area_measurement));
                listMeasurement.addAll(mDBManager.getAllRulerArea());
                break;
            default:
                break;
        }

        // The old adapter is detached and a new one built each time, because the adapter also
        // takes mode and a switch of kind needs it rebuilt with the new value.
        mRecyclerView.setAdapter(null);
        mAdapter = new AdapterMeasurementList(this, listMeasurement, mode);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Row clicks have no effect here.
     */
    @Override
    public void onItemClicked(View view, int position) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reopens what onStop closed; the first open is in onCreate.
        mDBManager.openDatabase();
    }


    @Override
    protected void onStop() {
        super.onStop();
        mDBManager.closeDatabase();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdManager != null) {
            mAdManager.destroy();
        }
    }

    /**
     * If write access is granted, the export runs at once for the current mode. Otherwise a
     * permission request is made, and the export happens only when the answer arrives in
     * onRequestPermissionsResult.
     */
    private void createXLSRecord() {
        if (ActivityCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityMain.VERSION_PREMIUM_STATUS == 0) {
                if (mAdManager != null) {
                    mAdManager.showInterstitialAd();
                }
            }
            new ExportXLSAsyncTask(this, mode).execute();
        } else {
            PermissionsUtils.requestWriteExternalPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the write request is handled. Any other result, or a denial, does nothing, so the
        // user must pick export again.
        if (requestCode == PermissionsUtils.REQUEST_CODE_WRITE_EXTERNAL) {
            // Received permission result for storage permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted, export the records
                new ExportXLSAsyncTask(this, mode).execute();
            }
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside it. Yes
     * deletes only the table for the current mode, then empties listMeasurement and notifies the
     * adapter so the list redraws with no rows. No just cancels.
     */
    private void clearDB() {
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        alertBuild.setTitle(getString(R.string.export_delete_data))
                .setCancelable(false)
                .setMessage(getString(R.string.export_clear_all_data))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.export_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (mode) {
                            case 0:
                                mDBManager.deleteAllLaserAngle();
                                break;
                            case 1:
                                mDBManager.deleteAllRowsRulerLength();
                                break;
                            case 2:
                                mDBManager.deleteAllRowsRulerArea();
                                break;
                            default:
                                break;
                        }
                        listMeasurement.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getString(R.string.export_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertBuild.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // In this menu the save item means export to XLS, not a database save.
            case R.id.menu_option_save:
                createXLSRecord();
                break;
            case R.id.menu_option_list:
                // Shows the kind picker; picking an item changes mode and reloads the list from
                // inside the fragment.
                dialogFragment.show(getSupportFragmentManager(), "list");
                break;
            case R.id.menu_option_delete:
                clearDB();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record_list, menu);
        return true;
    }

    /**
     * Static nested so the framework can recreate the fragment without an outer instance. It
     * reaches the activity through getActivity, so it must be hosted by ActivityRecordList.
     */
    public static class ListDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Build the dialog and set up the format
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Item order matches the mode values, so the chosen index which is used directly as
            // the new mode, and the current mode is preselected. For example, picking the second
            // item sets mode to 1 and loads lengths.
            CharSequence[] items = {getString(R.string.measurement_angle_measurement), getString(R.string.measurement_length), getString(R.string.measurement_area)};
            builder.setTitle(R.string.measurement_measurement)
                    .setSingleChoiceItems(items, mode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The static field is set before switchRecordList runs, because that
                            // method reads mode to choose the query and title.
                            ActivityRecordList.mode = which;
                            ((ActivityRecordList) getActivity()).switchRecordList();
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }
}
