/*
 * Fetches activity messages through one shared loader and keeps the latest batch in memory.
 * Callers pass a time parameter, which loadWithParams URL-decodes before the request. After a
 * successful parse, the messages replace mMsgs and the server's time string is saved in the
 * app_info preferences for the next request.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Activity messages newer than the last time asked; remembers the server's time in "app_info" last_time.
 */
public class LastGetActivityMsgLoader extends NetLoader {
    private static LastGetActivityMsgLoader sInstance;
    /**
     * Starts as an empty array so getMsgs never returns null before a load; each successful parse
     * replaces it whole rather than appending.
     */
    private volatile JSONArray mMsgs = new JSONArray();

    private LastGetActivityMsgLoader(Context context) {
        super(context);
    }

    public static synchronized LastGetActivityMsgLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LastGetActivityMsgLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The caller sends time with " " as "%20": it is decoded before sending. */
    @Override
    public void loadWithParams(HashMap<String, String> params) {
        // Copies the caller's map so decoding leaves it untouched; for example "x%20y" is sent as
        // "x y", and a value that fails to decode is sent raw.
        HashMap<String, String> decoded = new HashMap<String, String>(params);
        String time = decoded.get("time");
        if (time != null) {
            try {
                decoded.put("time", URLDecoder.decode(time, "UTF-8"));
            } catch (Exception ignored) {
                decoded.put("time", time);
            }
        }
        super.loadWithParams(decoded);
    }

    public JSONArray getMsgs() {
        return mMsgs;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/user/getActivityMsg.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            JSONObject data = (JSONObject) data(result);
            mMsgs = data.getJSONArray("msgs");
            // last_time is written only after msgs was read, so a response lacking msgs leaves the
            // saved time as it was.
            getContext().getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                    .putString("last_time", data.getString("time")).apply();
            return "OK";
        } catch (Exception e) {
            return failure(e);
        }
    }
}
