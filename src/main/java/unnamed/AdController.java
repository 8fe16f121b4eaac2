/*
 * Holds only the nested Callback, the contract a screen implements to show or hide a loading state
 * and to hear of interstitial requests.
 */
package unnamed;

/**
 * What a screen that shows full-screen ads and purchases offers to them.
 */
public class AdController {

    public interface Callback {
        void showLoading();

        void hideLoading();

        void onInterstitialRequested(boolean show);
    }
}
