/*
 * Builds user action records and posts them as a JSON array under the "actions" parameter. Actions
 * named "show" or "rec_show" collect in an in-memory queue until uploadShow sends them together in
 * one request. Any other action is sent alone right away. One instance per process owns both the
 * queue and the request loader.
 */
package com.lf.daguan;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.data.LocalConsts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uploads user behaviour: show / rec_show actions are queued until uploadShow, the others go at once.
 */
public class UploadManager {
    private static UploadManager sInstance;
    /**
     * Guarded by its own lock, because upload and uploadShow may run on different threads.
     */
    private final ArrayList<UserAction> mShowQueue = new ArrayList<UserAction>();
    private final NetLoader mLoader;

    private UploadManager(Context context) {
        mLoader = new NetLoader(context) {
            @Override
            protected DownloadCheckTask initDownloadTask() {
                DownloadCheckTask task = new DownloadCheckTask();
                task.mIsSimple = true;
                task.mUrl = LocalConsts.HOST + "/daguan/upload.json";
                return task;
            }

            @Override
            public String parse(String result, Object... args) {
                return checkEnvelope(result);
            }
        };
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UploadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Takes the user id from the current coupon account and the time in milliseconds since the
     * epoch; a null request id becomes an empty string.
     */
    public UserAction createUserAction(Context context, String goodsId, String action, String recRequestId) {
        UserAction userAction = new UserAction();
        userAction.setGoods_id(goodsId);
        userAction.setAction(action);
        userAction.setRec_requestid(recRequestId == null ? "" : recRequestId);
        userAction.setUser_id(CouponAccountManager.getInstance(context).getCouponUser().getUser_id());
        userAction.setTime(System.currentTimeMillis());
        return userAction;
    }

    public void upload(Context context, UserAction action) {
        // Constant-first equals, so an action with a null name is not queued but sent at once.
        if ("show".equals(action.getAction()) || "rec_show".equals(action.getAction())) {
            synchronized (mShowQueue) {
                mShowQueue.add(action);
            }
            return;
        }
        ArrayList<UserAction> one = new ArrayList<UserAction>();
        one.add(action);
        send(one);
    }

    /** Sends the queued show actions. */
    public void uploadShow(Context context) {
        ArrayList<UserAction> queued;
        synchronized (mShowQueue) {
            // Copies and clears under the lock, then sends outside it. Actions queued in the
            // meantime wait for the next uploadShow, and none is sent twice.
            queued = new ArrayList<UserAction>(mShowQueue);
            mShowQueue.clear();
        }
        // An empty queue sends no request.
        if (!queued.isEmpty()) {
            send(queued);
        }
    }

    private void send(ArrayList<UserAction> actions) {
        HashMap<String, String> post = new HashMap<String, String>();
        // fastjson writes each UserAction through its getters, so the keys are goods_id, action,
        // rec_requestid, user_id and time.
        post.put("actions", JSON.toJSONString(actions));
        mLoader.loadWithParams(null, post);
    }
}
