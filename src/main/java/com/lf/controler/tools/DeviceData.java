/*
 * Gives a device identifier. It prefers the telephony device id when the phone-state permission is
 * granted, then the secure ANDROID_ID setting, then an empty string, so callers always get a
 * String.
 */
package com.lf.controler.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceData {
    /** The device id when READ_PHONE_STATE is granted, else ANDROID_ID; never null. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        String id = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                id = manager.getDeviceId();
            } catch (RuntimeException ignored) {
                id = null;
            }
        }
        // An empty id falls through to ANDROID_ID just as null does.
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
