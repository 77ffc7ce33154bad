/*
 * Draws one dot per adapter item of the attached ViewFlow, centred in a row, filling the dot at
 * the current position and outlining the rest. setViewFlow and onSwitched store their input and
 * redraw. ViewFlow.setFlowIndicator does not call setViewFlow, so both must be called.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewFlow, the current one filled.
 */
public class CircleFlowIndicator extends View implements ViewFlow.FlowIndicator {
    private ViewFlow mViewFlow;
    private int mCurrent;
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context c, AttributeSet a) {
        super(c, a);
        mFill.setColor(0xFFFFFFFF);
        mStroke.setColor(0xFFFFFFFF);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        mCurrent = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing without a flow, an adapter or items.
        int count = mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        float step = radius * 4;
        // Centres the row: at width 300 px, density 1 and 5 dots, step is 12 and the first centre
        // is (300 - 48) / 2 = 126.
        float left = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == mCurrent ? mFill : mStroke);
        }
    }
}
