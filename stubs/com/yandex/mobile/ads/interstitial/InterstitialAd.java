// Stand-in for the Yandex Mobile Ads SDK (old API, 5.x and before), which is not served here.
// A request is filled with a blank test ad after a post to the main looper; show() calls shown,
// then dismissed.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {
    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }

    /**
     * Fires shown then dismissed at once, even without a load, unlike the SDK.
     */
    public void show() {
        listener.onAdShown();
        listener.onAdDismissed();
    }
}
