/*
 * Two ways to show a round picture. The view clips its own drawing to a circle on every frame. The
 * nested Glide transformation instead cuts the bitmap into a circle once, when it loads.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * An ImageView that draws its drawable clipped to a circle.
 */
public class CircleImageView extends ImageView {
    private final Path mClip = new Path();

    public CircleImageView(Context c, AttributeSet a) {
        super(c, a);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // The radius is half the shorter side, so a 200x100 view gets a circle of radius 50
        // centred at (100, 50).
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore bracket the clip so it does not carry over to later drawing on the same
        // canvas.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }

    /** Glide 3 transformation cutting the picture to a circle. */
    public static class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context c) {
            super(c);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap src, int w, int h) {
            // Crops the centre square: a 300x200 source gives size 200, starting at x 50, y 0.
            int size = Math.min(src.getWidth(), src.getHeight());
            Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
            // Reuses a pooled bitmap when one of that size and config is available, and allocates
            // one otherwise.
            Bitmap out = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (out == null) {
                out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Draws only the circle, filled with the square's pixels through the shader.
            new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return out;
        }

        @Override
        public String getId() {
            // Glide uses this id as the cache key for the transformation, so every instance shares
            // cached results.
            return GlideCircleTransform.class.getName();
        }
    }
}
