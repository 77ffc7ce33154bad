/*
 * Keeps at most one dialog per string id, in a single shared map. onShow first closes any dialog
 * already under that id. It fills the given view ids with text and routes their clicks to the
 * listener together with the id, then shows a new DialogStyle dialog around the layout. Clicks do
 * not close the dialog; callers call onCancel with the id. onDestory removes the dialogs owned by
 * a finishing activity.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.coupon.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows one dialog per dialog id, with the given texts and click handling on the given view ids.
 */
public class DialogManager {
    private static DialogManager sInstance;
    private final HashMap<String, Dialog> mDialogs = new HashMap<String, Dialog>();

    public static synchronized DialogManager getDialogManager() {
        if (sInstance == null) {
            sInstance = new DialogManager();
        }
        return sInstance;
    }

    public void onShow(Context context, View layout, HashMap<Integer, String> idToText, String dialogId,
                       DialogClickListener listener) {
        // Cancelable by default.
        onShow(context, layout, idToText, dialogId, true, listener);
    }

    public void onShow(Context context, View layout, HashMap<Integer, String> idToText, final String dialogId,
                       boolean cancelable, final DialogClickListener listener) {
        // A repeated id replaces the earlier dialog rather than stacking a second one.
        onCancel(context, dialogId);
        if (idToText != null) {
            for (Map.Entry<Integer, String> entry : idToText.entrySet()) {
                // Ids that are not in the layout are skipped silently.
                View view = layout.findViewById(entry.getKey());
                if (view == null) {
                    continue;
                }
                // A null text leaves the view's text as is but still makes it clickable.
                if (entry.getValue() != null && view instanceof TextView) {
                    ((TextView) view).setText(entry.getValue());
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDialogItemClick(v, dialogId);
                        }
                    }
                });
            }
        }
        // The layout may still sit in an earlier dialog's window, so it is detached before it
        // becomes this dialog's content.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // A dialog closed by back or an outside tap stays in this map until onCancel or onDestory
        // removes it.
        mDialogs.put(dialogId, dialog);
        dialog.show();
    }

    public void onCancel(Context context, String dialogId) {
        // Removes the entry even when the dialog is no longer showing; an unknown id does nothing.
        Dialog dialog = mDialogs.remove(dialogId);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Dismisses the dialogs of that activity. */
    public void onDestory(Activity activity) {
        // The iterator's remove is used so entries can be dropped while walking the map.
        Iterator<Map.Entry<String, Dialog>> it = mDialogs.entrySet().iterator();
        while (it.hasNext()) {
            Dialog dialog = it.next().getValue();
            // Matched by getOwnerActivity(); dialogs whose owner is a different activity, or not
            // set, are kept.
            if (dialog.getOwnerActivity() == activity) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                it.remove();
            }
        }
    }
}
