/*
 * An AppBarLayout behaviour that adjusts nested flings coming from a RecyclerView.
 * onNestedPreScroll records the direction of the latest drag, and onNestedFling first forces the
 * sign of the fling velocity to match it. For flings toward the top it marks the fling as consumed
 * unless the list is at its first item and scrolled no more than TOP_FLING_HEIGHT, then passes
 * that result to the base behaviour.
 */
package com.my.coupon;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lf.app.App;
import com.lf.view.tools.UnitConvert;

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Static, so every constructor call overwrites it for all instances; it holds 400dp converted
     * to pixels.
     */
    private static int TOP_FLING_HEIGHT;

    public FlingBehavior() {
        TOP_FLING_HEIGHT = UnitConvert.DpToPx(App.mContext,400);
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TOP_FLING_HEIGHT = UnitConvert.DpToPx(context,400);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // Example: the last drag had dy > 0, so isPositive is true, but velocityY is -800; it
        // becomes 800.
        if ((velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive)) {
            velocityY = velocityY * -1;
        }
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            // The cast requires the RecyclerView to use a LinearLayoutManager; any other manager
            // fails here.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            final int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // Any first visible item past position 0 reports the fling as consumed.
            if (firstPosition > 0) {
                consumed = true;
            } else {
                final View firstVisibleChildView = linearLayoutManager.findViewByPosition(firstPosition);
                if (firstVisibleChildView != null) {
                    final int itemHeight = firstVisibleChildView.getHeight();
                    // With firstPosition 0 this is just minus top, the pixels the first item has
                    // scrolled off: a top of -500 gives 500, consumed only if that exceeds
                    // TOP_FLING_HEIGHT.
                    if (firstPosition * itemHeight - firstVisibleChildView.getTop() > TOP_FLING_HEIGHT) {
                        consumed = true;
                    } else {
                        consumed = false;
                    }
                } else {
                    consumed = true;
                }
            }
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    private boolean isPositive;
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        isPositive = dy > 0;
    }

}
