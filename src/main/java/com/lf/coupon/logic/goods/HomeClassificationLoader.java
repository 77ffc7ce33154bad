/*
 * Shared paged loader for the home tabs, turning each JSON item of the homeClassify response into
 * a HomeClassificationBean through fastjson. Paging and list storage come from FenYeMapLoader2.
 * This class only supplies the endpoint and the item parser, and one instance serves every caller.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * The tabs of the home screen.
 */
public class HomeClassificationLoader extends FenYeMapLoader2<HomeClassificationBean> {
    private static HomeClassificationLoader sInstance;

    private HomeClassificationLoader(Context context) {
        super(context);
    }

    public static synchronized HomeClassificationLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HomeClassificationLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/AppConfig/homeClassify.json";
        return task;
    }

    @Override
    public HomeClassificationBean onParseBean(JSONObject json) {
        // Goes through toString so fastjson can parse the org.json object; keys the bean has no
        // setter for are ignored.
        return JSON.parseObject(json.toString(), HomeClassificationBean.class);
    }
}
