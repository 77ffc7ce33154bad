// Stand-in for the Alibaba Baichuan trade SDK (AlibcTrade), which no registry serves.
// Pages open as plain H5: into the given WebView, or by ACTION_VIEW. onTradeSuccess is never called.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

public class AlibcTrade {
    /**
     * Both overloads ignore showParams, taokeParams and extra, which the SDK uses to choose native
     * or H5 opening and to attach the taoke ids. This one never calls the callback.
     */
    public static int show(Activity activity, WebView webView, WebViewClient client, WebChromeClient chromeClient,
                           AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                           Map<String, String> extra, AlibcTradeCallback callback) {
        if (client != null) {
            webView.setWebViewClient(client);
        }
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
        webView.loadUrl(page.getUrl());
        return 0;
    }

    public static int show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
                           AlibcTaokeParams taokeParams, Map<String, String> extra, AlibcTradeCallback callback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onFailure(-1, e.getMessage());
            }
            return -1;
        }
        return 0;
    }
}
