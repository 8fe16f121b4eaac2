/*
 * Base holding a public, mutable JSON object that subclasses fill in.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Data that travels to a screen as JSON.
 */
public class JsonDataItem {
    public JSONObject json;
}
