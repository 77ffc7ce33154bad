/*
 * Fetches the user's rebate records through the paging loader base class, which hands each item of
 * the reply to onParseBean as a JSONObject. One shared instance exists per process, built on the
 * application context.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * The user's rebate records, newest first, paged.
 */
public class RebateRecordFenYeLoader extends FenYeMapLoader2<RebateRecord> {
    private static RebateRecordFenYeLoader sInstance;

    private RebateRecordFenYeLoader(Context context) {
        super(context);
    }

    public static synchronized RebateRecordFenYeLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RebateRecordFenYeLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/rebate/getRebateRecords.json";
        return task;
    }

    @Override
    public RebateRecord onParseBean(JSONObject json) {
        // Writes the item back to text and lets fastjson map each key onto the RebateRecord setter
        // of the same name.
        return JSON.parseObject(json.toString(), RebateRecord.class);
    }
}
