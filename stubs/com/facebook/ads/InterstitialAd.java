// Stand-in for the Facebook Audience Network InterstitialAd: never loads, never shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.postNoFill(this, () -> listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
