/*
 * Singleton reporting whether AdMob is the active provider, always the opposite of
 * YandexAdsManager's answer, which is read from the setting on each call.
 */
package com.calrovan.project.ads.admob;

import com.calrovan.project.ads.yandex.YandexAdsManager;

/**
 * AdMob is the provider unless the setting picks Yandex.
 */
public class AdMobManager {

    private static final AdMobManager instance = new AdMobManager();

    public static AdMobManager getInstance() {
        return instance;
    }

    public boolean isAdMobEnabled() {
        return !YandexAdsManager.getInstance().isYandexAdsEnabled();
    }
}
