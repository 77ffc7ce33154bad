/*
 * Holds a QQ user's profile fields. parseJson fills them from a profile response, and toString
 * writes them back as JSON under the same keys, so that output parses again into the same fields.
 */
package com.fentalix.tool.loginforuserinfo.qqapi;

import org.json.JSONException;
import org.json.JSONObject;

public class QQUserInfo {
    private String userId;
    private String nickname;
    private String gender;
    private String figureurl;

    public QQUserInfo() {
    }

    public void parseJson(JSONObject json) {
        // userId falls back to the value already held. An id set with setUserId before parsing
        // survives a response that lacks one.
        userId = json.optString("userId", userId);
        // optString gives "" for a missing key, so these fields are never null after parsing.
        nickname = json.optString("nickname");
        gender = json.optString("gender");
        figureurl = json.optString("figureurl_qq_2");
        // figureurl_qq_2 is preferred, and figureurl_qq_1 is used only when it is empty or
        // missing.
        if (figureurl.length() == 0) {
            figureurl = json.optString("figureurl_qq_1");
        }
    }

    public void setUserId(String openId) {
        userId = openId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getFigureurl() {
        return figureurl;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so unset fields are simply absent
            // from the output.
            json.put("userId", userId).put("nickname", nickname).put("gender", gender).put("figureurl_qq_2", figureurl);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
