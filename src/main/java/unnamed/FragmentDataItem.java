/*
 * Wraps a tile's JSON in the inherited public json field so it can be handed on.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A tile's JSON handed to the category screen's fragment.
 */
public class FragmentDataItem extends JsonDataItem {

    public FragmentDataItem(JSONObject json) {
        this.json = json;
    }
}
