/*
 * Builds the shop row of the goods detail screen from a layout id and a GoodsBean. All binding
 * happens in getViewHolder when the view is created: a platform badge chosen by shop type, the
 * shop name, and a tap handler on layout_shop.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

public class ShopModule extends RVNoDataModule {
    private GoodsBean mGoodsBean;

    public ShopModule(int resId, GoodsBean bean) {
        super(resId);
        mGoodsBean = bean;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {
        View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        ImageView plat_form = (ImageView) view.findViewById(R.id.name_platform);
        // Only a shop type equal to this literal gets the first badge; calling equals on the
        // literal sends a null shop type to the _tb badge.
        if ("天猫".equals(mGoodsBean.getShop_type())) {
            plat_form.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
        } else {
            plat_form.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
        }
        TextView tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
        tvShopName.setText(mGoodsBean.getShop_name());
        view.findViewById(R.id.layout_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the shop statistics event, then shows the toast text from
                // layout_goods_deatil_goods_shop; the tap opens no other screen.
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_coupon_detail_shop));
                Toast.makeText(context,context.getResources().getString(R.string.layout_goods_deatil_goods_shop),Toast.LENGTH_SHORT).show();
            }
        });

        return new MyRVBaseViewHolder(view);
    }


}
