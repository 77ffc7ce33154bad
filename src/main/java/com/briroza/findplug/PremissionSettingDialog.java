/*
 * Wraps the dialog_premission_setting layout in a CommonDialog that lists the same three
 * permission rows, plus an extra row on VIVO devices and a close button. The constructor hides
 * rows by version and brand, fills in their state through refreshView, logs a create event, and
 * builds the dialog last. show and cancel forward to CommonDialog, and show also logs the tag set
 * through setTag. Row clicks open the matching system settings screen. The overlay row on M and
 * later and the close button cast the context to Activity, so the context must be an Activity for
 * those paths.
 */
package com.briroza.findplug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.findplug.tool.CouponPlugManager;
import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.CommonDialog;

import mobi.com.findcoupon_plug.R;

public class PremissionSettingDialog implements View.OnClickListener {
    /**
     * Stays an empty string unless setTag is called, and show logs this value.
     */
    private String tag = "";
    private Context mContext;
    private View xmlLayout;
    private CommonDialog dialog;
    private TextView mTv1, mTv2, mTv3, mTv5;
    /**
     * Used with startActivityForResult on the hosting Activity, so the overlay screen's result is
     * delivered to that Activity's onActivityResult.
     */
    private static final int REQUEST_CODE = 1089;

    public PremissionSettingDialog(Context context) {
        mContext = context;
        xmlLayout = LayoutInflater.from(context).inflate(R.layout.dialog_premission_setting, null);
        xmlLayout.findViewById(R.id.layout_1).setOnClickListener(this);
        xmlLayout.findViewById(R.id.layout_2).setOnClickListener(this);
        // Same overlay-row rule as the settings activity: hidden below KITKAT, and hidden from
        // KITKAT up to before M unless the brand is exactly OPPO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            xmlLayout.findViewById(R.id.layout_3).setVisibility(View.GONE);

        } else {
            if (Build.BRAND.equals("OPPO")) {
                // OPPO keeps the floating-window entry
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                xmlLayout.findViewById(R.id.layout_3).setVisibility(View.GONE);
            }
        }
        xmlLayout.findViewById(R.id.layout_3).setOnClickListener(this);
        xmlLayout.findViewById(R.id.layout_5).setOnClickListener(this);
        xmlLayout.findViewById(R.id.image_close).setOnClickListener(this);
        mTv1 = (TextView) xmlLayout.findViewById(R.id.tv_switch_1);
        mTv2 = (TextView) xmlLayout.findViewById(R.id.tv_switch_2);
        mTv3 = (TextView) xmlLayout.findViewById(R.id.tv_switch_3);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            xmlLayout.findViewById(R.id.layout_1).setVisibility(View.GONE);

        } else {
            TextView shipei = (TextView) xmlLayout.findViewById(R.id.tv_shipei);
            // Replaces the word 机型 in the layout text with the brand in upper case, so "vivo" is
            // shown as "VIVO".
            shipei.setText(shipei.getText().toString().replace("机型", Build.BRAND.toUpperCase()));
        }

        // Runs before the CommonDialog is built, so the rows already show the current permission
        // state the first time the dialog appears.
        refreshView();
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_premission_set"), "create");

        // Matching is case-insensitive because the brand is upper-cased first. No click listener
        // is attached to layout_4 here.
        if (Build.BRAND.toUpperCase().contains("VIVO")) {
            xmlLayout.findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
        }


        dialog = new CommonDialog(context, null, xmlLayout);
    }

    /**
     * The Activity is used only for the analytics event; the dialog shows whatever the constructor
     * built.
     */
    public void show(Activity context) {
        dialog.onShow();
        DataCollect.getInstance(context).addEvent(context, App.string("statistics_find_robort_premiss_dialog"), getTag());

    }

    /**
     * The parameter is not read; dismissal goes through CommonDialog.onCancel.
     */
    public void cancel(Activity context) {
        dialog.onCancel();

    }


    @Override
    public void onClick(View view) {
        // Each row click launches its settings screen through mContext, shows a long toast telling
        // the user what to tick and to press back, and logs a separate label through App.mContext.
        if (view.getId() == R.id.layout_1) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            mContext.startActivity(intent);
            Toast.makeText(mContext, "勾选黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_premission_set"), "click_sp");
        } else if (view.getId() == R.id.layout_2) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            mContext.startActivity(intent);
            Toast.makeText(mContext, "勾选无障碍中，黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_premission_set"), "click_fz");
        } else if (view.getId() == R.id.layout_3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestAlertWindowPermission();
            } else if (Build.BRAND.equals("OPPO")) {
                applyOPPOPermission(mContext);
            }
            Toast.makeText(mContext, "勾选黑猫优选后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_premission_set"), "click_xf");
        } else if (view.getId() == R.id.image_close) {
            // The cast succeeds only when the dialog was built with an Activity context.
            cancel((Activity) mContext);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }


    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Public so the host can redraw the rows after the user returns from a settings screen. It
     * uses the same text and background pairing as the settings activity, and reads the raw
     * getAppOps value for the overlay row.
     */
    public void refreshView() {

        boolean notificationEnable = CouponPlugManager.notificationListenerEnable(mContext);
        if (notificationEnable) {
            mTv1.setText(App.string("plug_find_coupon_open"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv1.setText(App.string("plug_find_coupon_close"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(mContext);
        if (checkAccessibility) {
            mTv2.setText(App.string("plug_find_coupon_open"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv2.setText(App.string("plug_find_coupon_close"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        boolean checkWindow = CouponPlugManager.getAppOps(mContext);

        if (checkWindow) {
            mTv3.setText(App.string("plug_find_coupon_open"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv3.setText(App.string("plug_find_coupon_close"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        Log.i("ccc", "refreshView !!!!!!   ");

    }

    /**
     * Opens the ColorOS floating-window list for this package. FLAG_ACTIVITY_NEW_TASK allows
     * launching from a non-Activity context. This path is reached only below M on OPPO devices.
     */
    public void applyOPPOPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
