/*
 * Picks the interstitial provider anew on every call by reading the provider setting through
 * YandexAdsManager, so a changed setting applies to the next ad. Subclasses implement onShowAd.
 */
package com.calrovan.project.ads.abs;

import android.app.Activity;

import com.calrovan.project.ads.admob.AdMobInterstitial;
import com.calrovan.project.ads.yandex.YandexAdsInterstitial;
import com.calrovan.project.ads.yandex.YandexAdsManager;

/**
 * getInstance builds a new interstitial on every call, Yandex when YandexAdsManager reports
 * enabled, else AdMob. onShowAd loads an ad and shows it over the activity once loaded.
 */
public abstract class AbstractInterstitial {

    /**
     * Holds only the object built by the latest getInstance call; getInstance never hands back an
     * earlier one.
     */
    private static AbstractInterstitial instance;

    public static AbstractInterstitial getInstance() {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsInterstitial();
        } else {
            instance = new AdMobInterstitial();
        }
        return instance;
    }

    public abstract void onShowAd(Activity activity);

}
