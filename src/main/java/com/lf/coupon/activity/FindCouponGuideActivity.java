/*
 * Shows a full-screen guide image taken from the app's find_coupon asset folder. Tapping the
 * background closes it. The go button opens a configurable product page in an explicitly named
 * external app, shows a hint toast and then closes. Opening the guide and a successful jump are
 * both recorded as DataCollect events.
 */
package com.lf.coupon.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.imagecache.MyImageView;
import com.my.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

public class FindCouponGuideActivity extends BaseActivity implements OnClickListener {

	private MyImageView mMyImageView;

	/**
	 * Asset paths that initGuideImage fills; only the first entry is displayed.
	 */
	private String[] datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findcoupon_guide);

		// 状态栏 透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		mMyImageView = (MyImageView) findViewById(R.id.image_guide);

		// Must run before setImagePath, because datas is only filled inside initGuideImage.
		initGuideImage();
		mMyImageView.setImagePath(datas[0]);

		findViewById(R.id.layout_bg).setOnClickListener(this);
		findViewById(R.id.btn_goto).setOnClickListener(this);

		// The "open" event is logged once per creation, under the guide's statistics label.
		DataCollect.getInstance(App.mContext).addEvent(this, this.getString(R.string.statistics_find_coupon_guide), "open");
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.layout_bg) {

			finish();

		} else if (v.getId() == R.id.btn_goto) {

			Intent intent = new Intent();
			intent.setAction("Android.intent.action.VIEW");
			String defaultUrl = "https://item.taobao.com/item.htm?spm=a217f.8051907.844400-0.7.66713308ZhiKxz&id=571144817627&scm=1007.12144.81309.70094_0&pvid=9fc184cc-7f5e-4744-8b48-cdd13665a51a&utparam=%7B%22x_hestia_source%22%3A%2270094%22%2C%22x_object_type%22%3A%22item%22%2C%22x_mt%22%3A8%2C%22x_src%22%3A%2270094%22%2C%22x_pos%22%3A4%2C%22x_pvid%22%3A%229fc184cc-7f5e-4744-8b48-cdd13665a51a%22%2C%22x_object_id%22%3A571144817627%7D";
			// The "find_coupon_default" config value, when present, replaces the built-in URL.
			Uri uri = Uri.parse(Config.getConfig().getString("find_coupon_default", defaultUrl));
			intent.setData(uri);
			// The target is set explicitly, so startActivity throws ActivityNotFoundException when
			// that package or activity is absent; the guide then says so and stays open.
			intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.share_app_missing, Toast.LENGTH_SHORT).show();
				return;
			}

			// The hint and the "goto" event are reached only when startActivity did not throw.
			Toast.makeText(this, "点击“分享-》复制链接”试一下吧", Toast.LENGTH_LONG).show();

			DataCollect.getInstance(App.mContext).addEvent(this, this.getString(R.string.statistics_find_coupon_guide), "goto");

			finish();
		}
	}

	/**
	 * Lists the asset names under find_coupon and prefixes each with the folder path, so "a.png"
	 * becomes "assets/find_coupon/a.png", using File.separator, which is "/" on Android. On
	 * IOException only a toast is shown and datas is left unassigned.
	 */
	private void initGuideImage() {

		// 获取 find_coupon 目录 下所有的 图片 name
		try {
			String pathName = "find_coupon";
			datas = getAssets().list(pathName);
			for (int i = 0; i < datas.length; i++)
				datas[i] = "assets/" + pathName + File.separator + datas[i];
		} catch (IOException e) {
			Toast.makeText(this, "not found floder!", Toast.LENGTH_SHORT).show();
		}
	}
}
