package com.dalsatec.laserlevel;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.dalsatec.camera.DeviceCameraControl;
import com.dalsatec.smartlaserpro.ActivityMain;
import com.dalsatec.smartlaserpro.R;
import com.libs.adnetworks.AdManager;
import com.libs.sensors.SensorController;

import java.util.Locale;

/**
 * The laser level drawn on the transparent GL surface over the camera preview: a red level line
 * turned by the device's angle, the readings of the SensorController as text, and two controls at
 * the bottom, take a picture and record. The reading, capture and record logic lives in plain
 * methods that render() and the touch handling call.
 */
public class LibGDXMain extends ApplicationAdapter {

    static final int CONTROL_CAPTURE = 0;
    static final int CONTROL_RECORD = 1;

    private final DeviceCameraControl mCameraControl;
    private final SensorController mSensorController;
    private final String[] labels;

    private float angle, pitch, roll, azimuth;
    private String bearing = SensorController.BEARING_UNKNOWN;
    // Set by the capture control, cleared when the picture is merged and handed on to be saved.
    private boolean isCapturing = false;

    private SpriteBatch batch;
    private ShapeRenderer shapes;
    private BitmapFont font;

    public LibGDXMain(ActivityMain activity, DeviceCameraControl cameraControl, AdManager adManager, SensorController sensorController) {
        mCameraControl = cameraControl;
        mSensorController = sensorController;
        labels = new String[]{activity.getString(R.string.measurement_angle), activity.getString(R.string.measurement_pitch),
                activity.getString(R.string.measurement_roll), activity.getString(R.string.measurement_azimuth),
                activity.getString(R.string.laser_take_picture), activity.getString(R.string.measurement_record)};
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        shapes = new ShapeRenderer();
        font = new BitmapFont();
        font.getData().setScale(Math.max(1f, Gdx.graphics.getDensity()));
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                int h = Gdx.graphics.getHeight();
                return tap(screenX, h - screenY, Gdx.graphics.getWidth(), h);
            }
        });
    }

    @Override
    public void resize(int width, int height) {
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        shapes.setProjectionMatrix(batch.getProjectionMatrix());
    }

    @Override
    public void render() {
        updateReadings();
        // The frame in which the camera picture is ready is saved, without the controls.
        boolean grab = isCapturing && mCameraControl.isReady();
        int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The level line stays horizontal in the world, so on screen it turns against the device.
        float length = Math.max(w, h);
        float dx = MathUtils.cosDeg(angle) * length, dy = MathUtils.sinDeg(angle) * length;
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(Color.RED);
        shapes.rectLine(w / 2f - dx, h / 2f - dy, w / 2f + dx, h / 2f + dy, 3 * Gdx.graphics.getDensity());
        if (!grab) {
            shapes.setColor(0.1f, 0.1f, 0.1f, 0.7f);
            for (int i = CONTROL_CAPTURE; i <= CONTROL_RECORD; i++) {
                Rectangle r = controlBounds(i, w, h);
                shapes.rect(r.x, r.y, r.width, r.height);
            }
        }
        shapes.end();

        batch.begin();
        font.setColor(Color.WHITE);
        font.draw(batch, readingsText(), 0, h - font.getLineHeight(), w, Align.center, true);
        if (!grab) {
            for (int i = CONTROL_CAPTURE; i <= CONTROL_RECORD; i++) {
                Rectangle r = controlBounds(i, w, h);
                font.draw(batch, labels[4 + i], r.x, r.y + (r.height + font.getCapHeight()) / 2, r.width, Align.center, false);
            }
        }
        batch.end();

        if (grab) {
            byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
            Pixmap overlay = new Pixmap(w, h, Pixmap.Format.RGBA8888);
            BufferUtils.copy(pixels, 0, overlay.getPixels(), pixels.length);
            saveCapture(overlay);
        }
    }

    @Override
    public void dispose() {
        batch.dispose();
        shapes.dispose();
        font.dispose();
    }

    void updateReadings() {
        angle = mSensorController.getAngle();
        pitch = mSensorController.getPitch();
        roll = mSensorController.getRoll();
        azimuth = mSensorController.getAzimuth();
        bearing = mSensorController.getBearing();
    }

    String readingsText() {
        return String.format(Locale.US, "%s %.1f   %s %.1f   %s %.1f\n%s %.0f %s", labels[0], angle, labels[1], pitch,
                labels[2], roll, labels[3], azimuth, bearing);
    }

    /**
     * The two controls side by side at the bottom, in GL coordinates (origin bottom left).
     */
    static Rectangle controlBounds(int control, int w, int h) {
        float size = Math.min(w, h) / 4f;
        return new Rectangle(w * (control == CONTROL_CAPTURE ? 0.25f : 0.75f) - size / 2, size / 4, size, size / 2);
    }

    /**
     * A tap at x, y (GL coordinates) on a control captures or records.
     */
    boolean tap(float x, float y, int w, int h) {
        if (controlBounds(CONTROL_CAPTURE, w, h).contains(x, y)) {
            capture();
        } else if (controlBounds(CONTROL_RECORD, w, h).contains(x, y)) {
            record();
        } else {
            return false;
        }
        return true;
    }

    void capture() {
        isCapturing = true;
        mCameraControl.takePictureAsync();
    }

    void record() {
        Bundle bundle = new Bundle();
        bundle.putFloat("angle", angle);
        bundle.putFloat("azimuth", azimuth);
        bundle.putFloat("pitch", pitch);
        bundle.putFloat("roll", roll);
        bundle.putString("bearing", bearing);
        mCameraControl.startRecordActivityAsync(bundle);
    }

    /**
     * Lays the overlay (screen size) over the camera picture, cut to the screen's shape at the
     * picture's resolution, and hands the result to the camera control to save. Disposes the
     * overlay.
     */
    void saveCapture(Pixmap overlay) {
        isCapturing = false;
        byte[] jpeg = mCameraControl.getImageData();
        Pixmap photo = new Pixmap(jpeg, 0, jpeg.length);
        int w = overlay.getWidth(), h = overlay.getHeight();
        float scale = Math.min((float) photo.getWidth() / w, (float) photo.getHeight() / h);
        int mw = Math.round(w * scale), mh = Math.round(h * scale);
        Pixmap merged = new Pixmap(mw, mh, Pixmap.Format.RGBA8888);
        merged.setFilter(Pixmap.Filter.BiLinear);
        merged.drawPixmap(photo, (photo.getWidth() - mw) / 2, (photo.getHeight() - mh) / 2, mw, mh, 0, 0, mw, mh);
        merged.drawPixmap(overlay, 0, 0, w, h, 0, 0, mw, mh);
        photo.dispose();
        overlay.dispose();
        mCameraControl.saveAsJpeg(merged);
    }
}
