/*
 * Loads an AdMob rewarded ad for a placement and shows it the moment it loads, reporting the
 * outcome through RewardAdCallback. A loading flag blocks new requests until the current one ends,
 * and every change of that flag goes to the optional progress callback. Calls that use a Yandex
 * reward id are mapped by name to the matching AdMob placement.
 */
package com.calrovan.project.ads.admob;

import androidx.annotation.NonNull;

import com.calrovan.project.ads.abs.AbstractVideoRewarded;
import com.calrovan.project.ads.yandex.YandexAdsVideoRewarded;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import unnamed.HostActivity;
import unnamed.ProgressCallback;
import unnamed.RewardAdCallback;

/**
 * Loads a rewarded ad and shows it as soon as it has loaded. Progress is on from the request
 * until the load ends; one load at a time.
 */
public class AdMobVideoRewarded extends AbstractVideoRewarded {

    /**
     * Ad unit id per placement; the constant names have to match YandexAdsVideoRewarded.RewardId,
     * since the two classes convert ids by name.
     */
    public enum RewardId {
        MENU("YOUR_ADMOB_MENU_REWARDED_ID"),
        STANDARD("YOUR_ADMOB_STANDARD_REWARDED_ID"),
        FORTUNE("YOUR_ADMOB_FORTUNE_REWARDED_ID");

        public final String id;

        RewardId(String id) {
            this.id = id;
        }
    }

    private ProgressCallback progressCallback;
    /**
     * True from the request until the load succeeds or fails.
     */
    private boolean loading;

    @Override
    public String getStandardRewardId() {
        return RewardId.STANDARD.id;
    }

    @Override
    public String getMenuRewardId() {
        return RewardId.MENU.id;
    }

    @Override
    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    @Override
    public void loadRewardedVideoAd(final HostActivity activity, RewardId rewardId, final RewardAdCallback rewardAdCallback) {
        // A request made during a running load is dropped, and the caller's callback never fires
        // for it.
        if (!isLoadingAllowed()) return;
        setLoading(true);
        RewardedAd.load(activity, rewardId.id, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                // Loading ends before the show, so progress turns off as the ad appears, and a new
                // request is accepted while the ad is on screen.
                setLoading(false);
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Closing the ad reports onAdClosed; an earned reward comes separately
                        // through the listener passed to show.
                        rewardAdCallback.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failure to show reports onFailed, the same callback as a failed load.
                        rewardAdCallback.onFailed();
                    }
                });
                // The full-screen callback was attached just above, so it is in place before show
                // raises any event.
                ad.show(activity, rewardItem -> rewardAdCallback.onRewarded());
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                setLoading(false);
                // Progress turns off before the caller hears of the failure, so a retry from
                // onFailed is accepted.
                rewardAdCallback.onFailed();
            }
        });
    }

    @Override
    public void loadRewardedVideoAd(HostActivity activity, YandexAdsVideoRewarded.RewardId rewardId, RewardAdCallback rewardAdCallback) {
        // Converts by enum name, so Yandex FORTUNE becomes AdMob FORTUNE; valueOf throws
        // IllegalArgumentException for a name with no match.
        loadRewardedVideoAd(activity, RewardId.valueOf(rewardId.name()), rewardAdCallback);
    }

    @Override
    public boolean isLoadingAllowed() {
        return !loading;
    }

    @Override
    public void loadMenuAd(final HostActivity activity, final RewardAdCallback rewardAdCallback) {
        loadRewardedVideoAd(activity, RewardId.MENU, rewardAdCallback);
    }

    @Override
    public void loadStandardAd(final HostActivity activity, final RewardAdCallback rewardAdCallback) {
        loadRewardedVideoAd(activity, RewardId.STANDARD, rewardAdCallback);
    }

    @Override
    public void loadFortuneAd(final HostActivity activity, final RewardAdCallback rewardAdCallback) {
        loadRewardedVideoAd(activity, RewardId.FORTUNE, rewardAdCallback);
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        // Every change is passed on, so the callback sees true when a request starts and false
        // when its load ends.
        if (progressCallback != null) progressCallback.onProgress(loading);
    }
}
