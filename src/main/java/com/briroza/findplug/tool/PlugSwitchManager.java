/*
 * Reads and writes named boolean switches in one private preferences file. Every unset key reads
 * as false, so all coupon-finder features start off.
 */
package com.briroza.findplug.tool;

import android.content.Context;

/**
 * The coupon finder's switches, in SharedPreferences "plug_switch".
 */
public class PlugSwitchManager {
    private static final String PREFS = "plug_switch";

    public static boolean getSwitch(Context c, String key) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void refreshSwitch(Context c, String key, boolean value) {
        // apply writes to disk asynchronously, but getSwitch sees the new value at once.
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
