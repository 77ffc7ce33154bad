/*
 * Shows an invitation card whose text joins a configurable message with the user's invitation code
 * and a personal share link, then offers a bottom popup of share channels. onCreate builds
 * shareUrl and shareContent once, and showSharePopWindow builds the popup on the first tap and
 * hands both strings to the share grid through a ShareBean. An override callback decides each
 * channel tap: QQ zone and WeChat moments copy the decoded text to the clipboard, the extra code
 * channel opens CodeShareActivity, and the rest return false. Every path through the popup ends by
 * dismissing it, and the dismiss listener also closes this activity.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyAgentShareActivity extends Activity implements View.OnClickListener {
    private PopupWindow mSharePop;
    private String shareUrl;
    private String shareContent;

    /**
     * Closing the popup in any way (cancel button, a touch outside, the back key or a second tap
     * on the card) finishes the activity, so the popup and the screen always close together.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_agent_hongbao);
        findViewById(App.id("layout_hongbao")).setOnClickListener(this);
        findViewById(App.id("image_close")).setOnClickListener(this);

        TextView shareText = (TextView) findViewById(App.id("tv_content"));
        String host = Config.getConfig().getString("agent_shareurl", App.string("layout_share_app_agent_shareurl"));
        // Builds the personal link from the configured host (or the string-resource fallback),
        // e.g. host "h", user 5, package "p", key "k" gives "h?user_id=5&packageName=p&app_key=k";
        // the values are joined as they are.
        shareUrl = host + "?user_id=" + CouponAccountManager.getInstance(this).getCouponUser().getUser_id()
                + "&packageName=" + getPackageName() + "&app_key=" + this.getString(R.string.appkey);
        // A failing config lookup is swallowed, which leaves shareContent null so the resource
        // text below is used instead.
        try {
            shareContent = Config.getConfig().getString("share_agent_content");
        } catch (Exception e) {
        }
        if (shareContent == null || shareContent.length() < 1)
            shareContent = App.string("layout_share_app_agent_content");
        // replaceAll treats "code" and "app_name" as regex placeholders and replaces every
        // occurrence, e.g. "use code in app_name" becomes "use #ABC# in MyApp" for code ABC; the
        // code is substituted first.
        shareContent = shareContent.replaceAll("code", "#" + CouponAccountManager.getInstance(this).getCouponUser().getInvitation_code() + "#");
        shareContent = shareContent.replaceAll("app_name", App.string("app_name"));
        shareText.setText(shareContent + "\n" + shareUrl);

    }

    @Override
    public void onClick(View v) {
        // The cancel button lives in the popup layout but uses this same listener, so one dispatch
        // serves both the card and the popup.
        if (v.getId() == App.id("layout_hongbao")) {
            showSharePopWindow();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_agent_share"), "click_share");
        } else if (v.getId() == App.id("layout_coupondetail_share_cancel"))
            mSharePop.dismiss();
        else if (v.getId() == App.id("image_close")) {
            finish();
        }
    }

    private void showSharePopWindow() {
        // The popup and its grid are built once and kept in mSharePop; later taps only show or
        // hide it.
        if (mSharePop == null) {
            WindowManager windowManager = getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            View shareView = LayoutInflater.from(this).inflate(R.layout.layout_coupondetail_share, null);
            shareView.findViewById(R.id.layout_coupondetail_share_des).setVisibility(View.GONE);
            shareView.findViewById(R.id.layout_coupondetail_share_cancel).setOnClickListener(this);

            ((TextView) shareView.findViewById(R.id.tv_title)).setText("邀请下线");
            // The grid gets four platform channels plus one custom channel tagged
            // AgentSharePlatform.CODE, and the callback tells them apart by that tag.
            ShareGridView shareGrid = (ShareGridView) shareView.findViewById(R.id.share_grid);
            List<Object> list = new ArrayList<>();
            list.add(SharePlatform.QQ_LOCAL);
            list.add(SharePlatform.QQ_ZONE);
            list.add(SharePlatform.WX_LOCAL);
            list.add(SharePlatform.WEIXIN_FRIEND);

            shareGrid.setShareChannel(list);
            shareGrid.addShareChannel("二维码", R.drawable.code_fill, AgentSharePlatform.CODE);
            shareGrid.setColumns(6);
            ShareBean bean = new ShareBean();
            bean.setUrl(shareUrl);
            bean.setContent(shareContent);
            bean.setTitle(getString(R.string.fragment_underline_invite_title));
            shareGrid.setShareBean(bean);

            shareGrid.setOverrideClick(new ShareGridView.OverrideClick() {
                @Override
                public boolean shouldOverrideClick(Object tag) {
                    boolean result = true;
                    // Tags are compared by identity, which works because enum constants are single
                    // instances.
                    if (tag == SharePlatform.QQ_ZONE || tag == SharePlatform.WEIXIN_FRIEND) {
                        if (tag == SharePlatform.QQ_ZONE) {
                            Toast.makeText(MyAgentShareActivity.this, "口令已复制，去空间粘贴吧", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyAgentShareActivity.this, "口令已复制，去朋友圈粘贴吧", Toast.LENGTH_SHORT).show();
                        }
                        ClipboardManager cm = (ClipboardManager) MyAgentShareActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = null;
                        try {
                            // URL-decoding turns "%xx" sequences into characters and "+" into
                            // spaces before the text goes to the clipboard.
                            String shareWxContent = URLDecoder.decode(shareContent, "utf-8");
                            clipData = ClipData.newPlainText("label", shareWxContent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        cm.setPrimaryClip(clipData);
                        mSharePop.dismiss();
                        finish();
                    } else if(tag == AgentSharePlatform.CODE) {
                        // CodeShareActivity receives the link twice: through a URL-only ShareBean
                        // set on ShareManager and through the "shareUrl" extra.
                        ShareBean bean = new ShareBean();
                        bean.setUrl(shareUrl);
                        ShareManager.getInstance(MyAgentShareActivity.this).setShareBean(bean);
                        Intent intent = new Intent(MyAgentShareActivity.this, CodeShareActivity.class);
                        intent.putExtra("shareUrl", shareUrl);
                        startActivity(intent);
                        mSharePop.dismiss();
                        finish();
                    } else {
                        result = false;
                        mSharePop.dismiss();
                        finish();
                    }
                    return result;
                }
            });
            // The popup spans the full screen width measured above and wraps its content in
            // height; being focusable with a background drawable lets the back key and outside
            // touches dismiss it.
            mSharePop = new PopupWindow(shareView, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }
        // Acts as a toggle: it shows the popup at the bottom of the decor view when hidden and
        // dismisses it when showing, which also ends the activity.
        if (mSharePop != null && !mSharePop.isShowing()) {
            View decorView = getWindow().getDecorView();
            mSharePop.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);

        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }
    }

    /**
     * Supplies a tag for the code channel that cannot collide with any SharePlatform value.
     */
    public enum AgentSharePlatform {
        CODE
    }
}
