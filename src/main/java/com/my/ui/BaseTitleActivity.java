/*
 * Wraps each layout resource in the shared title layout by inflating it into base_content, then
 * passes the combined root to BaseActivity. There, installToolbar finds the toolbar in the
 * wrapper.
 */
package com.my.ui;

import android.view.View;
import android.view.ViewGroup;

import com.lf.coupon.R;

/**
 * A screen under a toolbar titled with the activity's label, with a back arrow.
 */
public class BaseTitleActivity extends BaseActivity {
    @Override
    public void setContentView(int layoutResID) {
        View root = View.inflate(this, R.layout.base_activity_title, null);
        View.inflate(this, layoutResID, (ViewGroup) root.findViewById(R.id.base_content));
        super.setContentView(root);
    }
}
