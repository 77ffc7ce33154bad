/*
 * Reads the display width and height in pixels from the context's resources and returns them as a
 * two-element array.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenParameter {
    /** {width, height} in px. */
    public static int[] getDisplayWidthAndHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
