/*
 * Shared loader that reports a user action to the addAction statistic endpoint, with whatever
 * params the caller passes to loadWithParams. No response data is kept. parse only returns what
 * checkEnvelope makes of the reply, so the outcome is success or failure alone.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * Records a user action on a goods (buy, ...) on the server.
 */
public class ServerStatisticLoader extends NetLoader {
    private static ServerStatisticLoader sInstance;

    private ServerStatisticLoader(Context context) {
        super(context);
    }

    public static synchronized ServerStatisticLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServerStatisticLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/statistic/addAction.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        return checkEnvelope(result);
    }
}
