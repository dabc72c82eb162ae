/*
 * Drives the libGDX screen of the main activity under Robolectric, with camera permission and one
 * camera set up before each test. The first test feeds raw accelerometer and magnetometer events
 * into the activity's sensor controller and checks the formatted readings. It then taps the record
 * control and follows the started intent to the laser record screen, checking the bundle values
 * against what that screen shows. The second test swaps in a camera controller that returns a real
 * blue JPEG, taps the capture control, and saves it merged with a half-red overlay. It waits for
 * the background save and checks the colours of the stored image.
 */
package com.dalsatec.laserlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.dalsatec.camera.AndroidDeviceCameraController;
import com.dalsatec.camera.CameraSettings;
import com.dalsatec.record.ActivityRecordLaser;
import com.dalsatec.smartlaserpro.ActivityMain;
import com.dalsatec.smartlaserpro.R;
import com.libs.sensors.SensorController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LibGDXMainTest {

    private ActivityMain activity;

    @Before
    public void setUp() {
        // Camera permission plus one registered camera with index 0 lets the activity open a
        // camera during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @Test
    public void readingsFollowSensorsAndRecordOpensRecordScreen() {
        LibGDXMain main = (LibGDXMain) activity.getApplicationListener();
        // The controller is a private field, read by reflection so sensor events can be passed to
        // it directly.
        SensorController sensors = ReflectionHelpers.getField(activity, "mSensorController");
        // 8.487 is about 4.9 times the square root of 3, so gravity lies 30 degrees from the y
        // axis, which the text below shows as angle -30, pitch 60 and roll 30.
        sensors.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{4.9f, 8.487f, 0}).build());
        sensors.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{20, 0, -40}).build());

        main.updateReadings();
        // Only the prefix is fixed, because the azimuth after it comes from the magnetic reading
        // and is not checked here.
        assertTrue(main.readingsText(), main.readingsText().startsWith("Angle -30.0   Pitch 60.0   Roll 30.0\nAzimuth "));
        // The bounds depend on the screen size passed in; tapping one unit inside the corner must
        // hit the record control and report it as handled.
        Rectangle record = LibGDXMain.controlBounds(LibGDXMain.CONTROL_RECORD, 800, 600);
        assertTrue(main.tap(record.x + 1, record.y + 1, 800, 600));
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRecordLaser.class.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra("bundle");
        // A tolerance of 0.05 allows for the float sums behind values that the text shows to one
        // decimal.
        assertEquals(-30f, bundle.getFloat("angle"), 0.05f);
        assertEquals(60f, bundle.getFloat("pitch"), 0.05f);
        assertEquals(30f, bundle.getFloat("roll"), 0.05f);
        assertEquals(sensors.getAzimuth(), bundle.getFloat("azimuth"), 0);
        assertEquals(sensors.getBearing(), bundle.getString("bearing"));
        // A bearing of "-" would mean no direction was found, so the magnetic event must have
        // produced one.
        assertTrue(!"-".equals(bundle.getString("bearing")));
        ActivityRecordLaser recordScreen = Robolectric.buildActivity(ActivityRecordLaser.class, intent).setup().get();
        String shown = ((TextView) recordScreen.findViewById(R.id.tvAngle)).getText().toString();
        // The record screen must show the same angle and roll floats it received in the bundle.
        assertTrue(shown, shown.startsWith("Angle: " + bundle.getFloat("angle")) && shown.contains("Roll: " + bundle.getFloat("roll")));
    }

    @Test
    public void captureMergesCameraPictureWithOverlayAndSaves() throws Exception {
        // The picture is 40 by 30, twice the 20 by 15 screen used below, so the saved size shows
        // whether the camera image or the screen size wins.
        BufferedImage blue = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) blue.setRGB(x, y, 0x0000FF);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(blue, "jpg", jpeg);
        // Robolectric's camera takes an empty picture; this one hands out a real JPEG once taken.
        AndroidDeviceCameraController camera = new AndroidDeviceCameraController(activity, new CameraSettings()) {
            @Override
            public byte[] getImageData() {
                return isReady() ? jpeg.toByteArray() : null;
            }
        };
        camera.start();
        // The third constructor argument is left null; the sensor controller is new and receives
        // no events.
        LibGDXMain main = new LibGDXMain(activity, camera, null, new SensorController(activity));

        Rectangle capture = LibGDXMain.controlBounds(LibGDXMain.CONTROL_CAPTURE, 20, 15);
        assertTrue(main.tap(capture.x + 1, capture.y + 1, 20, 15));
        shadowOf(Looper.getMainLooper()).idle();
        // After the capture tap the camera reports ready, so getImageData above now returns the
        // JPEG rather than null.
        assertTrue(camera.isReady());

        // At twice the scale, pixel x 5 of the saved image falls in the red left half and x 35
        // falls in the clear right half.
        Pixmap overlay = new Pixmap(20, 15, Pixmap.Format.RGBA8888); // left half red, right half clear
        overlay.setColor(Color.RED);
        overlay.fillRectangle(0, 0, 10, 15);
        main.saveCapture(overlay);
        CountDownLatch saved = new CountDownLatch(1);
        // The save runs on the serial AsyncTask executor, which runs tasks one at a time in order,
        // so this countdown fires only after the queued save ends.
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(20, TimeUnit.SECONDS));

        File[] files = new File(Environment.getExternalStorageDirectory(), "Example Studio/Smart Laser Level").listFiles();
        assertEquals(1, files.length);
        BufferedImage image = ImageIO.read(files[0]);
        // The result keeps the camera picture's 40 by 30 size; the 20 by 15 overlay is stretched
        // over it.
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        // The loose thresholds allow for JPEG colour loss: at (5, 15) red must dominate and blue
        // be low, and at (35, 15) the camera's blue must show through.
        assertTrue(Integer.toHexString(image.getRGB(5, 15)), (image.getRGB(5, 15) & 0xFF0000) > 0xC00000 && (image.getRGB(5, 15) & 0xFF) < 0x40);
        assertTrue(Integer.toHexString(image.getRGB(35, 15)), (image.getRGB(35, 15) & 0xFF) > 0xC0 && (image.getRGB(35, 15) & 0xFF0000) < 0x400000);
    }
}
