/*
 * Collects a request's query and post parameters. Query values go through URLEncoder as they are
 * added, either one at a time or pulled from a uri, while post values are stored exactly as given.
 * getParams and getPostParams return the live maps, so a caller that kept one still sees later
 * additions.
 */
package com.lf.controler.tools.download.helper;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Request params of a paged load. Values are kept URL-encoded (UTF-8), as they are sent.
 */
public class LoadParam {
    /**
     * Keyed by name, so adding the same key again replaces its value.
     */
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private final HashMap<String, String> mPostParams = new HashMap<String, String>();

    public LoadParam() {
    }

    public void addParams(String key, String value) {
        // A null value removes the key rather than storing null.
        if (value == null) {
            mParams.remove(key);
            return;
        }
        try {
            mParams.put(key, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            mParams.put(key, value);
        }
    }

    /**
     * Adds every key of data[0] of a "scheme://{"data":[{...}]}" uri, else the uri's query parameters.
     */
    public void addParams(Uri uri) {
        String text = uri.toString();
        int start = text.indexOf("://");
        if (start >= 0) {
            try {
                String body = URLDecoder.decode(text.substring(start + 3), "UTF-8");
                JSONArray data = new JSONObject(body).getJSONArray("data");
                JSONObject first = data.getJSONObject(0);
                Iterator<String> keys = first.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    addParams(key, first.optString(key));
                }
                return;
            } catch (Exception notJson) {
                // not the JSON form: fall back to the query
            }
        }
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                addParams(name, uri.getQueryParameter(name));
            }
        }
    }

    public void addPostParams(String key, String value) {
        mPostParams.put(key, value);
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    public HashMap<String, String> getPostParams() {
        return mPostParams;
    }
}
