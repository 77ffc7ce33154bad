/*
 * A splash screen that picks the next activity from the build's code name, loads config and entry
 * data, and starts a coupon account login. A registered "login" progress item is marked done as
 * soon as any login result broadcast arrives. The same receiver shows or hides the skip button
 * depending on whether splash entries exist. On Android M and later it asks for READ_PHONE_STATE,
 * showing an explanation dialog first if the permission is currently denied. Once the user
 * refuses, it stops asking on later launches. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.my.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.LastGetActivityMsgLoader;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.activity.BaseWelcomeActivity;
import com.lf.view.tools.activity.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends BaseWelcomeActivity implements PermissionHelper.PermissionCallBack {




    /**
     * Tag used both to show and to cancel the permission dialog, so both calls must use the same
     * value.
     */
    private String Dialog_Permission = "Dialog_permission_get";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place when the base class runs its
        // onCreate.
        setShortTime(1000);
        super.onCreate(savedInstanceState);
        setContentView(com.my.app.R.layout.base_activity_welcome);
        SoftwareData.userOpen(getApplicationContext());
        Bundle bundle = new Bundle();
        // Forwards the incoming "uri" extra, which may be null, to whichever main activity is
        // chosen below.
        bundle.putString("uri", getIntent().getStringExtra("uri"));

        // Only the code name "baicai" goes to NewMainActivity; every other build goes to
        // MyMainActivity.
        if (getString(R.string.code_name).equals("baicai")) {
            setGoToClass("com.lf.coupon.activity.NewMainActivity", bundle);
        } else {
            setGoToClass("com.my.coupon.MyMainActivity", bundle);
        }

        DataCollect.getInstance(App.mContext).onceEvent(this, "new_user");
        Config config = new Config(this);
        config.loadWithParams(null);

        // The receiver registered below listens for EntryManager's action to react to this load.
        EntryManager.getInstance(App.mContext).load(MyApplication.ENTRY_IDS);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(this).getAction());
        intentFilter.addAction("login_success");
        intentFilter.addAction("login_fail");
        intentFilter.addAction("not_login");
        registerReceiver(mReceiver, intentFilter);
        // Adds the "login" progress item before login starts; the receiver calls
        // loadProgressDone("login") on login_success, login_fail or not_login.
        addLoadProgressName("login");
        CouponAccountManager.getInstance(this).login();

        //下面是申请权限
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        SharedPreferences sp = getSharedPreferences("app_info", MODE_PRIVATE);
        // onRefusedPermissions stores 1 here, so after one refusal the request is skipped. Devices
        // below M always skip it.
        int deniedNum = sp.getInt("permissions_refused", 0);
        if (deniedNum != 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DataCollect.getInstance(this).onceEvent(this, "on_permissions_begin");
            ArrayList<String> deniedPermissions = PermissionHelper.getDeniedPermissions(this, permissions);
            // If the permission is denied, the request waits until the dialog button is tapped.
            // The click closes the dialog by its tag and then requests the permissions.
            if (deniedPermissions.size() > 0) {
                mIsPause = true;

                View xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_permission_get, null);
                HashMap<Integer, String> idAndContents = new HashMap<>();
                idAndContents.put(R.id.btn_1, getString(R.string.activity_welcome_permission_dialog_btn));
                DialogManager.getDialogManager().onShow(this, xmlLayout, idAndContents, Dialog_Permission, false, new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View view, String dialogtag) {
                        DialogManager.getDialogManager().onCancel(WelcomeActivity.this, Dialog_Permission);
                        PermissionHelper.requestPermissions(WelcomeActivity.this, permissions, WelcomeActivity.this);

                    }
                });
            } else {
                // Nothing is denied, so the request is made directly without the explanation
                // dialog.
                PermissionHelper.requestPermissions(this, permissions, this);
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        DataCollect.getInstance(this).onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataCollect.getInstance(this).onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    public void skip(View view) {
        // Click handler for the skip button; it moves to the next screen without waiting.
        goToNext();
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any action other than EntryManager's is one of the three login outcomes
                // registered in onCreate.
                if (EntryManager.getInstance(WelcomeActivity.this).getAction().equals(intent.getAction())) {
                    String ids = intent.getStringExtra("id");
                    if (!TextUtils.isEmpty(ids)) {
                        // A substring check, so the splash id only has to appear somewhere in the
                        // returned ids string.
                        if (ids.contains(getString(R.string.entry_splash_id))) {

                            ArrayList<Entry> entrys = EntryManager.getInstance(App.mContext).get(getString(R.string.entry_splash_id));
                            // With no splash entries the skip button is hidden; with one or more
                            // it is shown.
                            if (entrys.size() == 0) {
                                findViewById(com.my.app.R.id.welcome_text_skip).setVisibility(View.GONE);
                            } else {
                                findViewById(com.my.app.R.id.welcome_text_skip).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    if (intent.getAction().equals("login_success")) {
                        IncomeLoader.getInstance(WelcomeActivity.this).setUserId(CouponAccountManager.getInstance(WelcomeActivity.this).getCouponUser().getUser_id());
                        IncomeLoader.getInstance(WelcomeActivity.this).loadResource();
                        SharedPreferences sharedPreferences = getSharedPreferences("app_info", MODE_PRIVATE);
                        // Spaces become %20 so the stored timestamp can be passed in a request; a
                        // built-in default is used when no "last_time" is saved.
                        String time = sharedPreferences.getString("last_time", "2017-08-17 00:00:00").replace(" ", "%20");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", CouponAccountManager.getInstance(WelcomeActivity.this).getCouponUser().getUser_id());
                        params.put("time", time);
                        LastGetActivityMsgLoader.getInstance(WelcomeActivity.this).loadWithParams(params);
                    }
                    // Runs for login_success, login_fail and not_login alike, so the progress item
                    // is released whatever the outcome.
                    loadProgressDone("login");
                }
            }
        };

    @Override
    public void onGetPermissions(ArrayList<String> permissions) {
        Log.i("ccc", "onGetPermissions  ");
        // Permission granted: records the event only and stores no preference.
        DataCollect.getInstance(this).onceEvent(this, "on_get_permissions");

    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissions) {
        Log.i("ccc", "onRefusedPermissions  ");
        DataCollect.getInstance(this).addEvent(this, "permissions_refused");
        SharedPreferences sp = getSharedPreferences("app_info", MODE_PRIVATE);
        // commit writes synchronously, so the flag that onCreate checks on the next launch is
        // already saved.
        sp.edit().putInt("permissions_refused", 1).commit();

    }
}
