// Stand-in for the Yandex Mobile Ads SDK (old API, 5.x and before), which is not served here.
// Native ads: a request is filled with a blank test ad after a post to the main looper.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdLoader {
    private NativeAdLoadListener listener;

    public NativeAdLoader(Context context) {
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequestConfiguration configuration) {
        // Ignores the configuration and always succeeds; onAdFailedToLoad is never called.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new NativeAd()));
    }
}
