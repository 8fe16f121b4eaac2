/*
 * Writes session events as debug log lines under the tag "SessionManager"; nothing is stored or
 * sent.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * The user's session: screens shown and content used; with no analytics service here they go to the log.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    private void log(String key) {
        Log.d("SessionManager", key);
    }

    public void logScreen(Activity activity, String screen) {
        logScreen(activity, screen, "");
    }

    public void logScreen(Activity activity, String screen, String extra) {
        // Screens are logged as "screen <name> <extra>", so logScreen(activity, "home") gives
        // "screen home " with a trailing space.
        Log.d("SessionManager", "screen " + screen + " " + extra);
    }

    public void onContentUsed() {
        log("content_used");
    }

    public void onRewardReceived() {
        log("rewards_received");
    }

    public void endSession() {
        log("session_end");
    }
}
