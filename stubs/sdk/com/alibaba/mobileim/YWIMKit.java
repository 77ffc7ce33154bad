// Stand-in for the Alibaba mobileim SDK (YWIMKit), which no registry serves.
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.ui.StandInConversationActivity;

public class YWIMKit {
    private static CustomMessageListener sListener;
    private final String mUserId;

    YWIMKit(String userId) {
        mUserId = userId;
    }

    public Intent getConversationActivityIntent() {
        Intent intent = new Intent(YWAPI.sApp, StandInConversationActivity.class);
        intent.putExtra("user_id", mUserId);
        return intent;
    }

    public int getUnreadCount() {
        return 0;
    }

    public void setCustomMessageListener(CustomMessageListener l) {
        sListener = l;
    }

    /** Test hook: a custom message as the IM server would push it. */
    public static void deliverCustomMessage(String type, String content) {
        if (sListener != null) {
            sListener.onCustomMessage(type, content);
        }
    }

    public interface CustomMessageListener {
        void onCustomMessage(String type, String content);
    }
}
