/*
 * Reads the start count stored under SoftwareData.KEY_START_COUNT in the private "app_info"
 * preferences, which is 0 until something writes it.
 */
package com.lf.tools.datacollect;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;

public class ApkRecord {
    /** Starts counted by SoftwareData.userOpen. */
    public static int getStartCount() {
        return App.mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt(SoftwareData.KEY_START_COUNT, 0);
    }
}
