/*
 * Submits an invite code for the current coupon user and shows the reward on success. bindCode
 * posts the code and user_id through the loader from BindInviteCodeLoader.getInstance and starts
 * loading. The result returns as a broadcast carrying the loader's action and is caught by
 * mBroadcastReceiver, which init registers and onDestroy unregisters. A code passed in the
 * "invite_code" extra is submitted straight from onCreate, and dismissing the reward dialog
 * finishes the screen.
 */
package com.lf.coupon.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.BindInviteCodeLoader;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.WaitDialog;
import com.my.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

public class BindInviteCodeActivity extends BaseTitleActivity implements View.OnClickListener
        ,Toolbar.OnMenuItemClickListener {
    private View mSubmitBtn;
    private EditText mNumberEditText;
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BindInviteCodeLoader.getInstance(BindInviteCodeActivity.this, CouponAccountManager.getInstance(BindInviteCodeActivity.this).getCouponUser()).getAction())) {
                // "baseloader_status" picks the branch, and "message" supplies the failure text.
                // Both branches close the wait dialog that bindCode opened.
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                if (status) {
                    WaitDialog.cancel(BindInviteCodeActivity.this);
                    double money = BindInviteCodeLoader.getInstance(BindInviteCodeActivity.this, CouponAccountManager.getInstance(BindInviteCodeActivity.this).getCouponUser()).getMoney();
                    // The double becomes text by concatenation, so 1.5 shows as "1.5" and 2 as
                    // "2.0".
                    showRewardDialog(money + "");
                    MobclickAgent.onEvent(BindInviteCodeActivity.this,getString(R.string.statistics_invite), getString(R.string.statistics_bind_invite));
                } else {
                    WaitDialog.cancel(BindInviteCodeActivity.this);
                    // On failure, the field is cleared so the user enters the code again.
                    mNumberEditText.setText("");
                    String msg = intent.getStringExtra("message");
                    CustomToastShow.showToast(BindInviteCodeActivity.this, msg, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitecode);
        // init must come first: it assigns mNumberEditText and registers the receiver, so the
        // receiver is in place before the automatic bindCode below can produce a result.
        init();
        Toolbar toolBar=(Toolbar)findViewById(R.id.toolbar);
        toolBar.setOnMenuItemClickListener(this);
        String inviteCode = getIntent().getStringExtra("invite_code");
        if(inviteCode != null && inviteCode.length() >0){
            mNumberEditText.setText(inviteCode);
            bindCode(inviteCode);
        }
        MobclickAgent.onEvent(this,getString(R.string.statistics_invite), getString(R.string.statistics_open_invite));
    }

    private void init(){
        mSubmitBtn = findViewById(App.id("tv_commit"));
        mNumberEditText = (EditText)findViewById(App.id("activity_bindinvitecode_number_tip"));
        mSubmitBtn.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BindInviteCodeLoader.getInstance(this, CouponAccountManager.getInstance(this).getCouponUser()).getAction());
        registerReceiver(mBroadcastReceiver,intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The jump menu is added only when the screen is launched with from equal to "login" and
        // the invite_jump_switch string resource is "1".
        if(getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("login")
                && getString(R.string.invite_jump_switch).equals("1")){
            getMenuInflater().inflate(R.menu.jump,menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item with id base closes the screen; returning false leaves the event unconsumed.
        if(item.getItemId()== R.id.base){
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session start here is paired with the end call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if(mBroadcastReceiver != null){
            unregisterReceiver(mBroadcastReceiver);
            // Setting the field to null after unregistering makes a repeated call skip the
            // unregister.
            mBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitBtn) {
            // The submit event is recorded before validation, so empty submissions are counted
            // too.
            MobclickAgent.onEvent(this,getString(R.string.statistics_invite), getString(R.string.statistics_bind_submit));
            if (mNumberEditText.getText().toString() == null || mNumberEditText.getText().toString().equals("")) {
                CustomToastShow.showToast(this, getString(R.string.invitate_code_empty), Toast.LENGTH_SHORT);
            } else {
                String inviteCode = mNumberEditText.getText().toString();
                bindCode(inviteCode);
            }
        }
    }

    /**
     * Shows a wait dialog that only the receiver cancels. It then adds the code and the user's id
     * as POST parameters on the loader and starts the request.
     */
    private void bindCode(String inviteCode){
        WaitDialog.show(this, "正在提交...", true);
        BindInviteCodeLoader bindInviteLoader = BindInviteCodeLoader.getInstance(this, CouponAccountManager.getInstance(this).getCouponUser());
        LoadParam loadParam = new LoadParam();
        loadParam.addPostParams("code", inviteCode);
        loadParam.addPostParams("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
        bindInviteLoader.addLoadParam(loadParam);
        bindInviteLoader.loadResource();
    }

    public void showRewardDialog(String money) {
        View xmlLayout = LayoutInflater.from(BindInviteCodeActivity.this).inflate(R.layout.dialog_invite_reward_money, null);
        TextView tv = (TextView) xmlLayout.findViewById(R.id.tv_money);
        tv.setText(money);

        final Dialog dialog = new Dialog(this);
        xmlLayout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing finishes the activity through the dismiss listener below.
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        // requestFeature has to be called before setContentView, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable backGround = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(backGround);
        // The dialog width is 90% of the display width; for example, 1080 px gives 1080 * 9 / 10 =
        // 972. Multiplying first keeps integer division from dropping the fraction early.
        int dialogWidth = ScreenParameter.getDisplayWidthAndHeight(this)[0];
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(dialogWidth * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        para.gravity = Gravity.CENTER;
        dialog.setContentView(xmlLayout, para);
        dialog.show();
        // Any dismissal, including the close icon and the back key, finishes the activity, so the
        // reward dialog is the last step of this screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
