/*
 * Shows one detail image as a single-item list module. The image is loaded as a bitmap and the
 * row's height is set so that the image fills the screen width at its own aspect ratio. The row is
 * sized only after the bitmap arrives, because its height depends on the image's real dimensions.
 * Tapping the row does nothing.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;

import java.util.ArrayList;

public class DetailImageModule extends RVModule<String> {
    private String mImage;
    public DetailImageModule(String image) {
        mImage = image;
    }

    @Override
    public void onItemClick(View view, String s) {

    }

    @Override
    public ArrayList<String> getDatas() {
        // The module always has exactly one row, the image URL given to the constructor.
        ArrayList<String>  list = new ArrayList<>();
        list.add(mImage);
        return list;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup container, final Context context, int layoutId) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_item_detail_image, container, false);
        return new MyViewHolder(context,view);
    }

    public class MyViewHolder extends RVBaseViewHolder {
        private Context mContext;
        private View mView;
        public MyViewHolder(Context context,View view) {
            super(view);
            mView = view;
            this.mContext = context;
        }

        @Override
        public void onBindViewHolder(final String data) {
            // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the bitmap keeps
            // its real width and height and they can be used to compute the ratio.
            Glide.with(mContext).load(data).asBitmap().into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE ) {

                @Override
                public void onResourceReady(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                    int imageWidth = resource.getWidth();
                    int imageHeight = resource.getHeight();
                    // Uses the first value from ScreenParameter, taken from the app-wide context,
                    // as the screen width rather than the row's own measured width.
                    int width = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
                    ImageView imageView = (ImageView)mView.findViewById(R.id.image);
                    ViewGroup.LayoutParams lp = mView.getLayoutParams();
                    // Multiplying before dividing keeps integer precision. For example, an
                    // 800x1200 image on a 1080-pixel-wide screen gives 1080*1200/800 = 1620 pixels
                    // of height.
                    lp.height = width * imageHeight/imageWidth;
                    mView.setLayoutParams(lp);
                    imageView.setImageBitmap(resource);
                }
            });

        }
    }
}
