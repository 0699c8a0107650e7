/*
 * Stand-in for the ad SDK's full-screen ad (com.google.android.gms.ads.InterstitialAd). No ad
 * service is reached, so an ad is never loaded: isLoaded() is false and callers take their
 * no-ad path at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
