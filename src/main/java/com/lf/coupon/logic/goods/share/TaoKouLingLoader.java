/*
 * Shared loader that asks the createTkl endpoint for a goods' token. parse reads the tkl field of
 * the response data into mTkl, which getTKL returns. Only one token is held, so two requests for
 * different goods overwrite each other's result.
 */
package com.lf.coupon.logic.goods.share;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * Asks the server for the Taobao token ("淘口令") of a goods.
 */
public class TaoKouLingLoader extends NetLoader {
    private static TaoKouLingLoader sInstance;
    /**
     * Not cleared before a new request, so after a failed request getTKL still returns the
     * previous token, or null if none has succeeded yet.
     */
    private volatile String mTkl;

    private TaoKouLingLoader(Context context) {
        super(context);
    }

    public static synchronized TaoKouLingLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TaoKouLingLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The token of the last success. */
    public String getTKL() {
        return mTkl;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/createTkl.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            mTkl = ((JSONObject) data(result)).getString("tkl");
            return "OK";
        } catch (Exception e) {
            return failure(e);
        }
    }
}
