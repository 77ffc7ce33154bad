/*
 * Finds the name of the process this code runs in. It tries three sources in turn and stops at the
 * first that gives an answer.
 */
package com.briroza.findplug;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Application base that knows the name of the process it runs in.
 */
public class PlugApplication extends Application {
    public String getCurProcessName(Context context) {
        // Application.getProcessName exists only from API 28. It can still return null, and then
        // the lookup falls through to the process scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                // Entries in the running-process list are matched to this process by pid.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // This is the last resort when neither source names the process. The package name is the
        // main process's name unless the manifest sets another.
        return context.getPackageName();
    }
}
