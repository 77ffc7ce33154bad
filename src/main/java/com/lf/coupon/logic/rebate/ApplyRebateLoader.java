/*
 * Sends one rebate application through the NetLoader request flow and keeps the RebateRecord
 * parsed from the reply. loadResource clears the previous record, merges the parameters and starts
 * the request; parse later fills the record that get returns.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Applies for the rebate of an order by its number.
 */
public class ApplyRebateLoader extends NetLoader {
    private static ApplyRebateLoader sInstance;
    /**
     * Volatile because parse writes it and get reads it, possibly on different threads.
     */
    private volatile RebateRecord mRecord;

    private ApplyRebateLoader(Context context) {
        super(context);
    }

    public static synchronized ApplyRebateLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApplyRebateLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /** @param extra params kept in the broadcast (callers pass null) */
    public void loadResource(LoadParam extra, HashMap<String, String> params) {
        HashMap<String, String> all = new HashMap<String, String>();
        if (extra != null) {
            all.putAll(extra.getParams());
        }
        // Added after extra's parameters, so on a duplicate key the value in params wins.
        if (params != null) {
            all.putAll(params);
        }
        // Cleared first so get returns null while a new request is pending or after it fails,
        // never an older record.
        mRecord = null;
        loadWithParams(all);
    }

    /** The RebateRecord of the last success. */
    public Object get() {
        return mRecord;
    }

    @Override
    public void release() {
        super.release();
        // Same monitor as the static synchronized getInstance, so the next getInstance after
        // release builds a fresh loader.
        synchronized (ApplyRebateLoader.class) {
            sInstance = null;
        }
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/rebate/applyRebate.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            // Any error, including reply data that is not a JSON object, goes to failure and
            // leaves the record null.
            JSONObject data = (JSONObject) data(result);
            mRecord = JSON.parseObject(data.toString(), RebateRecord.class);
            return "OK";
        } catch (Exception e) {
            return failure(e);
        }
    }
}
