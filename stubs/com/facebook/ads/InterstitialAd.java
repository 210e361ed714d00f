// Stand-in for the ad service's interstitial ad. The ad service is not rebuilt: this never loads
// an ad, so isAdLoaded() is always false and callers go straight on without showing one.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
