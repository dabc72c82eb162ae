/*
 * Checks the preferences screen under Robolectric. The first test scans every string resource for
 * keys starting with "key_" and requires a preference for each except three. It then stores list
 * values through the change-listener path and reads them back with CameraSettings. The second test
 * drives the image and file save-place options through a folder picker: no picker app, a cancelled
 * pick, and a chosen tree URI that must be stored and kept as a persisted permission. The choose
 * helper stands in for the list dialog.
 */
package com.dalsatec.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.dalsatec.camera.CameraSettings;
import com.dalsatec.smartlaserpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ActivityPreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new activity is built for each test, because JUnit creates a new instance of the class for
     * each test method.
     */
    private final ActivityPreferences activity = Robolectric.buildActivity(ActivityPreferences.class).setup().get();

    private ListPreference choose(String key, String value) {
        ListPreference list = (ListPreference) activity.findPreference(key);
        // What the list dialog does on a choice: ask the change listener, then store.
        Preference.OnPreferenceChangeListener listener = list.getOnPreferenceChangeListener();
        // When a listener returns false the value is not stored, just as a vetoed dialog choice
        // would not be; without a listener the value is always stored.
        if (listener == null || listener.onPreferenceChange(list, value)) list.setValue(value);
        return list;
    }

    @Test
    public void everyKeyHasAPreferenceStoredAsItsReaderReadsIt() throws Exception {
        for (Field field : R.string.class.getFields()) {
            String key = app.getString(field.getInt(null));
            // The two first-start keys and the ruler calibration key are kept outside the
            // preferences screen, so they are excluded from the check.
            if (key.startsWith("key_") && !key.matches("key_(ruler_)?first_start|key_ruler_calibration")) {
                assertNotNull(key, activity.findPreference(key));
            }
        }
        // The list stores the text "-1"; CameraSettings must read it back as the integer -1.
        choose("key_cam_exposure_compensation_index", "-1");
        choose("key_image_format", "png");
        choose("key_cam_focus_mode", "macro");
        CameraSettings settings = new CameraSettings();
        settings.getSettingsFromSharedPrefs(app);
        assertEquals(-1, settings.getExposureCompensationIndex());
        assertEquals("png", settings.getImageFormat());
        assertEquals("macro", settings.getFocusMode());
    }

    @Test
    public void folderOptionsKeepTheChosenTreeUri() {
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures");
        // No picker app and no folder: the default place. A picker cancelled from the folder row keeps Pictures.
        shadowOf(app).checkActivities(true);
        assertEquals("0", choose("key_image_save_option", "3").getValue());
        shadowOf(app).checkActivities(false);
        choose("key_image_save_option", "2");
        Preference row = activity.findPreference("key_image_save_uri");
        // Clicking the save-place row starts a picker, and cancelling it below must leave option
        // "2" stored.
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("key_image_save_option", ""));

        choose("key_image_save_option", "3");
        // Choosing option 3 with a picker available starts the document tree picker at once.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // An OK result carrying the tree URI must store option 3, the URI text, and a persisted
        // read permission for that URI.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        CameraSettings settings = new CameraSettings();
        settings.getSettingsFromSharedPrefs(app);
        assertEquals(3, settings.getImageSaveOption());
        assertEquals(tree.toString(), settings.getImageSaveUri());
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // No folder chosen for files: the option goes back to the default place.
        ListPreference files = choose("key_file_path_save_option", "1");
        // Cancelling the file folder picker resets both the shown list value and the stored
        // preference to "0".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("0", files.getValue());
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("key_file_path_save_option", ""));
    }
}
