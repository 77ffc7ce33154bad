/*
 * Gets the clicked view and the dialogId it was shown under in DialogManager.
 */
package com.lf.view.tools;

import android.view.View;

public interface DialogClickListener {
    void onDialogItemClick(View view, String dialogId);
}
