package com.libs.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalsatec.camera.CameraSettings;
import com.dalsatec.camera.imagesaver.ImageSaver;
import com.dalsatec.smartlaserpro.R;
import com.libs.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the jpg and png pictures in the folder that ImageSaver writes to for the current settings
 * (the picked document tree, or a folder on external storage), newest first, as a grid of
 * thumbnails. A tap shows one picture full size, a tap on it returns to the grid.
 */
public class ActivityGallery extends AppCompatActivity {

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

        final List<Uri> images = listImages();
        gridView.setAdapter(new ArrayAdapter<Uri>(this, 0, images) {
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
     * The jpg and png pictures, newest first, of the folder ImageSaver saves to: the picked tree
     * when it saves there, else its folder on external storage (none when that cannot be made).
     */
    private List<Uri> listImages() {
        CameraSettings cameraSettings = new CameraSettings();
        cameraSettings.getSettingsFromSharedPrefs(this);
        ImageSaver imageSaver = new ImageSaver(this, null, cameraSettings);
        final Map<Uri, Long> modified = new HashMap<>();
        DocumentFile pickedDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cameraSettings.getImageSaveOption() == 3
                && FileUtils.isContentUri(cameraSettings.getImageSaveUri())) {
            pickedDir = imageSaver.getSaveDirNew();
        }
        if (pickedDir != null && pickedDir.exists() && pickedDir.canWrite()) {
            for (DocumentFile file : pickedDir.listFiles()) {
                if (file.isFile() && isImage(file.getName())) modified.put(file.getUri(), file.lastModified());
            }
        } else {
            File dir = imageSaver.getSaveDirOld();
            File[] files = dir == null ? null : dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isFile() && isImage(files[i].getName())) modified.put(Uri.fromFile(files[i]), files[i].lastModified());
            }
        }
        List<Uri> images = new ArrayList<>(modified.keySet());
        Collections.sort(images, new Comparator<Uri>() {
            @Override
            public int compare(Uri a, Uri b) {
                return Long.compare(modified.get(b), modified.get(a));
            }
        });
        return images;
    }

    private static boolean isImage(String name) {
        name = name.toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".png");
    }

    /**
     * Decodes the picture, scaled down by a power of two until both sides fit in maxSize; null
     * when it cannot be read.
     */
    private Bitmap decode(Uri uri, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        int sample = 1;
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(uri, options);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
