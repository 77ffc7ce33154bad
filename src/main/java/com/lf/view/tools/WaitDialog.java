/*
 * Shows a small progress dialog, a spinner beside a message built in code, keyed by Context so
 * each screen has at most one. show first closes any earlier dialog for the same context, and
 * cancel removes and dismisses it. The weak keys let a discarded context drop out of the map.
 */
package com.lf.view.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lf.coupon.R;

import java.util.WeakHashMap;

/**
 * One progress dialog per Context.
 */
public class WaitDialog {
    private static final WeakHashMap<Context, Dialog> DIALOGS = new WeakHashMap<Context, Dialog>();

    public static void show(Context context, String msg, boolean cancelable) {
        // Keeps two dialogs from stacking on the same context when show is called twice.
        cancel(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(0xEEFFFFFF);
        int padding = UnitConvert.DpToPx(context, 16);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(0xFF333333);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        DIALOGS.put(context, dialog);
        dialog.show();
    }

    public static void cancel(Context context) {
        // Because the dialog is removed first, a second cancel finds nothing and does nothing.
        Dialog dialog = DIALOGS.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Null when no dialog was shown for this context or it has been cancelled.
     */
    public static Dialog getDialog(Context context) {
        return DIALOGS.get(context);
    }
}
