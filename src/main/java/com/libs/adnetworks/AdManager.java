package com.libs.adnetworks;

import android.widget.RelativeLayout;

/**
 * What the screens ask of an ad network: a banner placed in a container and an interstitial, with
 * the host activity's life cycle passed on.
 */
public interface AdManager {

    /**
     * Prepares the banner inside the given container.
     * @param layoutContainer layout that receives the banner
     * @param rule RelativeLayout rule (or verb) that places the banner in the container
     */
    public void setUpAds(RelativeLayout layoutContainer, int rule);

    public void addBanner();

    public void showBanner();

    public void showInterstitialAd();

    public void resume();

    public void pause();

    public void destroy();
}
