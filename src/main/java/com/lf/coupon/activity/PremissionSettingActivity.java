/*
 * Guides the user through up to three system permissions: notification-listener access, the
 * accessibility service and drawing over other apps. Tapping a row opens the matching system
 * settings page, shows a toast saying what to tick and logs a DataCollect event. On each resume
 * refreshView reads the three states from CouponPlugManager and updates each row's text and
 * background, once at once and again after 500 ms. Rows are hidden on versions where their
 * settings route is not used, and onCheckedChanged stores two plug switches by view id.
 */
package com.lf.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseTitleActivity;

public class PremissionSettingActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mTv1, mTv2, mTv3;
    private final int RESULT_FOR_ZD = 87899;
    private final int RESULT_FOR_SD = 98781;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_premission_setting);
        mTv1 = (TextView) findViewById(R.id.tv_switch_1);
        mTv2 = (TextView) findViewById(R.id.tv_switch_2);
        mTv3 = (TextView) findViewById(R.id.tv_switch_3);

        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);
        // Row 3 is hidden below KitKat, hidden from KitKat up to but not including M unless the
        // brand is exactly "OPPO", and shown on M and above; e.g. OPPO on API 21 shows it, other
        // brands on API 21 do not. This matches the two routes in onClick.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.layout_3).setVisibility(View.GONE);
        } else {
            if (!Build.BRAND.equals("OPPO")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    findViewById(R.id.layout_3).setVisibility(View.GONE);
            }
        }
        findViewById(R.id.layout_3).setOnClickListener(this);
        // The notification-listener row is hidden below API 18; otherwise its label shows the
        // upper-cased brand followed by a fixed suffix.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById(R.id.layout_1).setVisibility(View.GONE);
        }else{
            TextView shipei=(TextView) findViewById(R.id.tv_shipei);
            shipei.setText(Build.BRAND.toUpperCase()+" 适配");
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The new checked value is stored under the switch's own preference key and logged as
        // "true" or "false".
        if (compoundButton.getId() == R.id.sc_switch_auto) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_auto", b);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_auto"), b + "");
        } else if (compoundButton.getId() == R.id.sc_switch_self) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_self", b);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_self"), b + "");
        }
    }

    /**
     * Created when the activity is constructed, so posted runnables run on the thread that built
     * it, here the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onResume() {
        // The delayed second refresh picks up a permission state that changes shortly after the
        // user comes back from a settings page; each resume posts a new one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 500);
        refreshView();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_1) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
            Toast.makeText(this, "勾选黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_sp");
        } else if (v.getId() == R.id.layout_2) {
            Intent mAccessibleIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(mAccessibleIntent);
            Toast.makeText(this, "勾选无障碍中，黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_fz");
        } else if (v.getId() == R.id.layout_3) {
            // On M and above the standard overlay settings page is used, and OPPO devices below M
            // go to the vendor float-window page; the toast and the event fire on either path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestAlertWindowPermission();
            } else if (Build.BRAND.equals("OPPO")) {
                applyOPPOPermission(this);
            }

            Toast.makeText(this, "勾选黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_xf");
        }
    }

    /**
     * For each check, true shows the "open" text with the "button_off" background, and false shows
     * the "close" text with the "button_on" background.
     */
    private void refreshView() {
        boolean check1 = CouponPlugManager.notificationListenerEnable(this);
        if (check1) {
            mTv1.setText(App.string("plug_find_coupon_open"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv1.setText(App.string("plug_find_coupon_close"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
        boolean check2 = CouponPlugManager.isAccessibilitySettingsOn(this);
        if (check2) {
            mTv2.setText(App.string("plug_find_coupon_open"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv2.setText(App.string("plug_find_coupon_close"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        boolean check3 = CouponPlugManager.getAppOps(this);
        if (check3) {
            mTv3.setText(App.string("plug_find_coupon_open"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv3.setText(App.string("plug_find_coupon_close"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
    }

    private static final int REQUEST_CODE = 1089;

    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The "package:" URI opens the overlay settings page for this app alone.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void applyOPPOPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.putExtra("packageName", context.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK lets the call work when the given context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
