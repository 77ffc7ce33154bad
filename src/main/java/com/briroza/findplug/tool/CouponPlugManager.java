/*
 * Reports whether each of the three permissions is on, reading system state afresh on every call.
 * The checks keep no state and can be called in any order. The first two search the
 * secure-settings strings that list the enabled notification listeners and accessibility services.
 */
package com.briroza.findplug.tool;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * The three permissions the coupon finder needs: notification access, the accessibility service and the
 * overlay.
 */
public class CouponPlugManager {
    public static boolean notificationListenerEnable(Context c) {
        String listeners = Settings.Secure.getString(c.getContentResolver(), "enabled_notification_listeners");
        // This is a substring test, so any listener component of this package counts, not only
        // CouponNotificationService.
        return listeners != null && listeners.contains(c.getPackageName());
    }

    public static boolean isAccessibilitySettingsOn(Context c) {
        String services = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Entries have the form package/fully.qualified.ClassName, so this matches
        // CouponPlugService only.
        return services != null && services.contains(c.getPackageName() + "/" + CouponPlugService.class.getName());
    }

    public static boolean getAppOps(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(c);
        }
        try {
            AppOpsManager manager = (AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE);
            // Before API 23 there is no public overlay check, so the hidden checkOp is called by
            // reflection. Any failure here, such as a missing method, reads as not allowed.
            Method check = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = check.invoke(manager, 24, Binder.getCallingUid(), c.getPackageName());
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            return false;
        }
    }
}
