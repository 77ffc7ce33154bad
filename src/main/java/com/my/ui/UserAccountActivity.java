/*
 * Shows the current user's name and icon from UserManager. The logout button signs out of the app,
 * clears QQ's stored login and closes the screen.
 */
package com.my.ui;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentalix.tool.loginforuserinfo.qqapi.QQ;
import com.lf.coupon.R;
import com.my.m.user.User;
import com.my.m.user.UserManager;

/**
 * The signed-in user, with logging out.
 */
public class UserAccountActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        ImageView head = (ImageView) findViewById(R.id.user_head);
        // The name lets a shared-element transition from the opening screen move the head picture
        // into place. It must match the name used on that side.
        ViewCompat.setTransitionName(head, "transitionPic");
        User user = UserManager.getInstance(this).getUser();
        // With no signed-in user, the layout's default name and picture stay.
        if (user != null) {
            ((TextView) findViewById(R.id.user_name)).setText(user.getName());
            // Glide is only asked to load a non-empty icon URL; otherwise the head keeps its
            // default picture.
            if (user.getIcon() != null && user.getIcon().length() > 0) {
                Glide.with(this).load(user.getIcon()).into(head);
            }
        }
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ's history is cleared as well, so the next QQ sign-in asks QQ again instead of
                // answering from its stored account.
                UserManager.getInstance(UserAccountActivity.this).logout();
                QQ.getInstance(UserAccountActivity.this).clearLoginHistory();
                finish();
            }
        });
    }
}
