/*
 * Manages one overlay window for the whole process: a floating button pinned to the top-left
 * corner of the screen, held by a lazily created singleton. createView inflates and attaches it
 * with the window type the caller passes. relase detaches it, and refreshView updates its count
 * badge while the view exists. A tap starts the find-history screen in a new task. Only the
 * application context is kept, so the singleton holds no activity.
 */
package com.briroza.findplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.activity.AutoSearchHistoryActivity;

/**
 * The floating button of the coupon finder, over other apps; a tap opens the find history.
 */
public class TopLeftView {
    private static TopLeftView sInstance;
    private final Context mContext;
    private View mView;

    private TopLeftView(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TopLeftView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TopLeftView(context);
        }
        return sInstance;
    }

    public boolean isShowing() {
        // A view that was inflated but is no longer attached counts as not showing, so createView
        // builds a fresh one.
        return mView != null && mView.getParent() != null;
    }

    /** Adds the view with the given window type; nothing when it already shows. */
    public void createView(int windowType) {
        if (isShowing()) {
            return;
        }
        mView = View.inflate(mContext, R.layout.view_top_left, null);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AutoSearchHistoryActivity.class);
                // The start comes from the application context, outside any activity, so a new
                // task is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        // The window is not focusable, so key input keeps going to the app underneath. The
        // translucent format keeps the view's transparent parts see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager().addView(mView, params);
    }

    /** Removes the view when it is attached. */
    public void relase() {
        if (isShowing()) {
            windowManager().removeView(mView);
        }
        // The view is cleared even when it was not attached, so refreshView does nothing until the
        // next createView.
        mView = null;
    }

    /** The badge count; below 0 hides the badge. */
    public void refreshView(int count) {
        // With no view yet, the count is dropped rather than kept for later.
        if (mView == null) {
            return;
        }
        TextView badge = (TextView) mView.findViewById(R.id.top_left_count);
        badge.setText(String.valueOf(count));
        // The number is set even when the badge is hidden. For example, -1 sets the text "-1" and
        // hides the badge, while 0 shows "0".
        badge.setVisibility(count < 0 ? View.GONE : View.VISIBLE);
    }

    private WindowManager windowManager() {
        return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }
}
