/*
 * Reports premium as the stored "premium" flag, which is false until a purchase sets it.
 */
package unnamed;

/**
 * The premium (no ads, Pro tools) state. It is set only when a purchased Purchase of a premium
 * product reaches PurchaseManager's listener.
 */
public class PremiumUtils {

    public static boolean isPremium() {
        return PrefsStorage.get().getBoolean("premium", false);
    }
}
