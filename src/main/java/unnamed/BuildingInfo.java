/*
 * A building entry kept as Item's JSON; all it adds is an id lookup.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A building item, from the JSON the item screen hands over.
 */
public class BuildingInfo extends Item {

    public BuildingInfo(JSONObject json) {
        super(json);
    }

    /**
     * The catalogue's id, or the name where the entry has none.
     */
    public String getId() {
        return getJson().optString("id", getName());
    }
}
