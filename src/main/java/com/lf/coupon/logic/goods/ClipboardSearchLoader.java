/*
 * Shared paged loader over the clipboardSearch endpoint that turns each JSON item into a
 * GoodsBean. Its broadcast action can carry a caller-chosen tag, and every load is forced to a
 * refresh, so results never accumulate across pages.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * Finds the goods of a clipboard text: a token the server made, or a keyword.
 */
public class ClipboardSearchLoader extends FenYeMapLoader2<GoodsBean> {
    private static ClipboardSearchLoader sInstance;
    /**
     * Set by addAction and kept for all later loads of this single instance, so the tag of the
     * last caller to set one wins.
     */
    private String mTag;

    private ClipboardSearchLoader(Context context) {
        super(context);
    }

    public static synchronized ClipboardSearchLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ClipboardSearchLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The action becomes "<class name>.<tag>". */
    public void addAction(String tag) {
        mTag = tag;
    }

    @Override
    public String getAction() {
        // With no tag set, the plain inherited action is used unchanged.
        return mTag == null ? super.getAction() : super.getAction() + "." + mTag;
    }

    /** Always page 1: the result replaces the param's list. */
    @Override
    public void loadResource(LoadParam param) {
        refreshResource(param);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/clipboardSearch.json";
        return task;
    }

    @Override
    public GoodsBean onParseBean(JSONObject json) {
        return JSON.parseObject(json.toString(), GoodsBean.class);
    }
}
