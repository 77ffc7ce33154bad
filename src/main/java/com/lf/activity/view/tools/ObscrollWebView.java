/*
 * A WebView that forwards every scroll change to one optional listener, passing the new and old
 * scroll offsets.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling.
 */
public class ObscrollWebView extends WebView {
    public interface ObScrollListener {
        void scrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private ObScrollListener mListener;

    public ObscrollWebView(Context context) {
        super(context);
    }

    public void setObScrollListener(ObScrollListener l) {
        mListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The WebView's own handling runs first. With no listener set, scrolling behaves exactly
        // as in a plain WebView.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.scrollChange(l, t, oldl, oldt);
        }
    }
}
