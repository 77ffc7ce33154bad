/*
 * Sets up app-wide services when the process starts. A static block binds chat, conversation and
 * notification customization classes to their IM pointcuts. onCreate does most of its setup only
 * in the main process: it listens for login and registration result broadcasts, loads config,
 * starts auto-login, initializes the IM manager and subscribes to network changes. Umeng runs in
 * every process. The receiver copies the logged-in user's id into EntryManager. onSwitch retries
 * auto-login when the network is up and no user is logged in.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.tcms.service.WXForegroundBaseService;
import com.briroza.findplug.PlugApplication;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.NetWorkManager;
import com.lf.entry.EntryManager;
import com.lf.tools.comm.MyMsgHandler;
import com.my.m.R;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends PlugApplication implements NetWorkManager.IMobileDataListener, NetWorkManager.IWifiListener {
    static {
        // Runs once when the class is loaded, before any onCreate, so every pointcut is bound to
        // its customizing class before the application starts.
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, AliChatActivity.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, AliChattingOperationCustomSample.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, AliConversationActivity.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, AliIMNotification.class);
    }

    /**
     * Entry ids that WelcomeActivity passes to EntryManager.load.
     */
    public static String ENTRY_IDS = "31";
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without this extra defaults to false, so it is treated as a failed load.
            boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
            // One receiver handles all three results because the filter below registers exactly
            // these three actions.
            if (action.equals(UserManager.getInstance(App.mContext).getLoginAction()) || action.equals(UserManager.getInstance(App.mContext).getRegistAction()) || action.equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())) {
                if (isSuccess) {
                    User user = UserManager.getInstance(App.mContext).getUser();
                    if (user != null) {
                        // Even on success the user can be null, and then the entry manager keeps
                        // its previous user id.
                        EntryManager.getInstance(App.mContext).setUserId(user.getId());
                    }
                }

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        WXForegroundBaseService.setEnableForeground(false);


        // The main process is the one whose name equals the package name; other processes skip
        // everything in this block but still reach the Umeng init below.
        if (getCurProcessName(this).equals(getPackageName())) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UserManager.getInstance().getLoginAction());
            filter.addAction(UserManager.getInstance().getRegistAndLoginAction());
            filter.addAction(UserManager.getInstance().getRegistAction());
            filter.setPriority(1000);
            // Registering before autoLogin means a login result broadcast caused by that call is
            // not missed.
            registerReceiver(mReceiver, filter);
            Config config = new Config(MyApplication.this);
            config.loadWithParams(null);
            UserManager.getInstance(App.mContext).autoLogin();
            
            //注册
            ImManager imManager = new ImManager();
            imManager.init(this, MyMsgHandler.getInstance());
            // This class implements both listener interfaces, so it receives the callbacks below.
            NetWorkManager.getInstance(this).addMobileDataListener(this);
            NetWorkManager.getInstance(this).addWifiListener(this);
        }
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, getString(R.string.umeng_app_push_key));
    }


    @Override
    public void onSwitch(boolean newMobileDataState) {
        // The new mobile data state is ignored; any switch while connected and logged out triggers
        // another auto-login attempt.
        if (NetWorkManager.getInstance(App.mContext).isConnect() && !UserManager.getInstance().isLogin()) {
            UserManager.getInstance(this).autoLogin();
        }
    }

    @Override
    public void onStateChange(int i) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, before onCreate, so classes in secondary dex
        // files can be loaded during startup.
        MultiDex.install(this);
    }
}
