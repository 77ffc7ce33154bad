/*
 * Hosts a web page in a WebView and gives it a JavaScript bridge, registered as "myObject".
 * Through the bridge the page can send broadcasts, open other activities, share, copy text, show
 * toasts, close the screen, and change the action bar and its single menu item. The title and
 * address come from the launching intent. The activity talks back to the page by loading
 * javascript: URLs: onShareSuccess or onShareFailed after a share, onMenuClick when the menu item
 * is tapped, and onResume on each resume. The menu name the page sets is kept in mMenu, which is
 * read when the options menu is rebuilt and when it is clicked.
 */
package com.lf.coupon.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.RemoteDownloadHandle;
import com.lf.coupon.R;
import com.lf.tools.log.MyLog;
import com.lf.tools.share.IShareListener;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.my.ui.BaseActivity;
import com.umeng.socialize.UMShareAPI;

import java.util.Arrays;
import java.util.List;

public class WebActivity2 extends BaseActivity {
    protected WebView mWebView;
    /**
     * The address loaded in onCreate: the EXTRA_URI extra, or the intent's data string when that
     * extra is absent.
     */
    public String mUri;
    /**
     * Set in onCreate when the title extra is an empty string; the page's own title then replaces
     * the action bar title as it arrives.
     */
    public boolean isUseHtmlTitle = false;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URI = "showUri";
    public ProgressBar mProgressBar;

    /**
     * Bridge object the page reaches as myObject, and also the listener for share results. WebView
     * calls bridge methods on a thread other than the main one, so methods that touch views or
     * start screens post their work to mHandler. The Handler is created with this object, on the
     * main thread in onCreate, so posted work runs on the main thread.
     */
    public class JavaScriptObject implements IShareListener {
        private Context mContext;
        Handler mHandler = new Handler();

        public JavaScriptObject(Context context) {
            mContext = context;
        }

        /**
         * param holds comma-separated key:value pairs; for example action "x" with param "a:1,b:2"
         * sends a broadcast with extras a="1" and b="2". Only the text between the first and
         * second colon becomes the value, and a repeated key keeps its last value. An empty action
         * sends nothing.
         */
        @JavascriptInterface
        public void execSendBroadCast(final String action, final String param) {
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent();
                intent.setAction(action);
                // A page's broadcast reaches this app's own receivers only.
                intent.setPackage(mContext.getPackageName());
                try {

                    if (!TextUtils.isEmpty(param)) {
                        String[] params = param.split(",");
                        List<String> paramsArr = Arrays.asList(params);
                        for (String str : paramsArr) {
                            String[] temp = str.split(":");
                            intent.putExtra(temp[0], temp[1]);
                        }
                    }
                } catch (Exception e) {
                    // A pair without ':' leaves the extras incomplete, so nothing is sent.
                    e.printStackTrace();
                    return;
                }

                mContext.sendBroadcast(intent);
            }
        }

