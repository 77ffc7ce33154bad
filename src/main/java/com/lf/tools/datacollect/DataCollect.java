/*
 * Forwards analytics events to MobclickAgent from a single shared instance. That instance keeps
 * only the application context, which onceEvent uses to remember which events have already been
 * sent. onResume and onPause forward the screen lifecycle to the library and are meant to be
 * called as a pair from each screen.
 */
package com.lf.tools.datacollect;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

/**
 * Event statistics through Umeng analytics.
 */
public class DataCollect {
    private static DataCollect sInstance;
    private final Context mContext;

    private DataCollect(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DataCollect getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataCollect(context);
        }
        return sInstance;
    }

    public void addEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * A null value falls back to the plain event with no value, rather than passing null on.
     */
    public void addEvent(Context context, String eventId, String value) {
        if (value == null) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, value);
        }
    }

    /** Sends the event the first time only, per install. */
    public void onceEvent(Context context, String eventId) {
        // The flag is keyed by the event id in the "data_collect" file, so each distinct id is
        // sent at most once until app data is cleared.
        SharedPreferences prefs = mContext.getSharedPreferences("data_collect", Context.MODE_PRIVATE);
        if (!prefs.getBoolean(eventId, false)) {
            // The flag is written before the event is sent, so later calls skip the event even if
            // this send is lost.
            prefs.edit().putBoolean(eventId, true).apply();
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
