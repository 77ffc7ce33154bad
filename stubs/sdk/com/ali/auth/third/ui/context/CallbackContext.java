// Stand-in for Alibaba's com.ali.auth login SDK (CallbackContext), which no registry serves.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {
    /**
     * Does nothing in this stub, while the SDK's version passes the activity result on to its
     * pending login callback.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
