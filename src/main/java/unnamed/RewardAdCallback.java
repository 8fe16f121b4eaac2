/*
 * Only onRewarded must be implemented; failure and close have empty defaults.
 */
package unnamed;

/**
 * Outcome of a rewarded ad: onRewarded once the reward is earned, onFailed when no ad loads,
 * onAdClosed when the shown ad is dismissed.
 */
public interface RewardAdCallback {
    void onRewarded();

    default void onFailed() {
    }

    default void onAdClosed() {
    }
}
