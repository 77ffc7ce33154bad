/*
 * Entry points for sharing, kept as a single instance. openShare shows a bottom popup holding a
 * ShareGridView with five fixed channels. openShareImageActivity stores the bean here and starts
 * the given intent. The started screen, ImageShareActivity, reads that bean back with getShareBean
 * and attaches its rendered picture. The stored bean stays until it is replaced, so a later image
 * screen reuses it.
 */
package com.lf.tools.share;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lf.coupon.R;

import java.util.Arrays;
import java.util.List;

/**
 * Opens the share sheet, or the image share screen with the bean kept here.
 */
public class ShareManager {
    private static ShareManager sInstance;
    private ShareBean mShareBean;

    /**
     * The context is not used; the instance holds no context.
     */
    public static synchronized ShareManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    /** A bottom sheet with QQ, QZone, WeChat, moments and copy for the bean. */
    public void openShare(Activity activity, ShareBean bean, IShareListener listener) {
        View sheet = View.inflate(activity, R.layout.layout_share_sheet, null);
        // The popup takes focus, so back and outside taps can close it.
        final PopupWindow popup = new PopupWindow(sheet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background is set so the sheet's own layout shows through.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setAnimationStyle(R.style.PopupAnimation);
        ShareGridView grid = (ShareGridView) sheet.findViewById(R.id.share_grid);
        grid.setShareChannel(Arrays.asList(SharePlatform.QQ_LOCAL, SharePlatform.QQ_ZONE, SharePlatform.WX_LOCAL,
                SharePlatform.WEIXIN_FRIEND, SharePlatform.COPY));
        grid.setShareBean(bean);
        grid.setShareListener(listener);
        // Every channel tap first closes the sheet, then returns false so the grid still performs
        // the share.
        grid.setOverrideClick(new ShareGridView.OverrideClick() {
            @Override
            public boolean shouldOverrideClick(Object tag) {
                popup.dismiss();
                return false;
            }
        });
        sheet.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** Keeps the bean and starts the intent with the platforms' names as "share_platforms". */
    public void openShareImageActivity(Activity activity, ShareBean bean, boolean reserved, Intent intent, List<?> platforms) {
        setShareBean(bean);
        // Each element is cast to SharePlatform and sent by name(), which the screen reads back
        // with valueOf. With null platforms the extra is not set, and the screen shows QQ_LOCAL
        // and WX_LOCAL.
        if (platforms != null) {
            String[] names = new String[platforms.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ((SharePlatform) platforms.get(i)).name();
            }
            intent.putExtra("share_platforms", names);
        }
        activity.startActivity(intent);
    }

    public void setShareBean(ShareBean bean) {
        mShareBean = bean;
    }

    public ShareBean getShareBean() {
        return mShareBean;
    }
}
