/*
 * Fetches a text through NetworkManager.get on a new background thread and always hands it to the
 * callback on the main thread. Any failure is logged, and the callback then gets the empty text.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.calrovan.project.util.network.NetworkManager;

import java.util.function.Consumer;

/**
 * Loads an item's description text from the content server; an empty text when it can't.
 */
public class DescriptionLoader {

    public static void load(Consumer<String> callback, String path) {
        // Built on the main looper, so the callback runs on the UI thread whatever thread called
        // load.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String text = "";
            try {
                text = NetworkManager.get(path);
            } catch (Exception e) {
                CrashReporter.getInstance().log(e);
            }
            // The lambda needs an effectively final copy of text.
            String description = text;
            handler.post(() -> callback.accept(description));
        }).start();
    }
}
