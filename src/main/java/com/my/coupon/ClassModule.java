/*
 * Turns the category list into one row of a module-based list. getDatas wraps the whole list as a
 * single element, so the outer list gets one item, and that item's view holder hosts a horizontal
 * RecyclerView. On each bind the holder builds a new horizontal layout manager and a
 * GalleryAdapter over the list given to the constructor. The adapter shows a name and an icon per
 * category, colours the names from a fixed palette and opens GoodsActivity when an icon is tapped.
 */
package com.my.coupon;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的分类列表
 */
public class ClassModule extends RVModule<List<ClassifyBean>> {

    private RecyclerView mRecyclerView;

    /**
     * The list given to the constructor; it is both the single data item and the adapter's source.
     */
    private List<ClassifyBean> objects;

    public ClassModule(List<ClassifyBean> t) {
        objects = t;
    }

    @Override
    public ArrayList<List<ClassifyBean>> getDatas() {
        // One element holding the whole list, so the outer list has a single row for all
        // categories.
        ArrayList<List<ClassifyBean>> list = new ArrayList<>();
        list.add(objects);
        return list;
    }

    /**
     * Taps on the row itself do nothing; clicks are handled per icon inside GalleryAdapter.
     */
    @Override
    public void onItemClick(View view, List<ClassifyBean> data) {
    }

    @Override
    public int getItemType(List<ClassifyBean> data) {
        // Every row reports the same type constant.
        return 0x58;
    }


    @Override
    public RVModule<List<ClassifyBean>>.RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.qq_layout_class, parent, false);
        RVModule<List<ClassifyBean>>.RVBaseViewHolder holder = new RVBaseViewHolder(view) {
            @Override
            public void onBindViewHolder(List<ClassifyBean> data) {
                //控制横行滚动item

                mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview_horizontal);
                // A new layout manager and adapter are created on every bind, replacing whatever
                // the recycled view held.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                //设置横向滚动
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mRecyclerView.setLayoutManager(linearLayoutManager);

                // The adapter is built on the module's own list, not on the data argument.
                GalleryAdapter adapter = new GalleryAdapter(context, objects);
                mRecyclerView.setAdapter(adapter);
            }
        };
        return holder;
    }







    public class GalleryAdapter
            extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private List<ClassifyBean> mDatas;
        private Context mContext;
        /**
         * Name colours, picked by position modulo the array length minus one.
         */
        private int[] colors = {0xFFE36368, 0xFFAA8065, 0xFFDC9241, 0xFF00B8B6,
                0xFFFF3995, 0xFF1E9ACB, 0xFF9E77FF, 0xFF707EE5, 0xFF5493D8,
                0xFFD6704D, 0xFF818FAD, 0xFFB0863E, 0xFF6397A1, 0xFFE36368,
                0xFFAA8065, 0xFFDC9241, 0xFF00B8B6};
        public GalleryAdapter(Context context, List<ClassifyBean> datats) {
            mInflater = LayoutInflater.from(context);
            mDatas = datats;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.qq_item_class_1,
                    parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            // Views are looked up once here and kept on the holder, so binding does not search the
            // view tree again.
            viewHolder.mImg = (ImageView) view.findViewById(R.id.class_1_icon);
            viewHolder.mTxt = (TextView) view.findViewById(R.id.class_1_title);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.mTxt.setText(mDatas.get(position).getName());
            // With 17 colours the index is position % 16: position 3 uses index 3, position 16
            // wraps to index 0, and index 16 is not reached.
            holder.mTxt.setTextColor(colors[position%(colors.length-1)]);
            Glide.with(mContext).load(mDatas.get(position).getIcon()).into(holder.mImg);
            // Only the icon gets a click listener; the title text has none.
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext,GoodsActivity.class);
                    // GoodsActivity receives the category name as title, its des value as word,
                    // and the fixed source classification.
                    intent.putExtra("title",mDatas.get(position).getName());
                    intent.putExtra("word",mDatas.get(position).getDes());
                    intent.putExtra("fromwhere","classification");
                    mContext.startActivity(intent);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView mImg;
            TextView mTxt;

            public ViewHolder(View view)
            {
                super(view);
            }
        }
    }

}
