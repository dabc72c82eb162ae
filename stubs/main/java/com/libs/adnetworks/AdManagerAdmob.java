/*
 * Stand-in for the AdMob ad network, which is not rebuilt here. It shows no ads: every call is
 * accepted and does nothing, so the screens that create it run as in the premium build.
 */
package com.libs.adnetworks;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdManagerAdmob implements AdManager {

    public AdManagerAdmob(Activity activity) {
    }

    public void setUpInterstitialAds() {
    }

    @Override
    public void setUpAds(RelativeLayout layoutContainer, int rule) {
    }

    @Override
    public void addBanner() {
    }

    @Override
    public void showBanner() {
    }

    @Override
    public void showInterstitialAd() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }
}
