package com.dalsatec.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dalsatec.smartlaserpro.R;

/**
 * Settings for every preference key the app reads. Lists keep the text values their readers
 * expect; the exposure compensation index is stored as an int. The "Choose a folder" save options
 * (pictures 3, files 1) open the document tree picker and keep the folder's URI, with a persisted
 * permission, under the matching URI key. The request code is the row in FOLDER_KEYS.
 */
public class ActivityPreferences extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final int[][] FOLDER_KEYS = {
            {R.string.key_image_save_option, R.string.key_image_save_uri},
            {R.string.key_file_path_save_option, R.string.key_file_save_uri}};
    private static final String[] FOLDER_OPTIONS = {"3", "1"};

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        ListPreference exposure = (ListPreference) find(R.string.key_cam_exposure_compensation_index);
        exposure.setValue(String.valueOf(mSharedPreferences.getInt(exposure.getKey(), 0)));
        exposure.setOnPreferenceChangeListener(this);
        for (int i = 0; i < FOLDER_KEYS.length; i++) {
            find(FOLDER_KEYS[i][0]).setOnPreferenceChangeListener(this);
            find(FOLDER_KEYS[i][1]).setOnPreferenceClickListener(this);
            showFolder(i);
        }
    }

    private Preference find(int keyId) {
        return findPreference(getString(keyId));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key.equals(getString(R.string.key_cam_exposure_compensation_index))) {
            mSharedPreferences.edit().putInt(key, Integer.parseInt((String) newValue)).apply();
        }
        for (int i = 0; i < FOLDER_KEYS.length; i++) {
            if (key.equals(getString(FOLDER_KEYS[i][0])) && FOLDER_OPTIONS[i].equals(newValue) && !pickFolder(i)
                    && mSharedPreferences.getString(getString(FOLDER_KEYS[i][1]), "").isEmpty()) {
                // No folder picker and no folder: back to the default place.
                ((ListPreference) preference).setValue("0");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        pickFolder(preference.getKey().equals(getString(FOLDER_KEYS[0][1])) ? 0 : 1);
        return true;
    }

    private boolean pickFolder(int request) {
        try {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), request);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= FOLDER_KEYS.length) return;
        ListPreference option = (ListPreference) find(FOLDER_KEYS[requestCode][0]);
        String uriKey = getString(FOLDER_KEYS[requestCode][1]);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mSharedPreferences.edit().putString(uriKey, uri.toString()).apply();
            option.setValue(FOLDER_OPTIONS[requestCode]);
        } else if (FOLDER_OPTIONS[requestCode].equals(option.getValue()) && mSharedPreferences.getString(uriKey, "").isEmpty()) {
            // "Choose a folder" with no folder to save to: back to the default place.
            option.setValue("0");
        }
        showFolder(requestCode);
    }

    private void showFolder(int row) {
        Preference folder = find(FOLDER_KEYS[row][1]);
        folder.setSummary(mSharedPreferences.getString(folder.getKey(), ""));
    }
}
