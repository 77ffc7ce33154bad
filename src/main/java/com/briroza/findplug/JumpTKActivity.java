/*
 * Opens the product page for the goods_id extra through AlibcTrade.show in H5 mode, drawing into a
 * WebView it creates itself. A taoke PID is picked in onCreate from the code_name string resource
 * and passed in the taoke params. MyWebViewClient checks every navigation: a URL that contains
 * that PID but not "//s.click" is parsed as an intent URI and sent to the com.taobao.taobao
 * package, and the activity then stops loading and finishes. The chrome client only calls super,
 * and the trade callbacks are empty.
 */
package com.briroza.findplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.lf.app.App;

import java.util.HashMap;

import mobi.com.findcoupon_plug.R;

public class JumpTKActivity extends PlugBaseActivity {
    /**
     * onCreate overwrites this value in both branches before the page is requested.
     */
    private String PID = "YOUR_DEFAULT_TAOKE_PID";
    private WebView mWebView;
    private MyWebViewClient mMyWebViewClient = new MyWebViewClient();
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    AlibcTradeCallback mAlibcTradeCallback = new AlibcTradeCallback() {
        @Override
        public void onTradeSuccess(TradeResult tradeResult) {

        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        // If the code_name resource equals "baicai", one PID is used; any other value selects the
        // other.
        if (App.string("code_name").equals("baicai")) {
            PID = "YOUR_BAICAI_TAOKE_PID";
        } else {
            PID = "YOUR_TAOKE_PID";
        }
        String goodsId = getIntent().getStringExtra("goods_id");


        mWebView = new WebView(this);
        HashMap<String, String> exParams = new HashMap<>();
        AlibcBasePage alibcBasePage = new AlibcDetailPage(goodsId);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        // The same PID string passed here is what shouldOverrideUrlLoading looks for in URLs.
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
        AlibcTrade.show(
                JumpTKActivity.this,
                mWebView,
                mMyWebViewClient,
                mWebChromeClient,
                alibcBasePage,
                alibcShowParams,
                alibcTaokeParams,
                exParams,
                mAlibcTradeCallback
        );


    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Hand the affiliate link over to the Taobao app
            if (url.contains(PID)) {
                // A URL with the PID and "//s.click", or a URL without the PID, loads in the
                // WebView as usual. A URL with the PID but without "//s.click" is handed to the
                // Taobao app.
                if (!url.contains("//s.click")) {
                    try {
                        // Any exception, whether parseUri rejects the URL or startActivity finds
                        // no matching app, is swallowed, so execution falls through to return
                        // false and the WebView loads the URL itself.
                        Intent localIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // setPackage makes only that app eligible to handle the intent.
                        localIntent.setPackage("com.taobao.taobao");
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        JumpTKActivity.this.startActivity(localIntent);
                        mWebView.stopLoading();
                        finish();
                    } catch (Exception e) {

                    }

                }

            }

            // This always returns false, even after the handoff. In that case stopLoading and
            // finish end the page instead.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
    }

}
