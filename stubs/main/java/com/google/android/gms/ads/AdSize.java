/*
 * Stand-in for the Google Mobile Ads SDK's AdSize, which is not served here. No banner is ever
 * shown, so a banner takes no height.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeightInPixels(Context context) {
        return 0;
    }
}
