/*
 * Builds a clickable search result view from a GoodsBean. One layout is used, and its parts are
 * shown or hidden by the result count and by whether the goods have a coupon above zero. A single
 * result shows the rebate, or the coupon amount with the rebate. Several results show a formatted
 * count line instead. Tapping the main layout opens the goods detail for a single result, or a
 * goods list screen set up from the load parameters, and then calls the registered click listener
 * if one is set.
 */
package com.lf.coupon.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.goods.GoodsBean;

import java.net.URLDecoder;

public class FindResultCouponView_old {

    private Context mContext;
    private String mTKL;
    private CouponClickListener mCouponClickListener;

    public FindResultCouponView_old(Context context) {
        this.mContext = context;
    }

    /**
     * The object must be a GoodsBean. The click handler keeps object, resultCount and mCouponLp,
     * and reads mCouponLp only when a tap comes with a count other than 1.
     */
    public View getView(final Object object, final int resultCount, final LoadParam mCouponLp) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_find_result_old, null);
        GoodsBean goodsBean = (GoodsBean) object;
        final String image = goodsBean.getGoods_image();
        String title = goodsBean.getGoods_name();

        // Goods without a coupon only offer a rebate
        final boolean istaoke = goodsBean.getCut_money() <= 0;

        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_clipboard_search_image);
        Glide.with(mContext).load(image).into(imageView);

        TextView titleTv = (TextView) view.findViewById(App.id("dialog_clipboard_search_name"));
        titleTv.setText(title);

        // The branch is chosen when the tap happens, from the values captured when the view was
        // built.
        View.OnClickListener mLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultCount == 1) {
                    GoodsBean goodsBean = (GoodsBean) object;
                    CouponManager.openDetailActivity(mContext, goodsBean);
                } else {
                    Intent intent = new Intent(mContext, GoodsActivity.class);

                    // Each parameter is optional. Only a non-empty value is URL-decoded and added
                    // as an extra, so the list screen gets just what the search carried.
                    String word = mCouponLp.getParams().get("word");
                    if (word != null && word.length() > 0) {
                        intent.putExtra("word", URLDecoder.decode(word));
                    }

                    intent.putExtra("title", "已为您搜索到以下商品");

                    String fromwhere = mCouponLp.getParams().get("from_where");
                    if (fromwhere != null && fromwhere.length() > 0) {
                        intent.putExtra("fromwhere", URLDecoder.decode(fromwhere));
                    }
                    String tkl = mCouponLp.getParams().get("search_tkl");
                    if (tkl != null && tkl.length() > 0) {
                        intent.putExtra("search_tkl", URLDecoder.decode(tkl));
                    }
                    mContext.startActivity(intent);
                }

                // The listener is called after navigation in both branches; with none set, the tap
                // only navigates.
                if (mCouponClickListener != null) {
                    mCouponClickListener.onClick();
                }
            }
        };

        String searchResultFormat = mContext.getResources().getString(R.string.dialog_clipboard_search_resultcount);
        // This stays empty for a single result, so the line that sets tvCount clears its text as
        // well as hiding it.
        String searchResultCount = "";

        TextView tvCount = (TextView) view.findViewById(App.id("dialog_clipboard_search_resultcount"));

        if (istaoke) {
            if (resultCount == 1) {
                String tkRate = goodsBean.getRebate_money() + "";

                tvCount.setVisibility(View.GONE);
                view.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);
                // The rebate view is itself a TextView, so the same id is both shown and given
                // text.
                view.findViewById(R.id.layout_search_recommend_listitem_conpourebate).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.layout_search_recommend_listitem_conpourebate)).setText(App.string("activity_goods_listitem_couponrebate").replace("x", tkRate));
            } else {

                // The resource format takes the count first and a rebate word second, so 12
                // results put 12 in the first specifier.
                searchResultCount = String.format(searchResultFormat, resultCount, App.string("dialog_clipboard_search_resultrebate"));
                tvCount.setVisibility(View.VISIBLE);
                view.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);
                view.findViewById(R.id.layout_search_recommend_listitem_conpourebate).setVisibility(View.GONE);
            }

            showAutoSearchCoupon(view, mTKL);
        } else {
            if (resultCount == 1) {
                tvCount.setVisibility(View.GONE);
                view.findViewById(R.id.dialog_layout_price).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_search_recommend_listitem_conpourebate).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.activity_goods_listitem_conpouprice)).setText(goodsBean.getCut_money() + "元券");
                String tkRate = goodsBean.getRebate_money() + "";
                ((TextView) view.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(App.string("activity_goods_listitem_couponrebate").replace("x", tkRate));

            } else {
                tvCount.setVisibility(View.VISIBLE);
                view.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);
                view.findViewById(R.id.layout_search_recommend_listitem_conpourebate).setVisibility(View.GONE);

                // The format is the same as for rebate goods, but the second argument is a coupon
                // word.
                searchResultCount = String.format(searchResultFormat, resultCount, App.string("dialog_clipboard_search_resultcoupon"));
            }
        }

        tvCount.setText(searchResultCount);

        // Only the view named layout_main gets the click handler, and it is found by name through
        // App.id.
        view.findViewById(App.id("layout_main")).setOnClickListener(mLis);
        return view;
    }

    public View getNoResultView(String word) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_null_result, null);
        TextView titleTv = (TextView) view.findViewById(App.id("dialog_clipboard_search_name"));
        titleTv.setText(word);
        return view;
    }

    private void showAutoSearchCoupon(View view, String tkl) {
    }

    public void setTKl(String tkl) {
        this.mTKL = tkl;
    }


    public void setCouponClickListener(CouponClickListener l) {
        this.mCouponClickListener = l;
    }

    /**
     * Callers subclass this to be told that a result was tapped; it is called after the new screen
     * has been started.
     */
    public static abstract class CouponClickListener {
        public abstract void onClick();
    }
}
