/*
 * Shows a list of recommended goods as cells with an image, a title and a price, and opens the
 * coupon detail screen for a tapped item. The list is kept by reference and returned from
 * getDatas, so the cells follow whatever the caller's list holds.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.RecommendBean;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;

public class RecommendImageModule extends RVModule<RecommendBean> {
    private ArrayList<RecommendBean> mBeanList;
    private Context mContext;
    public RecommendImageModule(Context context, ArrayList<RecommendBean> list){
        this.mBeanList = list;
        mContext = context;
    }
    @Override
    public void onItemClick(View view, RecommendBean bean) {
        // Sends the item's numeric id, converted to a string, as the goods_id extra; the activity
        // is started from the module's own context.
        Intent intent =  new Intent(mContext, CouponDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("goods_id", bean.getNumIid()+"");
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    @Override
    public int getSpan(){
        // Reports the same fixed span of 30 to the RVModule host for every item.
        return 30;
    }
    @Override
    public ArrayList<RecommendBean> getDatas() {
        return mBeanList;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_recomm_image, parent, false);
        return new MyViewHolder(context, view);
    }


    public class MyViewHolder extends RVModule<RecommendBean>.RVBaseViewHolder {

        private View mView;
        private Context mContext;
        public MyViewHolder(Context context, View v) {
            super(v);
            mView = v;
            mContext = context;

        }

        @Override
        public void onBindViewHolder(RecommendBean data) {
            ImageView image = (ImageView) mView.findViewById(R.id.image_recomm);
            // Uses the first small image when that list is non-null and non-empty; otherwise loads
            // pictUrl.
            if (data.getSmallImages() != null && data.getSmallImages().size() != 0) {
                Glide.with(mContext)
                        .load(data.getSmallImages().get(0))
                        .into(image);
            } else {
                Glide.with(mContext)
                        .load(data.getPictUrl())
                        .into(image);
            }

            TextView name = (TextView) mView.findViewById(R.id.text_recomm_name);
            name.setText(data.getTitle());
            TextView price = (TextView) mView.findViewById(R.id.text_price);
            // Sets the price text as given, without the ¥ prefix that the horizontal gallery adds.
            price.setText(data.getZkFinalPrice());
        }

    }
}
