/*
 * Shows a settings screen with two jump switches and three permission rows (notification listener,
 * accessibility, overlay window), and starts the TopLeftView overlay when a mode is turned on.
 * onCreate wires the views, hides rows that the OS version or brand does not need, and restores
 * the spf_plug_auto and spf_plug_self switches only if checkPermission passes and TopLeftView is
 * showing. onResume redraws the switches and permission rows at once and again 500 ms later.
 * onCheckedChanged saves the jump switches through PlugSwitchManager and logs each change.
 * onActivityResult turns one mode on and the other off, then creates TopLeftView with a window
 * type chosen by version and brand.
 */
package com.briroza.findplug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;

import mobi.com.findcoupon_plug.R;

public class FunctionSettingActivity extends PlugBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * mSwitchAutoJump and mSwitchSelfJump mirror spf_plug_switch_auto and spf_plug_switch_self;
     * mSwitchAuto and mSwitchSelf mirror spf_plug_auto and spf_plug_self, which onActivityResult
     * always sets to opposite values.
     */
    private SwitchCompat mSwitchAutoJump, mSwitchSelfJump, mSwitchAuto, mSwitchSelf;
    private TextView mTv1, mTv2, mTv3;
    /**
     * Passed with the overlay-settings intent in requestAlertWindowPermission, so that screen's
     * result comes back to onActivityResult with this code.
     */
    private static final int REQUEST_CODE = 1089;

    /**
     * Compared in onActivityResult: RESULT_FOR_ZD turns the auto pair on, and RESULT_FOR_SD turns
     * the self pair on.
     */
    private final int RESULT_FOR_ZD = 87899;
    private final int RESULT_FOR_SD = 98781;

    /**
     * Built during construction on the main thread, so the delayed refresh posted in onResume also
     * runs on the main thread and may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);

        mSwitchAutoJump = (SwitchCompat) findViewById(R.id.sc_switch_auto);
        // onCheckedChanged acts only on the ids sc_switch_auto and sc_switch_self; events from
        // sc_auto and sc_self reach it and fall through unhandled.
        mSwitchAutoJump.setOnCheckedChangeListener(this);
        mSwitchSelfJump = (SwitchCompat) findViewById(R.id.sc_switch_self);
        mSwitchSelfJump.setOnCheckedChangeListener(this);

        mSwitchAuto = (SwitchCompat) findViewById(R.id.sc_auto);
        mSwitchAuto.setOnCheckedChangeListener(this);
        mSwitchAuto.setOnClickListener(this);
        mSwitchSelf = (SwitchCompat) findViewById(R.id.sc_self);
        mSwitchSelf.setOnCheckedChangeListener(this);
        mSwitchSelf.setOnClickListener(this);

        mTv1 = (TextView) findViewById(R.id.tv_switch_1);
        mTv2 = (TextView) findViewById(R.id.tv_switch_2);
        mTv3 = (TextView) findViewById(R.id.tv_switch_3);


        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);

        // Overlay row rule: hidden below KITKAT, hidden from KITKAT up to before M unless the
        // brand is exactly OPPO, shown from M on. For example, an API 21 non-OPPO phone hides it,
        // and the same API on OPPO shows it. checkPermission uses the same rule.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.layout_3).setVisibility(View.GONE);
        } else {
            if (Build.BRAND.equals("OPPO")) {
                // OPPO keeps the floating-window entry
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById(R.id.layout_3).setVisibility(View.GONE);
            }

        }
        // The listener is attached even when the row is hidden, which does no harm because a GONE
        // view receives no clicks.
        findViewById(R.id.layout_3).setOnClickListener(this);

        // The notification-listener row is hidden below JELLY_BEAN_MR2. Otherwise the label shows
        // the brand in upper case followed by a fixed suffix, so "oppo" is shown as "OPPO".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById(R.id.layout_1).setVisibility(View.GONE);
        } else {
            TextView shipei = (TextView) findViewById(R.id.tv_shipei);
            shipei.setText(Build.BRAND.toUpperCase() + " 适配");
        }

        // Auto mode is shown as on only if three things hold: the stored flag is set, all required
        // permissions are granted, and TopLeftView is showing. If the flag is stored but either
        // check fails, the flag is rewritten to false so the stored value and the switch agree.
        if (PlugSwitchManager.getSwitch(this, "spf_plug_auto")) {
            if (checkPermission() && TopLeftView.getInstance(this).isShowing()) {
                mSwitchAuto.setChecked(true);
            } else {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked(false);
            }

        } else {
            mSwitchAuto.setChecked(false);
        }


        // Same restore rule as auto mode, applied to the self flag.
        if (PlugSwitchManager.getSwitch(this, "spf_plug_self")) {
            if (checkPermission() && TopLeftView.getInstance(this).isShowing()) {
                mSwitchSelf.setChecked(true);
            } else {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchSelf.setChecked(false);
            }
        } else {
            mSwitchSelf.setChecked(false);
        }


    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.sc_switch_auto) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_auto", b);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_auto"), "" + b);
        } else if (compoundButton.getId() == R.id.sc_switch_self) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_self", b);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_self"), "" + b);
        }
    }

    @Override
    protected void onResume() {
        // The second pass 500 ms later reads the stored flags and permission state again, so a
        // change that was not yet visible on the first pass still shows up after returning from a
        // settings screen.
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
    public void onClick(View view) {
        if (view.getId() == R.id.layout_1) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
            Toast.makeText(this, "勾选黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_sp");
        } else if (view.getId() == R.id.layout_2) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
            Toast.makeText(this, "勾选无障碍中，黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_fz");
        } else if (view.getId() == R.id.layout_3) {
            // From M on, the standard overlay screen for this package opens. Below M only OPPO
            // gets the ColorOS screen. Other brands get just the toast and the event, but their
            // row is hidden by the rule in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestAlertWindowPermission();
            } else if (Build.BRAND.equals("OPPO")) {
                applyOPPOPermission(this);
            }
            Toast.makeText(this, "勾选黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_xf");
        } else if (view == mSwitchSelf) {
        } else if (view == mSwitchAuto) {
        }
    }


    /**
     * Sets the jump switches from the stored flags, then shows each permission as open or closed.
     * A granted permission pairs the open text with the "premission_setting_button_off"
     * background, and a missing one pairs the close text with "premission_setting_button_on".
     */
    private void refreshView() {

        if (PlugSwitchManager.getSwitch(this, "spf_plug_switch_auto")) {
            mSwitchAutoJump.setChecked(true);
        } else {
            mSwitchAutoJump.setChecked(false);
        }

        if (PlugSwitchManager.getSwitch(this, "spf_plug_switch_self")) {
            mSwitchSelfJump.setChecked(true);
        } else {
            mSwitchSelfJump.setChecked(false);
        }


        if (CouponPlugManager.notificationListenerEnable(this)) {
            mTv1.setText(App.string("plug_find_coupon_open"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv1.setText(App.string("plug_find_coupon_close"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
        boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(this);
        if (checkAccessibility) {
            mTv2.setText(App.string("plug_find_coupon_open"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv2.setText(App.string("plug_find_coupon_close"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        // Shows the raw getAppOps result, without the version override that checkPermission
        // applies; that difference only matters on versions where this row is hidden.
        boolean checkWindow = CouponPlugManager.getAppOps(this);

        if (checkWindow) {
            mTv3.setText(App.string("plug_find_coupon_open"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv3.setText(App.string("plug_find_coupon_close"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

    }

    /**
     * The "package:" URI limits the overlay settings screen to this app, and the result returns
     * with REQUEST_CODE.
     */
    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Opens the ColorOS floating-window list by explicit class name and passes this package name
     * as an extra. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Nothing catches
     * the failure if that activity does not exist.
     */
    public void applyOPPOPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Requires all three permissions, but counts the overlay permission as granted wherever
     * onCreate hides its row. For example, on an API 22 Huawei phone checkWindow is forced true,
     * so the result depends on the notification listener and accessibility alone.
     */
    private boolean checkPermission() {
        boolean notificationEnable = CouponPlugManager.notificationListenerEnable(this);
        boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(this);
        boolean checkWindow = CouponPlugManager.getAppOps(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            checkWindow = true;
        } else {
            if (Build.BRAND.equals("OPPO")) {
                // OPPO still needs the floating-window permission
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                checkWindow = true;
            }

        }

        return notificationEnable && checkAccessibility && checkWindow;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When every permission is granted, self mode is stored and shown on and auto mode off,
        // then the overlay is created. From KITKAT up to before M, non-OPPO devices use
        // TYPE_TOAST, matching checkPermission, which treats the overlay permission as granted
        // there. OPPO and every other API level use TYPE_PHONE. For example, API 22 Huawei uses
        // TYPE_TOAST, while API 22 OPPO and API 26 use TYPE_PHONE.
        if (requestCode == RESULT_FOR_SD) {
            if (checkPermission()) {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked(false);
                mSwitchSelf.setChecked(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (Build.BRAND.equals("OPPO")) {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    } else {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }

            }
        }
        // Mirror of the self branch: auto mode is stored and shown on, self mode off, and the
        // window type is chosen by the same version and brand rule.
        if (requestCode == RESULT_FOR_ZD) {
            if (checkPermission()) {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchAuto.setChecked(true);
                mSwitchSelf.setChecked(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (Build.BRAND.equals("OPPO")) {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    } else {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }

            }
        }
    }
}
