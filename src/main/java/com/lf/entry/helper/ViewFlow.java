/*
 * Pages through an adapter one full-width page at a time. mPages holds a view slot per adapter
 * position, and rebuild attaches only those within mSideBuffer of mCurrent. onLayout places each
 * attached page at its offset from the current one, so a switch is a relayout with no animation. A
 * horizontal fling or setSelection changes mCurrent, and a tap becomes an item click on the
 * current page.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Horizontal pager over an Adapter: a swipe shows the next or previous page; the indicator is told of every
 * switch. Pages within sideBuffer of the current one are kept built.
 */
public class ViewFlow extends AdapterView<Adapter> {
    public interface FlowIndicator {
        void setViewFlow(ViewFlow view);

        void onSwitched(View view, int position);
    }

    private Adapter mAdapter;
    private int mCurrent;
    /**
     * Distance is counted without wrap-around.
     */
    private int mSideBuffer = 2;
    private FlowIndicator mIndicator;
    /**
     * Indexes match adapter positions. A slot stays null until its page is first near, and far
     * pages keep their old view while detached.
     */
    private final ArrayList<View> mPages = new ArrayList<View>();
    private final GestureDetector mGestures;

    public ViewFlow(Context c) {
        this(c, null);
    }

    public ViewFlow(Context c, AttributeSet a) {
        super(c, a);
        mGestures = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector later report flings and taps.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    // A leftward swipe (negative vx) goes to the next page.
                    setSelection(mCurrent + (vx < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View page = getSelectedView();
                if (page != null) {
                    performItemClick(page, mCurrent, mCurrent);
                }
                return true;
            }
        });
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Resets to the first page but does not notify the indicator.
        mCurrent = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return mCurrent < mPages.size() ? mPages.get(mCurrent) : null;
    }

    /** Shows that page; past either end it wraps around. */
    @Override
    public void setSelection(int position) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            return;
        }
        // The double modulo keeps negatives in range: with 5 pages, -1 becomes 4 and 5 becomes 0.
        mCurrent = ((position % count) + count) % count;
        rebuild();
        if (mIndicator != null) {
            mIndicator.onSwitched(getSelectedView(), mCurrent);
        }
    }

    public int getCurrent() {
        return mCurrent;
    }

    public void setSideBuffer(int buffer) {
        mSideBuffer = buffer;
        rebuild();
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
    }

    private void rebuild() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Drops slots beyond a shrunken adapter before children are re-added.
        while (mPages.size() > count) {
            mPages.remove(mPages.size() - 1);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            // With 5 pages, current 0 and buffer 2, pages 0 to 2 are built and attached, while 3
            // and 4 are not.
            boolean near = Math.abs(i - mCurrent) <= mSideBuffer;
            View old = i < mPages.size() ? mPages.get(i) : null;
            // The old view goes back as convertView so the adapter can reuse it.
            View page = near ? mAdapter.getView(i, old, this) : old;
            if (i < mPages.size()) {
                mPages.set(i, page);
            } else {
                mPages.add(page);
            }
            if (page != null && near) {
                addViewInLayout(page, -1, generateDefaultLayoutParams(), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every page is measured to exactly this view's size.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < mPages.size(); i++) {
            View page = mPages.get(i);
            if (page != null && page.getParent() == this) {
                // The current page sits at 0, the next at +width and the previous at -width, off
                // screen until selected.
                int left = (i - mCurrent) * width;
                page.layout(left, 0, left + width, b - t);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mGestures.onTouchEvent(ev);
        // Only watches; returning false leaves touches to the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
