package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * The user's session: screens shown and content used, counted in the preferences and logged.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    private void count(String key) {
        PrefsStorage.prefs().edit().putInt(key, PrefsStorage.prefs().getInt(key, 0) + 1).apply();
        Log.d("SessionManager", key);
    }

    public void logScreen(Activity activity, String screen) {
        logScreen(activity, screen, "");
    }

    public void logScreen(Activity activity, String screen, String extra) {
        Log.d("SessionManager", "screen " + screen + " " + extra);
    }

    public void onContentUsed() {
        count("content_used");
    }

    public void onRewardReceived() {
        count("rewards_received");
    }

    public void endSession() {
        count("sessions");
    }
}
