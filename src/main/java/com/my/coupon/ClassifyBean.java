/*
 * Holds one category parsed from JSON.
 */
package com.my.coupon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the class tab: its name, icon and the word it searches.
 */
public class ClassifyBean {
    private String name;
    private String icon;
    private String des;

    public ClassifyBean() {
    }

    /**
     * name is required and throws JSONException when absent; icon and des fall back to empty
     * strings.
     */
    public void parseJson(JSONObject json) throws JSONException {
        name = json.getString("name");
        icon = json.optString("icon");
        des = json.optString("des");
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDes() {
        return des;
    }
}
