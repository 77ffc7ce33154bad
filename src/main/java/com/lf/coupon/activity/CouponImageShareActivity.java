/*
 * Builds the view to be shared as an image by overriding getShareView and filling an inflated
 * layout from the launching intent's extras. The goods image and name are always set, while the
 * coupon_type extra decides the rest. For "1" it shows a platform badge chosen by shop_type, the
 * formatted price, the cut amount and the denomination. For "0" it hides the badge, the
 * after-coupon icon and the cut label, and builds the rebate text from a string resource.
 */
package com.lf.coupon.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.tools.share.ImageShareActivity;
import com.lf.view.tools.imagecache.MyImageView;

import java.text.DecimalFormat;

public class CouponImageShareActivity extends ImageShareActivity {

	@Override
	public View getShareView() {

		View v = View.inflate(this, R.layout.activity_coupon_image_share_content, null);

		// 图片
		MyImageView mGoodsImage = (MyImageView) v.findViewById(R.id.activity_classification_listitem_image);
		mGoodsImage.setImagePath(getIntent().getStringExtra("goods_image"));

		// A coupon_type other than "1" or "0" skips both branches, so the price, coupon and rebate
		// views keep whatever the layout defines.
		if (getIntent().getStringExtra("coupon_type").equals("1")) {
			// 平台
			if ("天猫".equals(getIntent().getStringExtra("shop_type"))) {
				((ImageView) v.findViewById(R.id.activity_classification_listitem_name_platform)).setImageDrawable(getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
			} else {
				((ImageView) v.findViewById(R.id.activity_classification_listitem_name_platform)).setImageDrawable(getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
			}
			// 价格
			DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
			Log.i("ccc", "getIntent().getStringExtra  " + getIntent().getStringExtra("coupons_money"));
			((TextView) v.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(decimalFormat.format(Double.parseDouble(getIntent().getStringExtra("coupons_money"))));

			// 减
			((TextView) v.findViewById(R.id.activity_goods_listitem_conpouprice)).setText(getIntent().getStringExtra("cut_money") + "元券");

			// 返
			((TextView) v.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(getIntent().getStringExtra("coupons_denomination"));

		} else if (getIntent().getStringExtra("coupon_type").equals("0")) {
			// 平台
			v.findViewById(R.id.activity_classification_listitem_name_platform).setVisibility(View.GONE);

			// 券后 图标
			v.findViewById(R.id.image_quanhou).setVisibility(View.GONE);

			// 减
			v.findViewById(R.id.activity_goods_listitem_conpouprice).setVisibility(View.GONE);

			// 价格
			DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
			Log.i("ccc", "getIntent().getStringExtra  " + getIntent());
			Log.i("ccc", "getIntent().getStringExtra  " + getIntent().getStringExtra("coupons_money"));
			((TextView) v.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(decimalFormat.format(Double.parseDouble(getIntent().getStringExtra("coupons_money"))));

			// 返
			((TextView) v.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(getString(R.string.activity_goods_listitem_couponrebate).replace("x", getIntent().getStringExtra("rebate_money")));
		}

		// 名字
		((TextView) v.findViewById(R.id.activity_classification_listitem_name)).setText(getIntent().getStringExtra("goods_name"));

		return v;
	}
}
