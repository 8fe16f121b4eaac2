/*
 * Single-method listener through which a loader reports whether it is busy.
 */
package unnamed;

/**
 * Told true when a rewarded ad starts loading, false when the load ends.
 */
public interface ProgressCallback {
    void onProgress(Boolean inProgress);
}
