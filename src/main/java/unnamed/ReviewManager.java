/*
 * Counts downloads in preferences and opens the app's store page on the third download, or when
 * asked directly. A stored flag blocks every later request, so this happens at most once per
 * install.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user for a store review: after a purchase, and on the third download.
 */
public class ReviewManager {
    private static final ReviewManager instance = new ReviewManager();

    public static ReviewManager getInstance() {
        return instance;
    }

    public void onDownload(Activity activity) {
        int downloads = PrefsStorage.prefs().getInt("review_downloads", 0) + 1;
        PrefsStorage.prefs().edit().putInt("review_downloads", downloads).apply();
        // The test is equality rather than at-least, so only the third download asks; later
        // downloads keep counting without asking.
        if (downloads == 3) requestReview(activity);
    }

    /** Opens the app's store page once. */
    public void requestReview(Activity activity) {
        if (activity == null || PrefsStorage.get().getBoolean("review_requested", false)) return;
        // The flag is set before the store check, so a device without a store app also never asks
        // again.
        PrefsStorage.prefs().edit().putBoolean("review_requested", true).apply();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // With no app to handle the market link, nothing opens and no exception is thrown.
        if (intent.resolveActivity(activity.getPackageManager()) != null) activity.startActivity(intent);
    }
}
