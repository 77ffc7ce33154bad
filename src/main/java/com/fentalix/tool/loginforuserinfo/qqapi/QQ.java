/*
 * Wraps the Tencent SDK in a process-wide singleton that logs in to QQ, fetches the user's profile
 * and caches it in SharedPreferences. getUserInfo answers from the cache when it can; otherwise
 * loginForInfo starts a login. On a non-empty login response, LoginUiListener sets mIsLogined and
 * then getInfo requests the profile through HandlerUIListener. The wrapper in mUserInfoListener
 * saves the profile before passing it on, and errors or cancels from either stage reach the caller
 * through it. Only one login flow is tracked at a time, because each loginForInfo call replaces
 * mUserInfoListener.
 */
package com.fentalix.tool.loginforuserinfo.qqapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQ {
    /**
     * The profile is stored under this key as QQUserInfo.toString() and read back with parseJson,
     * so that string must be JSON that parseJson accepts.
     */
    private static final String QQ_USER_INFO_FILE = "qq_user_info_file";
    private static final String QQ_USER_INFO = "qq_user_info";
    private static QQ sInstance;
    private static Tencent mTencent;
    private UserInfoListener mUserInfoListener;
    private Context context;
    /**
     * This is true only between a non-empty login response and logOut; getOpenId returns null
     * while it is false.
     */
    private boolean mIsLogined = false;

    private QQ(Context context) {
        // The singleton outlives any screen, so it keeps the application context only.
        this.context = context.getApplicationContext();
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The app id comes from the manifest meta-data "qqappid" as an int. If the key is
            // absent, getInt yields 0 and appId becomes "0". If the package lookup fails, appId
            // stays null.
            appId = String.valueOf(info.metaData.getInt("qqappid"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("zzqceshi", "appId-->" + appId);
        mTencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    /**
     * This is not synchronized, and only the first caller's context is used; later contexts are
     * ignored.
     */
    public static QQ getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QQ(context);
        }
        return sInstance;
    }

    public String getOpenId() {
        return mIsLogined ? mTencent.getQQToken().getOpenId() : null;
    }

    /**
     * This ends the SDK session, resets the flag and clears the cached profile, so the next
     * getUserInfo starts a fresh login.
     */
    public void logOut() {
        mTencent.logout(context);
        mIsLogined = false;
        clearLoginHistory();
    }

    /**
     * The cached path calls success right away, with no network call. A JSONException is only
     * printed, so success still gets whatever parseJson filled in.
     */
    public void getUserInfo(Context context, UserInfoListener listener) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(QQ_USER_INFO_FILE,
                Context.MODE_PRIVATE);
        String userinfo = sharedPreferences.getString(QQ_USER_INFO, null);
        if (userinfo != null) {
            QQUserInfo qqUserInfo = new QQUserInfo();
            try {
                JSONObject mJSONObject = new JSONObject(userinfo);
                qqUserInfo.parseJson(mJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.success(qqUserInfo);
        } else {
            // Note the order: listener first, then context.
            loginForInfo(listener,context);
        }

    }

    /**
     * This reads the same cache as getUserInfo but returns null when nothing is stored, without
     * logging in.
     */
    public QQUserInfo loginedHistory() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(QQ_USER_INFO_FILE,
                Context.MODE_PRIVATE);
        String userinfo = sharedPreferences.getString(QQ_USER_INFO, null);
        QQUserInfo qqInfo = null;
        if (userinfo != null) {
            qqInfo = new QQUserInfo();
            try {
                JSONObject mJSONObject = new JSONObject(userinfo);
                qqInfo.parseJson(mJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return qqInfo;
    }

    public void clearLoginHistory() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(QQ_USER_INFO_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Storing null makes getString return its null default, which getUserInfo and
        // loginedHistory both treat as no cache.
        editor.putString(QQ_USER_INFO, null);
        // commit writes synchronously, so a read straight after already sees the cleared value.
        editor.commit();
    }

    /**
     * acontext must be an Activity, because of the cast below. The wrapper saves the profile with
     * the singleton's application context, not acontext.
     */
    public void loginForInfo(final UserInfoListener listener, Context acontext) {
        mUserInfoListener = new UserInfoListener() {

            @Override
            public void success(QQUserInfo info) {
                saveUserInfo(context, info);
                listener.success(info);
            }

            @Override
            public void error() {
                listener.error();
            }

            @Override
            public void cancel() {
                listener.cancel();
            }
        };
        mTencent.login((Activity) acontext, "all", loginUiListener);
    }

    private void login() {
        if (!mTencent.isSessionValid()) {
            mTencent.login((Activity) context, "all", loginUiListener);
        }
    }

    private void getInfo() {
        // Without a valid session and an open id, nothing is requested, and the caller's listener
        // gets no callback.
        if (ready(context)) {
            UserInfo info = new UserInfo(context, mTencent.getQQToken());
            info.getUserInfo(new HandlerUIListener(context, "get_simple_userinfo", mUserInfoListener));
        }
    }

    /**
     * This subclass chains the profile request onto a successful login and adds logging to
     * failures.
     */
    LoginUiListener loginUiListener = new LoginUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.i("ceshi", "登陆结束");
            // The base doComplete is empty; getInfo is the real follow-up.
            super.doComplete(values);
            getInfo();
        }

        @Override
        public void onError(UiError uiError) {
            Log.i("ceshi", "登陆出错：" + uiError.errorMessage);
            // The base onError forwards to mUserInfoListener.error() when a flow is active.
            super.onError(uiError);
        }
    };

    private static boolean ready(Context context) {
        boolean ready = false;
        if (mTencent != null) {
            ready = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
            if (!ready) {
                Log.d("zzqceshi", "login and get openId first, please!");
            }
        }
        return ready;
    }

    public void saveUserInfo(Context context, QQUserInfo info) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(QQ_USER_INFO_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(QQ_USER_INFO, info.toString());
        Log.i("user", "qq_user_info:" + info.toString());
        editor.commit();
    }

    public interface UserInfoListener {
        void success(QQUserInfo info);

        void error();

        void cancel();
    }

    private class LoginUiListener implements IUiListener {
        public void onComplete(Object response) {
            // A null response and an empty JSON object both count as failures. The flag is
            // cleared, and the failure goes through onError so the caller's error() fires.
            if (response == null) {
                Log.d("zzqceshi", "登录失败");
                mIsLogined = false;
                onError(new UiError(-1, "登录失败", null));
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                Log.d("zzqceshi", "登录失败");
                mIsLogined = false;
                onError(new UiError(-1, "登录失败", null));
                return;
            }
            Log.d("zzqceshi", "登录成功");
            mIsLogined = true;
            doComplete(jsonResponse);
        }

        /**
         * This hook is called only after a non-empty response, once mIsLogined is already true.
         */
        protected void doComplete(JSONObject values) {

        }

        public void onError(UiError uiError) {
            if (mUserInfoListener != null) {
                mUserInfoListener.error();
            }
        }

        public void onCancel() {
            if (mUserInfoListener != null) {
                mUserInfoListener.cancel();
            }
        }
    }
}
