/*
 * Requests the goods categories once per call and reports the result through a listener.
 * requestClassification builds a throwaway NetLoader whose parse fills a list captured from the
 * method. It registers a one-shot receiver for that loader's own action and then starts the load.
 * The receiver unregisters itself and hands over the filled list or an empty one, depending on the
 * status extra.
 */
package com.lf.coupon.logic.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Loads the goods categories for ClassificationFragment2.
 */
public class GoodsManager {
    /**
     * State codes passed to loadClassification; this class passes only this value and STATE_FAIL.
     */
    public static final int STATE_SUCCESS = -3;
    private static final int STATE_FAIL = -1;

    public interface ClassificationResultListener {
        void loadClassification(int loadState, ArrayList<ClassificationBean> list);

        void loadClassificationFail();
    }

    private static GoodsManager sInstance;
    private final Context mContext;

    private GoodsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoodsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoodsManager(context);
        }
        return sInstance;
    }

    /** One request; the listener gets (STATE_SUCCESS, list) or (-1, an empty list). */
    public void requestClassification(final ClassificationResultListener listener) {
        // A fresh list per call, filled in parse and read by the receiver, so concurrent requests
        // do not mix results.
        final ArrayList<ClassificationBean> list = new ArrayList<ClassificationBean>();
        final NetLoader loader = new NetLoader(mContext) {
            @Override
            protected DownloadCheckTask initDownloadTask() {
                DownloadCheckTask task = new DownloadCheckTask();
                task.mIsSimple = true;
                task.mUrl = LocalConsts.HOST + "/AppConfig/classification.json";
                return task;
            }

            @Override
            public String parse(String result, Object... args) {
                try {
                    JSONArray data = (JSONArray) data(result);
                    list.addAll(JSON.parseArray(data.toString(), ClassificationBean.class));
                    return "OK";
                } catch (Exception e) {
                    return failure(e);
                }
            }

            @Override
            public String getAction() {
                // The identity hash suffix makes each request's action almost always distinct, so
                // one call's receiver ignores another call's broadcast.
                return super.getAction() + "#" + System.identityHashCode(this);
            }
        };
        // Registered before the load starts, so a broadcast sent quickly is not missed.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering on the first broadcast makes the receiver one-shot, so the
                // listener is called once per request.
                mContext.unregisterReceiver(this);
                if (intent.getBooleanExtra(NetLoader.EXTRA_STATUS, false)) {
                    listener.loadClassification(STATE_SUCCESS, list);
                } else {
                    listener.loadClassification(STATE_FAIL, new ArrayList<ClassificationBean>());
                }
            }
        }, new IntentFilter(loader.getAction()));
        loader.loadWithParams(null);
    }
}
