/*
 * Singleton that reads the ads_provider preference from the default shared preferences on every
 * call, so a changed setting applies at once to every provider choice.
 */
package com.calrovan.project.ads.yandex;

import android.preference.PreferenceManager;

import com.calrovan.project.App;

/**
 * Reads the ads provider setting: Yandex when "ads_provider" says "yandex", else AdMob.
 */
public class YandexAdsManager {
    public static final String PROVIDER_KEY = "ads_provider";

    private static final YandexAdsManager instance = new YandexAdsManager();

    public static YandexAdsManager getInstance() {
        return instance;
    }

    public boolean isYandexAdsEnabled() {
        // Only the exact lowercase value "yandex" selects Yandex. A missing key falls back to
        // "admob", and any other value, "Yandex" included, also means AdMob.
        return "yandex".equals(PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(PROVIDER_KEY, "admob"));
    }
}
