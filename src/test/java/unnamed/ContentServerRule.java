/*
 * before() starts a ContentServer and publishes its URL as content.server.url; after() clears the
 * property, then stops the server. await() idles Robolectric's main looper on every pass so
 * callbacks posted back from other threads run before the condition is tested.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrovan.stubs.ContentServer;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Starts the content server stand-in on a free port for one test and points the app at it.
 */
public class ContentServerRule extends ExternalResource {
    public ContentServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick any free port, so no fixed port has to be free.
        server = ContentServer.start(0);
        System.setProperty("content.server.url", server.getUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("content.server.url");
        server.stop();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so success on the last pass still counts.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
