/*
 * Footer row that shows loading, no more, failed or no data in a layout holding base_load_progress
 * and base_load_text. It builds on RVNoDataModule using the inflated view as mView. setStatus
 * switches the progress bar and text. A tap while failed goes back to loading and calls the
 * OnLoadListener, which the caller uses to fetch again and then set a new status.
 */
package com.lf.view.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.base.R;

/**
 * List footer: loading, no more, failed (tap to retry) or no data.
 */
public class RVLoadModule extends RVNoDataModule {
    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mListener;
    private int mStatus;

    public RVLoadModule(Context context, int layoutId) {
        super(View.inflate(context, layoutId, null));
        // The footer fills the row's width, and these layout params are what setHeight later
        // changes.
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A new footer starts in the loading state.
        setStatus(0);
    }

    /** A tap on a failed footer loads again. */
    @Override
    public void onItemClick(View view, Object data) {
        if (mStatus == 2 && mListener != null) {
            // The status switches to loading before onLoad, so further taps are ignored until the
            // caller sets failed again.
            setStatus(0);
            mListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener l) {
        mListener = l;
    }

    /** WRAP_CONTENT or MATCH_PARENT. */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        params.height = height;
        mView.setLayoutParams(params);
    }

    /** 0 loading, 1 no more, 2 failed (tap retries), 3 no data. */
    public void setStatus(int status) {
        mStatus = status;
        mView.findViewById(R.id.base_load_progress).setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        // Any status other than 0, 1 or 2 shows the no-data text; the progress bar is visible only
        // at 0.
        int text = status == 0 ? R.string.data_load_loading
                : status == 1 ? R.string.base_load_no_more
                : status == 2 ? R.string.load_failed : R.string.base_load_no_data;
        ((TextView) mView.findViewById(R.id.base_load_text)).setText(text);
    }
}
