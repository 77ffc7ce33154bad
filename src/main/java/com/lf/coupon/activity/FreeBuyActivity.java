/*
 * Sends the user to a web page whose URL says whether they have rebate records. mReceiver is
 * registered before anything else, so it can catch both the paged rebate loader's result and
 * "login_success". Logged-out users get a two-button dialog: one button closes the activity, the
 * other starts login, and after login the load runs. loadRebate stores the LoadParam in
 * mRebateParam and shows a wait dialog whose dismissal finishes the activity. The receiver then
 * reads the result for that same param, opens TaobaoWebActivity and finishes.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.my.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class FreeBuyActivity extends BaseActivity {

	/**
	 * Null until loadRebate runs; the receiver passes this same instance back to the loader to
	 * fetch the matching records.
	 */
	private LoadParam mRebateParam;
	/**
	 * The same id is used to show the dialog and to cancel it.
	 */
	private String mDialog_freeBuyLogin = "mDialog_freeBuyLogin";
	DialogClickListener mDialogClickListener = new DialogClickListener() {

		@Override
		public void onDialogItemClick(View view, String dialogId) {

			if (view.getId() == R.id.dialog_account_logout_home) {
				DialogManager.getDialogManager().onCancel(FreeBuyActivity.this, mDialog_freeBuyLogin);
				finish();
			} else if (view.getId() == R.id.dialog_account_logout_login) {

				// Login starts only when the user is still logged out; the rebate load then
				// follows the "login_success" broadcast in mReceiver.
				if (!CouponAccountManager.getInstance(FreeBuyActivity.this).isLogin()) {
					WaitDialog.show(FreeBuyActivity.this, getString(R.string.login_progress_wait_login), true);
					CouponAccountManager.getInstance(FreeBuyActivity.this).loginTaoBao();
				}

				DialogManager.getDialogManager().onCancel(FreeBuyActivity.this, mDialog_freeBuyLogin);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_activity_title);

		ActionBar actionbar = getSupportActionBar();

		if (getIntent().getStringExtra("title") != null) {
			actionbar.setTitle(getIntent().getStringExtra("title"));
		}

		// The loader's action string comes from its singleton; registering before the login check
		// means a fast result or login broadcast is not missed.
		IntentFilter intentFilter = new IntentFilter(RebateRecordFenYeLoader.getInstance(this).getAction());
		intentFilter.addAction("login_success");
		registerReceiver(mReceiver, intentFilter);

		// 登录或者 没登陆
		if (!CouponAccountManager.getInstance(this).isLogin()) {

			View xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_account_rebate_login, null);

			HashMap<Integer, String> idAndContents = new HashMap<Integer, String>();
			idAndContents.put(R.id.dialog_account_logout_home, getString(R.string.layout_rebate_home));
			idAndContents.put(R.id.dialog_account_logout_login, getString(R.string.layout_rebate_login));

			TextView title = (TextView) xmlLayout.findViewById(R.id.dialog_title);
			title.setText(getString(R.string.cart_unlogin));

			DialogManager.getDialogManager().onShow(this, xmlLayout, idAndContents, mDialog_freeBuyLogin, mDialogClickListener);

		} else {
			loadRebate();
		}

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(RebateRecordFenYeLoader.getInstance(FreeBuyActivity.this).getAction())) {

				// A missing "baseloader_status" counts as failure.
				boolean status = intent.getBooleanExtra("baseloader_status", false);
				if (status) {
					List<RebateRecord> list = RebateRecordFenYeLoader.getInstance(FreeBuyActivity.this).get(mRebateParam);
					Intent i = new Intent();
					i.setClass(FreeBuyActivity.this, TaobaoWebActivity.class);

					if (FreeBuyActivity.this.getIntent().getStringExtra("title") != null) {
						i.putExtra("title", FreeBuyActivity.this.getIntent().getStringExtra("title"));
					}

					// An empty record list yields status=true and any records yield status=false.
					// The appended text begins with "?", so this assumes showUri carries no query
					// of its own.
					if (list.size() == 0) {
						i.putExtra("showUri", FreeBuyActivity.this.getIntent().getStringExtra("showUri") + "?status=true&imei=" + DeviceData.getImei(FreeBuyActivity.this));
						FreeBuyActivity.this.startActivity(i);
					} else {
						i.putExtra("showUri", FreeBuyActivity.this.getIntent().getStringExtra("showUri") + "?status=false&imei=" + DeviceData.getImei(FreeBuyActivity.this));
						FreeBuyActivity.this.startActivity(i);
					}
					FreeBuyActivity.this.finish();
				} else {

					Toast.makeText(FreeBuyActivity.this, "", Toast.LENGTH_SHORT).show();
					// Cancelling the wait dialog also fires its dismiss listener, which finishes
					// the activity too.
					WaitDialog.cancel(FreeBuyActivity.this);

					finish();
				}
			}
			// 账号 登陆成功
			else if (intent.getAction().equals("login_success")) {
				loadRebate();
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Setting the field to null after unregistering means a repeated onDestroy does not
		// unregister twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Requires a logged-in user, since the user id comes from getCouponUser. Each call replaces
	 * mRebateParam, so only the latest request's result is read.
	 */
	private void loadRebate() {

		mRebateParam = new LoadParam();
		mRebateParam.addParams("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
		RebateRecordFenYeLoader.getInstance(this).loadResource(mRebateParam);

		WaitDialog.show(this, getString(R.string.fragment_myaccount_wait), true);

		// Any dismissal of the wait dialog, including a cancel, closes the activity, so leaving
		// the wait also leaves this screen.
		WaitDialog.getDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();
			}
		});
	}
}
