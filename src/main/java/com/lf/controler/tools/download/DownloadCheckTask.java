/*
 * Describes one request for a loader such as Config: the URL, a simple-mode flag and query params.
 */
package com.lf.controler.tools.download;

import java.util.HashMap;

/**
 * Describes one request: its URL and the params the loader sends with it.
 */
public class DownloadCheckTask {
    public String mUrl;
    /** Plain request; the response body is read as a String. */
    public boolean mIsSimple;
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    public DownloadCheckTask() {
    }

    public void addParams(String key, String value) {
        // A repeated key replaces the earlier value. getParams returns this live map, so edits
        // made through it show here.
        mParams.put(key, value);
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
