/*
 * Shared loader that posts a paid trade's orders to the addTrade endpoint, with whatever params
 * the caller passes to loadWithParams. Nothing from the response is kept: parse only passes the
 * reply through checkEnvelope and returns its result as the load outcome, so callers learn success
 * or failure and nothing more.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * Reports the orders of a paid trade so the server claims them for the user.
 */
public class GoodsTradeLoader extends NetLoader {
    private static GoodsTradeLoader sInstance;

    private GoodsTradeLoader(Context context) {
        super(context);
    }

    public static synchronized GoodsTradeLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoodsTradeLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/order/addTrade.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        return checkEnvelope(result);
    }
}
