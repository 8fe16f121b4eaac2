/*
 * Picks a tab banner implementation: YandexAdsTabBanner when YandexAdsManager reports Yandex ads
 * enabled, otherwise AddMobTabBanner. Each getInstance call creates a new object and overwrites
 * the static field, rather than returning an earlier one; callers then use onCreate and
 * hideBanner.
 */
package com.calrovan.project.ads.abs;

import android.app.Activity;

import com.calrovan.project.ads.admob.AddMobTabBanner;
import com.calrovan.project.ads.yandex.YandexAdsManager;
import com.calrovan.project.ads.yandex.YandexAdsTabBanner;

import unnamed.HostActivity;

public abstract class AbstractTabBanner {

    private static AbstractTabBanner instance;

    public static AbstractTabBanner getInstance(Activity activity) {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsTabBanner(activity);
        } else {
            instance = new AddMobTabBanner(activity);
        }
        return instance;
    }

    /**
     * Same selection as the Activity overload, for HostActivity callers.
     */
    public static AbstractTabBanner getInstance(HostActivity activity) {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsTabBanner(activity);
        } else {
            instance = new AddMobTabBanner(activity);
        }
        return instance;
    }

    public abstract void hideBanner();

    public abstract void onCreate();

}
