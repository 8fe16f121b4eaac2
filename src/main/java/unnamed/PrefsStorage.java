/*
 * Reads and writes the app's values in the default shared preferences of the App instance, through
 * one shared instance and one shared editor. Every call fetches the preferences anew. Writes use
 * apply, so a value can be read back at once while the disk write finishes later. Badges are
 * stored as a single comma-separated string.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calrovan.project.App;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored values, in the default shared preferences.
 */
public class PrefsStorage {
    public static final PrefsStorage instance = new PrefsStorage();
    public static final PrefsEditor editor = new PrefsEditor();

    public static PrefsStorage get() {
        return instance;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    /** The stored set, empty if none; a copy that may be changed. */
    public Set<String> getStringSet(String key) {
        // A copy is made because the set SharedPreferences hands out must not be changed.
        return new HashSet<>(prefs().getStringSet(key, new HashSet<>()));
    }

    /** Counts the downloads started and keeps the download count of the last item. */
    public void record(int downloadCount) {
        // A missing count starts at 0, so the first call stores 1.
        prefs().edit().putInt("downloads_started", prefs().getInt("downloads_started", 0) + 1)
                .putInt("last_download_count", downloadCount).apply();
    }

    public static class PrefsEditor {

        public void setBadgeArray(int[] badges) {
            StringBuilder text = new StringBuilder();
            // The separator goes before every badge but the first; e.g. {3, 7, 12} is stored as
            // "3,7,12", and an empty array as an empty string.
            for (int badge : badges) text.append(text.length() > 0 ? "," : "").append(badge);
            prefs().edit().putString("badges", text.toString()).apply();
        }

        /** The stored badges; empty when none are stored. */
        public int[] getBadgeArray() {
            String text = prefs().getString("badges", "");
            // An empty string would split into one empty part that parseInt rejects, so it is
            // answered before splitting.
            if (text.isEmpty()) return new int[0];
            String[] parts = text.split(",");
            int[] badges = new int[parts.length];
            // A stored part that is not a number throws NumberFormatException.
            for (int i = 0; i < parts.length; i++) badges[i] = Integer.parseInt(parts[i]);
            return badges;
        }
    }
}
