// Stand-in for the Tencent QQ open SDK (com.tencent.connect.UserInfo), which no registry serves.
// Answers the profile of the stand-in account of com.tencent.tauth.Tencent.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Makes no request, while the SDK fetches the profile over the network. This answers from
     * Tencent's public settings, with a fixed gender and one URL for both picture sizes.
     */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToken == null || mToken.getOpenId() == null) {
                    listener.onError(new UiError(-1, "not logged in", null));
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("ret", 0).put("nickname", Tencent.sNickname).put("gender", "男")
                            .put("figureurl_qq_1", Tencent.sFigureUrl).put("figureurl_qq_2", Tencent.sFigureUrl);
                } catch (JSONException ignored) {
                }
                listener.onComplete(json);
            }
        });
    }
}
