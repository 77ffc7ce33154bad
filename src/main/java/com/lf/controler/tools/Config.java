/*
 * Downloads the app config from the server and keeps it in a static field and in preferences.
 * getConfig serves it to any code without a loader instance. parse runs on each downloaded
 * response. Until a download has been parsed in this process, getConfig falls back to the copy
 * saved by an earlier run.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * The remote config: kept in memory and in SharedPreferences "app_config" (key "json").
 */
public class Config extends NetLoader {
    private static final String PREFS = "app_config";
    private static final String KEY = "json";
    private static JSONObject sConfig;

    public Config(Context context) {
        super(context);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // The host is read when the task is built, so App.onCreate must set a server_host override
        // before this point.
        task.mUrl = LocalConsts.HOST + "/AppConfig/config.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            JSONObject data = (JSONObject) data(result);
            synchronized (Config.class) {
                sConfig = data;
            }
            // The config is saved as text so the next start can restore it before any download
            // finishes.
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, data.toString()).apply();
            return "OK";
        } catch (Exception e) {
            // If the data is not a JSON object, or parsing fails, the previous config stays in
            // place.
            return failure(e);
        }
    }

    /** Never null: the loaded config, else the saved one, else an empty one. */
    public static synchronized JSONObjectTool getConfig() {
        // The saved copy is read at most once per successful read. Before App.onCreate has set the
        // context, the result is an empty config.
        if (sConfig == null && App.mContext != null) {
            SharedPreferences prefs = App.mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            try {
                sConfig = new JSONObject(prefs.getString(KEY, "{}"));
            } catch (Exception e) {
                // A corrupt saved copy leaves the config unset, so the next call tries again.
                // Meanwhile JSONObjectTool treats null as empty.
                sConfig = null;
            }
        }
        return new JSONObjectTool(sConfig);
    }
}
