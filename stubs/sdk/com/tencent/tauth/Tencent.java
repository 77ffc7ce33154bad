// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent), which no registry serves.
// Sign-in succeeds with the account in the public settings below; a test may set sFail, or sCancel for a
// user who closes the QQ screen.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static String sOpenId = "qq_10001";
    public static String sNickname = "tester";
    public static String sFigureUrl = "";
    public static boolean sFail = false;
    public static boolean sCancel = false;

    private final QQToken mToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Opens no QQ screen and ignores activity and scope. The listener is called directly on the
     * main thread, while the SDK delivers the result through the activity result.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sFail) {
                    listener.onError(new UiError(-1, "login failed", null));
                    return;
                }
                if (sCancel) {
                    listener.onCancel();
                    return;
                }
                mToken.setOpenId(sOpenId);
                JSONObject json = new JSONObject();
                try {
                    json.put("openid", sOpenId).put("access_token", "token_" + sOpenId)
                            .put("expires_in", 7776000).put("ret", 0);
                } catch (JSONException ignored) {
                }
                listener.onComplete(json);
            }
        });
    }

    public boolean isSessionValid() {
        return mToken.getOpenId() != null;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
    }
}
