/*
 * Static holder of the application context, set by onCreate, plus look-ups of resources by name in
 * the app's own package. Every look-up needs onCreate to have run first, because mContext is null
 * until then.
 */
package com.lf.app;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lf.coupon.logic.data.LocalConsts;

/**
 * Application-wide context and resource look-ups by name.
 */
public final class App {
    public static Context mContext;

    private App() {
    }

    public static void onCreate(Application app) {
        mContext = app.getApplicationContext();
        String host = string("server_host");
        // A non-empty server_host string resource replaces LocalConsts.HOST. A missing resource
        // reads as "" and keeps the default.
        if (host.length() > 0) {
            LocalConsts.HOST = host;
        }
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static String string(String name) {
        int res = identifier(name, "string");
        // getIdentifier returns 0 for an unknown name. That becomes "" here and null in drawable.
        return res == 0 ? "" : mContext.getString(res);
    }

    public static Drawable drawable(String name) {
        int res = identifier(name, "drawable");
        return res == 0 ? null : mContext.getResources().getDrawable(res);
    }

    private static int identifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
