/*
 * Records the foreground app's package from window-state events and, once connected, listens to
 * the clipboard. When a copy made outside this app holds a link and auto or self mode is on, the
 * link goes to GetGoodsIdActivity. An ACTION_ID_GET broadcast carrying a goods_id then starts a
 * SearchCouponByIdLoader lookup. The loader's own finished action reaches the same receiver, which
 * passes the GoodsBean to found. The copied text waits in a field between these steps, and a later
 * copy replaces it.
 */
package com.briroza.findplug.tool;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.findplug.CouponActivity;
import com.briroza.findplug.GetGoodsIdActivity;
import com.briroza.findplug.JumpTKActivity;
import com.briroza.findplug.TopLeftView;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.consts.AutoFindHistoryDButil;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accessibility service that keeps the package of the app in front. While connected it is the coupon
 * finder's engine: a goods link copied in another app, with auto or self mode on, is looked up, recorded in
 * the find history and shown as the settings choose.
 */
public class CouponPlugService extends AccessibilityService implements ClipboardManager.OnPrimaryClipChangedListener {
    /**
     * This field is static and public so other code can read the last foreground package. It is
     * null until the first window-state event.
     */
    public static String mCurPackageName;
    private static final String ACTION_ID_GET = "com.briroza.findcoupon.id.get";
    private ClipboardManager mClipboard;
    private SearchCouponByIdLoader mLoader;
    /**
     * Holds the full clipboard text of the last accepted copy. found reads it when the result
     * arrives and stores it as the search word.
     */
    private String mCopied;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action registered on this receiver is the loader's own finished broadcast.
            if (ACTION_ID_GET.equals(intent.getAction())) {
                LoadParam lp = new LoadParam();
                lp.addParams("goods_id", intent.getStringExtra("goods_id"));
                lp.addParams("has_coupon", "false");
                lp.addParams("from_where", getString(R.string.statistics_clipboard_search));
                lp.addParams("adzone_id", getString(R.string.ali_pid_clipboard));
                mLoader.addParam(lp);
                mLoader.loadResource();
            } else if (mLoader.get() instanceof GoodsBean) {
                found((GoodsBean) mLoader.get());
            }
        }
    };

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes mark a switch of foreground app. Events with no package name
        // leave the last value in place.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            mCurPackageName = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        mLoader = new SearchCouponByIdLoader(this);
        IntentFilter filter = new IntentFilter(ACTION_ID_GET);
        // One receiver serves both the request action and the loader's result action.
        filter.addAction(mLoader.getAction());
        registerReceiver(mReceiver, filter);
        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboard.addPrimaryClipChangedListener(this);
    }

    @Override
    public void onDestroy() {
        // The clipboard field is set in the same step that registers the receiver. It therefore
        // shows that onServiceConnected ran and that unregistering will not throw.
        if (mClipboard != null) {
            mClipboard.removePrimaryClipChangedListener(this);
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /** In this app FindCouponBaseActivity.checkClipBoard does the finding, so only other apps' copies count. */
    @Override
    public void onPrimaryClipChanged() {
        // Either mode turns finding on. Which mode is on also picks the outcome in found.
        boolean on = PlugSwitchManager.getSwitch(this, "spf_plug_auto") || PlugSwitchManager.getSwitch(this, "spf_plug_self");
        ClipData clip = mClipboard.getPrimaryClip();
        // Skipped: copies made while this app is in front, empty clips, and clips whose first item
        // has no text.
        if (!on || getPackageName().equals(mCurPackageName) || clip == null || clip.getItemCount() == 0
                || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        // The app's own share text, as checkClipBoard ignores it
        if (text.contains("https://www.share-host.example/share.html") || text.contains("【下单链接 】") || text.contains("https://www.link-host.example/link?")) {
            return;
        }
        Matcher link = Pattern.compile("https?://[^\\s，]+").matcher(text);
        if (link.find()) {
            // The whole text is kept, not only the link, because it becomes the word in the
            // history record.
            mCopied = text;
            Intent intent = new Intent(this, GetGoodsIdActivity.class);
            intent.putExtra("goods_link", link.group());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /** One goods found for the copied link: recorded, then jumped to, shown in the popup or counted on the floating view. */
    private void found(GoodsBean goods) {
        // One goods per find. The same number serves as the history count and as the badge number.
        int count = 1;
        JSONObject json = (JSONObject) JSON.toJSON(goods);
        // Values are URL-encoded before storing. The one-argument URLEncoder.encode uses the
        // platform default charset.
        json.put("word", URLEncoder.encode(mCopied));
        json.put("from_where", URLEncoder.encode(getString(R.string.statistics_clipboard_search)));
        json.put("search_tkl", "");
        AutoFindHistoryDButil db = new AutoFindHistoryDButil();
        // The history store is opened, written and closed within each call, so no connection
        // outlives it.
        db.initDB(getFilesDir().getPath());
        db.insertDB(json.toJSONString(), count);
        db.closeDB();

        boolean auto = PlugSwitchManager.getSwitch(this, "spf_plug_auto");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The jump switch is read for the current mode: spf_plug_switch_auto in auto mode,
        // spf_plug_switch_self otherwise. When that switch is on, the goods id goes to
        // JumpTKActivity.
        if (PlugSwitchManager.getSwitch(this, auto ? "spf_plug_switch_auto" : "spf_plug_switch_self")) {
            startActivity(intent.setClass(this, JumpTKActivity.class).putExtra("goods_id", goods.getGoods_id()));
        } else if (!auto && !PlugSwitchManager.getSwitch(this, "spf_plug_self_topview")) {
            startActivity(intent.setClass(this, CouponActivity.class).putExtra("goods", json.toJSONString()));
        } else {
            TopLeftView.getInstance(this).refreshView(count);
        }
    }
}
