package com.dalsatec.tools.ruler.rulerview;

// SKELETON: compiles only; to be written for real.

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

public class RulerView extends View {

    public int mode = 1;
    public float lengthCm, lengthInch, widthCm, widthInch, areaCm2, areaInch2;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRulerTouchListener(OnRulerTouchListener listener) {
    }

    public void setSharedPrefrences(SharedPreferences sharedPreferences) {
    }

    public void setUpRulerConfigurations() {
    }

    public void confirmCalibration() {
    }

    public void cancelCalibration() {
    }

    public void resetCalibration() {
    }
}
