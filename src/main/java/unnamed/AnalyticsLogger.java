/*
 * Each event becomes one debug-level line under the Analytics tag in the log; nothing is stored or
 * sent.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events; with no analytics service here they go to the log.
 */
public class AnalyticsLogger {
    private static final String TAG = "Analytics";

    public static void logDownload(Context context, String category, String name) {
        Log.d(TAG, "download " + category + " " + name);
    }

    /**
     * logEvent("open", "screen", "menu") logs "open screen=menu"; string concatenation writes a
     * null part as the text null.
     */
    public static void logEvent(Context context, String event, String key, String value) {
        Log.d(TAG, event + " " + key + "=" + value);
    }

    public static void logShare(Context context, String category, String name) {
        Log.d(TAG, "share " + category + " " + name);
    }

    public static void logReward(Context context, String type, int amount, String source) {
        Log.d(TAG, "reward " + type + " " + amount + " " + source);
    }

    /**
     * The rewarded flag appears as true or false after the id.
     */
    public static void logAdReward(Context context, String rewardId, boolean rewarded, int amount) {
        Log.d(TAG, "ad reward " + rewardId + " " + rewarded + " " + amount);
    }
}
