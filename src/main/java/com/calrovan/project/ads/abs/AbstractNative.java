/*
 * Chooses a native ad implementation and defines how callers use it. When Yandex ads are enabled,
 * all three factories return a YandexAdsNative. Otherwise they return AdMobNativeAdvanceUnified
 * for the activity overload, AdMobNativePromo for the promo factory and AdMobNative for the plain
 * id. Each call creates a new object. Callers attach it to a ViewGroup, request reloads with
 * success and failure callbacks, check isWait and finally call clean.
 */
package com.calrovan.project.ads.abs;

import android.view.ViewGroup;

import com.calrovan.project.ads.admob.AdMobNative;
import com.calrovan.project.ads.admob.AdMobNativeAdvanceUnified;
import com.calrovan.project.ads.admob.AdMobNativePromo;
import com.calrovan.project.ads.yandex.YandexAdsManager;
import com.calrovan.project.ads.yandex.YandexAdsNative;

import unnamed.AdCallback;
import unnamed.HostActivity;

public abstract class AbstractNative {

    private static AbstractNative instance;

    public static AbstractNative getInstance(String id, HostActivity activity) {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsNative(id, activity);
        } else {
            instance = new AdMobNativeAdvanceUnified(id, activity);
        }
        return instance;
    }

    public static AbstractNative getInstancePromo(String id) {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsNative(id);
        } else {
            instance = new AdMobNativePromo(id);
        }
        return instance;
    }

    public static AbstractNative getInstance(String id) {
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) {
            instance = new YandexAdsNative(id);
        } else {
            instance = new AdMobNative(id);
        }
        return instance;
    }

    public abstract void addNativeAdvanceView(ViewGroup viewGroup);

    /**
     * The event listener type comes from AdMobNativePromo, even for the Yandex implementation.
     */
    public abstract void addNativeAdvanceView(ViewGroup viewGroup, AdMobNativePromo.INativeAdEvent adEvent);

    /**
     * The first callback runs on a successful load and the second on failure, as the slider
     * adapter uses them.
     */
    public abstract void reloadAd(AdCallback onAdLoaded, AdCallback onAdFailed);

    /**
     * The slider adapter skips reloadAd while this returns true.
     */
    public abstract boolean isWait();

    public abstract void clean();

}
