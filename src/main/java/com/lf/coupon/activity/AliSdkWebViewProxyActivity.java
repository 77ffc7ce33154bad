/*
 * Hosts an in-app WebView that opens goods, coupon, order and generic pages through the Alibc
 * trade SDK in forced-H5 mode. The page is chosen from launch parameters that every part of the
 * class reads through getData. When the config switch is on, a timer set in onCreate and the
 * page-finish counter in MyWebViewClient together decide whether loading was fast enough or
 * whether to jump to the native detail page and finish. Share, short-URL, share-command and rebate
 * requests are started from clicks or the trade callback; their answers come back through the
 * receiver registered in onCreate and land in mShortUrl, mTaoKouLing or a toast. onDestroy takes
 * down the WebView, its script bridge, the SDK and the receiver in that order.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.lf.activity.view.tools.ObscrollWebView;
import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.coupon.CouponManager;
import com.lf.coupon.JavaScriptObject;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsTradeLoader;
import com.lf.coupon.logic.goods.ServerStatisticConsts;
import com.lf.coupon.logic.goods.ServerStatisticLoader;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.daguan.UploadManager;
import com.lf.daguan.UserAction;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlLoader;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.my.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebView client callbacks, the Handler created in a field initializer, the click listeners
 * and the receiver (registered without its own handler) all run on the main thread, so the fields
 * below are read and written from that one thread.
 */
public class AliSdkWebViewProxyActivity extends BaseActivity{
    private ObscrollWebView mWebView;
    private LinearLayout mContentLinearLayout;
    private ProgressBar mProgressBar;
    /**
     * Script bridge exposed to page JavaScript as "myObject", the name the injected banner and
     * source-dump scripts call; onDestroy marks it dead before it removes the interface.
     */
    private JavaScriptObject mJsObject;
    /**
     * Incremented on every shouldOverrideUrlLoading call; refreshView compares it against 1 to
     * decide when the close button appears.
     */
    private int openUrlCount;
    /**
     * Built once, on the first share click, then reused; null until then, which is why
     * recoverSharePopWindow and the cancel button check it.
     */
    private PopupWindow mSharePop;
    private Activity mContext;
    /**
     * Extra parameters passed unchanged to every AlibcTrade.show call; onCreate fills them through
     * initParams before its first show call.
     */
    private HashMap<String, String> exParams = new HashMap<>();
    /**
     * Set to true the first time a coupon click-through URL is seen and never reset here;
     * afterwards every navigation hides the title coupon layout, and going back no longer re-arms
     * mNeedAddCoupon.
     */
    private boolean isReceiveBefore = false;
    /**
     * A single client instance is passed to every show call, so the URL hooks and timing below
     * keep working after the SDK swaps pages.
     */
    private MyWebViewClient mMyWebViewClient=new MyWebViewClient();
    /**
     * Replaced with R.string.ali_pid at the start of onCreate, before any AlibcTaokeParams is
     * built from it.
     */
    private String PID="YOUR_ALI_PID";
    /**
     * Key under which DialogManager tracks the copy-command dialog; both onShow and onCancel must
     * use the same key to find it.
     */
    private String mDialog_CopyCommand="Dialog_CopyCommand";
    /**
     * Guards the banner-injection scripts so each inserts its banner at most once per page;
     * onBackPressed sets it back to true for coupon goods before a coupon has been received.
     */
    private boolean mNeedAddCoupon=true;
    /**
     * 60 dp converted to pixels, set only for coupon goods (cut_money present); otherwise it stays
     * 0.
     */
    private float mCouponLayoutHeight=0;
    /**
     * Time in ms when a load was first shown; 0 means no timing was started, and onPageFinished
     * skips its measurement in that case.
     */
    private long openTime=0;
    /**
     * Page-finish counter for the load timing: 0 means the next finish only counts itself, 1 means
     * the next finish records the time, and -1 means timing is done. For example, on the
     * goods_link path the first finish moves it 0 to 1 and the second records computeTime; on the
     * direct promote_links path onCreate presets 1, so the first finish already records.
     */
    private int loadFinishedNum=0;
    /**
     * Measured load time in ms; it stays 0 until onPageFinished records it, and the timeout
     * runnable reads 0 as "not yet loaded".
     */
    private long computeTime=0;
    /**
     * Bound to the main looper of the creating thread; carries the load timeout and the two-second
     * native jump.
     */
    private Handler mHandler=new Handler();
    /**
     * Short share link; null until a ShortUrlLoader broadcast delivers a non-empty value, and
     * until then share texts fall back to the long URL from configShareUrl.
     */
    private String mShortUrl;
    /**
     * Coupon validity dates formatted as year.month.day, set only when both start_time and
     * end_time parse; otherwise both stay null.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Share command for this goods, set only from a TaoKouLingLoader broadcast whose goods_id
     * matches; getShareText appends it when non-empty.
     */
    private String mTaoKouLing;
    /**
     * Title-bar coupon/rebate layout; clicking it either opens the coupon page or the rebate help
     * page, and several paths show or hide it.
     */
    private View mTitleCouponPriceLayout;


