/*
 * Builds AppActivity through Robolectric, waits until sliderAdapter is assigned and then two more
 * seconds, draws the window's decor view into a bitmap and writes it as a PNG. NATIVE graphics
 * mode makes draw() render real pixels, and the qualifiers fix a 360x640 dp screen at xhdpi.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the launcher, AppActivity, under Robolectric (the Android
 * host here) with the content server stand-in running, and saves its first screen as
 * target/screenshots/main_menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * The rule's server is up and its URL published before start() builds the activity.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void start() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ContentServerRule.await(() -> activity.sliderAdapter != null);
        long end = System.currentTimeMillis() + 2000;
        // A clock-only condition turns await into a 2 s pause that keeps idling the main looper,
        // so work posted meanwhile runs before the capture.
        ContentServerRule.await(() -> System.currentTimeMillis() > end);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main_menu.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen saved to " + file.getAbsolutePath());
    }
}
