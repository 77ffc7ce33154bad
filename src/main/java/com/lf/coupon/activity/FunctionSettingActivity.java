/*
 * Lets the user pick one of two mutually exclusive finding modes, auto and self, and stores each
 * choice as a boolean flag through PlugSwitchManager. Turning a mode on requires checkPermission()
 * to pass. If it fails, the switch is reset and PremissionSettingActivity is opened for a result,
 * and onActivityResult re-applies the enable once the check passes. When a mode needs the floating
 * TopLeftView, the view is created with a window type picked from the SDK level and brand, and
 * turning the mode off releases it. Two further switches only store their own flags and log an
 * event, and a remote config value can block auto mode.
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
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.briroza.findplug.TopLeftView;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseTitleActivity;

public class FunctionSettingActivity extends BaseTitleActivity  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bound to sc_auto and mirrors the "spf_plug_auto" flag; it is driven from onClick rather than
     * from its own toggle.
     */
    private SwitchCompat mSwitchAuto;
    /**
     * Bound to sc_self and mirrors the "spf_plug_self" flag.
     */
    private SwitchCompat mSwitchSelf;
    /**
     * Bound to sc_switch_auto and stored as "spf_plug_switch_auto" in onCheckedChanged; the next
     * field pairs sc_switch_self with "spf_plug_switch_self" the same way.
     */
    private SwitchCompat mSwitchAutoJump;
    private SwitchCompat mSwitchSelfJump;
    /**
     * This switch and the next form the self-mode display pair, which follows
     * "spf_plug_self_topview"; refreshView always leaves exactly one of the two checked.
     */
    private SwitchCompat mSwitchSelf_activity;
    private SwitchCompat mSwitchSelf_topview;
    private static final int REQUEST_CODE = 1089;
    /**
     * Cleared in onCreate when the config flag is "0". While it is false, a click on the auto
     * switch is undone and auto_switch_des is shown instead.
     */
    private boolean auto_switch = true;
    private String auto_switch_des = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);
        mSwitchAutoJump = (SwitchCompat) findViewById(R.id.sc_switch_auto);
        mSwitchAutoJump.setOnCheckedChangeListener(this);
        mSwitchSelfJump = (SwitchCompat) findViewById(R.id.sc_switch_self);
        mSwitchSelfJump.setOnCheckedChangeListener(this);

        mSwitchAuto = (SwitchCompat) findViewById(R.id.sc_auto);
        mSwitchAuto.setOnCheckedChangeListener(this);
        mSwitchAuto.setOnClickListener(this);
        mSwitchSelf = (SwitchCompat) findViewById(R.id.sc_self);
        mSwitchSelf.setOnCheckedChangeListener(this);
        mSwitchSelf.setOnClickListener(this);

        mSwitchSelf_activity=findViewById(R.id.sc_self_activity);
        mSwitchSelf_activity.setOnClickListener(this);
        mSwitchSelf_topview=findViewById(R.id.sc_self_topview);
        mSwitchSelf_topview.setOnClickListener(this);


        // A stored auto flag is trusted only if the permission check passes and the overlay is
        // actually showing. Otherwise the flag is cleared, so the stored value and the switch
        // match what is on screen.
        if (PlugSwitchManager.getSwitch(this, "spf_plug_auto")) {
            if (!checkPermission()||!TopLeftView.getInstance(this).isShowing()) {
                PlugSwitchManager.refreshSwitch(FunctionSettingActivity.this, "spf_plug_auto", false);
                mSwitchAuto.setChecked( false);
            } else {
                mSwitchAuto.setChecked( true);

            }
        } else {
            mSwitchAuto.setChecked(false);
        }
        if (PlugSwitchManager.getSwitch(this, "spf_plug_self")) {
            mSwitchSelf.setChecked( true);
        } else {
            mSwitchSelf.setChecked( false);
        }
        // When topview is off, only the activity switch is checked here; refreshView in onResume
        // sets both switches of the pair.
        if (PlugSwitchManager.getSwitch(this, "spf_plug_self_topview")) {
            mSwitchSelf_topview.setChecked(true);
        } else {
            mSwitchSelf_activity.setChecked(true);
        }
        // Format "<flag>_<message>": flag "0" disables auto mode and shows the message
        String auto_find = Config.getConfig().getString("auto_find_switch", "1_0");
        // Splitting with limit -1 keeps empty pieces, so "0_" gives an empty message, and only the
        // first two pieces count, so "0_a_b" disables auto mode with message "a". With no
        // underscore, or with the default "1_0", auto mode stays allowed.
        if (auto_find != null && auto_find.contains("_")) {
            String[] auto_find_switch = auto_find.split("_", -1);
            if (auto_find_switch[0].equals("0")) {
                auto_switch = false;
                auto_switch_des = auto_find_switch[1];
            }
        }
    }

    /**
     * Only the two jump switches are handled here. The auto and self switches also send their
     * check changes here, but they match neither branch. Each handled change is stored and then
     * logged with the new state as "true" or "false".
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.sc_switch_auto) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_auto", b);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_auto"), b + "");
        } else if (compoundButton.getId() == R.id.sc_switch_self) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_self", b);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_self"), b + "");
        }
    }

    /**
     * refreshView runs once now and once more 500 ms later through the handler below. It syncs
     * only the jump switches and the display pair, never the auto and self switches.
     */
    @Override
    protected void onResume() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        },500);
        refreshView();
        super.onResume();
    }

    /**
     * Request codes for PremissionSettingActivity: RESULT_FOR_ZD is sent from the auto switch and
     * RESULT_FOR_SD from the self and topview paths. onActivityResult branches on them.
     */
    private final int RESULT_FOR_ZD = 8899;
    private final int RESULT_FOR_SD = 9781;
    Handler handler = new Handler();
    /**
     * A SwitchCompat click toggles the switch before this listener runs, so each branch sets the
     * checked state itself from the stored flags instead of relying on that toggle.
     */
    @Override
    public void onClick(View view) {
        // Choosing the floating display writes both display flags so that only one is true, then
        // creates the overlay; "spf_plug_self" is left unchanged.
        if (view.getId() == R.id.sc_self_topview){
            if (checkPermission()){
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self_activity", false);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self_topview", true);
                mSwitchSelf_activity.setChecked(false);
                mSwitchSelf_topview.setChecked(true);
                // Window type by platform: API 26 and up must use TYPE_APPLICATION_OVERLAY. API 19
                // to 22 uses TYPE_TOAST, except on the OPPO brand, which gets TYPE_PHONE, and
                // every other level gets TYPE_PHONE. For example, API 21 on a non-OPPO device
                // gives TYPE_TOAST and API 24 gives TYPE_PHONE. The same choice repeats in each
                // enable path below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (Build.BRAND.equals("OPPO")) {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    } else {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }else {
                // Without the permission the topview switch is unchecked and the permission screen
                // opens. Its RESULT_FOR_SD result then turns on self mode with the floating
                // display.
                Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                mSwitchSelf_topview.setChecked( false);
                Intent i =new Intent(FunctionSettingActivity.this,PremissionSettingActivity.class);
                startActivityForResult(i,RESULT_FOR_SD);
            }
        }else if (view.getId() == R.id.sc_self_activity){
            // The in-app display needs no overlay, so any floating view is released.
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self_activity", true);
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self_topview", false);
            mSwitchSelf_activity.setChecked( true);
            mSwitchSelf_topview.setChecked( false);
            TopLeftView.getInstance(this).relase();
        }else  if (view == mSwitchSelf) {
            // Turning self mode off releases the overlay and logs a close event.
            if (PlugSwitchManager.getSwitch(this, "spf_plug_self")) {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchSelf.setChecked( false);
                TopLeftView.getInstance(FunctionSettingActivity.this).relase();
                DataCollect.getInstance(App.mContext).addEvent(this, getString(R.string.statistics_find_coupon_tkl_close), "close");
            } else {
                // Both flags are written before the permission check, so auto mode stays off even
                // if self mode is then refused below.
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                // Only the floating display needs the permission and the overlay; the
                // activity-display branch below just releases any existing overlay.
                if(PlugSwitchManager.getSwitch(this, "spf_plug_self_topview")){
                    if (checkPermission()){
                        mSwitchSelf.setChecked( true);
                        mSwitchAuto.setChecked(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (Build.BRAND.equals("OPPO")) {
                                TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                            } else {
                                TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                            }
                        } else {
                            TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                        }
                    }else {
                        Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                        // Without the permissions self mode stays off, as does its switch.
                        PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                        mSwitchSelf.setChecked( false);
                        Intent i =new Intent(FunctionSettingActivity.this,PremissionSettingActivity.class);
                        startActivityForResult(i,RESULT_FOR_SD);
                    }
                }else {
                    mSwitchSelf.setChecked( true);
                    mSwitchAuto.setChecked(false);
                    TopLeftView.getInstance(FunctionSettingActivity.this).relase();
                }
            }
        } else if (view == mSwitchAuto) {
            // When config blocks auto mode, the click is undone, the config message is shown, and
            // the method returns before the click is logged.
            if (!auto_switch) {
                mSwitchAuto.setChecked( false);
                Toast.makeText(this, auto_switch_des, Toast.LENGTH_LONG).show();
                return;
            }
            // Enabling auto mode also clears self mode, which keeps the two modes exclusive.
            if (!PlugSwitchManager.getSwitch(this, "spf_plug_auto")) {
                if (checkPermission()) {
                    PlugSwitchManager.refreshSwitch(FunctionSettingActivity.this, "spf_plug_auto", true);
                    PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                    mSwitchAuto.setChecked( true);
                    mSwitchSelf.setChecked( false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (Build.BRAND.equals("OPPO")) {
                            TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                        } else {
                            TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                        }
                    } else {
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                } else {
                    // Without the permission the switch is reverted, and the RESULT_FOR_ZD result
                    // retries the enable.
                    Toast.makeText(this, "请开启以上权限", Toast.LENGTH_SHORT).show();
                    mSwitchAuto.setChecked( false);
                    Intent i = new Intent(FunctionSettingActivity.this, PremissionSettingActivity.class);
                    startActivityForResult(i,RESULT_FOR_ZD);
                }
            } else {
                // Turning auto mode off releases the overlay before clearing the flag.
                TopLeftView.getInstance(FunctionSettingActivity.this).relase();
                PlugSwitchManager.refreshSwitch(FunctionSettingActivity.this, "spf_plug_auto", false);
                mSwitchAuto.setChecked( false);
            }
            // Logged for every auto click that passes the config guard, whether it enabled auto
            // mode, was refused or disabled it.
            DataCollect.getInstance(this).addEvent(this, App.string("tj_mainactivity"), "click_auto");

        }
    }


    /**
     * Copies stored flags onto the switches. setChecked notifies listeners only when the state
     * actually changes. So a jump switch that differs from its flag triggers onCheckedChanged,
     * which writes the same value back and logs an event.
     */
    private void refreshView() {
        if (PlugSwitchManager.getSwitch(this, "spf_plug_switch_auto")) {
            mSwitchAutoJump.setChecked( true);
        } else {
            mSwitchAutoJump.setChecked( false);
        }
        if (PlugSwitchManager.getSwitch(this, "spf_plug_switch_self")) {
            mSwitchSelfJump.setChecked( true);
        } else {
            mSwitchSelfJump.setChecked( false);
        }
        if (PlugSwitchManager.getSwitch(this, "spf_plug_self_topview")) {
            mSwitchSelf_topview.setChecked(true);
            mSwitchSelf_activity.setChecked(false);
        } else {
            mSwitchSelf_topview.setChecked(false);
            mSwitchSelf_activity.setChecked(true);
        }

    }


    /**
     * Opens the system overlay-permission page for this package, using REQUEST_CODE as the request
     * code.
     */
    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void applyOPPOPermission(Context context) {
        // Opens the ColorOS floating window permission list for this package
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The result code is ignored: each branch re-runs checkPermission() and enables its mode only
     * when it passes. Otherwise the switches stay off, as they were set before the permission
     * screen opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from either self-mode request turns on self mode with the floating display and
        // turns off auto mode. refreshView then updates the display pair and jump switches before
        // the overlay is created.
        if (requestCode == RESULT_FOR_SD) {
            if (checkPermission()) {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self_topview", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self_activity", false);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked( false);
                mSwitchSelf.setChecked( true);
                refreshView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (Build.BRAND.equals("OPPO")) {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    } else {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }

            }
        }  else if (requestCode == RESULT_FOR_ZD) {
            // Repeats the enable done by the auto switch click: auto on, self off, then the
            // overlay is created.
            if (checkPermission()) {
                PlugSwitchManager.refreshSwitch(FunctionSettingActivity.this, "spf_plug_auto", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchAuto.setChecked( true);
                mSwitchSelf.setChecked( false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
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
