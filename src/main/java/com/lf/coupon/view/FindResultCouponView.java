/*
 * Builds the view for a goods search result from a GoodsBean, choosing the layout by the result
 * count. A single result gets a detail card: a rebate card when the coupon amount is zero or less,
 * otherwise a coupon card with list price, coupon price and validity dates. That card also has
 * share and buy buttons whose labels carry the share money and the rebate plus coupon total. Any
 * other count gets a summary with the count and a more button. The constructor's context is used
 * for inflation, image loading and strings.
 */
package com.lf.coupon.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.my.ui.m.IncomeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FindResultCouponView {

    private Context mContext;
    private String mTKL;
    private CouponClickListener mCouponClickListener;

    public FindResultCouponView(Context context) {
        this.mContext = context;
    }

    /**
     * The object must be a GoodsBean, or the cast throws ClassCastException. A resultCount of
     * exactly 1 builds the detail card; any other value, including 0, builds the summary. The view
     * is inflated with no parent, so the caller must attach it.
     */
    public View getView(final Object object, final int resultCount, final LoadParam mCouponLp) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_find_result, null);
        GoodsBean goodsBean = (GoodsBean) object;
        final String image = goodsBean.getGoods_image();
        String title = goodsBean.getGoods_name();
        // Goods without a coupon only offer a rebate
        final boolean istaoke = goodsBean.getCut_money() <= 0;
        ImageView imageView = (ImageView) view.findViewById(R.id.image_goods);
        // Glide loads the image in the background and fills the ImageView when it arrives, so the
        // view can be returned before the image is shown.
        Glide.with(mContext).load(image).into(imageView);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_name);
        titleTv.setText(title);

        String searchResultFormat = mContext.getResources().getString(R.string.dialog_clipboard_search_resultcount);

        if (resultCount == 1) {
            if (istaoke) {
                // With no coupon there is no discount to show, so the coupon block and the
                // struck-through list price are hidden and only the rebate block is shown.
                view.findViewById(R.id.layout_rebate).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_coupon).setVisibility(View.GONE);
                view.findViewById(R.id.tv_tb_price).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.tv_coupon_price)).setText("¥ " + goodsBean.getGoods_price());
                ((TextView) view.findViewById(R.id.tv_coupon_des)).setText(mContext.getString(R.string.coupon_find_des_2));
                ((TextView) view.findViewById(R.id.tv_rebate_value)).setText(goodsBean.getRebate_money() + "");
            } else {
                TextView goods_price = (TextView) view.findViewById(R.id.tv_tb_price);
                goods_price.setText("淘宝价：¥" + goodsBean.getGoods_price());
                // Strike-through is added to the paint's other flags, such as anti-aliasing.
                goods_price.setPaintFlags(goods_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // The coupon price is the list price minus the coupon amount, so a price of 30
                // with a coupon of 5 shows 25.
                String coupon_price = (goodsBean.getGoods_price() - goodsBean.getCut_money()) + "";
                ((TextView) view.findViewById(R.id.tv_coupon_price)).setText("¥ " + coupon_price);
                ((TextView) view.findViewById(R.id.tv_coupon_value)).setText(goodsBean.getCut_money() + "");
                ((TextView) view.findViewById(R.id.tv_coupon_des)).setText(mContext.getString(R.string.coupon_find_des_1));
                ((TextView) view.findViewById(R.id.tv_rebate)).setText(mContext.getString(R.string.layout_taobaohtml_coupon_rebate).replace("x", goodsBean.getRebate_money() + ""));
                try {
                    // Start and end times must have the date and time run together with a trailing
                    // ".0"; only the date part is shown. If either time fails to parse, the
                    // exception is caught and the validity text is left as the layout has it.
                    SimpleDateFormat originalsdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.0");
                    SimpleDateFormat changesdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date startDate = originalsdf.parse(goodsBean.getStart_time());
                    Date endDate = originalsdf.parse(goodsBean.getEnd_time());
                    ((TextView) view.findViewById(R.id.tv_useduration)).setText("有效期:" + changesdf.format(startDate) + "~" + changesdf.format(endDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Button button = (Button) view.findViewById(R.id.btn_share);
            // The share label gets the share money in place of every "x" in its resource text.
            button.setText(mContext.getString(R.string.coupon_find_share).replace("x", "" + goodsBean.getShare_money()));
            Button btnBuy = (Button) view.findViewById(R.id.btn_coupon_buy);

            // Rebate and coupon are added in hundredths. Rebate 1.5 and coupon 3 give 150 + 300 =
            // 450 before divide100. The rebate is rounded to whole hundredths, so 0.29 gives 29
            // although 0.29 * 100 is a little below 29 in floating point.
            String money = "" + IncomeUtils.divide100((int) Math.round(goodsBean.getRebate_money() * 100) + goodsBean.getCut_money() * 100);
            // The buy label gets the combined amount from divide100 in place of "x".
            btnBuy.setText(mContext.getString(R.string.coupon_find_buy).replace("x", money));
        } else {
            // The summary shows the goods block and the more button, and hides the coupon card,
            // both buttons and the list price.
            view.findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_coupon).setVisibility(View.GONE);
            view.findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_btn).setVisibility(View.GONE);
            view.findViewById(R.id.tv_tb_price).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_goods)).setText(mContext.getString(R.string.coupon_find_result_goods).replace("x", resultCount + ""));
            // This branch shows the same price as the detail card but leaves out the coupon
            // amount, rebate and dates.
            if (istaoke) {
                ((TextView) view.findViewById(R.id.tv_coupon_price)).setText("¥ " + goodsBean.getGoods_price());
                ((TextView) view.findViewById(R.id.tv_coupon_des)).setText(mContext.getString(R.string.coupon_find_des_2));
            } else {
                String coupon_price = (goodsBean.getGoods_price() - goodsBean.getCut_money()) + "";
                ((TextView) view.findViewById(R.id.tv_coupon_price)).setText("¥ " + coupon_price);
                ((TextView) view.findViewById(R.id.tv_coupon_des)).setText(mContext.getString(R.string.coupon_find_des_1));
            }
        }

        return view;
    }

    /**
     * Inflates the empty-result layout and puts the searched word in the name view. That view is
     * found by resource name through App.id.
     */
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
     * Callers subclass this to be told of a click; it has a single onClick with no arguments.
     */
    public static abstract class CouponClickListener {
        public abstract void onClick();
    }
}
