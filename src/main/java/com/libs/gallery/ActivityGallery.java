package com.libs.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalsatec.camera.CameraSettings;
import com.dalsatec.smartlaserpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the jpg and png pictures in the folder that the image-save option points to (the folders
 * ImageSaver writes to), newest first, as a grid of thumbnails. A tap shows one picture full size,
 * a tap on it returns to the grid.
 */
public class ActivityGallery extends AppCompatActivity {

    private static final String SAVE_FOLDER = "Example Studio/Smart Laser Level";
    private static final int THUMBNAIL_SIZE = 512;
    // Larger pictures are scaled down by powers of two to stay drawable.
    private static final int FULL_SIZE = 2048;

    private GridView gridView;
    private ImageView ivFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.gridGallery);
        ivFull = findViewById(R.id.ivGalleryFull);
        gridView.setEmptyView(findViewById(R.id.tvGalleryEmpty));

        final List<File> images = listImages(getSaveDir());
        gridView.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridView.getColumnWidth()));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(decode(getItem(position), THUMBNAIL_SIZE));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ivFull.setImageBitmap(decode(images.get(position), FULL_SIZE));
                ivFull.setVisibility(View.VISIBLE);
            }
        });
        ivFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFull.setVisibility(View.GONE);
                ivFull.setImageDrawable(null);
            }
        });
    }

    /**
     * The folder ImageSaver saves to for the current option: 1 DCIM, 2 Pictures, anything else
     * the external storage root (ImageSaver also falls back to it for option 3).
     */
    private File getSaveDir() {
        CameraSettings cameraSettings = new CameraSettings();
        cameraSettings.getSettingsFromSharedPrefs(this);
        switch (cameraSettings.getImageSaveOption()) {
        case 1:
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), SAVE_FOLDER);
        case 2:
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
        default:
            return new File(Environment.getExternalStorageDirectory(), SAVE_FOLDER);
        }
    }

    /**
     * The jpg and png files of the folder, newest first; empty when the folder does not exist.
     */
    private static List<File> listImages(File dir) {
        File[] files = dir.listFiles();
        List<File> images = new ArrayList<>();
        if (files == null) return images;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".png"))) images.add(file);
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return images;
    }

    /**
     * Decodes the file, scaled down by a power of two until both sides fit in maxSize.
     */
    private static Bitmap decode(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
