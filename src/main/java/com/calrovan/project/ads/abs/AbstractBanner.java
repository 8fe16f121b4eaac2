/*
 * Picks a banner implementation each time it is called: a Yandex banner when YandexAdsManager
 * reports Yandex ads enabled, otherwise an AdMob banner. Every getInstance call builds a new
 * object and overwrites the static field, so it does not return a cached instance; callers then
 * use onCreate and hideBanner.
 */
package com.calrovan.project.ads.abs;

import android.app.Activity;

import com.calrovan.project.ads.admob.AdMobBanner;
import com.calrovan.project.ads.yandex.YandexAdsBanner;
import com.calrovan.project.ads.yandex.YandexAdsManager;

import unnamed.HostActivity;

public abstract class AbstractBanner {

    /**
     * Overwritten by every getInstance call with the most recently created banner.
     */
    private static AbstractBanner instance;

    public static AbstractBanner getInstance(Activity activity) {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsBanner(activity);
        } else {
            instance = new AdMobBanner(activity);
        }
        return instance;
    }

    /**
     * Same choice as the Activity overload, for the app's HostActivity type.
     */
    public static AbstractBanner getInstance(HostActivity activity) {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsBanner(activity);
        } else {
            instance = new AdMobBanner(activity);
        }
        return instance;
    }

    public abstract void hideBanner();

    public abstract void onCreate();

}
