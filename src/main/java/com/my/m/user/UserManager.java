/*
 * Signs the app user in by sending the QQ open id, nickname and picture url to the server through
 * LoginLoader. It keeps the returned User in memory and saves the QQ details so autoLogin can
 * repeat the sign-in later. Every result is announced by broadcast: a login or regist-and-login
 * action with a status extra, and a logout action. The user lives only in memory, so isLogin is
 * false after a restart until autoLogin's request succeeds.
 */
package com.my.m.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fentalix.tool.loginforuserinfo.qqapi.QQUserInfo;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's own account, signed in with QQ; the user is kept in SharedPreferences "user_info".
 */
public class UserManager {
    private static final String PREFS = "user_info";
    private static UserManager sInstance;
    private final Context mContext;
    private final LoginLoader mLoader;
    /**
     * volatile, so a write from the loader's callback is seen by any thread that reads it.
     */
    private volatile User mUser;

    private UserManager(Context context) {
        // Keeps the application context so the singleton does not hold on to a screen.
        mContext = context.getApplicationContext();
        mLoader = new LoginLoader(mContext);
    }

    public static UserManager getInstance() {
        return getInstance(App.mContext);
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever is
     * passed.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManager(context);
        }
        return sInstance;
    }

    public boolean isLogin() {
        return mUser != null;
    }

    public User getUser() {
        return mUser;
    }

    public void login(QQUserInfo info) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("open_id", info.getUserId());
        // A null nickname or picture becomes an empty string, so neither the parameters nor the
        // saved JSON hold null.
        params.put("nickname", info.getNickname() == null ? "" : info.getNickname());
        params.put("figureurl", info.getFigureurl() == null ? "" : info.getFigureurl());
        mLoader.loadWithParams(params);
    }

    /** Signs in again with the saved QQ info; nothing when none is saved. */
    public void autoLogin() {
        SharedPreferences prefs = prefs();
        String openId = prefs.getString("open_id", null);
        // The open id is written only on a successful login and cleared by logout, so its absence
        // means there is nothing to repeat.
        if (openId == null) {
            return;
        }
        QQUserInfo info = new QQUserInfo();
        try {
            info.parseJson(new JSONObject(prefs.getString("qq_info", "{}")));
        } catch (Exception ignored) {
            // a broken saved profile still signs in by open id
        }
        // The saved open id wins over any id in the parsed profile.
        info.setUserId(openId);
        login(info);
    }

    public void logout() {
        mUser = null;
        // Clearing the whole file also stops autoLogin from signing in again.
        prefs().edit().clear().apply();
        mContext.sendBroadcast(new Intent(getActionLogout()));
    }

    public String getLoginAction() {
        return "com.my.m.user.login";
    }

    public String getRegistAction() {
        return "com.my.m.user.regist";
    }

    public String getRegistAndLoginAction() {
        return "com.my.m.user.regist_and_login";
    }

    public String getActionLogout() {
        return "com.my.m.user.logout";
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private final class LoginLoader extends NetLoader {
        /**
         * Set by parse and read by onLoadFinished.
         */
        private volatile User mResult;
        private volatile boolean mIsNew;

        LoginLoader(Context context) {
            super(context);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            task.mUrl = LocalConsts.HOST + "/user/qqLogin.json";
            return task;
        }

        @Override
        public String parse(String result, Object... args) {
            try {
                JSONObject data = (JSONObject) data(result);
                User user = new User();
                user.setId(data.getString("id"));
                user.setName(data.optString("name"));
                user.setIcon(data.optString("icon"));
                mResult = user;
                // is_new defaults to false when absent, which gives a plain login broadcast.
                mIsNew = data.optBoolean("is_new");
                return "OK";
            } catch (Exception e) {
                return failure(e);
            }
        }

        @Override
        protected void onLoadFinished(HashMap<String, String> params, String result) {
            boolean success = "OK".equals(result);
            // A new account gets the regist-and-login action; everything else, failures included,
            // gets the login action, and EXTRA_STATUS tells them apart.
            Intent intent = new Intent(success && mIsNew ? getRegistAndLoginAction() : getLoginAction());
            intent.putExtra(EXTRA_STATUS, success);
            if (success) {
                // mUser is set before the broadcast, so receivers already see the new user.
                mUser = mResult;
                // Saves the open id and a small JSON profile that autoLogin feeds back to
                // QQUserInfo.parseJson. JSONObject.quote escapes the values, so a nickname
                // containing quotes still gives valid JSON.
                prefs().edit().putString("open_id", params.get("open_id"))
                        .putString("qq_info", "{\"nickname\":" + JSONObject.quote(params.get("nickname"))
                                + ",\"figureurl_qq_2\":" + JSONObject.quote(params.get("figureurl")) + "}")
                        .apply();
            } else {
                intent.putExtra(EXTRA_MESSAGE, result);
            }
            mContext.sendBroadcast(intent);
        }

        @Override
        public String getAction() {
            return UserManager.class.getName() + ".qqLogin";
        }
    }
}
