/*
 * Builds a titled screen from a subclass's two hooks. onCreate sets the shared layout and the
 * title, then adds the fragment from getContentFragment() to fragment_container;
 * getContentFragment is called on every onCreate.
 */
package com.lf.coupon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lf.coupon.R;
import com.my.ui.BaseActivity;

/**
 * A titled screen around one content fragment.
 */
public abstract class BaseFragmentTitleActivity extends BaseActivity {
    public abstract String getTitleText();

    public abstract Fragment getContentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_fragment_title);
        setTitle(getTitleText());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, getContentFragment()).commit();
    }
}
