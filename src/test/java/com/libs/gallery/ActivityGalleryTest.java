package com.libs.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalsatec.smartlaserpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryTest {

    @Test
    public void listsSaveFolderPicturesNewestFirstAndShowsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_image_save_option), "2").commit();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio/Smart Laser Level");
        assertTrue(dir.mkdirs());
        File[] files = {new File(dir, "IMG_1.jpg"), new File(dir, "IMG_2.png"), new File(dir, "notes.txt")};
        for (int i = 0; i < files.length; i++) {
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(files[i].setLastModified(1_000_000L * (i + 1)));
        }

        ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridGallery);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(files[1], grid.getAdapter().getItem(0));
        assertEquals(files[0], grid.getAdapter().getItem(1));
        assertEquals(View.GONE, activity.findViewById(R.id.tvGalleryEmpty).getVisibility());

        grid.performItemClick(null, 1, 1);
        ImageView full = activity.findViewById(R.id.ivGalleryFull);
        assertTrue(full.getVisibility() == View.VISIBLE && full.getDrawable() != null);
    }

    @Test
    public void emptyFolderShowsMessage() {
        ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvGalleryEmpty).getVisibility());
    }
}
