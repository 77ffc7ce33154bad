/*
 * Looks up one goods by id. Callers set a LoadParam, then loadResource clears the last result,
 * URL-decodes each param and starts the request. parse turns the response data into a GoodsBean
 * held in mGoods, which get returns.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Looks up one goods by id. Each instance has its own action, so two screens' look-ups never answer each other.
 */
public class SearchCouponByIdLoader extends NetLoader {
    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * Taken from the shared counter, 1 for the first instance and 2 for the next, so getAction
     * gives each instance its own suffix.
     */
    private final int mNumber = COUNT.incrementAndGet();
    private LoadParam mParam = new LoadParam();
    /**
     * Cleared at the start of each load, so get returns null while a look-up is pending or after
     * it failed.
     */
    private volatile Object mGoods;

    public SearchCouponByIdLoader(Context context) {
        super(context);
    }

    public void addParam(LoadParam param) {
        mParam = param;
    }

    public void loadResource() {
        mGoods = null;
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            for (Map.Entry<String, String> entry : mParam.getParams().entrySet()) {
                // For example "x%20y" is sent as "x y"; if any value fails to decode, every raw
                // value is put back over the decoded ones, so the whole request goes undecoded.
                params.put(entry.getKey(), URLDecoder.decode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception ignored) {
            params.putAll(mParam.getParams());
        }
        loadWithParams(params);
    }

    /** The GoodsBean found, null otherwise. */
    public Object get() {
        return mGoods;
    }

    @Override
    public String getAction() {
        return super.getAction() + "#" + mNumber;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/getGoodsById.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            JSONObject data = (JSONObject) data(result);
            mGoods = JSON.parseObject(data.toString(), GoodsBean.class);
            return "OK";
        } catch (Exception e) {
            return failure(e);
        }
    }
}
