/*
 * A fragment that shows Taobao pages in a pull-to-refresh WebView through the Alibaba Baichuan
 * trade SDK, with H5 forced. onCreateView must run before showWeb or onRefresh, since it creates
 * the WebView, reads the pid and sets up JavaScript and the "myObject" bridge. showWeb opens
 * either a detail page for a goods id taken from the launching intent or a plain URL. While pages
 * load, MyWebViewClient reopens item pages that lack an ali_trackid through the SDK with the pid,
 * and sends each finished page's HTML to the bridge. A successful payment records analytics events
 * and reports the order numbers through GoodsTradeLoader.
 */
package com.my.coupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.lf.app.App;
import com.lf.coupon.JavaScriptObject;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsTradeLoader;
import com.lf.tools.datacollect.DataCollect;
import com.my.app.R;

import java.util.HashMap;

public class AliWebFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * onCreateView overwrites this with the ali_pid string resource; every AlibcTaokeParams built
     * here takes this value.
     */
    private String PID = "YOUR_ALI_PID";

    private WebView mWebView;

    /**
     * These extra params go only with the detail page reopened in onPageStarted, not with showWeb.
     */
    private HashMap<String, String> exParams = new HashMap<>();


    /**
     * One client pair is shared by every AlibcTrade.show call, so all loads get the same URL
     * filtering and progress handling.
     */
    private MyWebViewClient mMyWebViewClient = new MyWebViewClient();

    private MyWebChromeClient mMyWebChromeClient = new MyWebChromeClient();


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is null because the layout's own root is the SwipeRefreshLayout cast below;
        // another root would make that cast fail.
        View view = inflater.inflate(com.lf.coupon.R.layout.qq_layout_aliweb, null);

        PID = getString(com.lf.coupon.R.string.ali_pid);

        exParams.put("isv_code", "appisvcode");
        exParams.put("alibaba", "阿里巴巴");

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view;
        swipe.setOnRefreshListener(this);

        mWebView = (WebView) view.findViewById(com.lf.coupon.R.id.aliweb_webview);
        //设置自适应屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // onPageFinished calls showHtmlSource on this "myObject" bridge. The bridge only works
        // because JavaScript is enabled just below.
        mWebView.addJavascriptInterface(new JavaScriptObject(getContext(), false), "myObject");
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置缓存
        mWebView.getSettings().setAppCacheEnabled(true);
        //开启 DOM storage API功能
        mWebView.getSettings().setDomStorageEnabled(true);

        return view;
    }

    public void showWeb(Intent intent, String url) {

        AlibcBasePage alibcBasePage;
        // With istaoke, the page is a detail page for the goods id found by getData, and url is
        // ignored. Otherwise url is opened as given.
        boolean isTaoke = intent.getBooleanExtra("istaoke", false);
        if (isTaoke) {
            alibcBasePage = new AlibcDetailPage(getData(intent, "goods_id"));
        } else {
            alibcBasePage = new AlibcPage(url);
        }

        // H5 mode is set again before each show, so pages open inside mWebView, matching
        // OpenType.H5 below.
        AlibcTradeSDK.setForceH5(true);

        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);

        AlibcTrade.show(getActivity(),
                mWebView,
                mMyWebViewClient,
                mMyWebChromeClient,
                alibcBasePage,
                alibcShowParams,
                alibcTaokeParams,
                null,
                mAlibcTradeCallback);

    }


    /**
     * Same as the intent version, but always for a plain URL and with no istaoke branch.
     */
    public void showWeb(String url) {
        AlibcTradeSDK.setForceH5(true);
        AlibcBasePage alibcBasePage = new AlibcPage(url);

        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);

        AlibcTrade.show(getActivity(),
                mWebView, // WebView webView,
                mMyWebViewClient, // WebViewClient webViewClient,
                mMyWebChromeClient, // WebChromeClient webChromeClient,
                alibcBasePage,
                alibcShowParams,
                alibcTaokeParams,
                null,
                mAlibcTradeCallback);
    }

    private String getData(Intent intent, String param) {
        if (intent.getData() == null) {
            param = intent.getStringExtra(param);
        } else {
            Uri uri = intent.getData();
            try {
                org.json.JSONObject paramsJSON = (org.json.JSONObject) ((org.json.JSONArray) new org.json.JSONObject(
                        uri.toString().replace(uri.getScheme() + "://", "")).get("data")).get(0);
                param = paramsJSON.getString(param);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                param = null;
            }
        }
        return param;
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page's script reaches myObject, so only Taobao, Tmall and Alipay pages load here;
            // a link to any other site opens outside the app.
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // A non-http(s) URL is also left to the WebView. matches() must cover the whole host:
            // m.taobao.com passes, but taobao.com.example.org does not.
            if (!url.startsWith("http:") && !url.startsWith("https:")
                    || host != null && host.matches("(.+\\.)?(taobao|tmall|alipay)\\.com")) {
                return false;
            }
            try {
                // If no app can open the link, the error is only printed; returning true still
                // keeps the WebView from loading it.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Uri uri = Uri.parse(url);

            // An item page with an id but no ali_trackid is stopped and reopened as a detail page
            // with the pid and exParams. The early return skips the default start handling for the
            // aborted load.
            if (uri.getQueryParameter("id") != null) {
                if (uri.getQueryParameter("ali_trackid") == null) {

                    mWebView.stopLoading();

                    AlibcBasePage alibcBasePage = new AlibcDetailPage(uri.getQueryParameter("id"));
                    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);

                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
                    AlibcTrade.show(getActivity(),
                            mWebView,
                            mMyWebViewClient,
                            mMyWebChromeClient,
                            alibcBasePage,
                            alibcShowParams,
                            alibcTaokeParams,
                            exParams,
                            mAlibcTradeCallback);
                    return;
                }
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //把页面的html源码传给myObject
            view.loadUrl("javascript:window.myObject.showHtmlSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title is forwarded only when setTitleRefreshListener has been called.
            if (mTitleRefreshListener != null)
                mTitleRefreshListener.onRefresh(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // getView is null once the view is destroyed; progress is then ignored, super
            // included.
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) getView();
            if (swipe != null) {
                // Progress runs from 0 to 100. At 99 or 100 the spinner stops; any lower value
                // shows it, so a pulled refresh keeps the indicator until the page is nearly done.
                if (newProgress > 98) {
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                } else {
                    swipe.setRefreshing(true);
                }
                super.onProgressChanged(view, newProgress);
            }
        }

    }

    AlibcTradeCallback mAlibcTradeCallback = new AlibcTradeCallback() {
        @Override
        public void onTradeSuccess(TradeResult tradeResult) {
            Log.i("ccc", "fra   onTradeSuccess");
            //交易成功
            try {
                Toast.makeText(getContext(), getString(R.string.taobao_paysuccess_toast), Toast.LENGTH_SHORT).show();
                // These values come from the hosting activity's intent; a missing or empty "from"
                // is recorded as "unknow".
                String from = getActivity().getIntent().getStringExtra("from");
                if (from == null || from.length() == 0) {
                    from = "unknow";
                }
                String by;
                boolean istaoke = getActivity().getIntent().getBooleanExtra("istaoke", false);
                if (istaoke) {
                    by = "taoke";
                } else {
                    by = "quan";
                }

                DataCollect.getInstance(App.mContext).addEvent(getActivity(), "pay_success_from", from);
                DataCollect.getInstance(App.mContext).addEvent(getActivity(), "pay_success_by", by);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id());
                params.put("taobao_id", CouponAccountManager.getInstance(getActivity()).getCouponUser().getTaobao_id());
                // order_num holds the toString form of the paid order list.
                params.put("order_num", tradeResult.payResult.paySuccessOrders.toString());
                params.put("from_where", "cart");

                GoodsTradeLoader.getInstance(getActivity()).loadWithParams(params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("ccc", e.toString());
            }

        }

        @Override
        public void onFailure(int code, String msg) {
            //交易失败
        }
    };

    /**
     * This shows the Baichuan login; the result only produces a toast and does not reload the
     * page.
     */
    public void login() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(getActivity(), new AlibcLoginCallback() {

            private static final long serialVersionUID = 1L;

            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), App.string("me_login_success"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getContext(), App.string("me_login_failed"), Toast.LENGTH_LONG).show();
            }

        });
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads whatever page mWebView currently shows.
        mWebView.reload();
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setTitleRefreshListener(TitleRefreshListener listener) {
        this.mTitleRefreshListener = listener;
    }

    public interface TitleRefreshListener {
        void onRefresh(String title);
    }

    public TitleRefreshListener mTitleRefreshListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the auth SDK's CallbackContext, which needs them for its login
        // pages; super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

}
