/*
 * Builds the coupon and cashback card on an item's detail page from a GoodsBean, and shows a
 * cashback popup when the card is tapped. initView fills the coupon area only when there is a
 * discount and hides it otherwise. In both cases it puts the cashback amount into the template
 * text. showRebatePopWindow builds the popup once, dims the Activity window to show it, and
 * toggles it closed on a second call. Its dismiss listener calls recoverRebatePopWindow to put the
 * window alpha back.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponModule extends RVNoDataModule {
    private Activity mActivity;
    private GoodsBean mGoodsBean;
    private PopupWindow mRebatePop;
    public CouponModule(Activity activity, int layoutId,GoodsBean goodsBean) {
        super(layoutId);
        this.mGoodsBean = goodsBean;
        this.mActivity = activity;
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup container,final Context context,int layoutId) {
        // The holder wraps a view that initView has already filled, so the data is bound once,
        // when the holder is created.
        return new MyRVBaseViewHolder(initView(container,context));
    }

    public View initView(ViewGroup container, final Context context) {
        View view = LayoutInflater.from(context).inflate(mLayoutId, container, false);
        // A cut_money of zero or less means the item has no coupon, and the whole coupon block is
        // hidden.
        if(mGoodsBean.getCut_money()>0){
            ((TextView) view.findViewById(R.id.tv_coupon_value)).setText(""+mGoodsBean.getCut_money());
            ((TextView) view.findViewById(R.id.tv_coupon_num)).setText("剩余" + mGoodsBean.getCoupons_residual() +"张");
            ((TextView) view.findViewById(R.id.tv_des)).setText(mGoodsBean.getCoupons_denomination());

            try {
                // The source pattern reads the date and time run together with no separator and
                // ending in a literal ".0". The target pattern keeps only year-month-day, so the
                // validity row reads as two dates joined by "~".
                SimpleDateFormat originalsdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.0");
                SimpleDateFormat changesdf = new SimpleDateFormat("yyyy-MM-dd");
                Date start = originalsdf.parse(mGoodsBean.getStart_time());
                Date end = originalsdf.parse(mGoodsBean.getEnd_time());

                ((TextView) view.findViewById(R.id.tv_useduration)).setText("有效期:"+changesdf.format(start) +"~"+ changesdf.format(end));
            } catch (Exception e) {
                // If either time fails to parse, the validity text keeps whatever the layout gave
                // it, and the rest of the card is still filled.
                e.printStackTrace();
            }
        }else{
            view.findViewById(R.id.layout_coupon).setVisibility(View.GONE);
        }

        TextView coupon_rebate = (TextView)view.findViewById(R.id.tv_coupon_rebate);
        // This view is optional in the layout and is null-checked. tv_rebate_value below is not
        // checked, so it must exist.
        if(coupon_rebate!=null){
            coupon_rebate.setText(coupon_rebate.getText().toString().replace("x",""+mGoodsBean.getRebate_money()));
        }

        TextView rebateDes = (TextView) view.findViewById(R.id.tv_rebate_value);
        // Every "x" in the layout's template text is replaced by the rebate amount, so the
        // template must use "x" only as the placeholder.
        rebateDes.setText(rebateDes.getText().toString().replace("x",""+mGoodsBean.getRebate_money()));

        // The listener is attached even when the coupon block is hidden, so layout_coupon must
        // always be present in the layout.
        view.findViewById(R.id.layout_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_click_coupon),"coupon_details");
                CouponManager.openDetailActivity(context,mGoodsBean);
            }
        });

        view.findViewById(R.id.layout_rebate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示可返现对话框
                DataCollect.getInstance(context).addEvent(context, context.getString(R.string.statistics_new_coupon_details),"details_rewards");
                showRebatePopWindow();
            }
        });
        return view;
    }



    /**
     * The popup is built on the first call only and reused afterwards. A call made while it is
     * showing dismisses it instead.
     */
    private void showRebatePopWindow() {
        if (mRebatePop == null) {
            WindowManager wm = mActivity.getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            View contentView = LayoutInflater.from(mActivity).inflate(
                    R.layout.layout_goods_detail_rebate_pop, null);
            contentView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRebatePop.dismiss();
                }
            });
            // Full screen width and content height, shown at the bottom of the window.
            mRebatePop = new PopupWindow(contentView, dm.widthPixels,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            mRebatePop.setFocusable(true);
            mRebatePop.setBackgroundDrawable(new BitmapDrawable());
            mRebatePop.setAnimationStyle(R.style.PopupAnimation);
            // Dismissal in any way, by the button or otherwise, goes through this listener and so
            // restores the window alpha.
            mRebatePop
                    .setOnDismissListener(mPopWindowDismissListener);
        }
        if (mRebatePop != null && !mRebatePop.isShowing()) {
            WindowManager.LayoutParams lp = mActivity.getWindow()
                    .getAttributes();
            // Dims the whole activity window to 70% while the popup is up. recoverRebatePopWindow
            // sets it back to 1.
            lp.alpha = 0.7f;
            mActivity.getWindow().setAttributes(lp);

            View parent = mActivity.getWindow().getDecorView(); // 获取父容器
            mRebatePop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else if (mRebatePop != null && mRebatePop.isShowing()) {
            // Dismissing here fires the dismiss listener, which undoes the dimming.
            mRebatePop.dismiss();
        }
    }

    /**
     * As a field initializer this is assigned before the constructor body runs, so it is non-null
     * whenever showRebatePopWindow uses it.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            recoverRebatePopWindow();
        }
    };

    /**
     * Sets the Activity window alpha back to fully opaque, undoing the 0.7 set when the popup was
     * shown.
     */
    private void recoverRebatePopWindow(){
        if(mRebatePop!=null){
            WindowManager.LayoutParams lp = mActivity.getWindow()
                    .getAttributes();
            lp.alpha = 1f;
            mActivity.getWindow().setAttributes(lp);
        }
    }
}
