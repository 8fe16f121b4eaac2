/*
 * SerializedItem subclass under which the item screen receives the item JSON.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The item screen's name for the serialized item JSON.
 */
public class ItemJson extends SerializedItem {

    public ItemJson(JSONObject json) {
        super(json);
    }
}
