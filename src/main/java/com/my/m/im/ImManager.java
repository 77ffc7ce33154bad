/*
 * Holds one YWIMKit for the app. init sets up the SDK with the app key and an anonymous kit, and
 * login swaps in the signed-in user's kit. Both attach a listener that passes custom messages to
 * the handler as MsgBean. init must run before login, because login uses the app key and handler
 * that init stores.
 */
package com.my.m.im;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.lf.app.App;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.m.user.UserManager;

/**
 * The IM kit of the signed-in user; custom IM messages go to MyMsgHandler.
 */
public class ImManager {
    private static ImManager sInstance;
    private YWIMKit mKit;
    private String mAppKey = "";
    private MyMsgHandler mHandler;

    public ImManager() {
        // The constructor assigns the shared instance, so calling new ImManager() replaces the one
        // getInstance returns.
        sInstance = this;
    }

    public static synchronized ImManager getInstance() {
        if (sInstance == null) {
            new ImManager();
        }
        return sInstance;
    }

    public void init(Context context, MyMsgHandler handler) {
        mHandler = handler;
        mAppKey = App.string("im_app_key");
        YWAPI.init((Application) context.getApplicationContext(), mAppKey);
        listen(getIMKit());
    }

    /** The kit of UserManager's user when logged in; nothing otherwise. */
    public void login() {
        if (UserManager.getInstance().isLogin()) {
            // Replaces the anonymous kit; the listener is attached again because each kit has its
            // own.
            mKit = YWAPI.getIMKitInstance(UserManager.getInstance().getUser().getId(), mAppKey);
            listen(mKit);
        }
    }

    /** Never null: an anonymous kit before login. */
    public YWIMKit getIMKit() {
        if (mKit == null) {
            mKit = YWAPI.getIMKitInstance("", mAppKey);
        }
        return mKit;
    }

    private void listen(YWIMKit kit) {
        final MyMsgHandler handler = mHandler;
        // Before init there is no handler, and nothing is attached.
        if (handler == null) {
            return;
        }
        kit.setCustomMessageListener(new YWIMKit.CustomMessageListener() {
            @Override
            public void onCustomMessage(String type, String content) {
                handler.handle(new MsgBean(type, content));
            }
        });
    }
}
