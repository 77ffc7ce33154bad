/*
 * Shows one goods item passed as a JSON "goods" extra, with its coupon or rebate, and offers buy
 * and share actions. Buying parses the item's link as an intent URI and launches it. Sharing asks
 * two loaders for a short URL and a token; their results arrive as broadcasts in
 * mBroadcastReceiver, which stores them in mShortUrl and mTaoKouLing. copy() writes the share text
 * to the clipboard only once both are set. The receiver is registered in onCreate and unregistered
 * in onDestroy, and a preference counter decides whether the settings hint is shown.
 */
package com.briroza.findplug;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShortUrlLoader;

import java.text.DecimalFormat;
import java.util.HashMap;

import mobi.com.findcoupon_plug.R;

import org.json.JSONObject;

/**
 * 展示优惠券信息，商品标题、图片，
 * 优惠券金额，返利
 * 立即购买、分享。
 * 单独启动淘宝app、分享出去
 */
public class CouponActivity extends Activity implements View.OnClickListener
{
	/**
	 * Parsed once in onCreate and read by the receiver, onClick, share() and getShareText().
	 */
	private GoodsBean mGoodsBean;
	private String mShortUrl;
	private String mTaoKouLing;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findcoupon_result);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		findViewById(R.id.layout_bg).setOnClickListener(this);

		//3次以上代表引导过了
		SharedPreferences spf = getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
		// The hint shows on the first three opens: counts 0, 1 and 2 show it, and from a stored
		// count of 3 it is hidden. The count is incremented on every open.
		if(spf.getInt("open_num", 0)>=3)
			findViewById(R.id.image_setting_note).setVisibility(View.GONE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("open_num", spf.getInt("open_num", 0)+1);
		editor.commit();

		
		try
		{
			String goods = getIntent().getStringExtra("goods");
			// The same string is parsed twice: fastjson fills the bean, and JSONObject supplies
			// the raw fields for the labels.
			JSONObject jsonObject = new JSONObject(goods);
			mGoodsBean = JSON.parseObject(goods, GoodsBean.class);

			//设置按钮字
			Button buy = (Button)findViewById(R.id.btn_coupon_buy);
			// A cut_money of 0 means there is no coupon, so the button says buy now; otherwise it
			// keeps the layout's text.
			if(mGoodsBean.getCut_money()==0) {
				buy.setText("立即购买");
			}

			Glide.with(this).load(mGoodsBean.getGoods_image()).into((ImageView) findViewById(R.id.image_goods));

			ImageView imageView = (ImageView)findViewById(R.id.image_goods); 
			Glide.with(this).load(jsonObject.getString("goods_image")).into(imageView);
			((TextView)findViewById(R.id.tv_name)).setText(jsonObject.getString("goods_name"));
			String cut_money = jsonObject.getString("cut_money");
			// With a coupon, e.g. cut_money "5" and rebate_money "2", the labels read "5元券" and
			// "返2元". Without one, the rebate goes in the price label and the description is
			// hidden.
			if(Integer.parseInt(cut_money)>0)
			{
				String couponBateText = jsonObject.getString("coupons_denomination");
				if(couponBateText.contains("减")) couponBateText = couponBateText.substring(0,couponBateText.indexOf("减")) + "全店通用";
				((TextView)findViewById(R.id.tv_coupon_price)).setText(jsonObject.getString("cut_money")+"元券");
				((TextView)findViewById(R.id.tv_coupon_des)).setText("返"+jsonObject.getString("rebate_money")+"元");
			}else{
				((TextView)findViewById(R.id.tv_coupon_price)).setText("返"+jsonObject.getString("rebate_money")+"元");
				findViewById(R.id.tv_coupon_des).setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a missing extra, bad JSON or a non-integer cut_money, closes
			// the screen. The rest of onCreate still runs, so the receiver is registered and later
			// unregistered in onDestroy.
			finish();
		}
		((TextView)findViewById(R.id.tv_app_name)).setText("由"+getString(R.string.app_name)+"提供");
		findViewById(R.id.image_setting).setOnClickListener(this);
		findViewById(R.id.btn_coupon_buy).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ShortUrlLoader.getInstance(this).getAction());
		intentFilter.addAction(TaoKouLingLoader.getInstance(this).getAction());
		registerReceiver(mBroadcastReceiver, intentFilter);
		DataCollect.getInstance(App.mContext).addEvent(this,getString(R.string.statistics_find_coupon_tkl),"open");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(ShortUrlLoader.getInstance(CouponActivity.this).getAction()))
			{
				String url;
				// Picks the same link share() passed to loadShortUrl: the promotion link when
				// there is a coupon, the plain goods link otherwise.
				if (mGoodsBean.getCut_money() > 0)
					url = mGoodsBean.getPromote_links();
				else
					url = mGoodsBean.getGoods_link();
				String short_link = ShortUrlLoader.getInstance(context).getShortUrl(url);
				if(short_link!=null&&short_link.length()>0)
				{
					mShortUrl = short_link;
					copy();
				}
			}else if(intent.getAction().equals(TaoKouLingLoader.getInstance(CouponActivity.this).getAction())){
				// Token broadcasts for other goods are ignored.
				if(mGoodsBean.getGoods_id().equals(intent.getStringExtra("goods_id")))
				{
					mTaoKouLing = TaoKouLingLoader.getInstance(CouponActivity.this).getTKL();
					copy();
				}
			}
		}
	};
	

	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.layout_bg){
			finish();
			return ;
		}else if(v.getId()==R.id.image_setting){
			SharedPreferences spf = getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			// Choosing settings counts as having seen the hint, so it stays hidden from then on.
			editor.putInt("open_num", 3);//3次以上代表引导过了
			editor.commit();
			findViewById(R.id.image_setting_note).setVisibility(View.GONE);
			try
			{
				// The settings screen is resolved by class name; if it can't be found or started,
				// nothing happens, but the event is still recorded.
				Intent intent = new Intent(this,Class.forName("com.lf.coupon.activity.FunctionSettingActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			catch (Exception e)
			{}
			DataCollect.getInstance(App.mContext).addEvent(this,getString(R.string.statistics_find_coupon_tkl_click),"setting");
		}else if(v.getId()==R.id.btn_share){
			share();
			// The toast appears at once, while the clipboard is filled later by copy() when both
			// broadcasts have arrived.
			Toast.makeText(this, "复制成功，快去发送给好友吧", Toast.LENGTH_SHORT).show();
			DataCollect.getInstance(App.mContext).addEvent(this,getString(R.string.statistics_find_coupon_tkl_share),"share");
			DataCollect.getInstance(App.mContext).addEvent(this,getString(R.string.statistics_find_coupon_tkl_click),"share");
		}else if(v.getId()==R.id.btn_coupon_buy){

			String url;
			if (mGoodsBean.getCut_money() > 0)
				url = mGoodsBean.getPromote_links();
			else
				url = mGoodsBean.getGoods_link();

			try
			{
				// The link is parsed as an intent URI and limited to the Taobao package. If
				// parsing or launching fails, the screen stays open and says so.
				Intent localIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				localIntent.setPackage("com.taobao.taobao");
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
				// added.
				getApplicationContext().startActivity(localIntent);
				DataCollect.getInstance(App.mContext).addEvent(this,getString(R.string.statistics_find_coupon_tkl_click),"buy");
				finish();
			}
			catch (Exception e)
			{
				Toast.makeText(this, R.string.share_app_missing, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void share()
	{
		String url;
		if (mGoodsBean.getCut_money() > 0)
			url = mGoodsBean.getPromote_links();
		else
			url = mGoodsBean.getGoods_link();
		ShortUrlLoader.getInstance(this).loadShortUrl(url);
		try
		{
			HashMap<String, String> tklMap = new HashMap<String,String>();
			tklMap.put("text", mGoodsBean.getGoods_name());
			// The token link prefers a non-empty promotion link regardless of cut_money, unlike
			// the short-URL choice above.
			if(mGoodsBean.getPromote_links()!=null&&mGoodsBean.getPromote_links().length()>0)
			{
				tklMap.put("url", mGoodsBean.getPromote_links());
			}else{
				tklMap.put("url", mGoodsBean.getGoods_link());
			}
			tklMap.put("goods_id", mGoodsBean.getGoods_id());
			tklMap.put("logo", mGoodsBean.getGoods_image());
			tklMap.put("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
			tklMap.put("from_where",mGoodsBean.getFrom_where());
			TaoKouLingLoader.getInstance(this).loadWithParams(tklMap);
		}catch (Exception e){}
	}
	
	/**
	 * 短链接和淘口令都拿到后复制分享文字并关闭
	 */
	private void copy()
	{
		if(mShortUrl!=null && mTaoKouLing!=null){
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("label", getShareText());
			cm.setPrimaryClip(clipData);
			finish();
		}
	}
	
	
	public String getShareText()
	{
		// No grouping and no trailing zeros: 12.50 prints as "12.5" and 30.0 as "30".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		String text;
		if(mGoodsBean.getCut_money()>0){
			text = mGoodsBean.getGoods_name()+
					"\n【优惠券】"+
					mGoodsBean.getCut_money()+
					"元\n【券后价】"+
					decimalFormat.format(mGoodsBean.getCoupons_money())+"元"+
					"\n【下单链接 】"+
					mShortUrl;
		}else{
			text =  mGoodsBean.getGoods_name()+
					"\n【商品价格】"+decimalFormat.format(mGoodsBean.getGoods_price())+"元\n"+
					"【下单链接 】 "+mShortUrl;
		}
		if(mTaoKouLing!=null&&mTaoKouLing.length()>0)
		{
			// The config value is a comma-separated list of which only the first entry is used;
			// the default has a single entry.
			String[] marks = Config.getConfig().getString("tkl_app_mark","【手机淘宝】").split(",");
			text += "\n-----------------------------\n"+" 复制这条信息，"+mTaoKouLing + "\u00a0，打开"+marks[0]+"即可查看";
		}
		return text;
	}
}
