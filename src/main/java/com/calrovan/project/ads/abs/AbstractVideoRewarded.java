/*
 * Chooses a rewarded video implementation: YandexAdsVideoRewarded when Yandex ads are enabled,
 * otherwise AdMobVideoRewarded. Each getInstance call builds a new object rather than reusing one.
 * Callers can set a progress callback, check isLoadingAllowed and then load an ad either for a
 * placement or for an explicit RewardId.
 */
package com.calrovan.project.ads.abs;

import com.calrovan.project.ads.admob.AdMobVideoRewarded;
import com.calrovan.project.ads.yandex.YandexAdsManager;
import com.calrovan.project.ads.yandex.YandexAdsVideoRewarded;

import unnamed.HostActivity;
import unnamed.ProgressCallback;
import unnamed.RewardAdCallback;

public abstract class AbstractVideoRewarded {

    private static AbstractVideoRewarded instance;

    public static AbstractVideoRewarded getInstance() {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsVideoRewarded();
        } else {
            instance = new AdMobVideoRewarded();
        }
        return instance;
    }

    /**
     * Ids for the standard and menu reward placements, as each subclass defines them.
     */
    public abstract String getStandardRewardId();

    public abstract String getMenuRewardId();

    public abstract void setProgressCallback(ProgressCallback progressCallback);

    /**
     * One overload takes AdMob's RewardId type and the other Yandex's, so every subclass must
     * implement both, including the one for the other network.
     */
    public abstract void loadRewardedVideoAd(HostActivity activity, AdMobVideoRewarded.RewardId rewardId, RewardAdCallback rewardAdCallback);

    public abstract void loadRewardedVideoAd(HostActivity activity, YandexAdsVideoRewarded.RewardId rewardId, RewardAdCallback rewardAdCallback);

    /**
     * A check callers can make before requesting a load.
     */
    public abstract boolean isLoadingAllowed();

    /**
     * Placement-specific loads, each reporting its result through the RewardAdCallback.
     */
    public abstract void loadMenuAd(final HostActivity activity, final RewardAdCallback rewardAdCallback);

    public abstract void loadStandardAd(final HostActivity activity, final RewardAdCallback rewardAdCallback);

    public abstract void loadFortuneAd(final HostActivity activity, final RewardAdCallback rewardAdCallback);

}
