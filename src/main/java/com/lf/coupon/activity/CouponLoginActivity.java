/*
 * Starts account login and closes itself when login ends. If the user is logged out, it shows a
 * wait dialog and starts login; if the user is already logged in, it finishes at once. Either way
 * it then registers mAccountBr for "login_success" and "login_fail". It also reports resume and
 * pause to DataCollect.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.WaitDialog;

/**
 * Coupon Login Activity
 * 
 */
public class CouponLoginActivity extends Activity {

	/**
	 * Either "login_success" or "login_fail" closes the wait dialog and the activity. The receiver
	 * unregisters itself first because it is registered once in onCreate; onDestroy unregisters it
	 * when no such broadcast came.
	 */
	BroadcastReceiver mAccountBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 登录 返回
			WaitDialog.cancel(CouponLoginActivity.this);
			CouponLoginActivity.this.unregisterReceiver(mAccountBr);
			finish();
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Translucent status is requested before setContentView so the layout is drawn beneath the
		// status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_jump);

		// 登录
		if (!CouponAccountManager.getInstance(this).isLogin()) {
			WaitDialog.show(CouponLoginActivity.this, getString(R.string.login_progress_wait_login), true);
			CouponAccountManager.getInstance(this).loginTaoBao();
		} else {
			// finish() does not return from onCreate, so the receiver below is still registered;
			// onDestroy removes it.
			finish();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_success");
		intentFilter.addAction("login_fail");

		registerReceiver(mAccountBr, intentFilter);
	}

	@Override
	protected void onResume() {
		DataCollect.getInstance(this).onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		DataCollect.getInstance(this).onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If onReceive already unregistered the receiver, a second unregister throws
		// IllegalArgumentException, which is swallowed here.
		try {
			unregisterReceiver(mAccountBr);
		} catch (IllegalArgumentException alreadyUnregistered) {
		}
	}
}
