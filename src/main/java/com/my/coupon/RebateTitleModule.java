/*
 * Header row of a recycler list that shows the account avatar and rebate amount; tapping the
 * rebate area opens RebateActivity. getViewHolder inflates the layout, keeps its views in fields
 * and fills them through refreshAccount. refreshAccount can be called again later to refill the
 * views that were created last.
 */
package com.my.coupon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;
import com.lf.view.tools.imagecache.CircleImageView;

public class RebateTitleModule extends RVNoDataModule {
    private TextView mRebateValue;
    private CircleImageView mHeadImage;
    private View mRebateLayout;

    public RebateTitleModule(int layoutId) {
        super(layoutId);
    }

    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {
        // The views are stored in fields, so refreshAccount always updates the views of the most
        // recently created holder.
        View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        mHeadImage = (CircleImageView)view.findViewById(R.id.home_image_head);
        mRebateValue = (TextView)view.findViewById(App.id("tv_rebate_value"));
        mRebateLayout = view.findViewById(App.id("layout_rebate"));
        mRebateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RebateActivity.class);
                context.startActivity(intent);
            }
        });
        refreshAccount(context);
        return new MyRVBaseViewHolder(view);
    }

    public void refreshAccount(Context context) {
        // When logged in, the avatar is loaded with a circle crop and the rebate comes from the
        // in-memory income snapshot; if no snapshot is in memory, the earlier text stays. When
        // logged out, the default avatar and "0.0" are shown.
        if (CouponAccountManager.getInstance(context).isLogin()) {
            BitmapTransformation circleCrop = new CircleImageView.GlideCircleTransform(context);
            Glide.with(context).load(CouponAccountManager.getInstance(context).getCouponUser().getIcon_url()).transform(circleCrop).into(mHeadImage);
            IncomeSnapshot income = IncomeLoader.getInstance(context).getMemorySnapshot();
            if(income !=null){
                mRebateValue.setText(""+income.getFlMoney());
            }

        } else {
            mHeadImage.setImageDrawable(App.drawable("qq_image_default_head"));
            mRebateValue.setText("0.0");
        }
    }
}
