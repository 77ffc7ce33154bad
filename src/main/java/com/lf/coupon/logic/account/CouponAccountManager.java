/*
 * Keeps one shared account holder that turns a Taobao identity into a server-side CouponUser and
 * broadcasts the outcome. Interactive sign-in through loginTaoBao and silent re-login through
 * login or autoLogin both end in serverLogin. serverLogin hands the identity to the private
 * LoginLoader, whose parse keeps the decoded user. Its onLoadFinished then either saves that user
 * and broadcasts success, or broadcasts failure. The logged-in user lives in mUser and is mirrored
 * as JSON in preferences, so a later process can log in again from the saved taobao_id, nick and
 * icon.
 */
package com.lf.coupon.logic.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The Taobao account of the rebate side: signs in through Baichuan, then the server; keeps the session in
 * SharedPreferences "coupon_account". Every login ends in one of "login_success", "login_fail", "not_login".
 */
public class CouponAccountManager {
    public static final String ACTION_LOGIN_SUCCESS = "login_success";
    public static final String ACTION_LOGIN_FAIL = "login_fail";
    public static final String ACTION_NOT_LOGIN = "not_login";
    private static final String PREFS = "coupon_account";
    private static final String KEY_USER = "user";

    private static CouponAccountManager sInstance;
    private final Context mContext;
    private final LoginLoader mLoader;
    /**
     * Held weakly so the singleton does not keep a finished Activity from being collected; get()
     * returns null once it has been.
     */
    private WeakReference<Activity> mLastActivity = new WeakReference<Activity>(null);
    /**
     * Null means logged out and only saveUser sets it, so after a restart it stays null until a
     * server login succeeds, even when preferences hold a saved user.
     */
    private volatile CouponUser mUser;

    private CouponAccountManager(Context context) {
        // The application context is kept because the singleton outlives whatever Activity or
        // Service first asked for it.
        mContext = context.getApplicationContext();
        mLoader = new LoginLoader(mContext);
    }

    public static synchronized CouponAccountManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CouponAccountManager(context);
        }
        // Each call from an Activity replaces the remembered one, so the most recent Activity
        // caller hosts the sign-in screen that loginTaoBao shows.
        if (context instanceof Activity) {
            sInstance.mLastActivity = new WeakReference<Activity>((Activity) context);
        }
        return sInstance;
    }

    public boolean isLogin() {
        return mUser != null;
    }

    /** Never null: an empty CouponUser when logged out. */
    public CouponUser getCouponUser() {
        // Reads the volatile field once, so the null check and the returned value see the same
        // object.
        CouponUser user = mUser;
        return user == null ? new CouponUser() : user;
    }

    /** Interactive Taobao sign-in, then the server. */
    public void loginTaoBao() {
        AlibcLogin.getInstance().showLogin(mLastActivity.get(), new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                Session session = AlibcLogin.getInstance().getSession();
                // The Baichuan session's open id, nick and avatar become the server login's
                // taobao_id, nick and icon_url.
                serverLogin(session.openId, session.nick, session.avatarUrl);
            }

            @Override
            public void onFailure(int code, String msg) {
                sendFail(msg);
            }
        });
    }

    /** Silent re-login from the saved session; "not_login" when there is none. */
    public void login() {
        CouponUser saved = savedUser();
        if (saved == null) {
            mContext.sendBroadcast(new Intent(ACTION_NOT_LOGIN));
            return;
        }
        serverLogin(saved.getTaobao_id(), saved.getNick(), saved.getIcon_url());
    }

    /** As login() when a session is saved and the user is not logged in yet; silent otherwise. */
    public void autoLogin() {
        // Never broadcasts not_login itself; it calls login only when a saved user exists and
        // nobody is logged in yet.
        if (!isLogin() && savedUser() != null) {
            login();
        }
    }

    /** Keeps the user as the logged-in one and saves the session. */
    void saveUser(CouponUser user) {
        mUser = user;
        prefs().edit().putString(KEY_USER, JSON.toJSONString(user)).apply();
    }

    private CouponUser savedUser() {
        // A missing key yields null, and a stored string that fastjson cannot parse is also
        // treated as no saved user, so login then broadcasts not_login.
        String json = prefs().getString(KEY_USER, null);
        try {
            return json == null ? null : JSON.parseObject(json, CouponUser.class);
        } catch (Exception e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void serverLogin(String taobaoId, String nick, String iconUrl) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("taobao_id", taobaoId);
        params.put("nick", nick);
        // A null icon is sent as an empty string; taobao_id and nick go as given.
        params.put("icon_url", iconUrl == null ? "" : iconUrl);
        mLoader.loadWithParams(params);
    }

    private void sendFail(String message) {
        Intent intent = new Intent(ACTION_LOGIN_FAIL);
        intent.putExtra("message", message);
        mContext.sendBroadcast(intent);
    }

    private final class LoginLoader extends NetLoader {
        /**
         * Handed from parse to onLoadFinished; it is set only when parse returns "OK".
         */
        private volatile CouponUser mResult;

        LoginLoader(Context context) {
            super(context);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            task.mUrl = LocalConsts.HOST + "/user/taobaoLogin.json";
            return task;
        }

        @Override
        public String parse(String result, Object... args) {
            try {
                JSONObject data = (JSONObject) data(result);
                mResult = JSON.parseObject(data.toString(), CouponUser.class);
                return "OK";
            } catch (Exception e) {
                return failure(e);
            }
        }

        @Override
        protected void onLoadFinished(HashMap<String, String> params, String result) {
            // "OK" is what parse returns after setting mResult. Any other string is the failure
            // text and becomes the message extra of the login_fail broadcast.
            if ("OK".equals(result)) {
                saveUser(mResult);
                mContext.sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
            } else {
                sendFail(result);
            }
        }

        @Override
        public String getAction() {
            return CouponAccountManager.class.getName() + ".login";
        }
    }
}
