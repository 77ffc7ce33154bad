/*
 * Fills the item summary row on the detail page: title, subtitle, prices, shop type, free-shipping
 * badge and monthly sales. The data comes from the JSON strings held in a CouponDetailBean
 * together with pricing from a GoodsBean. All binding happens once, in the holder's constructor,
 * and onBindViewHolder is empty. A missing JSON key throws, which stops the remaining steps and is
 * only logged. calculateImage defers indenting the title until pre-draw, so it can read the icon
 * width and the final visibility of the free-shipping badge.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.UnitConvert;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemInfoModule extends RVModule<CouponDetailBean> {
    private CouponDetailBean mBean;
    private GoodsBean mGoodsBean;
    public ItemInfoModule(CouponDetailBean bean,GoodsBean goodsBean) {
        mBean = bean;
        mGoodsBean = goodsBean;
    }

    @Override
    public void onItemClick(View view, CouponDetailBean s) {

    }

    @Override
    public ArrayList<CouponDetailBean> getDatas() {
        ArrayList<CouponDetailBean> beans = new ArrayList<>();
        beans.add(mBean);
        return beans;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view;
        // The build's code_name selects the layout. Only "baicai" keeps the sales count, and the
        // other layout hides tv_sell_num.
        String streamID = context.getString(R.string.code_name);
        if(streamID.equals("baicai")){
            view = LayoutInflater.from(context).inflate(R.layout.layout_goods_detail_item,parent,false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.qq_layout_goods_detail_item,parent,false);
            view.findViewById(R.id.tv_sell_num).setVisibility(View.GONE);
        }
        return new MyViewHolder(context,view);
    }

    public class MyViewHolder extends RVBaseViewHolder{
        public MyViewHolder(Context context,View view) {
            super(view);
            try {

                JSONObject item = new JSONObject(mBean.getItemInfo());
                JSONObject sellerInfo = new JSONObject(mBean.getSellerInfo());
                String sellerType = sellerInfo.getString("sellerType");
                // Any seller type other than "tmall", including an empty one, gets the second
                // platform icon.
                if("tmall".equals(sellerType)){
                    ((ImageView) mView.findViewById(R.id.name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
                }else{
                    ((ImageView) mView.findViewById(R.id.name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
                }

                // Called before the free-shipping badge's visibility is set further down. This
                // works because the listener reads that visibility only at pre-draw time.
                calculateImage(mView.findViewById(R.id.name_platform),((TextView)mView.findViewById(R.id.tv_name)),item.getString("title"));

                String streamID = context.getString(R.string.code_name);
                // optString gives an empty string for a missing key, so the length check hides the
                // subtitle in that case.
                String subName = item.optString("subTitle");
                // An empty or missing subtitle hides the row.
                if(subName==null||subName.length() == 0){
                    mView.findViewById(R.id.tv_sub_name).setVisibility(View.GONE);
                }else{
                    ((TextView)mView.findViewById(R.id.tv_sub_name)).setText(item.getString("subTitle"));
                }

                // The pattern drops trailing zeros and allows up to eleven decimal places. For
                // example, 12.50 shows as "12.5" and 12.0 shows as "12".
                DecimalFormat df = new DecimalFormat("###################.###########");
                ((TextView)mView.findViewById(R.id.tv_price_afterconpon)).setText(""+ df.format(mGoodsBean.getCoupons_money()));

                // With no coupon, the description line shows the rebate template with "x"
                // replaced. With a coupon, the struck-through original price is shown instead, and
                // "baicai" also hides the description.
                if(mGoodsBean.getCut_money()<=0){
                    String rebate = context.getString(R.string.layout_goods_deatil_rebate);
                    ((TextView) mView.findViewById(R.id.tv_price_afterconpon_des)).setText(rebate.replace("x",""+mGoodsBean.getRebate_money()));
                }else{
                    if(streamID.equals("baicai")){
                        //不显示文字
                        mView.findViewById(R.id.tv_price_afterconpon_des).setVisibility(View.GONE);
                    }

                    ((TextView) mView.findViewById(R.id.tv_goods_price)).setText("¥" + df.format(mGoodsBean.getGoods_price()));
                    ((TextView) mView.findViewById(R.id.tv_goods_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }



                JSONObject deliveryInfo = new JSONObject(mBean.getDeliveryInfo());
                JSONArray carriageList = deliveryInfo.getJSONArray("carriageList");
                //是否免邮; an empty carriage list is not free shipping
                if(carriageList.length() > 0 && (carriageList.getJSONObject(0).getString("price").contains("免运费") || carriageList.getJSONObject(0).getString("price").equals("0"))){

                }else{
                    mView.findViewById(R.id.image_send_free).setVisibility(View.GONE);
                }

                ((TextView) mView.findViewById(R.id.tv_sell_num)).setText("月销："+mGoodsBean.getGoods_insales());
            } catch (Exception e) {
                Log.i("ccc","Exception  " + e.toString());
                e.printStackTrace();
            }

        }

        @Override
        public void onBindViewHolder(CouponDetailBean data) {

        }


        /**
         * Waits for the next pre-draw, when the platform icon has its measured width, and then
         * indents the title's first line past the icons. For example, with an icon 40 px wide and
         * 5 dp equal to 15 px, the indent is 55 px, or 110 px when the free-shipping badge is
         * visible.
         */
        public void calculateImage(final View tag, final TextView title, final String text){
            ViewTreeObserver observer = tag.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw(){
                    SpannableString string = new SpannableString(text);
                    int width;
                    if(mView.findViewById(R.id.image_send_free).getVisibility()==View.VISIBLE){
                        width = tag.getWidth() * 2
                                + UnitConvert.DpToPx(tag.getContext(), 5) * 2;
                    }else{
                        width = tag.getWidth()
                                + UnitConvert.DpToPx(tag.getContext(), 5);
                    }

                    // A first-line margin of width and a margin of 0 for the other lines, so only
                    // the opening line makes room for the icons.
                    LeadingMarginSpan what = new LeadingMarginSpan.Standard(width, 0);
                    string.setSpan(what, 0, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    title.setText(string);
                    // The listener removes itself so the indent is applied once. Returning false
                    // cancels this frame, and the title is drawn with its new spans on the next
                    // pass.
                    tag.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }
}
