// Stand-in for the Facebook Audience Network NativeAdsManager: never loads any ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
    }

    public boolean isLoaded() {
        return false;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
