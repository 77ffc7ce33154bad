/*
 * Fetches short links from the server and caches them in memory by long link. loadShortUrl sends
 * long_link to HOST + "/url/shortUrl.json" through NetLoader, and parse stores the reply's
 * short_url under the long link read from args[0]. getShortUrl returns null until that reply has
 * been parsed, so callers load first and check again later. Only one instance exists, built on the
 * application context.
 */
package com.lf.tools.share;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the server for the short link of a long one; keeps the answers by long link.
 */
public class ShortUrlLoader extends NetLoader {
    private static ShortUrlLoader sInstance;
    /**
     * ConcurrentHashMap rejects null keys and values, so a missing long_link or short_url makes
     * put throw, and parse reports that as a failure.
     */
    private final Map<String, String> mShortUrls = new ConcurrentHashMap<String, String>();

    private ShortUrlLoader(Context context) {
        super(context);
    }

    public static synchronized ShortUrlLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShortUrlLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    public void loadShortUrl(String longUrl) {
        HashMap<String, String> params = new HashMap<String, String>();
        // This key is also what parse reads back to file the answer.
        params.put("long_link", longUrl);
        loadWithParams(params);
    }

    /** Null until loaded. */
    public String getShortUrl(String longUrl) {
        return longUrl == null ? null : mShortUrls.get(longUrl);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/url/shortUrl.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            JSONObject data = (JSONObject) data(result);
            @SuppressWarnings("unchecked")
            HashMap<String, String> params = (HashMap<String, String>) args[0];
            mShortUrls.put(params.get("long_link"), data.getString("short_url"));
            // "OK" on success; any error in reading the reply goes through failure(e) instead.
            return "OK";
        } catch (Exception e) {
            return failure(e);
        }
    }
}
