/*
 * Reads settings from the default shared preferences on every call, each key with a fixed default,
 * so a value written under a key takes effect on the next read. The special offer and custom
 * product flags are derived, and an empty stored id counts as absent. The user id defaults to
 * null, which is what isRegistered tests.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * The app's remote settings, read from the default shared preferences with their defaults.
 */
public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return PrefsStorage.prefs();
    }

    public int getRewardCoins() {
        // Each reward gives 50 coins unless a value is stored.
        return prefs().getInt("reward_coins", 50);
    }

    public boolean isRewardAdEnabled() {
        return prefs().getBoolean("reward_ad_enabled", true);
    }

    public boolean isFreeDownload() {
        return prefs().getBoolean("free_download", false);
    }

    public boolean hasSpecialOffer() {
        // A missing or empty stored id both give false.
        return !getSpecialOfferSku().isEmpty();
    }

    public String getSpecialOfferSku() {
        return prefs().getString("special_offer_sku", "");
    }

    public boolean isSubscriptionSpecial() {
        return prefs().getBoolean("subscription_special", false);
    }

    public boolean isSubscriptionEnabled() {
        return prefs().getBoolean("subscription_enabled", false);
    }

    public String getSubscriptionSku() {
        // The default id starts with "subscription", which PurchaseManager queries as a
        // subscription and grants as premium.
        return prefs().getString("subscription_sku", "subscription");
    }

    public String getRemoveAdsSku() {
        // The default "removeads" is the id PurchaseManager's grant turns into premium; another
        // stored id would not be.
        return prefs().getString("remove_ads_sku", "removeads");
    }

    public boolean isPublishEnabled() {
        return prefs().getBoolean("publish_enabled", true);
    }

    public boolean isYoutubeEnabled() {
        return prefs().getBoolean("youtube_enabled", true);
    }

    public boolean hasCustomSku() {
        return !getCustomSku().isEmpty();
    }

    public String getCustomSku() {
        return prefs().getString("custom_sku", "");
    }

    public String getUserId() {
        return prefs().getString("user_id", null);
    }

    public boolean isRegistered() {
        // Any stored id, even an empty one, counts as registered.
        return getUserId() != null;
    }
}
