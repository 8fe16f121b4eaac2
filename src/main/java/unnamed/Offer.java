/*
 * Reads one offer's title, image and coin reward from JSON once; missing keys give empty strings
 * and 0.
 */
package unnamed;

import org.json.JSONObject;

/**
 * An offer of the offer wall: coins for a task.
 */
public class Offer {
    public final String title;
    public final String image;
    public final int coins;

    public Offer(JSONObject json) {
        title = json.optString("title");
        image = json.optString("image");
        coins = json.optInt("coins");
    }
}
