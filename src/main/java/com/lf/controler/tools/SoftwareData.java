/*
 * Reads app facts from PackageManager and keeps simple usage statistics in the app_info
 * preferences: a set of calendar days on which userOpen ran, and a start counter. userOpen writes
 * both values, and getUserDays reads how many days there are. The package-private prefs helper and
 * key names let other code in this package reach the same file.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SoftwareData {
    static final String PREFS = "app_info";
    static final String KEY_DAYS = "open_days";
    public static final String KEY_START_COUNT = "start_count";

    public static String getAppliactionVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package failed. An empty string keeps null away from
            // callers.
            return "";
        }
    }

    public static String getMetaData(String name, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // Any meta-data type is turned into text: the integer 5 gives "5", and an absent entry
            // gives "".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Number of distinct days on which the app was opened. */
    public static int getUserDays(Context context) {
        // This is the size of a set, so several opens on one day count once.
        return prefs(context).getStringSet(KEY_DAYS, new HashSet<String>()).size();
    }

    /** Records today as a day of use and counts one start. */
    public static void userOpen(Context context) {
        SharedPreferences prefs = prefs(context);
        // The set is copied because the one returned by getStringSet must not be modified. Writing
        // back that same instance may also fail to save.
        Set<String> days = new HashSet<String>(prefs.getStringSet(KEY_DAYS, new HashSet<String>()));
        // Days are formatted as yyyy-MM-dd in the device's time zone, so opening at 23:59 and
        // again at 00:01 adds two days.
        days.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // Both values go into one editor and one apply, so they are saved together.
        prefs.edit().putStringSet(KEY_DAYS, days).putInt(KEY_START_COUNT, prefs.getInt(KEY_START_COUNT, 0) + 1).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
