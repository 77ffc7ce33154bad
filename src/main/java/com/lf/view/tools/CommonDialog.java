/*
 * Wraps a DialogStyle dialog around a given view, adding a title when one is passed. show, dismiss
 * and isShowing are forwarded as onShow, onCancel and isShowing.
 */
package com.lf.view.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.View;

import com.lf.coupon.R;

/**
 * A dialog around a content view, with an optional title.
 */
public class CommonDialog {
    private final Dialog mDialog;

    public CommonDialog(Context context, String title, View content) {
        mDialog = new Dialog(context, R.style.DialogStyle);
        // A view can have only one parent, so it is detached first; otherwise setContentView would
        // throw when the view is reused.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        mDialog.setContentView(content);
        if (title != null) {
            mDialog.setTitle(title);
        }
    }

    public void onShow() {
        mDialog.show();
    }

    public void onCancel() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
