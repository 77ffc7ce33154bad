/*
 * Converts dp to pixels by the display density, rounded; for example 16 dp at density 1.5 gives 24
 * px.
 */
package com.lf.view.tools;

import android.content.Context;

public class UnitConvert {
    public static int DpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
