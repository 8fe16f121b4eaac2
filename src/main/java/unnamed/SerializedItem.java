/*
 * Carries an item's JSON between screens by storing it as text and parsing it again on each
 * getJson call, so every call returns a new object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An item's JSON as an intent extra ("JSON_OBJECT_KEY"); JSONObject itself is not Serializable.
 */
public class SerializedItem implements Serializable {
    private final String json;

    public SerializedItem(JSONObject json) {
        this.json = json.toString();
    }

    public JSONObject getJson() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // The text came from a JSONObject, so a parse failure surfaces as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