    /**
     * Attached to the WebView only for coupon goods in initView; the callback ignores every scroll
     * change.
     */
    ObscrollWebView.ObScrollListener mObScrollListener=new ObscrollWebView.ObScrollListener() {
        @Override
        public void scrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        }
    };
    int tbopenTime=0;
    /**
     * Order matters: initView must run before initParams because initParams writes into views and
     * shows mTitleCouponPriceLayout, and the receiver is registered before any load so loader
     * answers are not missed. The page then depends on getData: istk "0" opens goods_link;
     * otherwise cut_money opens promote_links or goods_link; otherwise the plain url (or the SDK
     * orders page) opens.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        PID=getString(R.string.ali_pid);
        initView();
        initParams();
        // One receiver handles five actions: the coupon-receive broadcast plus the result actions
        // of the statistic, short-URL, share-command and rebate loaders; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECEIVE_COUPON");
        intentFilter.addAction(ServerStatisticLoader.getInstance(this).getAction());
        intentFilter.addAction(ShortUrlLoader.getInstance(this).getAction());
        intentFilter.addAction(TaoKouLingLoader.getInstance(this).getAction());
        intentFilter.addAction(ApplyRebateLoader.getInstance(this).getAction());
        registerReceiver(mBroadcastReceiver, intentFilter);
        // need_share "0" reveals the share icon here; "-1" hides it again at the end of onCreate,
        // and any other value leaves the layout's default visibility.
        if ("0".equals(getData("need_share"))) {
            String url_share = Config.getConfig().getString("share_url",
                    "https://share.example")+"/share.html";
            findViewById(R.id.activity_taobaohtml_share).setVisibility(View.VISIBLE);
        }
        // Shown for every launch here; the direct promote_links branch and the non-goods branch
        // below hide it again.
        mTitleCouponPriceLayout.setVisibility(View.VISIBLE);
        // Built the same way wherever the SDK is asked to show a page: the PID from resources, an
        // empty second argument and no third.
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
        //以下代码是强制h5方式加载
        AlibcTradeSDK.setForceH5(true);
        //以H5方式展示
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        // getData turns a JSON boolean istk of true into "0", so this branch is taken for goods
        // flagged istk:true, while false or a missing flag gives "1" and goes to the else branch.
        if ("0".equals(getData("istk"))) {
            //启动定时器
            openTime=System.currentTimeMillis();
            // The timeout only arms when config compute_time_detail is "1" and detail_jump is "0";
            // otherwise openTime is still set, but nothing forces the native jump.
            String compute_switch =Config.getConfig().getString("compute_time_detail","0");
            if (compute_switch.equals("1")&&Config.getConfig().getString("detail_jump","0").equals("0")) {
                // After CouponManager.detailWebLoadTime ms, if onPageFinished has not stored
                // computeTime yet, the page counts as too slow: it opens the native detail page,
                // records the native open type and an out_time event, and finishes. The mWebView
                // null check makes a late run after onDestroy do nothing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView==null){
                            return;
                        }
                        Log.i("ccc","mHandler.postDelayed   computeTime!!!!!!" + computeTime);
                        if (computeTime==0){
                            String showt_detail = getIntent().getStringExtra("show_detail");//需要显示详情的
                            // Within this branch istk is "0", so the negated check is false and
                            // the goods_id form of openTBNativeDetail is the one taken.
                            if(!"0".equals(getData("istk"))&&(showt_detail==null||!showt_detail.equals("need")))
                            {
                                CouponManager.openTBNativeDetail(AliSdkWebViewProxyActivity.this, getData("promote_links"), null);
                            }
                            else {
                                CouponManager.openTBNativeDetail(AliSdkWebViewProxyActivity.this, null, getData("goods_id"));
                            }
                            CouponManager.setOpenType(CouponManager.OPEN_TYPE_NATIVE);
                            DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this,
                                    getString(R.string.statistics_detail_web_overload),"out_time");
                            finish();
                        }
                    }
                }, CouponManager.detailWebLoadTime);
            }
            // Loads goods_link with the shared client, chrome client, show/taoke params, exParams
            // and trade callback.
            AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                    new AlibcPage(getData("goods_link")),
                    alibcShowParams,
                    alibcTaokeParams, exParams, mAlibcTradeCallback);
        } else {
            // A cut_money value marks coupon goods; the timeout logic here is the same as in the
            // istk branch.
            if (getData("cut_money")!=null) {//是优惠券
                openTime=System.currentTimeMillis();
                String compute_switch =Config.getConfig().getString("compute_time_detail","0");
                if (compute_switch.equals("1")&&Config.getConfig().getString("detail_jump","0").equals("0")) {
                    //启动定时器
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView==null){
                                return;
                            }
                            Log.i("ccc","mHandler.postDelayed   computeTime!!!!!!" + computeTime);
                            if (computeTime==0){
                                String showt_detail = getIntent().getStringExtra("show_detail");//需要显示详情的
                                // Here istk is not "0", so the promote link is opened natively
                                // unless the launch asked for show_detail "need", in which case
                                // the goods_id form is used.
                                if(!"0".equals(getData("istk"))&&(showt_detail==null||!showt_detail.equals("need")))
                                {
                                    CouponManager.openTBNativeDetail(AliSdkWebViewProxyActivity.this, getData("promote_links"), null);
                                }
                                else {
                                    CouponManager.openTBNativeDetail(AliSdkWebViewProxyActivity.this, null, getData("goods_id"));
                                }
                                CouponManager.setOpenType(CouponManager.OPEN_TYPE_NATIVE);
                                DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this,
                                        getString(R.string.statistics_detail_web_overload),"out_time");
                                finish();
                            }
                        }
                    }, CouponManager.detailWebLoadTime);
                }
                // show_detail "need" opens the goods detail (goods_link), which needs two page
                // finishes before timing; any other value opens promote_links directly, with
                // loadFinishedNum preset to 1 so one finish completes the timing.
                String showt_detail = getIntent().getStringExtra("show_detail");//需要显示详情的
                if (showt_detail!=null&&showt_detail.equals("need")) {
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            new AlibcPage(getData("goods_link")),
                            alibcShowParams,
                            alibcTaokeParams, exParams, mAlibcTradeCallback);
                } else {
                    loadFinishedNum=1;
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            new AlibcPage(getData("promote_links")),
                            alibcShowParams,
                            alibcTaokeParams, exParams, mAlibcTradeCallback);
                    // The coupon page is already open on this path, so the title coupon/rebate
                    // layout is hidden.
                    findViewById(App.id("layout_taobaohtml_coupon_title_money_layout")).setVisibility(View.GONE);
                }
                //首页传递过来的商品统计一下浏览数
                if ("main".equals(getData("from_where"))) {
                    // Goods coming from the main page report a "view" user action for this
                    // goods_id.
                    UserAction actionBean = UploadManager.getInstance(AliSdkWebViewProxyActivity.this).createUserAction(AliSdkWebViewProxyActivity.this,
                            getData("goods_id"),
                            "view",
                            "");
                    UploadManager.getInstance(AliSdkWebViewProxyActivity.this).upload(AliSdkWebViewProxyActivity.this,actionBean);
                }
            } else {
                // Neither istk goods nor coupon goods: a generic page from the "url" parameter,
                // with the native-jump button and the title layout hidden.
                findViewById(R.id.image_go_to_tb).setVisibility(View.GONE);
                mTitleCouponPriceLayout.setVisibility(View.GONE);
                String open_url=getData("url");
                // Only an exact match of this orders-list URL is swapped for the SDK's orders
                // page; any other url, including null, goes to the AlibcPage branch.
                if (open_url!=null&&open_url.equals("http://h5.m.taobao.com/mlapp/olist.html")) {
                    AlibcBasePage alibcBasePage = new AlibcMyOrdersPage(0, true);
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            alibcBasePage,
                            alibcShowParams,
                            alibcTaokeParams, exParams, mAlibcTradeCallback);
                } else {
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            new AlibcPage(getData("url")),
                            alibcShowParams,
                            alibcTaokeParams, exParams, mAlibcTradeCallback);
                }
            }
        }
        // share_money must be numeric, because parseDouble throws otherwise; it is shown with two
        // decimals, so "3.5" displays as "¥3.50", and the share icon and rebate layout switch to
        // their highlighted look.
        if (getData("share_money")!=null){
            TextView tv_share=(TextView) findViewById(R.id.tv_share_rebate);
            NumberFormat nf=new DecimalFormat("0.00");
            tv_share.setText("¥"+nf.format(Double.parseDouble(getData("share_money"))));
            tv_share.setOnClickListener(mOnClickListener);
            ImageView iv_share=(ImageView) findViewById(R.id.activity_taobaohtml_share);
            iv_share.setImageResource(R.drawable.image_share_light);
            iv_share.setPadding(10,10,10,10);
            View layout_share_rebate=findViewById(App.id("layout_share_rebate"));
            findViewById(App.id("image_share_line")).setVisibility(View.VISIBLE);
            layout_share_rebate.setBackground(App.drawable("activity_taobaohtml_couponprice_bg"));
        }
        // "-1" wins over the earlier "0" reveal and hides the share icon entirely.
        if ("-1".equals(getData("need_share"))) {//直接不需要分享
            findViewById(App.id("activity_taobaohtml_share")).setVisibility(View.GONE);
        }
    }

    /**
     * Creates the WebView in code and adds it to the content layout at full size; JavaScript and
     * DOM storage are turned on because the SDK pages and the "myObject" bridge scripts need them.
     */
    private void initView() {
        setContentView(R.layout.activity_taobaohtml);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        mWebView = new ObscrollWebView(this);
        LinearLayout.LayoutParams layoutParamsFF = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mContentLinearLayout = (LinearLayout) findViewById(R.id.activity_taobaohtml_content);
        mContentLinearLayout.addView(mWebView, layoutParamsFF);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The same bridge instance is later marked dead and removed in onDestroy.
        mJsObject =new JavaScriptObject(this,false);
        mWebView.addJavascriptInterface(mJsObject, "myObject");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // For the package com.my.coupon only, the first character after "Linux; Android " is read
        // as a single digit, and 8 or 9 is rewritten to 7. So "Linux; Android 9; X" becomes
        // "Linux; Android 7; X", while a version starting with "1" reads as 1 and is left alone.
        String useragent_str=mWebView.getSettings().getUserAgentString();
        if (getPackageName().equals("com.my.coupon")){
            if (useragent_str.contains("Linux; Android ")){
                String[] strs=useragent_str.split("Linux; Android ");
                int ua_num=strs[1].charAt(0)-'0';
                if (ua_num>7&&ua_num<=9){
                    useragent_str=strs[0]+"Linux; Android "+strs[1].replaceFirst(strs[1].charAt(0)+"","7");
                }
            }
        }
        mWebView.getSettings().setUserAgentString(useragent_str);
        // Title priority: the intent's "title" extra, then getData("title"), then the default
        // layout title string.
        if (getIntent().getStringExtra("title")!=null){
            ((TextView)findViewById(R.id.strategy_activity_title)).setText(getIntent().getStringExtra("title"));
        } else {
            if (getData("title") != null) {
                ((TextView) findViewById(R.id.strategy_activity_title)).setText(getData("title"));
            } else {
                String str_title = getString(R.string.layout_taobaohtml_title);
                ((TextView) findViewById(R.id.strategy_activity_title)).setText(str_title);
            }
        }
        // Hidden at first; refreshView shows it from the second in-page navigation on.
        View v_close = findViewById(R.id.strategy_activity_close);
        v_close.setVisibility(View.GONE);
        v_close.setOnClickListener(mOnClickListener);
        // Progress values arrive from mWebChromeClient's onProgressChanged.
        mProgressBar = (ProgressBar)findViewById(R.id.web_progressbar);//进度0-100
        mTitleCouponPriceLayout=findViewById(R.id.layout_taobaohtml_coupon_title_money_layout);
        mTitleCouponPriceLayout.setOnClickListener(mOnClickListener);
        findViewById(R.id.activity_taobaohtml_share).setOnClickListener(mOnClickListener);
        // Coupon goods only: records the 60 dp banner height and hooks the scroll listener.
        if (getData("cut_money")!=null){
            mCouponLayoutHeight= UnitConvert.DpToPx(this,60);
            mWebView.setObScrollListener(mObScrollListener);
        }
        findViewById(R.id.activity_taobaohtml_get_rebate).setOnClickListener(mOnClickListener);
        findViewById(R.id.image_go_to_tb).setOnClickListener(mOnClickListener);
    }

    /**
     * Must run before the first AlibcTrade.show, since exParams is filled here and passed by
     * reference to every show call.
     */
    private void initParams() {
        exParams.put("isv_code", "appisvcode");
        exParams.put("alibaba", "阿里巴巴"); //自定义参数部分，可任意增删改            key-vlue 均为字符串类型
        // Coupon goods label the title layout with the receive-coupon text and "N元" from
        // cut_money; otherwise a tkRate value shows the rebate label and amount and makes the
        // layout visible.
        if (getData("cut_money")!=null) {
            ((TextView)findViewById(R.id.layout_taobaohtml_coupon_title_des)).setText(getResources().getString(R.string.layout_taobaohtml_coupon_money_receivecoupon));
            ((TextView)findViewById(R.id.layout_taobaohtml_coupon_title_money)).setText(getData("cut_money")+"元");
        } else if (getData("tkRate")!=null) {
            showRightCornerLayout();
            ((TextView)findViewById(R.id.layout_taobaohtml_coupon_title_des)).setText(getResources().getString(R.string.layout_taobaohtml_coupon_money_rebate));
            ((TextView)findViewById(R.id.layout_taobaohtml_coupon_title_money)).setText(getData("tkRate")+"元");
        }
        // Dates are expected as the date directly followed by the time with a literal ".0" at the
        // end, and are reformatted to year.month.day for the injected banner.
        if (getData("start_time")!=null&&getData("end_time")!=null){
            SimpleDateFormat originalsdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.0");
            SimpleDateFormat changesdf = new SimpleDateFormat("yyyy.MM.dd");
            Date start_date=null;
            Date end_date=null;
            // If either value fails to parse, the exception is only printed, the dates stay null,
            // and mStartTime/mEndTime are left unset.
            try {
                start_date=originalsdf.parse(getData("start_time"));
                end_date=originalsdf.parse(getData("end_time"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (start_date!=null&&end_date!=null) {
                mStartTime=changesdf.format(start_date);
                mEndTime=changesdf.format(end_date);
            }
        }
    }

    /**
     * Single lookup for every launch parameter, reparsed from the intent on every call. Without a
     * data URI it reads the "goods" JSON extra, falling back to "taoke_goods" when goods is null
     * or empty, and with neither it returns the plain string extra. A missing JSON key makes
     * JSONObject.get throw, which is caught and ends in null. Example: goods
     * {"istk":true,"cut_money":5} gives istk "0" and cut_money "5".
     */
    private String getData(String key){
        if (getIntent().getData()==null){
            try {
                String extra_str = getIntent().getStringExtra("goods");
                String extra_str2 = getIntent().getStringExtra("taoke_goods");
                if (extra_str != null && extra_str.length() > 0 || (extra_str2 != null && extra_str2.length() > 0)) {
                    JSONObject jsonObject;
                    if (extra_str != null && extra_str.length() > 0) {
                        jsonObject = new JSONObject(extra_str);
                    } else {
                        jsonObject = new JSONObject(extra_str2);
                    }
                    // istk is special-cased so a missing flag yields "1" instead of null; true
                    // maps to "0" and false to "1".
                    if (key.equals("istk")) {
                        if (jsonObject.has("istk")) {
                            return jsonObject.getBoolean("istk") ? "0" : "1";
                        } else {
                            //没有istk标识时默认为"1"
                            return "1";
                        }
                    } else {
                        // Numbers come back as their decimal string, so a Double 19.9 gives
                        // "19.9"; every other boolean key is inverted into "0"/"1" like istk;
                        // anything else is cast to String.
                        Object value = jsonObject.get(key);
                        if (value instanceof Integer) {
                            return ((Integer) value) + "";
                        } else if (value instanceof Long) {
                            return ((Long) value) + "";
                        } else if (value instanceof Double) {
                            return ((Double) value) + "";
                        } else if (value instanceof Boolean) {
                            return ((Boolean) value) ? "0" : "1";
                        } else {
                            return (String) value;
                        }
                    }
                }
                return getIntent().getStringExtra(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri=getIntent().getData();
            try {
                JSONObject json=new JSONObject(uri.toString().replace(uri.getScheme()+"://",""));
                JSONObject json_param=(JSONObject)json.get("data");
                return json_param.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Results are passed straight to the login SDK's CallbackContext so its auth flow can finish;
     * the base class is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * WebView history comes first; for coupon goods whose coupon has not been received yet,
     * mNeedAddCoupon is re-armed so a banner can be injected again on the previous page. With no
     * history, API 21 and up finish with the exit transition.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            if (getData("cut_money")!=null&&!isReceiveBefore){
                mNeedAddCoupon=true;
            }
            mWebView.goBack();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }
    /**
     * Builds the copy/share text from the goods name, price lines and the short link (or the long
     * link while no short one has arrived). cut_money must be an integer string: "5" gives 5,
     * while "5.5" makes parseInt throw. The pattern keeps up to eleven decimals and drops trailing
     * zeros, so a coupons_money of "19.90" prints "19.9" and "20.0" prints "20".
     */
    public String getShareText(){
        int cut_money=0;
        if (getData("cut_money")!=null) {
            cut_money = Integer.parseInt(getData("cut_money"));
        }
        String shareUrl=mShortUrl;
        if(shareUrl==null) {
            shareUrl = configShareUrl();
        }
        DecimalFormat df   =new DecimalFormat("###################.###########");
        String shareCommond="";
        // A positive coupon uses coupons_money as the after-coupon price; zero or no coupon uses
        // zk_final_price instead.
        if(cut_money>0) {
            shareCommond = getData("goods_name")
                    + "\n【优惠券】" + getData("cut_money") + "元"
                    + "\n【券后价】" + df.format(Double.parseDouble(getData("coupons_money"))) + "元"
                    + "\n【下单链接 】" + shareUrl;
        } else {
            shareCommond = getData("goods_name")
                    + "\n【商品价格】" + df.format(Double.parseDouble(getData("zk_final_price"))) + "元"
                    + "\n【下单链接 】 " + shareUrl;
        }
        // Only the first comma-separated entry of the tkl_app_mark config names the app in the
        // appended line, and the command is followed by a non-breaking space.
        if (mTaoKouLing!=null&&mTaoKouLing.length() >0){
            String[] name=Config.getConfig().getString("tkl_app_mark","【手机淘宝】").split(",");
            shareCommond=shareCommond+"\n-----------------------------\n "+
                    "复制这条信息，"+mTaoKouLing+"\u00A0，打开"+name[0]+"即可查看";
        }
        return shareCommond;
    }
    /**
     * The popup is built only on the first call; later calls toggle it, dismissing it when it is
     * showing. Opening it dims the window to 0.7 alpha, and the dismiss listener restores 1.
     */
    private void showSharePopWindow() {
        if (mSharePop == null) {
            WindowManager windowManager = getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_coupondetail_share, null);
            TextView tv_share_benefit=(TextView) v.findViewById(R.id.layout_coupondetail_share_benefitdes);
            tv_share_benefit.getPaint().setAntiAlias(true);
            tv_share_benefit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_share_benefit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_share_benefit.setText(getData("share_money"));
            ShareGridView shareGridView = (ShareGridView) v.findViewById(App.id("share_grid"));
            // These are the channels handed to the grid; the override below intercepts four of
            // them and only rewrites the bean for QQ_LOCAL.
            final List platformArrayList = new ArrayList<>();
            platformArrayList.add(SharePlatform.QQ_LOCAL);
            platformArrayList.add(SharePlatform.QQ_ZONE);
            platformArrayList.add(SharePlatform.WX_LOCAL);
            platformArrayList.add(SharePlatform.WEIXIN_FRIEND);
            platformArrayList.add(SharePlatform.COPY);
            platformArrayList.add(SharePlatform.IMAGE);

            shareGridView.setShareChannel(platformArrayList);
            final ShareBean bean = new ShareBean();
            bean.setImage(new ShareImage(mContext, getData("goods_image")));
            // Each '%' is escaped first, so the decode returns the name unchanged except that '+'
            // becomes a space: "A+B 50%" becomes "A B 50%".
            try {
                bean.setContent(URLDecoder.decode(getData("goods_name").replaceAll("%","%25"),"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(getData("cut_money")!=null) {
                bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_des) + "(" + getData("cut_money") + ")元");
            } else {
                bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_taoke));
            }
            shareGridView.setShareBean(bean);
            shareGridView.setOverrideClick(new ShareGridView.OverrideClick() {
                @Override
                public boolean shouldOverrideClick(Object tag) {
                    boolean ret=false;
                    String shareUrl=mShortUrl;
                    if(shareUrl==null) {
                        shareUrl= configShareUrl();
                    }
                    bean.setUrl(shareUrl);
                    if (tag==SharePlatform.IMAGE){
                        Intent imageShareActivity=new Intent(mContext,CouponImageShareActivity.class);
                        // Coupon goods pass coupon type "1" with price, coupon and rebate amounts;
                        // rebate goods (tkRate) pass type "0" with tkRate as the rebate and
                        // zk_final_price as the price; goods with neither pass only image and
                        // name.
                        if(getData("cut_money")!=null) {
                            imageShareActivity.putExtra("coupon_type", "1");
                            imageShareActivity.putExtra("shop_type",getData("shop_type"));
                            imageShareActivity.putExtra("coupons_money",getData("coupons_money"));
                            imageShareActivity.putExtra("cut_money",getData("cut_money"));
                            imageShareActivity.putExtra("rebate_money",getData("rebate_money"));
                            imageShareActivity.putExtra("coupons_denomination",getData("coupons_denomination"));
                        } else if(getData("tkRate")!=null){
                            imageShareActivity.putExtra("coupon_type", "0");
                            imageShareActivity.putExtra("rebate_money",getData("tkRate"));
                            imageShareActivity.putExtra("coupons_money",getData("zk_final_price"));
                        }
                        imageShareActivity.putExtra("goods_image",getData("goods_image"));
                        imageShareActivity.putExtra("goods_name",getData("goods_name"));
                        ShareManager.getInstance(mContext).openShareImageActivity(mContext,bean,false,imageShareActivity,platformArrayList);
                        mSharePop.dismiss();
                        ret = true;
                    } else if (tag==SharePlatform.COPY) {
                        // The copied text is also saved in the "coupon_clipboard" preferences
                        // under "clipboard", next to the system clipboard.
                        String cope_context=getShareText();
                        bean.setContent(cope_context);
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("coupon_clipboard",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("clipboard",cope_context);
                        editor.apply();
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("label", cope_context);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(mContext, App.string("share_copy_copyed"), Toast.LENGTH_SHORT).show();
                        mSharePop.dismiss();
                        ret = true;
                    } else if (tag==SharePlatform.WX_LOCAL) {
                        // The copy-command dialog is shown only when the com.tencent.mm package is
                        // installed, because its second button launches that package directly.
                        if (ApkUtil.isInstall(mContext, "com.tencent.mm")) {
                            showCopyCommandDialog();
                        } else {
                            Toast.makeText(mContext, getString(R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                        }
                        mSharePop.dismiss();
                        ret = true;
                    } else if (tag==SharePlatform.QQ_LOCAL){
                        String cope_context=getShareText();
                        bean.setContent(cope_context);
                        bean.setImage(null);
                        bean.setUrl("");
                    }
                    // Closes the popup on paths that have not dismissed it yet; each dismissal
                    // runs recoverSharePopWindow through the dismiss listener.
                    if (mSharePop != null && mSharePop.isShowing()){
                        mSharePop.dismiss();
                    }
                    return ret;
                }
            });
            v.findViewById(R.id.layout_coupondetail_share_ruledetail).setOnClickListener(mOnClickListener);
            v.findViewById(R.id.layout_coupondetail_share_cancel).setOnClickListener(mOnClickListener);
            // Full screen width and content height; made focusable and given a background drawable
            // so that back presses and outside touches close it.
            mSharePop = new PopupWindow(v,
                    dm.widthPixels,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }
        if (mSharePop != null && !mSharePop.isShowing()) {
            WindowManager.LayoutParams windowLp = getWindow().getAttributes();
            windowLp.alpha = 0.7f;
            getWindow().setAttributes(windowLp);
            View lay_weblayout=mContext.getWindow().getDecorView();
            mSharePop.showAtLocation(lay_weblayout, Gravity.BOTTOM, 0, 0);
        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }
    }
    /**
     * Treats anything above 98 as finished and hides the bar; values 0 to 98 keep it visible at
     * that progress.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress > 98) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Hooks navigation for statistics, coupon-receipt detection and custom schemes; onPageFinished
     * handles load timing and script injection; onPageStarted sends goods links without a tracking
     * id back through the SDK.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("ccc","shouldOverrideUrlLoading   "+url);
            openUrlCount++;
            refreshView();
            // Order-confirm pages for goods from the main page report a "buy" user action; this
            // fires on every matching navigation, not once.
            if(((url.contains("buy.m.tmall.com/order"))
                    ||(url.contains("h5.m.taobao.com/cart/order")))
                    &&(getData("from_where") != null)
                    &&(getData("from_where").equals("main"))) {
                //首页传递过来的商品统计一下购买数
                UserAction actionBean = UploadManager.getInstance(AliSdkWebViewProxyActivity.this).createUserAction(AliSdkWebViewProxyActivity.this,
                        getData("goods_id"),
                        "buy",
                        "");
                UploadManager.getInstance(AliSdkWebViewProxyActivity.this).upload(AliSdkWebViewProxyActivity.this,actionBean);
            }
            if (isReceiveBefore) {
                hideRightCornerLayout();
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // A click-through link counts as receiving the coupon only the first time, and
                // only if "e=" is present and either there is no "spm=" or "e=" comes before it:
                // "?e=1&spm=2" counts, "?spm=2&e=1" does not.
                if (url.contains("s.click.taobao.com/") && !isReceiveBefore && url.contains("e=") && (!url.contains("spm=") || url.indexOf("e=") < url.indexOf("spm="))) {  //带e=的是优惠券
                    isReceiveBefore = true;
                    if (getData("cut_money")!=null) {
                        String str_value = mContext.getResources().getString(R.string.layout_taobaohtml_tips);
                        str_value = String.format(str_value, getData("cut_money"));
                        Toast.makeText(mContext, str_value, Toast.LENGTH_LONG).show();
                    }
                    DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this,getString(R.string.statistics_coupon_receive),getData("from_where"));
                }
            } else if (url.startsWith("androidcoupon") || url.startsWith("androidcouponlist")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // No app handles the scheme: the WebView does not try to load it either.
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("ccc","onPageFinished＝＝＝＝＝＝＝  ");
            if (Config.getConfig().getString("compute_time_detail","0").equals("1")&&openTime>0){
                if (loadFinishedNum==0) {
                    loadFinishedNum++;
                }else if (loadFinishedNum==1){
                    loadFinishedNum=-1;
                    computeTime=System.currentTimeMillis()-openTime;
                    if (computeTime>CouponManager.detailWebLoadTime){
                        CouponManager.setOpenType(CouponManager.OPEN_TYPE_NATIVE);
                        DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this,
                                getString(R.string.statistics_detail_web_overload),"webview");
                    } else {
                        CouponManager.setOpenType(CouponManager.OPEN_TYPE_WEB);
                    }
                    Log.i("ccc", "computeTime＝＝＝＝＝＝＝   " + computeTime);
                    Log.i("ccc", "computeTime＝＝＝＝＝＝＝   " + CouponManager.getOpenType());
                }
            }
            // On goods_link launches, every page except item-detail pages carrying "&spm=" gets
            // three scripts: a click on the element matching the class selector, a dump of the
            // page HTML to myObject.showHtmlSource, and hiding the element with id "head". Each
            // defines and calls its own setTop.
            if ((getData("goods_link") != null)&&(getData("goods_link")).length()>0){
                if (!((url.contains("detail.m.tmall.com/item.htm")&&url.contains("&spm=")))) {
                    String js_tapTmall="document.querySelector('._3Lu7Mc5xFXsGgOVGPt8e2w').click();";
                    view.loadUrl("javascript:function setTop(){" +
                            js_tapTmall+
                            "}setTop();");
                    view.loadUrl("javascript:window.myObject.showHtmlSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    String function_2="var headerItem=document.getElementById('head');" +
                            "if (headerItem != null) {headerItem.setAttribute('style','display:none;');}";
                    view.loadUrl("javascript:function setTop(){" +
                            function_2+
                            "}setTop();");
                }
            }
            // On an order detail page that has a bizOrderId, the get-rebate button appears and the
            // share and title layouts are hidden; onPageStarted hides the button again on the next
            // page.
            if (url.contains("h5.m.taobao.com/mlapp/odetail.html")&&url.contains("bizOrderId")){
                findViewById(R.id.activity_taobaohtml_get_rebate).setVisibility(View.VISIBLE);
                findViewById(App.id("layout_share_rebate")).setVisibility(View.GONE);
                findViewById(App.id("layout_taobaohtml_coupon_title_money_layout")).setVisibility(View.GONE);
            }
            // The native-jump button appears only on the three detail page kinds that carry the
            // tracking marker, which is URL-encoded on the new H5 detail page and plain on the old
            // one; every other page, or a launch without goods_link, hides it.
            if((getData("goods_link") != null)&&(getData("goods_link")).length()>0) {
                if (url.contains("h5.m.taobao.com/awp/core/detail.htm")) {//新版H5商品详情页面
                    if (url.contains("ali_trackid=2%3Amm")) {
                        findViewById(R.id.image_go_to_tb).setVisibility(View.VISIBLE);
                    }
                } else if (url.contains("detail.m.tmall.com/item.htm")){//老版商品详情
                    if (url.contains("ali_trackid=2:mm") && url.contains("umpChannel")) {
                        findViewById(R.id.image_go_to_tb).setVisibility(View.VISIBLE);
                    }
                } else if (url.contains("market.m.taobao.com/app/mtb")) {
                    if (url.contains("ali_trackid") && url.contains("umpChannel")) {
                        findViewById(R.id.image_go_to_tb).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.image_go_to_tb).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.image_go_to_tb).setVisibility(View.GONE);
            }
            // Triggers the account auto-login after every finished page.
            CouponAccountManager.getInstance(mContext).autoLogin();
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("ccc","onPageStarted＝＝＝＝＝＝＝   "+url);
            findViewById(R.id.activity_taobaohtml_get_rebate).setVisibility(View.GONE);
            Uri uri=Uri.parse(url);
            if (uri.getQueryParameter("id")!=null&&uri.getQueryParameter("ali_trackid")==null){//有商品id但没有ali_trackid
                mWebView.stopLoading();
                AlibcBasePage alibcBasePage = new AlibcDetailPage(uri.getQueryParameter("id"));
                //以下代码是推荐h5显示的
                AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
                AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
                AlibcTrade.show(mContext, mWebView,  mMyWebViewClient,mWebChromeClient,
                        alibcBasePage,
                        alibcShowParams,alibcTaokeParams,  exParams, mAlibcTradeCallback);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }
    }
    /**
     * Dispatches by view identity or id; every action reads the goods data through getData again.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.strategy_activity_close) {
                AliSdkWebViewProxyActivity.this.mContext.finish();
            } else if (v==mTitleCouponPriceLayout) {
                //处理领券逻辑
                if (getData("promote_links") != null) {
                    hideRightCornerLayout();
                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
                    //以下代码是强制h5方式加载
                    AlibcTradeSDK.setForceH5(true);
                    //以H5方式展示
                    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            new AlibcPage(getData("promote_links")),
                            alibcShowParams,
                            alibcTaokeParams, exParams, mAlibcTradeCallback);
                    //首页传递过来的商品统计一下点击购物车的点击数
                    if ("main".equals(getData("from_where"))) {
                        UserAction actionBean = UploadManager.getInstance(AliSdkWebViewProxyActivity.this).createUserAction(AliSdkWebViewProxyActivity.this,
                                getData("goods_id"),
                                "cart",
                                "");
                        UploadManager.getInstance(AliSdkWebViewProxyActivity.this).upload(AliSdkWebViewProxyActivity.this,actionBean);
                    }
                    DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this,getString(R.string.statistics_click_receive_coupon),getData("from_where"));
                } else {
                    Intent intent = new Intent(mContext, WebActivity2.class);
                    intent.putExtra("title", "");
                    intent.putExtra("showUri", getString(R.string.applyrebate_help));
                    mContext.startActivity(intent);
                }
            } else if (v.getId() == R.id.activity_taobaohtml_share||v.getId() ==R.id.tv_share_rebate) {
                // The short-URL and share-command requests are fired without waiting for them, and
                // the popup opens at once; their answers arrive later through the receiver, so a
                // share made right away uses the long URL and no command.
                HashMap<String, String> txt_des = new HashMap<>();
                txt_des.put("long_link", configShareUrl());
                ShortUrlLoader.getInstance(mContext).loadWithParams(txt_des);
                // Any exception while building the command request, for example from the user
                // lookup, skips that request silently, but the popup still opens.
                try {
                    HashMap<String, String> tkl_params = new HashMap<>();
                    tkl_params.put("text", getData("goods_name"));
                    if(getData("promote_links") != null && getData("promote_links").length()>0) {
                        tkl_params.put("url", getData("promote_links"));
                    } else {
                        tkl_params.put("url", getData("goods_link"));
                    }
                    tkl_params.put("goods_id", getData("goods_id"));
                    tkl_params.put("logo", getData("goods_image"));
                    tkl_params.put("user_id", CouponAccountManager.getInstance(mContext).getCouponUser().getUser_id());
                    tkl_params.put("from_where", getData("from_where"));
                    TaoKouLingLoader.getInstance(mContext).loadWithParams(tkl_params);
                } catch (Exception e){
                }
                showSharePopWindow();
            } else if (R.id.layout_coupondetail_share_ruledetail==v.getId()) {
                Intent intent = new Intent(mContext, WebActivity2.class);
                intent.putExtra("title", "");
                String url = getString(R.string.share_instruction);
                intent.putExtra("showUri", url);
                mContext.startActivity(intent);
            }else if (App.id("activity_taobaohtml_get_rebate")==v.getId()){//获取返利
                // The order number comes from the bizOrderId of the page currently shown; the wait
                // dialog stays up until the ApplyRebateLoader broadcast cancels it.
                String order_num=Uri.parse(mWebView.getUrl()).getQueryParameter("bizOrderId");
                HashMap<String,String> params=new HashMap<>();
                params.put("user_id",CouponAccountManager.getInstance(mContext).getCouponUser().getUser_id());
                params.put("taobao_id",CouponAccountManager.getInstance(mContext).getCouponUser().getTaobao_id());
                params.put("order_num",order_num);
                params.put("appKey",getString(R.string.app_key));
                WaitDialog.show(mContext,getString(R.string.activity_applywait),true);
                ApplyRebateLoader.getInstance(mContext).loadResource(null,params);
            } else if (App.id("layout_coupondetail_share_cancel") == v.getId()) {
                if (mSharePop != null && mSharePop.isShowing()){
                    mSharePop.dismiss();
                }
            } else if (R.id.image_go_to_tb==v.getId()){
                showOpenTBWaitDialog(AliSdkWebViewProxyActivity.this);
                DataCollect.getInstance(mContext).addEvent(mContext,getString(R.string.statistics_new_click_go_to_tb),"click");
            }
        }
    };
    /**
     * Handles the two buttons of the copy-command dialog; both end by closing the dialog under the
     * same key it was opened with.
     */
    DialogClickListener mDialogClickListener=new DialogClickListener() {
        @Override
        public void onDialogItemClick(View v,String dialog_str_id) {
            if (v.getId()==R.id.dialog_copy_command_firstbtn){
                DialogManager.getDialogManager().onCancel(mContext,mDialog_CopyCommand);
            } else if (v.getId()==R.id.dialog_copy_command_secondbtn){
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = null;
                String data="";
                try {
                    data= URLDecoder.decode(getShareText().replaceAll("%","%25").replaceAll("\\+","%2B"),"utf-8");
                    mClipData = ClipData.newPlainText("label", data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                cm.setPrimaryClip(mClipData);
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("coupon_clipboard",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("clipboard_wx",data);
                editor.apply();
                Intent intent = new Intent();
                ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                mContext.startActivity(intent);
                DialogManager.getDialogManager().onCancel(mContext,mDialog_CopyCommand);
            }
        }
    };
    /**
     * Shows the same decoded share text that the dialog's second button copies, plus the two
     * button labels; DialogManager maps each view id to its text and routes clicks to
     * mDialogClickListener.
     */
    public void showCopyCommandDialog(){
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_copy_command, null);
        HashMap<Integer,String> set_text_params=new HashMap<>();
        try {
            set_text_params.put(R.id.dialog_copy_command_content, URLDecoder.decode(getShareText().replaceAll("%","%25").replaceAll("\\+","%2B"),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        set_text_params.put(R.id.dialog_copy_command_firstbtn,getString(R.string.dialog_copy_command_firstbtn));
        set_text_params.put(R.id.dialog_copy_command_secondbtn,getString(R.string.dialog_copy_command_secondbtn));
        DialogManager.getDialogManager().onShow(this,layout,set_text_params,mDialog_CopyCommand,mDialogClickListener);
    }
    /**
     * Every dismissal, from a channel click, the cancel button or an outside touch, restores the
     * window alpha.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener=new PopupWindow.OnDismissListener(){
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };
    /**
     * Resets the window alpha to 1, undoing the 0.7 dim set when the popup was shown.
     */
    private void recoverSharePopWindow() {
        if (mSharePop != null) {
            WindowManager.LayoutParams windowLp = getWindow().getAttributes();
            windowLp.alpha = 1;
            getWindow().setAttributes(windowLp);
        }
    }
    /**
     * From the second navigation on (openUrlCount 2 or more) the close button becomes visible; it
     * is never hidden again here.
     */
    private void refreshView(){
        if (openUrlCount>1){
            findViewById(R.id.strategy_activity_close).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defines insertHtml in the page and then calls it with a second loadUrl, inserting a 60 px
     * banner with cut_money, rebate_money and the coupon dates whose click calls
     * myObject.receiveCoupon(). Pages with an 's-header' element get the banner before 'content'
     * and shifted 44 px down; others get it before the first div. Null dates print as "null".
     */
    private void showReceiveCouponView() {
        if (mNeedAddCoupon) {
            String jsaddcoupon = "function insertHtml(){var div0=document.createElement('div');\n" +
                    "div0.setAttribute('onClick','myObject.receiveCoupon()');\n" +
                    "var div1;\n" +
                    "if (document.getElementById('s-header')){\n" +
                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 60px;position: relative;top:44px;left: 0px;right: 0px;z-index:1;bottom: 0px;\\\">" +
                    "<div style=\\\" width: 26%;color: #ffffff;float: left;\\\">" +
                    "<p  style=\\\"text-align: center; line-height: 0px; font-weight:700; margin-top: 30%;\\\" >" +
                    "<span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span>" +
                    "<span id=\\\"couponValue\\\" style=\\\"font-size: 2.2em;\\\">"+getData("cut_money")+"</span>" +
                    "</p>" +
                    "</div>" +
                    "<div style=\\\"border-left: dotted 1px rgb(255, 255, 255);height: 100%; position: relative;float:left;\\\"></div>" +
                    "<div style=\\\" position: relative;top:24%; float:left;left: 4%;color: #fff;font-size: 0.4em;width: 50%;\\\">" +
                    "<div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);border-radius: 2px; padding: 1px 5px 1px 5px;font-size:  2em;float: left;margin-right: 2%;text-align: center;\\\">收货返+"+getData("rebate_money")+"元</div>" +
                    "<div style=\\\"border: 1px solid rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;font-size: 2.0em; float: left; text-align: center;\\\">全店通用</div>" +
                    "<div id=\\\"expireDate\\\" style=\\\" padding-top: 14%;font-size: 1.8em;color:rgba(255,255,255,0.8)\\\">"+mStartTime+"-"+mEndTime+"</div>" +
                    "</div>" +
                    "<div style=\\\"width: 22%;float: left;\\\">" +
                    "<p style=\\\" background: #fff; border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;font-size: 1em;margin-top: 25%;margin-left: 11%;float: left;\\\">领取</p>" +
                    "</div>" +
                    "</div>" +
                    "</div>';\n"+
                    "div1=document.getElementById('content');\n"+
                    "} else {\n"+
                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 60px;position: relative;left: 0px;right: 0px;top: 0;bottom: 0px;\\\">" +
                    "<div style=\\\" width: 26%;color: #ffffff;float: left;\\\">" +
                    "<p  style=\\\"text-align: center; line-height: 0px; font-weight:700; margin-top: 30%;\\\" >" +
                    "<span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span>" +
                    "<span id=\\\"couponValue\\\" style=\\\"font-size: 2.2em;\\\">"+getData("cut_money")+"</span>" +
                    "</p>" +
                    "</div>" +
                    "<div style=\\\"border-left: dotted 1px rgb(255, 255, 255);height: 100%; position: relative;float:left;\\\"></div>" +
                    "<div style=\\\" position: relative;top:24%; float:left;left: 4%;color: #fff;font-size: 0.4em;width: 50%;\\\">" +
                    "<div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);border-radius: 2px; padding: 1px 5px 1px 5px;font-size:  2em;float: left;margin-right: 2%;text-align: center;\\\">收货返"+getData("rebate_money")+"元</div>" +
                    "<div style=\\\"border: 1px solid rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;font-size: 2.0em; float: left; text-align: center;\\\">全店通用</div>" +
                    "<div id=\\\"expireDate\\\" style=\\\" padding-top: 14%;font-size: 1.8em;color:rgba(255,255,255,0.8)\\\">"+mStartTime+"-"+mEndTime+"</div>" +
                    "</div>" +
                    "<div style=\\\"width: 22%;float: left;\\\">" +
                    "<p style=\\\" background: #fff; border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;font-size: 1em;margin-top: 25%;margin-left: 11%;float: left;\\\">领取</p>" +
                    "</div>" +
                    "</div>" +
                    "</div>';\n"+
                    "div1=document.getElementsByTagName('div')[0];\n" +
                    "}\n" +
                    "document.getElementsByTagName('body')[0].insertBefore(div0,div1);}\n";
            mWebView.loadUrl("javascript:" + jsaddcoupon);
            mWebView.loadUrl("javascript:insertHtml();");
            mNeedAddCoupon = false;
        }
    }

    /**
     * Same banner idea with literal amounts and dates instead of getData values, plus an id
     * 'couponDiv' so the script skips insertion when the banner is already in the page. Before
     * 'content' it is offset 44 px when content's parent is BODY and 0 otherwise; without
     * 'content' it goes before the first div.
     */
    private void showRecessiveCouponView() {
        if (mNeedAddCoupon) {
            String jsaddcoupon = "function insertHtml(){var div0=document.createElement('div');;\n" +
                                    "div0.setAttribute('id','couponDiv');\n" +
                                    "div0.setAttribute('onClick','myObject.receiveCoupon()');\n" +
                                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 100%;position: absolute;left: 0px;right: 0px;top: 0;bottom: 0px;\\\">" +
                                                    "<div style=\\\" width: 26%;color: #ffffff;float: left;\\\">" +
                                                    "<p  style=\\\"text-align: center; line-height: 0px; font-weight:700; margin-top: 30%;\\\" >" +
                                                    "<span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span>" +
                                                    "<span id=\\\"couponValue\\\" style=\\\"font-size: 2.2em;\\\">190</span>" +
                                                    "</p>" +
                                                    "</div>" +
                                                    "<div style=\\\"border-left: dotted 1px rgb(255, 255, 255);height: 100%; position: relative;float:left;\\\"></div>" +
                                                    "<div style=\\\" position: relative;top:24%; float:left;left: 4%;color: #fff;font-size: 0.4em;width: 50%;\\\">" +
                                                    "<div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);border-radius: 2px; padding: 1px 5px 1px 5px;font-size:  2em;float: left;margin-right: 2%;text-align: center;\\\">券后返利2.6元</div>" +
                                                    "<div style=\\\"border: 1px solid rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;font-size: 2.0em; float: left; text-align: center;\\\">全店通用</div>" +
                                                    "<div id=\\\"expireDate\\\" style=\\\" padding-top: 14%;font-size: 1.8em;color:rgba(255,255,255,0.8)\\\">2015.09.20-2020.09.19</div>" +
                                                    "</div>" +
                                                    "<div style=\\\"width: 22%;float: left;\\\">" +
                                                    "<p style=\\\" background: #fff; border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;font-size: 1em;margin-top: 25%;margin-left: 11%;float: left;\\\">领取</p>" +
                                                    "</div>" +
                                    "</div>" +
                                    "</div>';\n"+
                                    "var div1;\n" +
                                    "if (document.getElementById('content')){\n"+
                                    "div1=document.getElementById('content');\n" +
                                    "var parent = div1.parentNode;\n " +
                                    "if(parent.nodeName=='BODY') {\n" +
                                    "div0.setAttribute('style','width: 100%;position: relative;top:44px;height: 60px;z-index:1;');\n" +
                                    "} else {\n " +
                                    "div0.setAttribute('style','width: 100%;position: relative;top:0px;height: 60px;z-index:1;');\n"+
                                    " }" +
                                    "if (document.getElementById('couponDiv')==null){\n " +
                                    "parent.insertBefore(div0,div1);" +
                                    "}\n" +
                                    "} else {\n "+
                                    "div0.setAttribute('style','width: 100%;position: relative;height: 60px');\n "+
                                    " div1=document.getElementsByTagName('div')[0];\n" +
                                    "if (document.getElementById('couponDiv')==null){\n" +
                                    "document.getElementsByTagName('body')[0].insertBefore(div0,div1);" +
                                    "}\n" +
                                    "}\n";
            mWebView.loadUrl("javascript:" + jsaddcoupon);
            mWebView.loadUrl("javascript:insertHtml();");
            mNeedAddCoupon = false;
        }
    }

    /**
     * Every branch runs inside a catch-all, so any exception in handling is silently dropped. The
     * statistic loader's action is accepted but ignored.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ServerStatisticLoader.getInstance(AliSdkWebViewProxyActivity.this).getAction().equals(intent.getAction())) {
                } else if ("BROADCAST_RECEIVE_COUPON".equals(intent.getAction())) {
                    hideRightCornerLayout();
                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
                    //以下代码是强制h5方式加载
                    AlibcTradeSDK.setForceH5(true);
                    //以H5方式展示
                    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            new AlibcPage(getData("promote_links")),
                            alibcShowParams,
                            alibcTaokeParams, exParams, mAlibcTradeCallback);
                    //首页传递过来的商品统计一下点击购物车的点击数
                    if ("main".equals(getData("from_where"))) {
                        UserAction actionBean = UploadManager.getInstance(AliSdkWebViewProxyActivity.this).createUserAction(AliSdkWebViewProxyActivity.this,
                                getData("goods_id"),
                                "cart",
                                "");
                        UploadManager.getInstance(AliSdkWebViewProxyActivity.this).upload(AliSdkWebViewProxyActivity.this,actionBean);
                    }
                    DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this,getString(R.string.statistics_click_receive_coupon),getData("from_where"));
                } else if (intent.getAction().equals(ShortUrlLoader.getInstance(AliSdkWebViewProxyActivity.this).getAction())) {
                    // The result is looked up by the same long URL that was requested, so
                    // configShareUrl must return the same string now as when the share click asked
                    // for it.
                    String short_link=ShortUrlLoader.getInstance(AliSdkWebViewProxyActivity.this).getShortUrl(configShareUrl());
                    if (short_link!=null&&short_link.length()>0){
                        mShortUrl=short_link;
                    }
                } else if (intent.getAction().equals(TaoKouLingLoader.getInstance(AliSdkWebViewProxyActivity.this).getAction())){
                    // Only a command for this activity's goods_id is kept, so an answer meant for
                    // another goods screen leaves mTaoKouLing alone.
                    if(getData("goods_id").equals(intent.getStringExtra("goods_id"))) {
                        mTaoKouLing = TaoKouLingLoader.getInstance(AliSdkWebViewProxyActivity.this).getTKL();
                    }
                } else if (intent.getAction().equals(ApplyRebateLoader.getInstance(AliSdkWebViewProxyActivity.this).getAction())) {
                    // The wait dialog from the rebate click is cancelled first; success shows the
                    // loaded RebateRecord, while failure toasts the broadcast's message.
                    boolean status=intent.getBooleanExtra("baseloader_status",false);
                    WaitDialog.cancel(mContext);
                    if (status){
                        RebateRecord rebateRecord= (RebateRecord) ApplyRebateLoader.getInstance(AliSdkWebViewProxyActivity.this).get();
                        showRebateResult(mContext,rebateRecord);
                    } else {
                        String msg=intent.getStringExtra("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * These two helpers are the only visibility switches for the title layout outside onCreate and
     * onPageFinished.
     */
    private void showRightCornerLayout(){
        mTitleCouponPriceLayout.setVisibility(View.VISIBLE);
    }
    private void hideRightCornerLayout(){
        mTitleCouponPriceLayout.setVisibility(View.GONE);
    }
    /**
     * Success toasts, logs a coupon or non-coupon payment event depending on promote_links, then
     * sends a buy statistic and the paid order list to GoodsTradeLoader. Failures are ignored.
     */
    AlibcTradeCallback mAlibcTradeCallback=new AlibcTradeCallback() {
        @Override
        public void onTradeSuccess(TradeResult tradeResult) {
            Log.i("ccc","onTradeSuccess");
            Toast.makeText(mContext,getString(R.string.taobao_paysuccess_toast),Toast.LENGTH_SHORT).show();
            if (getData("promote_links") != null) {
                //优惠券付款成功统计
                DataCollect.getInstance(mContext).addEvent(mContext,getString(R.string.statistics_coupon_pay),getData("from_where"));
            }else{
                //返利付款成功统计
                DataCollect.getInstance(mContext).addEvent(mContext,getString(R.string.statistics_nocoupon_pay),getData("from_where"));
            }
            HashMap<String,String> statisticParams = new HashMap<String,String>();
            statisticParams.put("user_id", CouponAccountManager.getInstance(mContext).getCouponUser().getUser_id());
            statisticParams.put("type", ServerStatisticConsts.ACTION_BUY);
            statisticParams.put("goods_id", getData("goods_id"));
            statisticParams.put("goods_name", getData("goods_name"));
            statisticParams.put("from_where",getData("from_where"));
            ServerStatisticLoader.getInstance(mContext).loadWithParams(statisticParams);
            //统计交易成功
            HashMap<String,String> tradeParams = new HashMap<String,String>();
            tradeParams.put("user_id", CouponAccountManager.getInstance(mContext).getCouponUser().getUser_id());
            tradeParams.put("taobao_id", CouponAccountManager.getInstance(mContext).getCouponUser().getTaobao_id());
            // The paid orders are sent as their toString form under order_num.
            tradeParams.put("order_num",tradeResult.payResult.paySuccessOrders.toString());
            tradeParams.put("from_where",getData("from_where"));
            GoodsTradeLoader.getInstance(mContext).loadWithParams(tradeParams);
        }
        @Override
        public void onFailure(int code, String msg) {

        }
    };
    /**
     * When msg_id is non-empty, the toast title defaults to the failure text and the description
     * follows order_status: 2 and 7 map is_true 2 to the no-order text, 0 to the order text and
     * anything else to waiting; 6 does the same but ends in the credited title and text; 4 and 8
     * give the cancelled text. Other statuses show the title with an empty description.
     */
    private void showRebateResult(Context context,RebateRecord rebateBean){
        Uri.parse(mWebView.getUrl()).getQueryParameter("bizOrderId");
        if(rebateBean.getMsg_id()!=null&&rebateBean.getMsg_id().length()>0) {
            String title = "返利失败", des = "";
            if (rebateBean.getOrder_status() == 2) {
                if (rebateBean.getIs_true()==2){
                    des = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                } else if(rebateBean.getIs_true() == 0) {
                    des = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                } else {
                    des = context.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
                }
            } else if (rebateBean.getOrder_status() == 6) {
                if (rebateBean.getMsg_id() != null && rebateBean.getMsg_id().length() > 0) {
                    if (rebateBean.getIs_true()==2){
                        des = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                    } else if(rebateBean.getIs_true() == 0) {
                        des = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                    } else {
                        title = "返利收益已到账";
                        des = context.getString(R.string.fragment_rebate_tab_rebatedone);
                    }
                } else {
                    title = "返利收益已到账";
                    des = context.getString(R.string.fragment_rebate_tab_rebatedone);
                }
            } else if (rebateBean.getOrder_status() == 7) {
                if (rebateBean.getIs_true()==2){
                    des = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                } else if(rebateBean.getIs_true() == 0) {
                    des = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                } else {
                    des = context.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
                }
            } else if (rebateBean.getOrder_status() == 4 || rebateBean.getOrder_status() == 8) {
                des = context.getString(R.string.layout_rebate_canceldes);
            }
            Toast.makeText(context, title + "," + des, Toast.LENGTH_LONG).show();
        } else if(rebateBean.getStatus()==1||rebateBean.getStatus()==0){
            Toast.makeText(context,"返利领取成功",Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(context, rebateBean.getFailure_info(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds the long share URL from the share_url config (with a default host) plus "/share.html"
     * and the goods, user, app, package, version and channel query parameters. It doubles as the
     * short-URL lookup key, so it changes whenever the user id does.
     */
    private String  configShareUrl(){
        String url_host = Config.getConfig().getString("share_url",
                "https://share.example")+"/share.html";
        String result=url_host +
                "?goods_id="+getData("goods_id")+
                "&user_id="+ CouponAccountManager.getInstance(this).getCouponUser().getUser_id()+
                "&app_key="+ getString(R.string.appkey)+
                "&askSrc=android&packageName="+getPackageName()+
                "&version="+ SoftwareData.getAppliactionVersion(this)+
                "&market="+SoftwareData.getMetaData("UMENG_CHANNEL",this)+
                "&web_source=app_android_share";
        return result;
    }
    /**
     * Shows an untitled, transparent-background wait dialog, and after 2000 ms cancels it and
     * opens the native detail page by goods_id; cancelling the dialog by hand does not remove the
     * posted jump.
     */
    public void showOpenTBWaitDialog(Activity context){
        View view= LayoutInflater.from(context).inflate(R.layout.layout_open_tb_wait_dialog, null);
        final Dialog wait_dialog=new Dialog(context);
        Window wait_window=wait_dialog.getWindow();
        // The no-title feature has to be requested before setContentView, as Android requires.
        wait_window.requestFeature(Window.FEATURE_NO_TITLE);
        wait_window.setBackgroundDrawable(new ColorDrawable());
        LinearLayout.LayoutParams mainLayoutparams=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wait_dialog.setContentView(view, mainLayoutparams);
        wait_dialog.setCancelable(true);
        wait_dialog.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wait_dialog.cancel();
                CouponManager.openTBNativeDetail(AliSdkWebViewProxyActivity.this,null,getData("goods_id"));
            }
        },2000);
    }
    /**
     * Forwards the resume to the WebView so it restarts what onPause halted.
     */
    @Override
    protected void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the WebView along with the activity.
        mWebView.onPause();
        super.onPause();
    }
    /**
     * The WebView is detached from its parent before being destroyed; clients, the script bridge
     * and JavaScript are switched off first so no callbacks reach a dying activity. Setting
     * mWebView to null makes a pending timeout runnable return early.
     */
    @Override
    protected void onDestroy() {
        mContentLinearLayout.removeAllViews();
        if (mWebView!=null){
            mWebView.removeAllViews();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mJsObject.setIsAlive(false);
            mWebView.removeJavascriptInterface("myObject");
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView=null;
        }
        // SDK teardown, receiver removal and DialogManager cleanup come after the WebView is gone
        // and before the base class finishes destruction.
        AlibcTradeSDK.destory();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        DialogManager.getDialogManager().onDestory(this);
        super.onDestroy();
    }

    /**
     * The toolbar home button goes through onBackPressed, so it steps back through WebView history
     * before leaving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                ret=true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
