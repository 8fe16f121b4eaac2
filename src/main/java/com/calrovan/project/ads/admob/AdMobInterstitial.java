/*
 * Shows an AdMob interstitial over an activity. Each onShowAd starts a fresh load and shows the ad
 * as soon as it arrives; nothing is cached between calls.
 */
package com.calrovan.project.ads.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.calrovan.project.ads.abs.AbstractInterstitial;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitial extends AbstractInterstitial {

    @Override
    public void onShowAd(final Activity activity) {
        InterstitialAd.load(activity, "YOUR_ADMOB_INTERSTITIAL_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                // The load is asynchronous, so the activity may have started finishing by now; the
                // ad is then dropped rather than shown. A failed load has no handler here, so
                // nothing appears.
                if (!activity.isFinishing()) ad.show(activity);
            }
        });
    }
}