        /**
         * Opens any URI with ACTION_VIEW from the main thread; an empty uri does nothing.
         */
        @JavascriptInterface
        public void execOpenActivity(final String uri) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(uri)) {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(uri));

                        mContext.startActivity(intent);
                    }
                }
            });
        }

        /**
         * mContext must be an Activity, since both ShareManager calls cast it; results come back
         * to onSuccess and onFail of this same object.
         */
        @JavascriptInterface
        public void share(final String title, final String icon, final String url, final String cont) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShareBean shareBean = new ShareBean();
                    shareBean.setUrl(url);
                    shareBean.setImage(new ShareImage(mContext, icon));
                    shareBean.setContent(cont);
                    shareBean.setTitle(title);

                    ShareManager.getInstance((Activity) mContext).openShare((Activity) mContext, shareBean, JavaScriptObject.this);


                }
            });
        }

        /**
         * Called directly on the bridge thread rather than posted to the handler.
         */
        @JavascriptInterface
        public void closeWeb() {
            WebActivity2.this.finish();
        }

        /**
         * The text is copied under the fixed label "Label" and confirmed with a long toast.
         */
        @JavascriptInterface
        public void copy(String strContent) {
            ClipboardManager cm = (ClipboardManager) getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", strContent);
            cm.setPrimaryClip(mClipData);

            Toast.makeText(WebActivity2.this, "Copy Success !", Toast.LENGTH_LONG).show();
        }

        /**
         * Fixed name and version the page can query; they match the marker appended to the user
         * agent in onCreate.
         */
        @JavascriptInterface
        public String getExplorerName() {
            return "Inner";
        }

        @JavascriptInterface
        public String getExplorerVersion() {
            return "1.0";
        }

        @JavascriptInterface
        public String getAppPackage() {
            return WebActivity2.this.getPackageName();
        }

        @JavascriptInterface
        public String getAppVersion() {
            return SoftwareData.getAppliactionVersion(WebActivity2.this);
        }

        /**
         * Starts the login screen with an implicit intent that carries only a data URI, so it
         * resolves to whichever activity declares that URI in its filter.
         */
        @JavascriptInterface
        public void login() {
            Intent intent = new Intent();
            intent.setData(Uri.parse("my://www.maker.example/mall/coupon_login"));
            WebActivity2.this.startActivity(intent);
        }

        @JavascriptInterface
        public void alert(String msg) {
            Toast.makeText(WebActivity2.this, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart() {

        }

        /**
         * Tells the page the share finished, passing the platform's enum name, e.g.
         * onShareSuccess('X') for a constant named X.
         */
        @Override
        public void onSuccess(SharePlatform platform) {
            Log.i("ccc", "share   onSuccess");
            mWebView.loadUrl("javascript:onShareSuccess('" + platform.name() + "')");
        }

        @Override
        public void onFail(SharePlatform platform) {
            Log.i("ccc", "share   onFail");
            mWebView.loadUrl("javascript:onShareFailed('" + platform.name() + "')");
        }

        /**
         * Does nothing when the activity has no action bar.
         */
        @JavascriptInterface
        public void hideActionBar(final boolean isHide) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (WebActivity2.this.getSupportActionBar() != null)
                        if (isHide) {
                            WebActivity2.this.getSupportActionBar().hide();
                        } else {
                            WebActivity2.this.getSupportActionBar().show();
                        }
                }
            });
        }

        /**
         * The name chosen here decides which icon onPrepareOptionsMenu shows and what onMenuClick
         * reports back; invalidateOptionsMenu rebuilds the menu with it.
         */
        @JavascriptInterface
        public void setMenu(final String menu) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMenu = menu;
                    invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Menu name last set by the page; it is null until setMenu is called, and then no item is
     * shown.
     */
    String mMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_web);


        // Any failure while setting up the up button is ignored, so a theme without an action bar
        // still opens the page.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }

        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        mWebView = (WebView) findViewById(R.id.web_webview);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Appends a marker to the default user agent so the page can tell it runs inside this
        // activity.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " Inner/1.0");
        mWebView.getSettings().setJavaScriptEnabled(true);
        // On Lollipop and later, http resources are never loaded into an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Registered before the first loadUrl so the first page already sees myObject.
        mWebView.addJavascriptInterface(new JavaScriptObject(this), "myObject");
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setBackgroundColor(Color.TRANSPARENT);//设置webview的背景圖
        mWebView.setWebViewClient(new WebViewClient() {

            // http and https links load in this same WebView, and any other scheme goes to
            // whichever app handles ACTION_VIEW for it. A failure such as no matching app is
            // ignored. Both branches return true, so WebView never loads the link itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLog.i("Web: mUri:" + mUri);
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    WebActivity2.this.startActivity(intent);
                } catch (Exception e) {
                }
                // Otherwise allow the OS to handle it
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only when the title extra was empty; a fixed title is never replaced.
                if (isUseHtmlTitle) {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                // Values of 99 and 100 hide the bar; anything up to 98, e.g. 40, shows it at that
                // value.
                if (newProgress > 98)
                    mProgressBar.setVisibility(View.GONE);
                else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        // A missing title leaves the action bar title untouched; an empty one shows a blank title
        // until the page sends its own.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        Log.i("ccc", "titletitletitle  " + title);
        if (title != null) {
            if (title.equals("")) {
                isUseHtmlTitle = true;
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(" ");
            } else {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(title);
            }
        }
        mUri = getIntent().getStringExtra(EXTRA_URI);
        if (mUri == null) {
            mUri = getIntent().getDataString();
        }
        mWebView.loadUrl(mUri);
        // WebView does not handle downloads itself; the URL is passed to RemoteDownloadHandle.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                RemoteDownloadHandle.notifyDownload(WebActivity2.this, url);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, using the exit transition on Lollipop and later. Every other
        // item is the single page-defined item and is reported as onMenuClick with the current
        // menu name.
        if (android.R.id.home == item.getItemId()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAfterTransition();
            else
                finish();
        } else {
            mWebView.loadUrl("javascript:onMenuClick('" + mMenu + "')");
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared every time so that at most one item, id 0, is present; an unknown or null name
        // leaves the menu empty.
        menu.clear();

        if ("share".equals(mMenu)) {
            menu.add(0, 0, 0, "").setIcon(R.drawable.share_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("more".equals(mMenu)) {
            menu.add(0, 0, 0, "").setIcon(R.drawable.more_android_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("camera".equals(mMenu)) {
            menu.add(0, 0, 0, "").setIcon(R.drawable.camera_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("send".equals(mMenu)) {
            menu.add(0, 0, 0, "").setIcon(R.drawable.send_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("search".equals(mMenu)) {
            menu.add(0, 0, 0, "").setIcon(R.drawable.search_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("help".equals(mMenu)) {
            menu.add(0, 0, 0, "").setIcon(R.drawable.questions_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if ("add".equals(mMenu)) {
            menu.add(0, 0, 0, "").setIcon(R.drawable.add_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, when the page may
        // not have defined onResume yet.
        mWebView.loadUrl("javascript:onResume()");
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only leaves the screen when there is no
        // history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share SDK can complete shares that went through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
