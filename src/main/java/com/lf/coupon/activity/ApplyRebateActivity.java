/*
 * Lets the user submit an order number to apply for a rebate, then shows the outcome. Submitting
 * by button or IME "go" checks the input and shows a wait dialog. It also registers a broadcast
 * receiver once, then asks the shared ApplyRebateLoader to load with the user id, the trimmed
 * order number and the app key. The receiver later reads the loader's RebateRecord and swaps
 * between the success and failure layouts. A reminder dialog appears on the first visit only, and
 * onDestroy unregisters the receiver and releases the loader.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.my.m.im.ImManager;
import com.my.ui.BaseTitleActivity;

import java.util.HashMap;

/**
 * 申请返利
 */

public class ApplyRebateActivity extends BaseTitleActivity{
    private EditText mOrderIdEdit;
    /**
     * One id serves both to show and to dismiss the reminder dialog through DialogManager.
     */
    private String mDialog_CopyCommand = "Dialog_CopyCommand";
    /**
     * Becomes true once the receiver is registered; it prevents double registration and tells
     * onDestroy whether unregistering is needed.
     */
    private boolean mInitBr;
    DialogClickListener mDialogClickListener =  new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String dialogId) {
            // The first button only dismisses the dialog; the second opens the order-list page in
            // the web proxy activity, then dismisses it.
            if (view.getId() == R.id.dialog_copy_command_firstbtn) {
                DialogManager.getDialogManager().onCancel(ApplyRebateActivity.this, mDialog_CopyCommand);
            } else if(view.getId() == R.id.dialog_copy_command_secondbtn){
                Intent intent = new Intent(ApplyRebateActivity.this, AliSdkWebViewProxyActivity.class);
                intent.putExtra("title", getResources().getString(R.string.fragment_myaccount_order));
                intent.putExtra("url", "http://h5.m.taobao.com/mlapp/olist.html");
                intent.putExtra("from_where", ApplyRebateActivity.this.getString(R.string.statistics_myorder));
                startActivity(intent);
                DialogManager.getDialogManager().onCancel(ApplyRebateActivity.this, mDialog_CopyCommand);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyrebate);
        findViewById(R.id.activity_applyrebate_submit).setOnClickListener(mOnClickListener);
        mOrderIdEdit = (EditText) findViewById(R.id.activity_applyrebate_editorder);
        mOrderIdEdit.setOnEditorActionListener(mOnEditActionListener);
        findViewById(R.id.activity_applyrebate_des_detail).setOnClickListener(mOnClickListener);
        DataCollect.getInstance(this).onceEvent(this, getString(R.string.statistics_enter_rebate));
        SharedPreferences spf = this.getSharedPreferences("app_info", MODE_PRIVATE);
        // "-1" is the default for a key never written. Because the key is set to "1" right after,
        // on every create, the dialog shows on the first visit only.
        if (spf.getString("first_open_rebate", "-1").equals("-1")){
            showDialog();
        }
        spf.edit().putString("first_open_rebate", "1").commit();
    }

    public void showDialog(){
        View xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_rebate_remind, null);
        HashMap<Integer, String> idAndContents = new HashMap<Integer, String>();
        idAndContents.put(R.id.dialog_copy_command_firstbtn, getString(R.string.dialog_rebate_remind_first));
        idAndContents.put(R.id.dialog_copy_command_secondbtn, getString(R.string.dialog_rebate_remind_second));

        DialogManager.getDialogManager().onShow(this, xmlLayout, idAndContents, mDialog_CopyCommand, mDialogClickListener);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(R.id.activity_applyrebate_submit == v.getId()){
                applyRebateOrder();
            }else if(R.id.activity_applyrebate_des_detail == v.getId()){
                Intent intent = new Intent(ApplyRebateActivity.this,WebActivity2.class);
                intent.putExtra("title",getString(R.string.activity_applyrebate));
                intent.putExtra("showUri",getString(R.string.applyrebate_by_user));
                startActivity(intent);
            }else if(R.id.layout_activity_applyrebate_fail_contact == v.getId()){
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
            }
        }
    };

    TextView.OnEditorActionListener mOnEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_GO submits, but true is returned for every action, so all other
            // editor actions are consumed as well.
            if(actionId == EditorInfo.IME_ACTION_GO){
                applyRebateOrder();
            }
            return true;
        }
    };

    /**
     * 申请返利
     *
     */
    private void applyRebateOrder(){
        // An empty field shows a hint toast and returns before any dialog or request. The length
        // check uses the untrimmed text, so "  12 " passes and is sent as "12".
        if(mOrderIdEdit.getText().toString() == null || mOrderIdEdit.getText().toString().length() <= 0){
            Toast.makeText(this,getString(R.string.activity_applyrebate_typeorderid),Toast.LENGTH_SHORT).show();
            return;
        }
        // This dialog is cancelled in the receiver whichever way the request ends.
        WaitDialog.show(this,getString(R.string.activity_applywait),true);

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
        map.put("order_num",mOrderIdEdit.getText().toString().trim());
        map.put("appKey",getString(R.string.app_key));

        // The receiver is registered lazily on the first submit, using the loader's action; later
        // submits reuse it.
        if(!mInitBr){
            IntentFilter intentFilter = new IntentFilter(ApplyRebateLoader.getInstance(this).getAction());
            registerReceiver(mBroadcastReceiver,intentFilter);
            mInitBr = true;
        }
        DataCollect.getInstance(this).addEvent(this,getString(R.string.statistics_apply_rebate_frequency));
        DataCollect.getInstance(this).onceEvent(this,getString(R.string.statistics_apply_rebate_person));
        // The result arrives later through the broadcast, not as a return value.
        ApplyRebateLoader.getInstance(this).loadResource(null,map);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A false or missing status means the request failed and only a toast is shown; true
            // means the loader holds a record to read.
            boolean status = intent.getBooleanExtra("baseloader_status",false);
            WaitDialog.cancel(ApplyRebateActivity.this);
            if(status){
                // The cast relies on the loader's get returning a RebateRecord.
                RebateRecord rebateRecord = (RebateRecord)ApplyRebateLoader.getInstance(ApplyRebateActivity.this).get();
                // status 1 or 0 counts as an accepted application
                if(rebateRecord.getStatus() == 1
                        ||rebateRecord.getStatus() == 0 ){
                    showApplySuccessView(rebateRecord);
                }else{
                    // Any other status shows the failure layout with the record's failure_info.
                    showApplyFailView(rebateRecord);
                }
            }else{
                Toast.makeText(ApplyRebateActivity.this,getString(R.string.activity_applyrebate_applyfail),Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 显示申请成功页
     * @param rebateRecord
     */
    private void showApplySuccessView(RebateRecord rebateRecord){
        // Both layouts are set each time, so a later submit with a different outcome replaces the
        // earlier view.
        findViewById(R.id.layout_activity_applyrebate_fail).setVisibility(View.GONE);
        findViewById(R.id.layout_activity_applyrebate_success).setVisibility(View.VISIBLE);
    }

    /**
     * 显示申请失败页
     * @param rebateRecord
     */
    private void showApplyFailView(RebateRecord rebateRecord){
        findViewById(R.id.layout_activity_applyrebate_success).setVisibility(View.GONE);
        findViewById(R.id.layout_activity_applyrebate_fail).setVisibility(View.VISIBLE);
        TextView failReasonText = (TextView) findViewById(R.id.layout_activity_applyrebate_fail_reason);
        failReasonText.setText(rebateRecord.getFailure_info());
        TextView contactText = (TextView) findViewById(R.id.layout_activity_applyrebate_fail_contact);
        // Attaching the listener here is what makes the contact branch of mOnClickListener
        // reachable.
        contactText.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard is needed because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if(mInitBr){
            unregisterReceiver(mBroadcastReceiver);
        }
        // The loader is a shared instance, so it is released here when the activity is destroyed.
        ApplyRebateLoader.getInstance(this).release();
    }
}
