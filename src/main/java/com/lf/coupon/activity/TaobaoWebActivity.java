/*
 * Adds a native-open bridge to the WebActivity2 page: a JavaScript object named "myObject" whose
 * openTBNativeDetail shows a wait dialog and, two seconds later, opens the goods detail through
 * CouponManager. It also passes pause and resume on to the WebView, checks the clipboard on each
 * start and, on destroy, drops any pending delayed open before destroying the WebView.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.CouponManager;
import com.lf.coupon.R;

public class TaobaoWebActivity extends WebActivity2 {
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page scripts reach the bridge as myObject.openTBNativeDetail(goodsId, isNew).
        mWebView.addJavascriptInterface(new TaobaoJSObject(this), "myObject");
        // From API 17 media may play without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkClipBoard("resume");
    }

    public void showOpenTBWaitDialog(Activity activity, String goodsId, boolean is_new) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mainView = inflater.inflate(R.layout.layout_open_tb_wait_dialog, null);
        ((TextView)mainView.findViewById(R.id.jump_des)).setText(getString(R.string.taobao_open_native_3));
        Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        // requestFeature must run before setContentView, or the window rejects it.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with no color is transparent, so only the inflated layout shows.
        window.setBackgroundDrawable(new ColorDrawable());

        LinearLayout.LayoutParams mainLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(mainView, mainLayoutparams);
        dialog.setCancelable(true);
        dialog.show();
        // After 2000 ms the dialog is cancelled and the native detail opens; when is_new is true a
        // long toast also tells the user which menu steps to take.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
                CouponManager.openTBNativeDetail(TaobaoWebActivity.this,null,goodsId);
                if(is_new)
                    Toast.makeText(TaobaoWebActivity.this, "点击“分享”--》“复制链接”", Toast.LENGTH_LONG).show();
            }
        }, 2000);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mWebView!=null)
            mWebView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mWebView!=null)
            mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A wait dialog still pending opens no page from a closed screen.
        mHandler.removeCallbacksAndMessages(null);
        if(mWebView!=null){
            // resumeTimers acts on all WebViews in the process, so timers paused elsewhere are
            // running again before this view is destroyed.
            mWebView.resumeTimers();
            mWebView.destroy();
        }
    }
    private class TaobaoJSObject extends JavaScriptObject{


        public TaobaoJSObject(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void openTBNativeDetail(final String goodsId, final boolean is_new){
            showOpenTBWaitDialog(TaobaoWebActivity.this,goodsId,is_new);
        }
    }
}
