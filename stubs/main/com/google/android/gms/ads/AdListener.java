/*
 * Stand-in for the ad SDK's ad listener (com.google.android.gms.ads.AdListener). No ad is ever
 * shown here, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
