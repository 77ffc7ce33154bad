// Stand-in for the Alibaba Baichuan trade SDK (adapter.login.AlibcLogin), which no registry serves.
// Sign-in succeeds with the account in the public settings below; a test may set sFail.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {
    public static String sOpenId = "tb_10001";
    public static String sNick = "tester";
    public static String sAvatarUrl = "";
    public static boolean sFail = false;

    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private Session mSession;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /**
     * Shows no login screen and ignores activity. Unlike the SDK, it answers from the public
     * settings on the next main-thread turn.
     */
    public void showLogin(Activity activity, final AlibcLoginCallback cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sFail) {
                    cb.onFailure(-1, "login failed");
                    return;
                }
                Session session = new Session();
                session.openId = sOpenId;
                session.nick = sNick;
                session.avatarUrl = sAvatarUrl;
                mSession = session;
                cb.onSuccess();
            }
        });
    }

    public boolean isLogin() {
        return mSession != null;
    }

    public Session getSession() {
        return mSession;
    }
}
