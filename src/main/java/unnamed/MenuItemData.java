/*
 * Reads a tile's fields from its JSON on every call; a missing key gives an empty string or false,
 * so a tile without "new" isn't marked new.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One menu tile, read from the tile list asset: title, action, image path in the assets and
 * whether it counts as new.
 */
public class MenuItemData {
    public final JSONObject json;

    public MenuItemData(JSONObject json) {
        this.json = json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getAction() {
        return json.optString("action");
    }

    public String getImage() {
        return json.optString("image");
    }

    public boolean isNew() {
        return json.optBoolean("new");
    }
}
