/*
 * Loads a Yandex rewarded ad for a placement and shows it the moment it loads, passing load
 * failure, dismissal and reward on to RewardAdCallback. A loading flag blocks new requests until
 * the current one ends, and every change of that flag goes to the optional progress callback.
 * Calls that use an AdMob reward id are mapped by name to the matching Yandex placement.
 */
package com.calrovan.project.ads.yandex;

import com.calrovan.project.ads.abs.AbstractVideoRewarded;
import com.calrovan.project.ads.admob.AdMobVideoRewarded;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import unnamed.HostActivity;
import unnamed.ProgressCallback;
import unnamed.RewardAdCallback;

/**
 * Loads a rewarded ad and shows it as soon as it has loaded. Progress is on from the request
 * until the load ends; one load at a time.
 */
public class YandexAdsVideoRewarded extends AbstractVideoRewarded {

    /**
     * Ad unit id per placement; the constant names have to match AdMobVideoRewarded.RewardId,
     * since the two classes convert ids by name.
     */
    public enum RewardId {
        MENU("YOUR_YANDEX_MENU_REWARDED_ID"),
        STANDARD("YOUR_YANDEX_STANDARD_REWARDED_ID"),
        FORTUNE("YOUR_YANDEX_FORTUNE_REWARDED_ID");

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
    public void loadRewardedVideoAd(HostActivity activity, AdMobVideoRewarded.RewardId rewardId, RewardAdCallback rewardAdCallback) {
        // Converts by enum name, so AdMob MENU becomes Yandex MENU; valueOf throws
        // IllegalArgumentException for a name with no match.
        loadRewardedVideoAd(activity, RewardId.valueOf(rewardId.name()), rewardAdCallback);
    }

    @Override
    public void loadRewardedVideoAd(HostActivity activity, RewardId rewardId, final RewardAdCallback rewardAdCallback) {
        // A request made during a running load is dropped, and the caller's callback never fires
        // for it.
        if (!isLoadingAllowed()) return;
        setLoading(true);
        // A fresh ad object per request, captured by the listener so that onAdLoaded can show this
        // same object.
        final RewardedAd rewardedAd = new RewardedAd(activity);
        rewardedAd.setAdUnitId(rewardId.id);
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Loading ends before the show, so progress turns off as the ad appears and a new
                // request is accepted while the ad is on screen.
                setLoading(false);
                rewardedAd.show();
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                setLoading(false);
                // Progress turns off before the caller hears of the failure, so a retry from
                // onFailed is accepted.
                rewardAdCallback.onFailed();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDismissed() {
                // Dismissal is reported as onAdClosed whether or not a reward was earned; the
                // reward comes separately through onRewarded.
                rewardAdCallback.onAdClosed();
            }

            @Override
            public void onRewarded(Reward reward) {
                // The Reward's type and amount are not passed on; the caller only learns that a
                // reward was earned.
                rewardAdCallback.onRewarded();
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
            }

            @Override
            public void onAdClicked() {
            }
        });
        rewardedAd.loadAd(new AdRequest.Builder().build());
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
