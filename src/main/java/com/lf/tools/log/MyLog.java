/*
 * Writes info-level logs under the "coupon" tag.
 */
package com.lf.tools.log;

import android.util.Log;

public class MyLog {
    private static final String TAG = "coupon";

    public static void i(String msg) {
        // String.valueOf turns a null message into "null" instead of failing.
        Log.i(TAG, String.valueOf(msg));
    }
}
