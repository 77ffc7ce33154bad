/*
 * Turns the QQ SDK's IUiListener callbacks into QQ.UserInfoListener calls, passing each one
 * through a Handler. The handler is bound to the thread that builds this object, so the listener
 * runs on that thread. onComplete, onError and onCancel each post a message code with its payload,
 * and handleMessage unpacks it. On success, handleMessage builds a QQUserInfo from the JSON and
 * sets its user id to the open id from the QQ singleton. After cancel() is called, later callbacks
 * post nothing.
 */
package com.fentalix.tool.loginforuserinfo.qqapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class HandlerUIListener implements IUiListener {
    /**
     * These codes only pair each posting method with its case in handleMessage; any distinct ints
     * would work.
     */
    private static final int ON_COMPLETE = 0;
    private static final int ON_ERROR = 1;
    private static final int ON_CANCEL = 2;
    private Context mContext;
    private String mScope;
    /**
     * This is checked only at posting time, so a message already queued before cancel() is still
     * delivered.
     */
    private boolean mIsCanceled;
    private QQ.UserInfoListener listener;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_COMPLETE: {
                    // onComplete passes its Object through unchanged, so this cast assumes the SDK
                    // delivered a JSONObject.
                    JSONObject response = (JSONObject) msg.obj;
                    QQUserInfo userInfo = new QQUserInfo();
                    userInfo.parseJson(response);
                    // getOpenId returns null unless the QQ singleton has recorded a successful
                    // login, so the user id can be null here.
                    userInfo.setUserId(QQ.getInstance(mContext).getOpenId());
                    // The listener is set only by the three-argument constructor.
                    listener.success(userInfo);
                    Log.d("zzqceshi", "成功");
                    break;
                }
                case ON_ERROR: {
                    UiError e = (UiError) msg.obj;
                    listener.error();
                    Log.d("zzqceshi", "错误:" + e.errorCode
                            + "，原因：" + e.errorDetail
                            + "，错误信息：" + e.errorMessage);
                    break;
                }
                case ON_CANCEL: {
                    listener.cancel();
                    Log.d("zzqceshi", "取消");
                    break;
                }
            }
        }

    };

    public HandlerUIListener(Context context) {
        mContext = context;
    }

    /**
     * scope is stored as given. QQ.getInfo passes the wrapper listener built in loginForInfo, so
     * results are saved before they reach the caller.
     */
    public HandlerUIListener(Context context, String scope, QQ.UserInfoListener listener) {
        this.mContext = context;
        mScope = scope;
        this.listener = listener;
    }

    public void cancel() {
        mIsCanceled = true;
    }

    @Override
    public void onComplete(Object response) {
        if (!mIsCanceled) {
            Message msg = mHandler.obtainMessage();
            msg.what = ON_COMPLETE;
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onError(UiError e) {
        if (!mIsCanceled) {
            Message msg = mHandler.obtainMessage();
            msg.what = ON_ERROR;
            msg.obj = e;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCancel() {
        if (!mIsCanceled) {
            Message msg = mHandler.obtainMessage();
            msg.what = ON_CANCEL;
            mHandler.sendMessage(msg);
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
