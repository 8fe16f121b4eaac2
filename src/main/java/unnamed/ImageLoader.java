/*
 * Two Glide shortcuts that show the same placeholder while loading: one reads a local file path,
 * the other a server link completed by StringUtils.toFullUrl.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads a picture into a view: one stored on the device, or one on the content server.
 */
public class ImageLoader {

    public static void load(Context context, String path, ImageView view) {
        Glide.with(context).load(new File(path)).placeholder(R.drawable.empty_image).into(view);
    }

    public static void loadImage(Context context, String link, ImageView view) {
        Glide.with(context).load(StringUtils.toFullUrl(link)).placeholder(R.drawable.empty_image).into(view);
    }
}
