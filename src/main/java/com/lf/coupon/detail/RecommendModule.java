/*
 * Fills a view-backed module with a horizontal strip of recommended goods. setData shows the title
 * and the strip only for a non-null, non-empty list, then gives the strip a horizontal
 * LinearLayoutManager and a GalleryAdapter over that list. For null or empty input, both keep the
 * visibility set in the layout. Each cell shows a ¥-prefixed price and an image, and tapping the
 * image opens the coupon detail screen for that goods id.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.RecommendBean;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

import java.util.ArrayList;
import java.util.List;

public class RecommendModule extends RVNoDataModule {
    private RecyclerView mRecyclerView;

    public RecommendModule(View view){
        super(view);
    }

    /**
     * mView is the view given to the constructor and must contain layout_title and
     * recyclerview_horizontal. Each non-empty call installs a new layout manager and adapter,
     * replacing any earlier ones.
     */
    public void setData(Context context, ArrayList<RecommendBean> list){

        if(list!=null&&list.size()!=0){
            View titleLayout = mView.findViewById(R.id.layout_title);
            titleLayout.setVisibility(View.VISIBLE);
            View recyclerviewHorizontal = mView.findViewById(R.id.recyclerview_horizontal);
            recyclerviewHorizontal.setVisibility(View.VISIBLE);
            mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerview_horizontal);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            GalleryAdapter adapter = new GalleryAdapter(context, list);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {

        // Adds nothing of its own; view holder creation is left entirely to RVNoDataModule.
        return super.getViewHolder(parent, context, viewType);
    }

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

        public class ViewHolder extends RecyclerView.ViewHolder{

            ImageView mImg;
            TextView mTxt;
            public ViewHolder(View arg0) {
                super(arg0);
            }
        }
        private LayoutInflater mInflater;
        private List<RecommendBean> mDatas;
        private Context mContext;

        public GalleryAdapter(Context context, List<RecommendBean> datats)
        {
            mInflater = LayoutInflater.from(context);
            mDatas = datats;
            mContext = context;
        }

        @Override
        public int getItemCount()
        {
            // mDatas is the caller's list, not a copy, so the count follows that list.
            return mDatas.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i)
        {
            View view = mInflater.inflate(R.layout.item_goods_recommend, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            // Child views are looked up once when the holder is created, so binding needs no
            // lookups.
            viewHolder.mImg = (ImageView)view.findViewById(R.id.class_1_icon);
            viewHolder.mTxt = (TextView)view.findViewById(R.id.class_1_title);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i)
        {
            RecommendBean bean = mDatas.get(i);
            // A price string such as 9.9 is shown as ¥9.9.
            viewHolder.mTxt.setText("¥"+bean.getZkFinalPrice());
            if (bean.getSmallImages() != null && bean.getSmallImages().size() != 0) {
                Glide.with(mContext)
                        .load(bean.getSmallImages().get(0))
                        .into(viewHolder.mImg);
            } else {
                Glide.with(mContext)
                        .load(bean.getPictUrl())
                        .into(viewHolder.mImg);
            }

            // A new listener is set on every bind, replacing the one left by the cell's previous
            // item.
            viewHolder.mImg.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                    Intent intent =  new Intent(mContext, CouponDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Reads mDatas at the index captured during binding, so the item is looked up
                    // in the list at click time.
                    bundle.putString("goods_id", mDatas.get(i).getNumIid()+"");
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
