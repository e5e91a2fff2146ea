// Stand-in for Google's mobile ads library, which no registry here serves (see README.md):
// only the members that Home calls. Plain: an ad loads at once, and showing one closes it again.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Logs each load and show under the tag "Ads", so that a run shows when an interstitial appears.
 */
public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.d("Ads", "interstitial loaded");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.d("Ads", "interstitial shown");
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
