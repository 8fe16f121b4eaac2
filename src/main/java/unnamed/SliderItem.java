/*
 * Wraps one slider page's JSON, where a null JSON marks an ad page, so getImageUrls and open may
 * only be called when isAd is false.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.calrovan.project.activity.ActivityItem;

import org.json.JSONObject;

/**
 * One slider page: an item of the content server's hot list, or a native ad page (no item).
 */
public class SliderItem {
    public final JSONObject json;

    public SliderItem(JSONObject json) {
        this.json = json;
    }

    public boolean isAd() {
        return json == null;
    }

    /**
     * The item's pictures, comma separated.
     */
    public String getImageUrls() {
        // optString gives an empty string when the key is missing.
        return json.optString("image");
    }

    /**
     * Opens the item screen, which loads the item by name.
     */
    public void open(Context context) {
        // Only the name is passed, so the item screen must load everything else itself.
        context.startActivity(new Intent(context, ActivityItem.class).putExtra("ITEM_NAME", json.optString("name")));
    }
}
