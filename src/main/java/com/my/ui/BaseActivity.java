/*
 * Both setContentView overloads call installToolbar after the superclass has set the layout, so
 * any screen whose layout holds a Toolbar with the toolbar id gets it as its action bar with an up
 * arrow. Pressing that arrow finishes the screen. Every activity result goes to the superclass
 * first and then to CallbackContext.
 */
package com.my.ui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ali.auth.third.ui.context.CallbackContext;
import com.lf.activity.view.tools.FindCouponBaseActivity;
import com.lf.coupon.R;

/**
 * Base of the app's screens: installs the layout's toolbar as the action bar and hands activity results
 * to the Taobao sign-in.
 */
public class BaseActivity extends FindCouponBaseActivity {
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        installToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        installToolbar();
    }

    private void installToolbar() {
        View view = findViewById(R.id.toolbar);
        // The null check means only the first setContentView that finds a toolbar installs it, and
        // a later call keeps the earlier bar. A missing view, or one that isn't a Toolbar, is
        // skipped.
        if (view instanceof Toolbar && getSupportActionBar() == null) {
            Toolbar toolbar = (Toolbar) view;
            // The children are counted before setSupportActionBar, so only views the layout itself
            // placed in the toolbar count. A toolbar with any such child is taken to show its own
            // title, and the default title is then hidden.
            boolean ownTitle = toolbar.getChildCount() > 0;
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (ownTitle) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in installToolbar arrives as android.R.id.home. It finishes this
        // screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CallbackContext gets every result, whatever the request code, after the framework's own
        // dispatch in super has run.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
}
