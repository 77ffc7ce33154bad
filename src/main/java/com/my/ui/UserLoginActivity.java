/*
 * The QQ button shows a wait dialog and asks QQ for the user's info, and a success is passed to
 * UserManager.login. The outcome arrives as a broadcast on UserManager's login or
 * register-and-login action, which this screen listens for from onCreate to onDestroy. The
 * broadcast ends the wait and either closes the screen with a success toast or shows the failure
 * message. A QQ error or cancel ends the wait directly.
 */
package com.my.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fentalix.tool.loginforuserinfo.qqapi.QQ;
import com.fentalix.tool.loginforuserinfo.qqapi.QQUserInfo;
import com.lf.coupon.R;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.UserManager;

/**
 * Signs in to the app's own account with QQ.
 */
public class UserLoginActivity extends BaseTitleActivity {
    /** True when logged in; otherwise opens this screen and answers false. */
    public static boolean checkLogin(Activity activity, String from) {
        // Callers should stop their own action when this returns false. The login screen is
        // started from the caller's activity and finishes itself once a login succeeds.
        if (UserManager.getInstance(activity).isLogin()) {
            return true;
        }
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
        return false;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WaitDialog.cancel(UserLoginActivity.this);
            // A missing baseloader_status counts as failure. On failure the screen stays open so
            // the user can retry, and the message extra is added to the failure text.
            if (intent.getBooleanExtra("baseloader_status", false)) {
                Toast.makeText(UserLoginActivity.this, R.string.me_login_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(UserLoginActivity.this, getString(R.string.me_login_failed) + " " + intent.getStringExtra("message"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // Plain login and register-and-login end the same way, so one receiver listens for both
        // actions.
        IntentFilter filter = new IntentFilter(UserManager.getInstance(this).getLoginAction());
        filter.addAction(UserManager.getInstance(this).getRegistAndLoginAction());
        // The receiver is registered here, before any login can start, and unregistered in
        // onDestroy.
        registerReceiver(mReceiver, filter);
        findViewById(R.id.btn_qq_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up through both the QQ step and the app's own login. It is
                // cancelled by the receiver, or by error or cancel below.
                WaitDialog.show(UserLoginActivity.this, getString(R.string.login_progress_wait_login), true);
                QQ.getInstance(UserLoginActivity.this).getUserInfo(UserLoginActivity.this, new QQ.UserInfoListener() {
                    @Override
                    public void success(QQUserInfo info) {
                        // The wait isn't ended here, because the broadcast that follows the login
                        // ends it.
                        UserManager.getInstance(UserLoginActivity.this).login(info);
                    }

                    @Override
                    public void error() {
                        WaitDialog.cancel(UserLoginActivity.this);
                        Toast.makeText(UserLoginActivity.this, R.string.me_login_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void cancel() {
                        WaitDialog.cancel(UserLoginActivity.this);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WaitDialog.cancel(this);
        // Cancelling the wait covers a screen destroyed in the middle of a login. Unregistering
        // pairs with registerReceiver in onCreate so the receiver doesn't outlive the activity.
        unregisterReceiver(mReceiver);
    }
}
