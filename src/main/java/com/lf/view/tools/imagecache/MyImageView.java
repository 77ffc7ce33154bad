/*
 * ImageView that takes one path string and picks the source from it. An assets/ prefix reads the
 * file synchronously from the app's assets, and anything else goes to Glide.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.InputStream;

/**
 * An ImageView that shows an "assets/<dir>/<file>" path or an http(s) URL.
 */
public class MyImageView extends ImageView {
    public MyImageView(Context c, AttributeSet a) {
        super(c, a);
    }

    public void setImagePath(String path) {
        // A null path leaves the current image untouched.
        if (path == null) {
            return;
        }
        if (path.startsWith("assets/")) {
            try {
                InputStream in = getContext().getAssets().open(path.substring("assets/".length()));
                setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (Exception e) {
                // A missing or unreadable asset clears the image rather than leaving an old one.
                setImageDrawable(null);
            }
        } else {
            Glide.with(getContext()).load(path).into(this);
        }
    }
}
