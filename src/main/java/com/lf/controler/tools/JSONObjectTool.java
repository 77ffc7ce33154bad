/*
 * Wraps a JSON object whose getters return a default instead of throwing or returning
 * null-as-text.
 */
package com.lf.controler.tools;

import org.json.JSONObject;

/**
 * Read-only view of a JSON object whose getters never throw.
 */
public class JSONObjectTool {
    private final JSONObject mJson;

    public JSONObjectTool(JSONObject json) {
        // A null source becomes an empty object, so every lookup simply finds nothing.
        mJson = json == null ? new JSONObject() : json;
    }

    /** @return the value, or null for a missing key */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        // A key holding JSON null gives the default, not the text "null" that optString would
        // return.
        if (!mJson.has(key) || mJson.isNull(key)) {
            return def;
        }
        return mJson.optString(key, def);
    }
}
