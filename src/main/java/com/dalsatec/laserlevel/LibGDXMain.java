package com.dalsatec.laserlevel;

// SKELETON: compiles only; to be written for real.

import com.badlogic.gdx.ApplicationAdapter;
import com.dalsatec.camera.DeviceCameraControl;
import com.dalsatec.smartlaserpro.ActivityMain;
import com.libs.adnetworks.AdManager;
import com.libs.sensors.SensorController;

public class LibGDXMain extends ApplicationAdapter {

    public LibGDXMain(ActivityMain activity, DeviceCameraControl cameraControl, AdManager adManager, SensorController sensorController) {
    }
}
