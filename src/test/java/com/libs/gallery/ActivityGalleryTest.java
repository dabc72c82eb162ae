/*
 * Saves real 40 x 30 pictures through ImageSaver, into the DCIM folder or into a document tree
 * served by FolderProvider, then checks that the gallery lists only those pictures, newest first
 * by file date, opens one at full size and shows a message when there is nothing. FolderProvider
 * backs the tree with a folder in the app's files directory. save() waits for the saver's queued
 * work and then stamps file dates, so the test sets the order.
 */
package com.libs.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.dalsatec.camera.CameraSettings;
import com.dalsatec.camera.imagesaver.ImageSaver;
import com.dalsatec.smartlaserpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityGalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The phone's storage behind a picked tree, answering as a documents provider does: the
     * documents are the files of one folder, by name, and "root" is the folder. When full it
     * makes no document.
     */
    public static class FolderProvider extends ContentProvider {
        /**
         * Static so pick() and the provider instance Robolectric creates share it; it must be set
         * before any query or open.
         */
        static File folder;
        public static boolean full;

        /** Makes the folder, serves it and has the settings save files (option key) into its tree. */
        public static void pick(Application app, String name, String optionKey, String option, String uriKey) {
            // mkdirs() is asserted, so the folder must not exist yet.
            folder = new File(app.getFilesDir(), name);
            assertTrue(folder.mkdirs());
            Robolectric.setupContentProvider(FolderProvider.class, "test.documents");
            Uri tree = DocumentsContract.buildTreeDocumentUri("test.documents", "root");
            app.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(optionKey, option).putString(uriKey, tree.toString()).commit();
        }

        private static File file(String id) {
            return id.equals("root") ? folder : new File(folder, id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // MatrixCursor ignores values for columns not in the projection, so every row can add
            // all five columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // URIs listing a tree's children end in "children"; any other URI asks about one
            // document. folder.list() has no set order, so the newest-first order checked later
            // does not come from here.
            String[] ids = uri.getLastPathSegment().equals("children") ? folder.list() : new String[]{DocumentsContract.getDocumentId(uri)};
            for (String id : ids) {
                File file = file(id);
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                        .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "image/*")
                        .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                        .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // creating a document names it; opening it for writing makes the file
            if (full) return null;
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            Bundle out = new Bundle();
            // The display name becomes the new document's id, which file() maps to a name inside
            // the folder.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, extras.getString(Document.COLUMN_DISPLAY_NAME)));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A write mode such as "w" parses to include create, so opening for writing makes the
            // file.
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Saves a 40 x 30 picture as the capture path does, then dates it. */
    private void save(String prefix, File dir, long modified) throws Exception {
        // Loads settings from preferences so the save option the test chose applies; the prefix
        // marks this picture's files.
        CameraSettings settings = new CameraSettings();
        settings.getSettingsFromSharedPrefs(app);
        settings.setImagePrefix(prefix);
        // Pixmap needs libGDX's native code loaded first.
        GdxNativesLoader.load();
        new ImageSaver(app, new HashMap<String, String>(), settings).saveImage(new Pixmap(40, 30, Pixmap.Format.RGBA8888));
        CountDownLatch saved = new CountDownLatch(1);
        // The serial executor runs tasks in order, so once this countDown runs, every task queued
        // on it earlier, such as a save queued there, has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(20, TimeUnit.SECONDS));
        // Dates are set after saving so the order does not depend on save timing; every file with
        // the prefix gets the same date.
        for (File file : dir.listFiles()) {
            if (file.getName().startsWith(prefix)) assertTrue(file.setLastModified(modified));
        }
    }

    /**
     * Builds a fresh activity each time so it reads the current save option.
     */
    private void assertShownNewestFirstAndOpens(String... prefixes) {
        ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridGallery);
        // The count must equal the prefixes given, so other files such as notes.txt are not
        // listed.
        assertEquals(prefixes.length, grid.getAdapter().getCount());
        for (int i = 0; i < prefixes.length; i++) {
            String name = ((Uri) grid.getAdapter().getItem(i)).getLastPathSegment();
            assertTrue(name, name.startsWith(prefixes[i]));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tvGalleryEmpty).getVisibility());

        // Position 1 is the second, older picture; the view is null as no real cell is clicked.
        grid.performItemClick(null, 1, 1);
        ImageView full = activity.findViewById(R.id.ivGalleryFull);
        assertEquals(View.VISIBLE, full.getVisibility());
        // A 40-pixel-wide bitmap shows the picture opened at its full width.
        assertEquals(40, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void picturesSavedToDcimOrAPickedFolderShowNewestFirstAndOpenFullSize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_image_save_option", "1").commit();
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Example Studio/Smart Laser Level");
        save("A_", dcim, 1_000_000L);
        save("B_", dcim, 2_000_000L);
        // A non-picture file in the same folder must not appear in the grid.
        assertTrue(new File(dcim, "notes.txt").createNewFile());
        assertShownNewestFirstAndOpens("B_", "A_");

        // Switches to option "3" with the provider's tree, so the next saves go through
        // FolderProvider.
        FolderProvider.pick(app, "picked", "key_image_save_option", "3", "key_image_save_uri");
        // C is saved first but dated later, so it must still be listed first.
        save("C_", FolderProvider.folder, 2_000_000L);
        save("D_", FolderProvider.folder, 1_000_000L);
        assertShownNewestFirstAndOpens("C_", "D_");
    }

    @Test
    public void emptyFolderShowsMessage() {
        ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // Nothing was saved in this test, so the empty message is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvGalleryEmpty).getVisibility());
    }
}
