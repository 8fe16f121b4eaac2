/*
 * One shared instance writes each message or throwable as a warning under the CrashReporter tag;
 * nothing is kept or sent.
 */
package unnamed;

import android.util.Log;

/**
 * Crash reports; with no crash service here they go to the log.
 */
public class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.w("CrashReporter", message);
    }

    public void log(Throwable throwable) {
        Log.w("CrashReporter", throwable);
    }
}
