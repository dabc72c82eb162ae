/*
 * Puts the activity's window into full-screen mode. Below Ice Cream Sandwich it drops the title
 * bar and sets the window full-screen flag. From there up it calls hideSystemUI, which sets sticky
 * immersive, stable-layout, hide-navigation and full-screen system UI flags, plus window flags
 * that let content extend past the screen limits. Because the system bars can reappear,
 * onWindowFocusChanged applies hideSystemUI again each time the window regains focus.
 * ActivityRuler calls super.onCreate before setContentView, as the older branch's requestFeature
 * requires.
 */
package com.dalsatec.tools.ruler;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class FullScreenAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before any content is set, so this branch relies on subclasses
        // calling super.onCreate before setContentView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            hideSystemUI();
        }
    }

    /**
     * setSystemUiVisibility takes the whole bit set, so this call replaces any system UI
     * visibility flags set earlier on the decor view.
     */
    @SuppressLint("InlinedApi")
    public void hideSystemUI() {
        // Set the sticky IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // addFlags ORs these into the window's existing flags, so bits already set, such as
        // ActivityRuler's keep-screen-on flag, remain.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setSelectedFlags(View decorView) {
        int SELECTED_SYSTEM_UI_FLAG = 0;

        // HIDING THE NAVIGATION BUTTONS (ICE CREAM SANDWICH AND ABOVE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            SELECTED_SYSTEM_UI_FLAG = SELECTED_SYSTEM_UI_FLAG
                    ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            Toast.makeText(getApplicationContext(), "View.SYSTEM_UI_FLAG_HIDE_NAVIGATION flag " + SELECTED_SYSTEM_UI_FLAG, Toast.LENGTH_SHORT).show();
        }

        // LAYOUT BEHIND THE SYSTEM BARS - FOR ANDROID JELLY BEAN +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SELECTED_SYSTEM_UI_FLAG = SELECTED_SYSTEM_UI_FLAG
                    ^ (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            Toast.makeText(getApplicationContext(), "View.SYSTEM_UI_FLAG_FULLSCREEN flag " + SELECTED_SYSTEM_UI_FLAG, Toast.LENGTH_SHORT).show();
        }

        // STICKY IMMERSIVE MODE - FOR ANDROID KITKAT +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SELECTED_SYSTEM_UI_FLAG = SELECTED_SYSTEM_UI_FLAG
                    ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        Toast.makeText(getApplicationContext(), "Final SELECTED flag " + SELECTED_SYSTEM_UI_FLAG, Toast.LENGTH_SHORT).show();
        decorView.setSystemUiVisibility(SELECTED_SYSTEM_UI_FLAG);

        int currentVisibility = this.getWindow().getDecorView()
                .getSystemUiVisibility();

        Toast.makeText(getApplicationContext(), "Initial visibility flag " + currentVisibility, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are reapplied only on gaining focus; losing focus leaves the current flags
        // untouched.
        if (hasFocus) {
            hideSystemUI();
        }
    }
}
