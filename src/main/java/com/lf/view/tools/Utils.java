/*
 * Loads a picture either from the app's assets or through Glide and shows it on any view. The view
 * is resized to a fixed width, with its height kept in the picture's ratio. Both paths end in
 * show, which sets the bitmap as the image of an ImageView or as the background of any other view.
 */
package com.lf.view.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.InputStream;

public class Utils {
    /**
     * Loads the picture (http(s) by Glide, "assets/<dir>/<file>" from the assets) and sizes the view to widthPx,
     * keeping the picture's aspect ratio.
     */
    public static void refreshImageWithUrl(final View view, String url, final int widthPx) {
        if (url == null) {
            return;
        }
        if (url.startsWith("assets/")) {
            try {
                // Strips the "assets/" prefix because AssetManager paths are relative to the
                // assets root.
                InputStream in = view.getContext().getAssets().open(url.substring("assets/".length()));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                show(view, bitmap, widthPx);
            } catch (Exception e) {
                // a missing asset leaves the view as it is
            }
            return;
        }
        // Glide decodes away from the caller and calls onResourceReady later. A failed load never
        // reaches it, so the view stays unchanged.
        Glide.with(view.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                show(view, bitmap, widthPx);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void show(View view, Bitmap bitmap, int widthPx) {
        // A zero width would divide by zero in the height calculation below.
        if (bitmap == null || bitmap.getWidth() == 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet in a layout has no params, and its size is left alone.
        if (params != null) {
            params.width = widthPx;
            // Integer arithmetic: widthPx 300 with a 400x200 bitmap gives 300*200/400 = 150.
            params.height = widthPx * bitmap.getHeight() / bitmap.getWidth();
            view.setLayoutParams(params);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
