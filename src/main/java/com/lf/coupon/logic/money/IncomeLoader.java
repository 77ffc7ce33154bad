/*
 * Shared loader for one user's income. setUserId stores the id and loadResource sends it as
 * user_id. parse converts the response data into an IncomeSnapshot held in memory for
 * getMemorySnapshot.
 */
package com.lf.coupon.logic.money;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The user's rebate income.
 */
public class IncomeLoader extends NetLoader {
    private static IncomeLoader sInstance;
    /**
     * Must be set before loadResource; if it never is, the map sent holds null for user_id.
     */
    private String mUserId;
    /**
     * A failed load leaves the previous snapshot in place, and after switching users the old
     * user's snapshot remains until a new load succeeds.
     */
    private volatile IncomeSnapshot mSnapshot;

    private IncomeLoader(Context context) {
        super(context);
    }

    public static synchronized IncomeLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IncomeLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void loadResource() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", mUserId);
        loadWithParams(params);
    }

    /** Null until loaded. */
    public IncomeSnapshot getMemorySnapshot() {
        return mSnapshot;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/money/getIncome.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            JSONObject data = (JSONObject) data(result);
            mSnapshot = JSON.parseObject(data.toString(), IncomeSnapshot.class);
            return "OK";
        } catch (Exception e) {
            return failure(e);
        }
    }
}
