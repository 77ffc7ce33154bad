/*
 * Decides whether a cached response may still be used. None never allows it, Activity always does,
 * and Time_Day allows it while the response is younger than mTimeValue days, which defaults to 1.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

public class NetRefreshBean {
    private final NetEnumRefreshTime mType;
    private int mTimeValue = 1;

    public NetRefreshBean(NetEnumRefreshTime type) {
        mType = type == null ? NetEnumRefreshTime.None : type;
    }

    public void setContext(Context context) {
    }

    public void setTimeValue(int value) {
        mTimeValue = value;
    }

    /** True when a response saved at savedAt may still be used now. */
    boolean isFresh(long savedAt, long now) {
        switch (mType) {
            case Activity:
                return true;
            case Time_Day:
                // 24L makes the product a long, so large day counts do not overflow int; one day
                // is 86,400,000 ms.
                return now - savedAt < mTimeValue * 24L * 3600L * 1000L;
            default:
                return false;
        }
    }
}
