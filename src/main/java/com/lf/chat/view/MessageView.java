/*
 * Inflates its layout into itself and shows the IM unread count on a badge. The count is read once
 * at construction, so the owner must call refreshMsg to update it after new messages arrive.
 */
package com.lf.chat.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lf.coupon.R;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.UserLoginActivity;

/**
 * Toolbar action view: the message icon with the unread count; a tap opens the conversations, or asks to
 * log in first.
 */
public class MessageView extends FrameLayout {
    public MessageView(Context context) {
        super(context);
        inflate(context, R.layout.view_message, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance(getContext()).isLogin()) {
                    getContext().startActivity(ImManager.getInstance().getIMKit().getConversationActivityIntent());
                } else {
                    // The context is cast to Activity, so this view must be created with an
                    // activity context.
                    UserLoginActivity.checkLogin((Activity) getContext(), "message");
                }
            }
        });
        refreshMsg();
    }

    public void refreshMsg() {
        int count = ImManager.getInstance().getIMKit().getUnreadCount();
        TextView badge = (TextView) findViewById(R.id.msg_count);
        // Counts over 99 are capped: 150 shows "99+", 7 shows "7", and 0 hides the badge.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
