/*
 * Makes and shows a Toast with the given text and duration.
 */
package com.lf.view.tools;

import android.content.Context;
import android.widget.Toast;

public class CustomToastShow {
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
