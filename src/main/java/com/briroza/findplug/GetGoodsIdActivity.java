package com.briroza.findplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.com.findcoupon_plug.R;

/**
 * Loads goods_link in a WebView that is never added to the layout. It follows redirects until a
 * URL carries a non-empty id query parameter. That id is broadcast as goods_id with action
 * com.briroza.findcoupon.id.get, and the activity finishes.
 */
public class GetGoodsIdActivity extends PlugBaseActivity {

    private WebView mWebView;
    private MyWebViewClient mMyWebViewClient = new MyWebViewClient();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ccc", "GetGoodsIdActivity  onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_jump);
        String goods_link = getIntent().getStringExtra("goods_link");

        mWebView = new WebView(this);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.6; en-US; rv:1.9.2.9) Gecko/20100824 Firefox/3.6.9");
        mWebView.setWebViewClient(mMyWebViewClient);

        mWebView.loadUrl(goods_link);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }


    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("ccc", "GetGoodsIdActivity  url " + url);
            boolean result = false;


            Uri uri = Uri.parse(url);
            // Null when the parameter is absent, or for non-hierarchical URIs such as mailto:,
            // which have no query.
            String id = uri.isHierarchical() ? uri.getQueryParameter("id") : null;

            // Once the redirect exposes the goods id, broadcast it and close
            if (id != null && id.length() > 0) {
                Intent intent = new Intent();
                intent.setAction("com.briroza.findcoupon.id.get");
                intent.putExtra("goods_id", id);
                sendBroadcast(intent);
                mWebView.stopLoading();
                result = true;
                Log.i("ccc", "GetGoodsIdActivity  finish");
                GetGoodsIdActivity.this.finish();

            }

            // True cancels loading of this URL once the id has been sent. False lets the WebView
            // follow the redirect.
            return result;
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
