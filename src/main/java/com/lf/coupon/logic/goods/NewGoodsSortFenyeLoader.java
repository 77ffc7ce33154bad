/*
 * Shared paged loader over the searchGoods endpoint that turns each JSON item into a GoodsBean.
 * Only the endpoint and the item parser are defined here. The search, category, filter and sort
 * criteria come from the params callers pass to the inherited load methods.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * The goods list of every GoodsFragment: search, category, filter and sort params, paged.
 */
public class NewGoodsSortFenyeLoader extends FenYeMapLoader2<GoodsBean> {
    private static NewGoodsSortFenyeLoader sInstance;

    private NewGoodsSortFenyeLoader(Context context) {
        super(context);
    }

    public static synchronized NewGoodsSortFenyeLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NewGoodsSortFenyeLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/searchGoods.json";
        return task;
    }

    @Override
    public GoodsBean onParseBean(JSONObject json) {
        // Items are parsed one at a time, so each goods becomes its own GoodsBean.
        return JSON.parseObject(json.toString(), GoodsBean.class);
    }
}
