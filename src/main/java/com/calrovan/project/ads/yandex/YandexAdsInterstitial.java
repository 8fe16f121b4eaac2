/*
 * Shows a Yandex interstitial over an activity. Each onShowAd creates and loads a fresh ad object
 * and shows it once it has loaded; nothing is kept between calls.
 */
package com.calrovan.project.ads.yandex;

import android.app.Activity;

import com.calrovan.project.ads.abs.AbstractInterstitial;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

public class YandexAdsInterstitial extends AbstractInterstitial {

    @Override
    public void onShowAd(final Activity activity) {
        // A new ad per call, captured by the listener so that onAdLoaded can show this same
        // object.
        final InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId("YOUR_YANDEX_INTERSTITIAL_ID");
        ad.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Loading is asynchronous, so the activity may have started finishing by now; the
                // ad is then dropped rather than shown.
                if (!activity.isFinishing()) ad.show();
            }

            // Failure, shown and dismissed events are ignored, so a failed load simply shows
            // nothing and the caller is not told.
            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDismissed() {
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
