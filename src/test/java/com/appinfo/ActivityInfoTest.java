/*
 * Starts the info screen under Robolectric and checks the texts it shows: the app name, the
 * version line, and the instructions string placed as the first child of the instructions
 * container.
 */
package com.appinfo;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsatec.smartlaserpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityInfoTest {

    @Test
    public void showsNameVersionAndInstructions() {
        ActivityInfo activity = Robolectric.buildActivity(ActivityInfo.class).setup().get();
        assertEquals("Smart Laser Level Pro", ((TextView) activity.findViewById(R.id.tvInfoName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tvInfoVersion)).getText().toString());
        // Only the first child is read, so other views may follow it in the container.
        TextView instructions = (TextView) ((ViewGroup) activity.findViewById(R.id.instructions)).getChildAt(0);
        assertEquals(activity.getString(R.string.instructions_text), instructions.getText().toString());
    }
}
