/*
 * Adds the four params every request shares to a task: a fixed source tag, the package name, the
 * app version read through SoftwareData, and a channel value from the app's meta-data.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;

public class LoadUtils {
    public static void addUniversalParam(Context context, DownloadCheckTask task) {
        task.addParams("askSrc", "android");
        task.addParams("packageName", context.getPackageName());
        task.addParams("version", SoftwareData.getAppliactionVersion(context));
        task.addParams("market", SoftwareData.getMetaData("UMENG_CHANNEL", context));
    }
}
