/*
 * Sets up app-wide services only when running in the main process, whose name equals the package
 * name, then always finishes with the parent application's onCreate. In the main process it starts
 * App, initialises EntryManager with a resource key, starts the trade SDK asynchronously, and
 * subscribes to "need_show_success" messages. Each such message copies its invite code onto the
 * current coupon user and stores a flag in the "app_info" preferences.
 */
package com.lf.coupon;

import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.lf.app.App;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.entry.EntryManager;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.ui.MyApplication;

import org.json.JSONObject;

public class CouponApplication extends MyApplication {

    @Override
    public void onCreate() {
        Log.i("ccc", "App onCreate  ！！！！！！！"+getCurProcessName(this));

        // Any process whose name differs from the package name skips all of this setup, so the
        // SDKs and the message listener are started in the main process alone.
        if (getCurProcessName(this).equals(getPackageName())) {
            App.onCreate(this);

            EntryManager.getInstance(this).init(getString(R.string.entry_key));

            // asyncInit returns at once, and both callbacks only write to the log, so startup
            // never waits on or reacts to the result.
            AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    Log.d("CouponApplication", "初始化失败onSuccess");
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.d("CouponApplication", "初始化失败,错误码=" + code + " / 错误消息=" + msg);
                }
            });


            // The message content must be a JSON object with an "invite_code" string; if parsing
            // fails, the exception is swallowed and neither the code nor the flag is saved.
            MyMsgHandler.getInstance().addListener("need_show_success", new MyMsgHandler.MsgListener() {
                @Override
                public void onMsg(MsgBean msg) {
                    try {
                        JSONObject json = new JSONObject(msg.getContent());
                        CouponAccountManager.getInstance(getApplicationContext()).getCouponUser().setInvitation_code(json.getString("invite_code"));
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("app_info",MODE_PRIVATE);
                        sp.edit().putInt("need_show_success",1).commit();
                    } catch (Exception e) {

                    }
                }
            });

        }

        // Runs last and in every process, after any main-process setup.
        super.onCreate();
    }
}
