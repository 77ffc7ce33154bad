/*
 * Exposes two methods to page JavaScript. One stores the page's HTML for getHtml; the other sends
 * a local coupon broadcast unless setIsAlive(false) was called. The WebView calls these methods on
 * its own background thread, which is why the fields are volatile.
 */
package com.lf.coupon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * JS bridge "myObject" of the goods pages: keeps the page's HTML and reports a received coupon.
 */
public class JavaScriptObject {
    private final Context mContext;
    private final boolean mDebug;
    /**
     * Starts true, so coupon broadcasts go out until the owner turns this off.
     */
    private volatile boolean mAlive = true;
    private volatile String mHtml;

    public JavaScriptObject(Context context, boolean debug) {
        mContext = context.getApplicationContext();
        mDebug = debug;
    }

    public void setIsAlive(boolean alive) {
        mAlive = alive;
    }

    public String getHtml() {
        return mHtml;
    }

    @JavascriptInterface
    public void showHtmlSource(String html) {
        if (mDebug) {
            Log.d("JavaScriptObject", "showHtmlSource " + (html == null ? 0 : html.length()));
        }
        mHtml = html;
    }

    @JavascriptInterface
    public void receiveCoupon() {
        if (mDebug) {
            Log.d("JavaScriptObject", "receiveCoupon");
        }
        if (mAlive) {
            mContext.sendBroadcast(new Intent("BROADCAST_RECEIVE_COUPON"));
        }
    }
}
