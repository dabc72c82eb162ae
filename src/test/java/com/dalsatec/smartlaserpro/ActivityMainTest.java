package com.dalsatec.smartlaserpro;

import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void startsWithCameraPermission() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNotNull(activity.findViewById(R.id.camera_preview));
    }
}
