/*
 * A grid of share tiles, where each tile holds a label, an icon and a tag. setShareChannel builds
 * tiles from SharePlatform values, and addShareChannel appends custom ones. A tap first asks
 * OverrideClick, if one is set, and only when it does not consume the tap and the tag is a
 * SharePlatform does share() run. share() sends mBean to the clipboard for COPY, or else as an
 * ACTION_SEND intent locked to one app package. It reports the result through the IShareListener
 * set here.
 */
package com.lf.tools.share;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tile per share channel; a tap sends the share bean to that channel unless OverrideClick handles it.
 */
public class ShareGridView extends GridView {
    /**
     * Receives the tapped tile's tag before any sharing: true consumes the tap, and false lets the
     * default share run.
     */
    public interface OverrideClick {
        boolean shouldOverrideClick(Object tag);
    }

    /**
     * Package names the send intent is restricted to, so the system chooser is never shown.
     */
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WECHAT = "com.tencent.mm";

    /**
     * Tile order is grid order, and the adapter and click handler index this list by position.
     */
    private final ArrayList<Tile> mTiles = new ArrayList<Tile>();
    private ShareBean mBean;
    private OverrideClick mOverrideClick;
    /**
     * Optional; every callback is guarded, so a grid without a listener still shares.
     */
    private IShareListener mListener;

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mTiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mTiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; new ones are inflated without a parent.
            View view = convertView != null ? convertView : inflate(getContext(), R.layout.item_share_grid, null);
            Tile tile = mTiles.get(position);
            ((ImageView) view.findViewById(R.id.share_item_icon)).setImageResource(tile.icon);
            ((TextView) view.findViewById(R.id.share_item_label)).setText(tile.label);
            return view;
        }
    };

    public ShareGridView(Context c, AttributeSet a) {
        super(c, a);
        // Four columns by default; setColumns changes this later.
        setNumColumns(4);
        setAdapter(mAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tags from addShareChannel can be any object; a non-SharePlatform tag does
                // nothing here, so only OverrideClick can act on it.
                Object tag = mTiles.get(position).tag;
                if (mOverrideClick != null && mOverrideClick.shouldOverrideClick(tag)) {
                    return;
                }
                if (tag instanceof SharePlatform) {
                    share((SharePlatform) tag);
                }
            }
        });
    }

    /** SharePlatform values, one tile each. */
    public void setShareChannel(List<?> channels) {
        // Clears every tile, including ones added by addShareChannel. Each element is cast to
        // SharePlatform, so any other type throws ClassCastException.
        mTiles.clear();
        for (Object channel : channels) {
            SharePlatform platform = (SharePlatform) channel;
            mTiles.add(new Tile(getContext().getString(label(platform)), icon(platform), platform));
        }
        mAdapter.notifyDataSetChanged();
    }

    public void addShareChannel(String label, int iconRes, Object tag) {
        mTiles.add(new Tile(label, iconRes, tag));
        mAdapter.notifyDataSetChanged();
    }

    public void setColumns(int columns) {
        setNumColumns(columns);
    }

    public void setShareBean(ShareBean bean) {
        mBean = bean;
    }

    public void setOverrideClick(OverrideClick click) {
        mOverrideClick = click;
    }

    public void setShareListener(IShareListener listener) {
        mListener = listener;
    }

    /**
     * IMAGE, and any constant not listed, gets the image label; icon() below maps the same way.
     */
    private static int label(SharePlatform platform) {
        switch (platform) {
            case QQ_LOCAL: return R.string.share_platform_qq;
            case QQ_ZONE: return R.string.share_platform_qzone;
            case WX_LOCAL: return R.string.share_platform_wechat;
            case WEIXIN_FRIEND: return R.string.share_platform_moments;
            case COPY: return R.string.share_platform_copy;
            default: return R.string.share_platform_image;
        }
    }

    private static int icon(SharePlatform platform) {
        switch (platform) {
            case QQ_LOCAL: return R.drawable.share_qq;
            case QQ_ZONE: return R.drawable.share_qzone;
            case WX_LOCAL: return R.drawable.share_wechat;
            case WEIXIN_FRIEND: return R.drawable.share_moments;
            case COPY: return R.drawable.share_copy;
            default: return R.drawable.share_image;
        }
    }

    /**
     * onStart fires before anything else, even for COPY.
     */
    private void share(SharePlatform platform) {
        if (mListener != null) {
            mListener.onStart();
        }
        // A missing bean is treated as empty, so taps before setShareBean still send an empty
        // text.
        ShareBean bean = mBean == null ? new ShareBean() : mBean;
        // Content and url are joined with a newline only when the url is non-empty. For example,
        // content "Deal" and url "abc" give "Deal\nabc", and null content with a null url gives
        // "".
        String text = (bean.getContent() == null ? "" : bean.getContent())
                + (bean.getUrl() == null || bean.getUrl().isEmpty() ? "" : "\n" + bean.getUrl());
        // COPY never builds an intent; it counts as success as soon as the clipboard is set.
        if (platform == SharePlatform.COPY) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
            Toast.makeText(getContext(), R.string.share_copy_copyed, Toast.LENGTH_SHORT).show();
            if (mListener != null) {
                mListener.onSuccess(platform);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // QQ_LOCAL and QQ_ZONE go to the QQ package; every other platform, IMAGE included, goes to
        // WECHAT.
        intent.setPackage(platform == SharePlatform.QQ_LOCAL || platform == SharePlatform.QQ_ZONE ? QQ : WECHAT);
        intent.putExtra(Intent.EXTRA_SUBJECT, bean.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Uri local = bean.getImage() == null ? null : bean.getImage().getLocalUri();
        // With a file picture, the intent becomes an image share that still carries subject and
        // text. The read grant lets the target app open the content uri.
        if (local != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, local);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        try {
            // Success means only that the target activity started, not that the user finished
            // sending.
            getContext().startActivity(intent);
            if (mListener != null) {
                mListener.onSuccess(platform);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getContext().getString(R.string.share_app_missing), Toast.LENGTH_SHORT).show();
            if (mListener != null) {
                mListener.onFail(platform);
            }
        }
    }

    /**
     * Immutable tile data: display text, drawable resource and the tag handed to the click logic.
     */
    private static final class Tile {
        final String label;
        final int icon;
        final Object tag;

        Tile(String label, int icon, Object tag) {
            this.label = label;
            this.icon = icon;
            this.tag = tag;
        }
    }
}
