/*
 * Adds coupon stock and rebate text to the coupon detail view. After the base view is built, a
 * positive cut money shows the remaining coupon count in red; otherwise the coupon layout is
 * hidden. The estimated rebate line is set in both cases, with the amount in red after a ¥ sign.
 */
package com.my.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.detail.CouponModule;
import com.lf.coupon.logic.goods.GoodsBean;

public class MyCouponModule extends CouponModule {

    private GoodsBean mGoodsBean;

    public MyCouponModule(Activity context, int layoutId, GoodsBean goodsBean) {
        super(context, layoutId, goodsBean);
        mGoodsBean = goodsBean;
    }

    @Override
    public View initView(ViewGroup parent, Context context) {
        View view = super.initView(parent, context);
        String cur_coupons;
        if (mGoodsBean.getCut_money() > 0) {
            // Example: 12 remaining gives 剩余<font color='#FF0000'>12</font>张, which Html.fromHtml
            // renders with the number in red.
            cur_coupons = "剩余" + "<font color='#FF0000'>" + mGoodsBean.getCoupons_residual() + "</font>张";
            TextView tv_coupon = (TextView) view.findViewById(R.id.tv_coupon_num);
            tv_coupon.setText(Html.fromHtml(cur_coupons));
        } else {
            view.findViewById(R.id.layout_hide_coupon).setVisibility(View.GONE);
        }
        String rebate_value = "收货预估返利" + "<font color='#FF0000'>¥" + mGoodsBean.getRebate_money() + "</font>";
        TextView tv_rebate = (TextView) view.findViewById(R.id.tv_rebate_value);
        tv_rebate.setText(Html.fromHtml(rebate_value));
        return view;
    }
}
