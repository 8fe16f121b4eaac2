package unnamed;

/**
 * The premium (no ads, Pro tools) state. It is set only when a purchased Purchase of "removeads" or a
 * subscription reaches PurchaseManager's listener.
 */
public class PremiumUtils {

    public static boolean isPremium() {
        return PrefsStorage.get().getBoolean("premium", false);
    }
}
